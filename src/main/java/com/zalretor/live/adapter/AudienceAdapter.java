/*
 * Shows a room's audience list, one row per Audiences entry, with avatar, name and level, gift
 * score, a top-ten rank badge, a ban-speak marker and a follow star. The adapter keeps the room
 * and anchor ids it was built with and shares them with every row, so taps on the avatar or name
 * open the audience card for that room. A star tap first makes sure the user is logged in. Then
 * toggleFollow flips the star, writes the new state back into the row's data and calls the
 * adapter's followUser, which sends the request off the main thread and logs the reply.
 */
package com.zalretor.live.adapter;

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
import com.zalretor.android.foundation.speedy.okhttp.RealRsp;
import com.zalretor.android.jarvis.R;
import com.zalretor.live.log.RoomLog;
import com.zalretor.live.log.base.LogKey;
import com.zalretor.live.network.api.RoomApi;
import com.zalretor.live.network.entity.FollowRequest;
import com.zalretor.live.network.entity.RoomAudienceResponse.Audiences;
import com.zalretor.live.utils.CommonUtils;
import com.zalretor.live.utils.LiveLoginHelper;
import com.zalretor.live.widget.comment.NameWithLevelView;
import com.zalretor.live.widget.user.AudienceCardManager;
import com.zalretor.live.widget.user.star.StarView;
import com.zalretor.login.base.LoginKey;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public class AudienceAdapter extends RecyclerArrayAdapter<Audiences> {

    private Context context;
    private long roomId;
    private long anchorId;
    /**
     * Subscription of the latest followUser request, set in doOnSubscribe; each new call
     * overwrites it.
     */
    private Disposable disposable;

    /**
     * Binds one audience row; the context it gets from the adapter is used for image loading and
     * login checks, and is cast to FragmentActivity for the login flow.
     */
    private class AudienceViewHolder extends BaseViewHolder<Audiences> {

        private Context context;
        private AuthorLayout authorLayout;
        private NameWithLevelView nameView;
        private TextView giftNumView;
        private StarView starView;
        private View rankView;
        private View banSpeakView;

        public AudienceViewHolder(ViewGroup parent, Context context) {
            super(parent, R.layout.live_audience_item);
            this.context = context;

            authorLayout = (AuthorLayout) $(R.id.authorlayout_audience);
            nameView = (NameWithLevelView) $(R.id.tv_audience_name);
            giftNumView = (TextView) $(R.id.tv_audience_gift_num);
            starView = (StarView) $(R.id.starview_audience);
            rankView = $(R.id.v_rank);
            banSpeakView = $(R.id.v_bind_speak);
        }

        @Override
        public void setData(final Audiences audiences) {
            authorLayout.loadImage(context, audiences.getUser_icon(), R.drawable.default_avatar_unlogineds);
            nameView.setNameAndLevel(audiences.getNick_name(), 5, audiences.getLevel().getVal());

            // Reset the badge and the ban marker first because holders are recycled; otherwise a
            // row could keep the rank or ban state of the entry it showed before.
            rankView.setVisibility(View.INVISIBLE);
            banSpeakView.setVisibility(View.GONE);
            // The ban marker shows only when the entry's is_ban_speak flag is 1 and the card
            // manager's getWifiLiveAllowed also returns true.
            if (audiences.getIs_ban_speak() == 1 && AudienceCardManager.getInstance().getWifiLiveAllowed()) {
                banSpeakView.setVisibility(View.VISIBLE);
            }

            // A zero score hides both the gift count and the rank badge, so an unscored audience
            // never gets a rank, even near the top of the list.
            if (audiences.getScore() == 0) {
                giftNumView.setVisibility(View.INVISIBLE);
                rankView.setVisibility(View.INVISIBLE);
            } else {
                giftNumView.setVisibility(View.VISIBLE);
                giftNumView.setText(CommonUtils.formatCount(audiences.getScore()));
                // getDataPosition is the index within the adapter's data. Only indexes 0 to 9 get
                // a badge, mapped to ranks 1 to 10: index 0 becomes case 1 and the first-place
                // icon, index 9 becomes case 10, and index 10 or more leaves the badge invisible.
                int position = getDataPosition();
                if (position >= 0 && position < 10) {
                    switch (position + 1) {
                        case 1:
                            rankView.setBackgroundResource(R.drawable.rank_icon_first);
                            break;
                        case 2:
                            rankView.setBackgroundResource(R.drawable.rank_icon_second);
                            break;
                        case 3:
                            rankView.setBackgroundResource(R.drawable.rank_icon_third);
                            break;
                        case 4:
                            rankView.setBackgroundResource(R.drawable.rank_icon_fouth);
                            break;
                        case 5:
                            rankView.setBackgroundResource(R.drawable.rank_icon_fivth);
                            break;
                        case 6:
                            rankView.setBackgroundResource(R.drawable.rank_icon_sixth);
                            break;
                        case 7:
                            rankView.setBackgroundResource(R.drawable.rank_icon_seven);
                            break;
                        case 8:
                            rankView.setBackgroundResource(R.drawable.rank_icon_eight);
                            break;
                        case 9:
                            rankView.setBackgroundResource(R.drawable.rank_icon_nine);
                            break;
                        case 10:
                            rankView.setBackgroundResource(R.drawable.rank_icon_ten);
                            break;
                    }
                    rankView.setVisibility(View.VISIBLE);
                }
            }
            // Listeners are set again on every bind so a tap always targets the entry now shown;
            // an audience id of 0 is treated as no user and the tap is ignored. Only the avatar
            // tap also logs an event.
            authorLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (audiences == null || audiences.getAudience_id() == 0) {
                        return;
                    }
                    long mAudienceId = audiences.getAudience_id();
                    AudienceCardManager.getInstance().showAudienceCard(false,
                            roomId, anchorId, mAudienceId, null);
                    RoomLog.eventWithOptionalUid("stream_room_audience_list_avatar_clk",
                        "", audiences.getAudience_id());
                }
            });

            nameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (audiences == null || audiences.getAudience_id() == 0) {
                        return;
                    }
                    AudienceCardManager.getInstance().showAudienceCard(false,
                            roomId, anchorId, audiences.getAudience_id(), null);
                }
            });

            // 判断是否为本人，本人不关注
            if (UserInfoManager.isLogin(context) && UserInfoManager
                    .getUserId(context).equals(String.valueOf(audiences.getAudience_id()))) {
                // The logged-in user's own row gets a disabled star and returns before any star
                // listener is bound; the ids are compared as strings, with the audience id
                // converted by String.valueOf.
                starView.setDisable(0);
                return;
            }
            // When nobody is logged in, the tap starts the login flow and the toggle runs only
            // from onLoginSuccess; the cast requires the context to be a FragmentActivity.
            StarView.StarClickListener listener = new StarView.StarClickListener() {
                @Override
                public void click(final StarView view, final int position) {
                    if (!UserInfoManager.isLogin(context)) {
                        LiveLoginHelper.checkLogin((FragmentActivity) context, new LoginKey() {
                            @Override
                            public void onLoginSuccess() {
                                super.onLoginSuccess();

                                toggleFollow(position, view, audiences);
                            }
                        });
                        return;
                    }
                    toggleFollow(position, view, audiences);
                }
            };
            // Sets the star from the entry's saved is_follow state and attaches the listener;
            // toggleFollow keeps that saved state current, so rebinding shows the last choice.
            starView.bindStatus(audiences.getIs_follow(), null, listener);

        }

        /**
         * Star positions 0 and 2 mean a follow request, and any other value means an unfollow. The
         * star is updated at once and its resulting status is copied into the entry before the
         * network call. Then the follow or unfollow event is logged with the audience-list source.
         */
        private void toggleFollow(int position, StarView view, Audiences audiences) {
            boolean isFollowed = false;
            if (position == 0 || position == 2) {
                isFollowed = true;
            }
            view.changeStatus(isFollowed, view.getCurrentStatus());
            audiences.setIs_follow(view.getCurrentStatus());

            followUser(audiences.getAudience_id(), isFollowed);

            RoomLog.eventWithOptionalUid(isFollowed ? "follow" : "unfollow",
                LogKey.FOLLOW_SOURCE.stream_room_audience_list.toString(),
                audiences.getAudience_id());
        }
    }

    /**
     * roomId and anchorId stay fixed for the adapter's life and are passed to every audience card
     * a row opens.
     */
    public AudienceAdapter(Context context, long roomId, long anchorId) {
        super(context);
        this.context = context;
        this.roomId = roomId;
        this.anchorId = anchorId;
    }

    @Override
    public AudienceViewHolder OnCreateViewHolder(
ViewGroup parent, int viewType) {
        return new AudienceViewHolder(parent, context);
    }

    /**
     * Serializes a FollowRequest with Gson and sends it through RoomApi; the request runs on the
     * io scheduler and results arrive on the main thread. Success and failure are only written to
     * the debug log, so the outcome does not change the star state that toggleFollow set.
     */
    public void followUser(long followUserId, boolean isFollow) {

        FollowRequest request = new FollowRequest(followUserId, isFollow);
        Speedy.get().appendObservalApi(RoomApi.class)
                .followUser(new Gson().toJson(request))
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        AudienceAdapter.this.disposable = disposable;
                    }
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<RealRsp<Object>>() {
                    @Override
                    public void accept(RealRsp<Object> rsp) throws Exception {
                        V8Log.logDebug("LM", "follow user " + rsp);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        V8Log.logDebug("LM", "follow user error " + throwable);
                    }
                });
    }
}
