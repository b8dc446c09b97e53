/*
 * Shows a contribution ranking as recycler rows and sends follow or unfollow requests from each
 * row's star button. OnCreateViewHolder goes through createRankViewHolder, and every row gets a
 * RankViewHolder, whose setData fills the avatar, the name with level, the gift total, a rank
 * marker and a speech-ban marker. The showRankNumber flag decides whether rows show plain numbers
 * shifted by three or medals for the first three places. Tapping the avatar or the name opens an
 * audience card for that row's user. Tapping the star checks login first, then flips the star,
 * stores the new state on the Rank and calls followUser.
 */
package com.zalretor.live.adapter.contribute;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lorvidor.lazymelon.adapter.BaseViewHolder;
import com.lorvidor.lazymelon.adapter.RecyclerArrayAdapter;
import com.lorvidor.lazymelon.commonlib.AuthorLayout;
import com.lorvidor.lazymelon.commonlib.UserInfoManager;
import com.lorvidor.lazymelon.commonlib.V8Log;
import com.zalretor.android.foundation.speedy.Speedy;
import com.zalretor.android.jarvis.R;
import com.zalretor.live.log.RoomLog;
import com.zalretor.live.log.base.LogKey;
import com.zalretor.live.network.api.RoomApi;
import com.zalretor.live.network.entity.FollowRequest;
import com.zalretor.live.network.entity.score.Rank;
import com.zalretor.live.utils.LiveLoginHelper;
import com.zalretor.live.widget.comment.NameWithLevelView;
import com.zalretor.live.widget.user.AudienceCardManager;
import com.zalretor.live.widget.user.star.StarView;
import com.zalretor.login.base.LoginKey;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class ContributeAdapter extends RecyclerArrayAdapter<Rank> {
    private Context context;
    /**
     * Set through doOnSubscribe to the subscription of the latest follow request, replacing the
     * one from any earlier call.
     */
    private Disposable followDisposable;
    /**
     * Read each time a row binds, so changing it only affects rows bound afterwards unless the
     * list is refreshed.
     */
    private boolean showRankNumber;
    /**
     * Passed with roomId to the audience card and to the click events logged from the avatar and
     * name listeners.
     */
    private long anchorId;
    private long roomId;

    public ContributeAdapter(Context context, long roomId, long anchorId) {
        super(context);
        this.context = context;
        this.roomId = roomId;
        this.anchorId = anchorId;
    }

    public void setShowRankNumber(boolean show) {
        this.showRankNumber = show;
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(
ViewGroup parent, int viewType) {
        return createRankViewHolder(parent, viewType);
    }

    /**
     * Public factory behind OnCreateViewHolder; viewType is ignored, so every row uses the same
     * layout and holder type.
     */
    public RankViewHolder createRankViewHolder(ViewGroup parent, int viewType) {
        return new RankViewHolder(parent, context);
    }

    /**
     * Gson turns the FollowRequest into the request body for RoomApi.followUser, which runs on the
     * IO scheduler and reports on the main thread. The response and any error are only written to
     * the debug log. The caller has already changed the star and the Rank before this call,
     * whatever the response turns out to be.
     */
    public void followUser(long follow, boolean isAdd) {
        Speedy.get().appendObservalApi(RoomApi.class)
                .followUser(new Gson().toJson(new FollowRequest(follow, isAdd))).doOnSubscribe(disposable -> followDisposable = disposable)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(rsp -> V8Log.logDebug("LM", "follow user " + rsp),
                        throwable -> V8Log.logDebug("LM", "follow user error " + throwable));
    }

    private class RankViewHolder extends BaseViewHolder<Rank> {
        private AuthorLayout avatarLayout;
        private NameWithLevelView nameView;
        private TextView giftNumText;
        private StarView followStar;
        private View rankBadge;
        private View rankBackground;
        private TextView rankNumberText;
        private View speakBindView;

        public RankViewHolder(ViewGroup parent, Context context) {
            super(parent, R.layout.live_rank_item);
            // The child views are found once here and reused for every Rank this holder binds
            // later.
            avatarLayout = (AuthorLayout) $(R.id.authorlayout_rank);
            nameView = (NameWithLevelView) $(R.id.tv_rank_name);
            giftNumText = (TextView) $(R.id.tv_rank_gift_num);
            followStar = (StarView) $(R.id.starview_rank);
            rankBadge = $(R.id.v_rank);
            rankBackground = $(R.id.ll_authorlayout_rank);
            rankNumberText = (TextView) $(R.id.tv_rank);
            speakBindView = $(R.id.v_bind_speak);

        }

        /**
         * Here status is the star's state before the click: 0 or 2 means the click asks to follow,
         * and any other value asks to unfollow. For example, status 1 gives isFollow false, which
         * sends an unfollow request and logs "unfollow". The star's new status is read back into
         * the Rank, so the row shows the same state after it is rebound.
         */
        private void updateFollow(int status, StarView starView, Rank authorBean) {
            boolean isFollow = (status == 0 || status == 2);
            starView.changeStatus(isFollow, starView.getCurrentStatus());
            authorBean.setIs_follow(starView.getCurrentStatus());
            followUser(authorBean.getUser().getUid(), isFollow);
            RoomLog.eventWithOptionalUid(isFollow ? "follow" : "unfollow", LogKey.FOLLOW_SOURCE.stream.toString(), authorBean.getUser().getUid());
        }


        @Override
        public void setData(Rank data) {

            // 头像
            avatarLayout.loadImage(context, data.getUser().getUser_icon(), R.drawable.default_avatar_unlogineds);
            // 名称
            nameView.setNameAndLevel(data.getUser().getNick_name(), 7, data.getLevel().getVal());

            // 赠送礼物数
            giftNumText.setText(String.format("送礼 %dv币", data.getContribute()));
            //隐藏
            int position = getDataPosition();
            // Holders are reused, so every marker is reset first. Without this, a row bound after
            // a top-three row would keep its medal and its gold, silver or bronze background; 0
            // clears the background.
            rankBadge.setVisibility(View.INVISIBLE);
            rankNumberText.setVisibility(View.GONE);
            speakBindView.setVisibility(View.GONE);
            rankBackground.setBackgroundResource(0);
            // The ban marker needs both is_ban_speak equal to 1 and the getWifiLiveAllowed flag of
            // the audience card manager.
            if (data.getIs_ban_speak() == 1 && AudienceCardManager.getInstance().getWifiLiveAllowed()) {
                speakBindView.setVisibility(View.VISIBLE);
            }
            if (showRankNumber) {
                rankNumberText.setVisibility(View.VISIBLE);
                // Numbering starts at 4 here: position 0 shows "4", position 95 shows "99", and
                // position 96 gives 100, so it shows "99+".
                rankNumberText.setText(position + 1 + 3 > 99 ? "99+" : String.valueOf(position + 1 + 3));
            } else {
                // Only positions 0 to 2 get a medal. Position plus one picks the first, second or
                // third badge and its matching tinted row background.
                if (position >= 0 && position < 3) {
                    rankBadge.setVisibility(View.VISIBLE);
                    switch (position + 1) {
                        case 1:
                            rankBadge.setBackgroundResource(R.drawable.rank_icon_first);
                            rankBackground.setBackgroundResource(R.drawable.rank_icon_gold);
                            break;
                        case 2:
                            rankBadge.setBackgroundResource(R.drawable.rank_icon_second);
                            rankBackground.setBackgroundResource(R.drawable.rank_icon_yin);
                            break;
                        case 3:
                            rankBadge.setBackgroundResource(R.drawable.rank_icon_third);
                            rankBackground.setBackgroundResource(R.drawable.rank_icon_tong);
                            break;
                    }
                } else {
                    rankNumberText.setVisibility(View.VISIBLE);
                    // Numbering here starts at 1: position 98 shows "99" and position 99 shows
                    // "99+".
                    rankNumberText.setText(position + 1 > 99 ? "99+" : String.valueOf(position + 1));
                }
            }
            // A new listener is attached on every bind and holds this row's data. Rows with no
            // user or with uid 0 are ignored.
            avatarLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (data == null || data.getUser() == null || data.getUser().getUid() == 0) {
                        return;
                    }
                    AudienceCardManager.getInstance()
                            .showAudienceCard(false, roomId, anchorId, data.getUser().getUid(), null);
                    RoomLog.eventWithAuthorAndUid(
                            "stream_paid_list_audience_clk",
                            "avatar", data.getUser().getUid(),
                            roomId, anchorId);
                }
            });

            // Opens the same card as the avatar listener; only the logged source differs, "name"
            // instead of "avatar".
            nameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (data == null || data.getUser() == null || data.getUser().getUid() == 0) {
                        return;
                    }
                    AudienceCardManager.getInstance()
                            .showAudienceCard(false, roomId, anchorId, data.getUser().getUid(), null);
                    RoomLog.eventWithAuthorAndUid(
                            "stream_paid_list_audience_clk",
                            "name", data.getUser().getUid(),
                            roomId, anchorId);
                }
            });

            //当前登录用户即为榜单用户时，禁用关注按钮
            if (UserInfoManager.isLogin(context) && UserInfoManager.getUserId(context).equals(String.valueOf(data.getUser().getUid()))) {
                followStar.setDisable(0);
            } else {
                // The click hands over the star's status before the change, and updateFollow reads
                // it.
                followStar.bindStatus(data.getIs_follow(), null,
                        new StarView.StarClickListener() {
                            @Override
                            public void click(StarView starView, int status) {
                                // When no one is logged in, the follow change waits until login
                                // succeeds and then uses the status from the moment of the click.
                                // This cast requires the adapter to have been built with a
                                // FragmentActivity context.
                                if (!UserInfoManager.isLogin(context)) {
                                    LiveLoginHelper.checkLogin((FragmentActivity) context, new LoginKey() {
                                        @Override
                                        public void onLoginSuccess() {
                                            super.onLoginSuccess();
                                            updateFollow(status, starView, data);
                                        }
                                    });
                                } else {
                                    updateFollow(status, starView, data);
                                }
                            }
                        });
            }
        }
    }

}
