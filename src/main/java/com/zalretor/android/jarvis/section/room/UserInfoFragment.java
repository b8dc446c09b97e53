/*
 * Shows a user's profile and game stats in a dialog anchored to the bottom of the screen. setData
 * must run before bindView, because bindView reads the user's uid to build the stats request.
 * bindView finds the views, wires the report link, and starts a request whose result fills the
 * avatar, name, city and three stat fields on the main thread. The request's Disposable is kept so
 * onDestroyView can cancel a response that arrives after the views are gone.
 */
package com.zalretor.android.jarvis.section.room;

import com.zalretor.android.jarvis.JarvisApplication;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.zalretor.android.foundation.speedy.Speedy;
import com.zalretor.android.foundation.ticket.TicketManager;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.jarvis.account.domain.model.PlayerInfo;
import com.zalretor.android.jarvis.account.domain.usecase.AccountApi;
import com.zalretor.android.jarvis.base.BaseDialogFragment;
import com.zalretor.android.jarvis.h5.ReportActivity;
import com.zalretor.android.jarvis.image.GlideUtils;
import com.zalretor.android.lib.jarvis.api.UserBean;

import de.hdodenhof.circleimageview.CircleImageView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class UserInfoFragment extends BaseDialogFragment implements View.OnClickListener {

    CircleImageView mIvInfoHead;

    TextView mTvInfoName;
    TextView mTvInfoLoca;

    TextView mTvRate;
    TextView mTvDragSucc;
    TextView mTvReqMicSucc;
    TextView mTvReport;

    private UserBean user;
    private View view;
    private Disposable statDisposable;

    /**
     * Must be called before the view is bound, since bindView calls user.getUid() and a null user
     * would throw there.
     */
    public void setData(UserBean user) {
        this.user = user;
    }

    @Override
    public void bindView(View view) {
        this.view = view;
        mIvInfoHead = (CircleImageView) view.findViewById(R.id.iv_info_head);
        mTvInfoName = (TextView) view.findViewById(R.id.tv_info_name);
        mTvInfoLoca = (TextView) view.findViewById(R.id.tv_info_loca);
        mTvReport = (TextView) view.findViewById(R.id.tv_report);
        mTvDragSucc = (TextView) view.findViewById(R.id.tv_drag_succ);
        mTvReqMicSucc = (TextView) view.findViewById(R.id.tv_req_mic_succ);
        mTvRate = (TextView) view.findViewById(R.id.tv_rate);

        mTvReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 去举报
                String reportUrl = JarvisApplication.getH5Url() + "report/?status_bar_height=20&token=" + TicketManager.get().fetchToken().getToken();
                // The report page gets the session token in its query string, and the dialog
                // closes right after the page is opened.
                ReportActivity.open(v.getContext(), reportUrl);
                dismissAllowingStateLoss();

            }
        });


        // 获取详细信息
        String url = JarvisApplication.getApiUrl() + "api/voice_warrior/user_game_stat?token=" + TicketManager.get().fetchToken().getToken() + "&uid=" + user.getUid();

        // The request runs on the io scheduler and delivers to the main thread, so accept may
        // touch views directly.
        statDisposable = Speedy.get().appendObservalApi(AccountApi.class)
                .fetchAccountGameInfo(url)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<PlayerInfo>() {
                    @Override
                    public void accept(PlayerInfo info) throws Exception {
                        GlideUtils.loadAvatar(mIvInfoHead, info.user.getAvatar());

                        mTvInfoName.setText(info.user.getScreen_name());
                        mTvInfoLoca.setText(info.user.getCity_name());

                        // Concatenating with "" turns each stat into a CharSequence whatever its
                        // field type, so setText never takes the resource-id overload.
                        mTvRate.setText("" + info.user_stat.rank);
                        mTvDragSucc.setText("" + info.user_stat.right_cnt);
                        mTvReqMicSucc.setText("" + info.user_stat.answer_cnt);

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A failure is only printed, and the fields keep whatever the layout set.
                        throwable.printStackTrace();
                    }
                });
    }

    @Override
    public void onDestroyView() {
        // Disposing stops a late response from writing to the views of a destroyed dialog.
        // Clearing the field makes a second call skip this block.
        if (statDisposable != null) {
            statDisposable.dispose();
            statDisposable = null;
        }
        super.onDestroyView();
    }

    @Override
    public int provideContentViewId() {
        return R.layout.fragment_game_user_info;
    }

    @Override
    public int checkGravity() {
        // The bottom gravity works together with the BottomDialog style below.
        return Gravity.BOTTOM;
    }

    @Override
    public int getStyleId() {
        return R.style.BottomDialog;
    }

    @Override
    public void onClick(View v) {

    }
}
