/*
 * Shows the end-of-game ranking for a room and lets the player open a share dialog. onCreate reads
 * the room id, wires the views and builds a GameResultPresenter, which registers itself through
 * setPresenter, then asks it to fetch the result. showResultInfo fills up to four prepared rows
 * and remembers the logged-in user's entry in userInfo. The share button goes through the
 * presenter back to showShareView, which builds the share dialog and its presenter from that
 * entry. Any ShareEvent posted on the EventBus closes the screen.
 */
package com.zalretor.android.jarvis.game;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.zalretor.android.foundation.speedy.Speedy;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.jarvis.account.domain.model.PlayerInfo;
import com.zalretor.android.jarvis.act.BaseActivity;
import com.zalretor.android.jarvis.base.GlideApp;
import com.zalretor.android.jarvis.game.domain.model.GameResult;
import com.zalretor.android.jarvis.game.domain.usecase.GameResultApi;
import com.zalretor.android.jarvis.game.domain.usecase.GameResultCase;
import com.zalretor.android.jarvis.game.domain.usecase.ShareRecordCase;
import com.zalretor.android.jarvis.game.eventbus.ShareEvent;
import com.zalretor.android.jarvis.login.UserManager;
import com.zalretor.android.lib.jarvis.api.UserBean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GameResultActivity extends BaseActivity<GameResultContract.GameResultPresenter>
        implements GameResultContract.GameResultView {
    /**
     * Set by initItem when a row belongs to the logged-in user and read when the share dialog is
     * built; it stays null if no player matches.
     */
    private PlayerInfo userInfo;
    /**
     * itemArray and cupArray are both indexed by finishing position starting at 0, so row i always
     * gets cup drawable i.
     */
    private View[] itemArray;
    private int[] cupArray;

    /**
     * The room id travels under the "roomId" extra, which onCreate reads back.
     */
    public static void showResult(@NonNull Context context, @NonNull String roomId) {
        context.startActivity(new Intent(context, GameResultActivity.class)
                .putExtra("roomId", roomId)
        );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_result);
        // Registration happens before the empty-id check, and finish on that path still leads to
        // onDestroy, where it is undone.
        EventBus.getDefault().register(this);

        String roomId = getIntent().getStringExtra("roomId");
        if (TextUtils.isEmpty(roomId)) {
            finish();
            return;
        }
        initView();
        // initPresenter must run before fetchResult, because the presenter field is only filled by
        // setPresenter inside the GameResultPresenter constructor.
        initPresenter();
        presenter.fetchResult(roomId);
    }

    private void initPresenter() {
        GameResultApi resultApi = Speedy.get().appendObservalApi(GameResultApi.class);
        // The instance is not kept here; its constructor passes itself to setPresenter, which
        // stores it in presenter.
        new GameResultPresenter(this, new GameResultCase(resultApi));
    }

    private void showSharePresenter() {
        // Every share tap builds a new dialog, case and presenter, and the case is built from
        // whatever userInfo holds at that moment.
        ShareRecordFragment fragment = new ShareRecordFragment();
        ShareRecordCase recordCase = new ShareRecordCase(userInfo);
        ShareRecordPresenter recordPresenter = new ShareRecordPresenter(fragment, recordCase);
        fragment.show(getSupportFragmentManager(), "share_record");

        DisplayMetrics dm = getResources().getDisplayMetrics();
        View rootView = LayoutInflater.from(GameResultActivity.this).inflate(R.layout.share_record_layout, null);
        // The record image is generated after the dialog is shown, from a layout inflated without
        // a parent and the screen's display metrics.
        recordPresenter.genRecordImg(dm, rootView);
    }

    @Override
    public void initView() {
        View listItem1View = findViewById(R.id.list_1_layout);
        // All four rows start hidden, and showResultInfo reveals only as many rows as there are
        // players.
        listItem1View.setVisibility(View.INVISIBLE);
        View listItem2View = findViewById(R.id.list_2_layout);
        listItem2View.setVisibility(View.INVISIBLE);
        View listItem3View = findViewById(R.id.list_3_layout);
        listItem3View.setVisibility(View.INVISIBLE);
        View listItem4View = findViewById(R.id.list_4_layout);
        listItem4View.setVisibility(View.INVISIBLE);

        itemArray = new View[4];
        itemArray[0] = listItem1View;
        itemArray[1] = listItem2View;
        itemArray[2] = listItem3View;
        itemArray[3] = listItem4View;

        cupArray = new int[4];
        cupArray[0] = R.drawable.icon_top1;
        cupArray[1] = R.drawable.icon_top2;
        cupArray[2] = R.drawable.icon_top3;
        cupArray[3] = R.drawable.icon_top4;

        findViewById(R.id.result_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.showShare();
            }
        });
        findViewById(R.id.result_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The home and one-more buttons both just finish this activity.
        findViewById(R.id.result_one_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        super.onDestroy();
    }

    @Override
    public void setPresenter(GameResultContract.GameResultPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Runs on the main thread for every posted ShareEvent and closes the screen, whatever the
     * event carries.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void fetchUserInfo(ShareEvent event) {
        finish();
    }

    @Override
    public void showResultInfo(@NonNull GameResult gameResult) {
        if (gameResult.userInfos != null && gameResult.userInfos.length > 0) {
            int resultSize = gameResult.userInfos.length;
            // Example: with three players, rows 0 to 2 become visible and row 3 stays hidden; each
            // player's rank is set to their zero-based index in the array.
            for (int idx = 0; idx < resultSize; idx++) {
                itemArray[idx].setVisibility(View.VISIBLE);
                PlayerInfo info = gameResult.userInfos[idx];
                info.user_stat.rank = idx;
                initItem(itemArray[idx], info, idx);
            }
        }
    }

    @Override
    public void showShareView() {
        showSharePresenter();
    }

    private void initItem(View view, PlayerInfo info, int idx) {
        // The logged-in user is matched by uid. Their entry is also shown in the top panel, and
        // their current_rank is one-based, so idx 0 becomes rank 1.
        if (info.user.getUid() == UserManager.get().getGameUserInfo().uid) {
            this.userInfo = info;
            this.userInfo.user.current_rank = idx + 1;
            initTopItem(info, idx);
        }

        // Every row layout reuses the same list_1 ids, so these lookups are scoped to the row
        // view, not the activity.
        TextView userNameTv = view.findViewById(R.id.list_1_user_name);
        TextView recordScoreTv = view.findViewById(R.id.list_1_record_score);

        userNameTv.setText(info.user.getScreen_name());
        recordScoreTv.setText(UserBean.intChange2Str(info.user.getRoom_coin()));
        ImageView cupIv = view.findViewById(R.id.list_1_record_cup);
        cupIv.setImageResource(cupArray[idx]);
        ImageView avatarIv = view.findViewById(R.id.list_1_user_icon);
        // Row avatars are scaled to 80 by 80 pixels with corner radius 80; the top panel uses 128
        // for both.
        RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(80))
                .override(80, 80);
        GlideApp.with(this)
                .load(info.user.getAvatar())
                .fitCenter()
                .placeholder(R.drawable.img_avatar_bg)
                .apply(options)
                .into(avatarIv);

        TextView winRate = view.findViewById(R.id.list_1_record_info_win_rate);
        // accuracy is treated as a fraction: 0.756 becomes (int)75.6 = 75 and shows as "75%". The
        // cast truncates rather than rounds.
        winRate.setText(((int)(info.user_stat.accuracy * 100)) + "%");

        TextView rightCount = view.findViewById(R.id.list_1_record_info_win_time);
        // Appending an empty string turns the count into text; passing an int to setText would be
        // read as a string resource id.
        rightCount.setText(info.user_stat.right_cnt + "");
    }

    /**
     * Fills the top summary panel from the current user's entry, with the same cup and avatar
     * loading as a list row but a larger avatar.
     */
    private void initTopItem(PlayerInfo info, int idx) {
        TextView userNameTv = findViewById(R.id.top_1_user_name);
        TextView recordScoreTv = findViewById(R.id.top_1_record_score);

        userNameTv.setText(info.user.getScreen_name());
        recordScoreTv.setText(UserBean.intChange2Str(info.user.getRoom_coin()));
        ImageView cupIv = findViewById(R.id.top_1_user_cup);
        cupIv.setImageResource(cupArray[idx]);
        ImageView avatarIv = findViewById(R.id.top_1_user_icon);
        RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(128))
                .override(128, 128);
        GlideApp.with(this)
                .load(info.user.getAvatar())
                .fitCenter()
                .placeholder(R.drawable.img_avatar_bg)
                .apply(options)
                .into(avatarIv);

        TextView winRate = findViewById(R.id.list_1_record_info_win_rate);
        winRate.setText(((int)(info.user_stat.accuracy * 100)) + "%");

        TextView rightCount = findViewById(R.id.list_1_record_info_win_time);
        rightCount.setText(info.user_stat.right_cnt + "");
    }
}
