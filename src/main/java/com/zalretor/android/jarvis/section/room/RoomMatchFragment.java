/*
 * Matching screen with four player slots, a countdown label and a ready button that leaves through
 * the host's back handling. The host pushes state in through updateUserInfo and updateCountdown,
 * which only work after initData has found the views. Slots are resumed in onResume and paused
 * only in onDestroyView. getPresenter requires the host to be a PlayActivity.
 */
package com.zalretor.android.jarvis.section.room;

import android.view.View;
import android.widget.TextView;

import com.zalretor.android.jarvis.R;
import com.zalretor.android.jarvis.RoomManager;
import com.zalretor.android.jarvis.base.BaseFragment;
import com.zalretor.android.jarvis.widget.MatchUserView;
import com.zalretor.android.lib.jarvis.api.UserBean;

import java.util.List;

public class RoomMatchFragment extends BaseFragment<RoomManager> {

    private View mBtnReady;

    /**
     * Exactly four slots; initData fills every entry, and the loops below assume none is null.
     */
    private MatchUserView matchUserViews[] = new MatchUserView[4];

    @Override
    protected int provideContentViewId() {
        return R.layout.fragment_room_match;
    }

    @Override
    protected void LazyLoad() {

    }

    @Override
    public void initData() {
        super.initData();
        matchUserViews[0] = rootView.findViewById(R.id.match0);
        matchUserViews[1] = rootView.findViewById(R.id.match1);
        matchUserViews[2] = rootView.findViewById(R.id.match2);
        matchUserViews[3] = rootView.findViewById(R.id.match3);
        mBtnReady = rootView.findViewById(R.id.btn_ready);
        mBtnReady.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pop();
            }
        });

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        for (MatchUserView matchUserView : matchUserViews) {
            matchUserView.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        for (MatchUserView matchUserView : matchUserViews) {
            matchUserView.resume();
        }
    }

    /**
     * The cast throws ClassCastException when the fragment is hosted by any other activity.
     */
    public RoomManager getPresenter() {
        return ((PlayActivity) getActivity()).mPresenter;
    }

    public void pop() {
        getActivity().onBackPressed();
    }

    public void updateUserInfo(List<UserBean> users)  {
        // With two users, slots 0 and 1 get them and slots 2 and 3 get null; users past the fourth
        // are ignored.
        for (int i = 0; i < 4; i ++) {
            UserBean user = i < users.size() ? users.get(i) : null;
            matchUserViews[i].initData(user);
        }
    }

    /**
     * Finds the label on every call; a countdown of 5 ends the text with "5s".
     */
    public void updateCountdown(int countdown) {
        ((TextView)rootView.findViewById(R.id.tv_match_countdown)).setText("匹配倒计时" + countdown + "s");
    }
}
