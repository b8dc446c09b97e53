/*
 * Fills one ranked contributor slot inside an already inflated layout: bind stores the rank,
 * context and room ids, then bindViews looks up the slot's views by the given ids and fills name,
 * amount, level badge, avatar and follow star. Tapping the avatar opens the audience card. Tapping
 * the star follows or unfollows, after asking for login if needed. The star is updated at once,
 * and then a follow request is sent in the background.
 */
package com.zalretor.live.widget.user.contribute;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.google.gson.Gson;
import com.lorvidor.lazymelon.commonlib.ContextUtils;
import com.lorvidor.lazymelon.commonlib.UserInfoManager;
import com.zalretor.android.foundation.speedy.Speedy;
import com.zalretor.android.foundation.speedy.okhttp.RealRsp;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.lib.AppManger;
import com.zalretor.libs.glide.ImageLoader2;
import com.zalretor.live.log.RoomLog;
import com.zalretor.live.log.base.LogKey;
import com.zalretor.live.network.api.RoomApi;
import com.zalretor.live.network.entity.FollowRequest;
import com.zalretor.live.network.entity.score.Rank;
import com.zalretor.live.utils.LiveLoginHelper;
import com.zalretor.live.widget.user.AudienceCardManager;
import com.zalretor.live.widget.user.star.StarStyleProvider;
import com.zalretor.live.widget.user.star.StarView;
import com.zalretor.login.base.LoginKey;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class RankItemView {

    private ImageView avatarView;
    private StarView starView;
    private Rank rank;
    private long liveId;
    private long anchorId;
    private Context context;

    /**
     * Must be called before bindViews, which reads rank and context without checks.
     */
    public void bind(Context context, Rank rank, long liveId, long anchorId) {
        this.context = context;
        this.rank = rank;
        this.liveId = liveId;
        this.anchorId = anchorId;
    }

    /**
     * The ids select which slot (first, second or third) of rootView is filled, so one class
     * serves every slot. The no-rank tip is hidden and the level badge shown because a real rank
     * is present.
     */
    public void bindViews(View rootView, int contributeId, int userId, int headId, int starId, int levelViewId, int levelId, int tipViewId) {
        TextView contribute = rootView.findViewById(contributeId);
        TextView user = rootView.findViewById(userId);
        avatarView = rootView.findViewById(headId);
        starView = rootView.findViewById(starId);
        View levelView = rootView.findViewById(levelViewId);
        TextView levelText = rootView.findViewById(levelId);
        View norankTipView = rootView.findViewById(tipViewId);
        norankTipView.setVisibility(View.GONE);
        levelView.setVisibility(View.VISIBLE);

        // A contribution of 1500 renders as "送礼 1500v币".
        contribute.setText(String.format("送礼 %dv币", rank.getContribute()));
        user.setText(rank.getUser().getNick_name());
        setLevelBackground(levelView, rank.getLevel().getVal());
        levelText.setText(String.valueOf(rank.getLevel().getVal()));
        loadAvatar(context);
        bindStar();
    }

    /**
     * The image load is skipped when the context is no longer alive, but the click listener is
     * still attached, so the avatar stays tappable.
     */
    public void loadAvatar(Context context) {
        if (ContextUtils.isContextAlive(context)) {
            ImageLoader2.with(context)
                    .asBitmap()
                    .placeholder(R.drawable.live_contribute_second_shafa)
                    .error(R.drawable.live_contribute_second_shafa)
                    .transition(BitmapTransitionOptions.withCrossFade(300))
                    .load(rank.getUser().getUser_icon())
                    .centerCrop()
                    .circleCrop()
                    .into(avatarView);
        }
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the card for this contributor's uid within the current anchor and live
                // room.
                AudienceCardManager.getInstance().showAudienceCard(false, anchorId, liveId, rank.getUser().getUid(), null);
            }
        });
    }

    public void bindStar() {

        // The initial star state comes from the rank's follow flag; the provider supplies drawable
        // and color resources for each state, and clicks go to RankStarClickListener.
        starView.bindStatus(rank.getIs_follow(), new StarStyleProvider() {
            @Override
            public int backgroundSource() {
                return R.drawable.live_bg_star_contribute_selector;
            }

            @Override
            public int defaultSelfBackgroundSource() {
                return R.color.color_20FFFFFF;
            }

            @Override
            public int defaultSelfTextColor() {
                return R.color.color_D5FFFFFF;
            }

            @Override
            public int startedTextColor() {
                return R.color.white;
            }

            @Override
            public int unStartTextColor() {
                return R.color.live_little_orange;
            }
        }, new RankStarClickListener(rank));

        // The empty check runs before Long.valueOf, so no parse is attempted when no user id is
        // stored; the star is disabled when this rank belongs to the logged-in user, so nobody can
        // follow themselves.
        if (!TextUtils.isEmpty(UserInfoManager.getUserId(AppManger.getInstance().getApp())) && rank.getUser().getUid() == Long.valueOf(UserInfoManager.getUserId(AppManger.getInstance().getApp()))) {
            starView.setDisable(R.drawable.live_bg_star_contribute_disable);
        }
        starView.setVisibility(View.VISIBLE);
    }

    /**
     * Four bands: up to 29, 30 to 59, 60 to 89, and 90 or more; for example, level 45 gets
     * thirty_to_fivty_nine, and any value at or below 29, including negative ones, gets the first
     * band.
     */
    private void setLevelBackground(View levelView, int level) {
        if (level <= 29) {
            levelView.setBackgroundResource(R.drawable.one_to_twenty_nine);
        } else if (level >= 30 && level <= 59) {
            levelView.setBackgroundResource(R.drawable.thirty_to_fivty_nine);
        } else if (level >= 60 && level <= 89) {
            levelView.setBackgroundResource(R.drawable.sixty_to_eight_nine);
        } else {
            levelView.setBackgroundResource(R.drawable.ninty);
        }
    }

    /**
     * Holds the rank it was created with, so a click always acts on the contributor bound at
     * bindStar time.
     */
    private class RankStarClickListener implements StarView.StarClickListener {

        private Rank rank;

        public RankStarClickListener(Rank rank) {
            this.rank = rank;
        }

        @Override
        public void click(final StarView v, final int status) {

            // When the user is not logged in, the context is cast to FragmentActivity, so bind
            // must have received one. After a successful login, the click is replayed with the
            // same status.
            if (!UserInfoManager.isLogin(AppManger.getInstance().getApp())) {
                LiveLoginHelper.checkLogin((FragmentActivity) context, new LoginKey() {
                    @Override
                    public void onLoginSuccess() {
                        super.onLoginSuccess();
                        onStarClick(status, v, rank);
                    }
                });
                return;
            }
            onStarClick(status, v, rank);
        }
    }

    /**
     * isFollow is computed from the status before the change. The view is then switched and its
     * new status copied into the rank, so later binds of this rank show the updated state.
     */
    private void onStarClick(int status, StarView v, Rank rank) {
        // statuses 0 and 2 lead to a follow request, all others to an unfollow
        boolean isFollow = (status == 0 || status == 2);
        v.changeStatus(isFollow, v.getCurrentStatus());
        rank.setIs_follow(v.getCurrentStatus());
        follow(rank.getUser().getUid(), isFollow);
        RoomLog.eventWithOptionalUid(isFollow ? "follow" : "unfollow", LogKey.FOLLOW_SOURCE.stream.toString(), rank.getUser().getUid());
    }

    /**
     * Serializes a FollowRequest as JSON and sends it on the io scheduler, with results delivered
     * on the main thread. Both handlers are empty, so the star state set in onStarClick stays as
     * is whatever the outcome.
     */
    public void follow(long followId, boolean isFollow) {
        Speedy.get().appendObservalApi(RoomApi.class)
                .followUser(new Gson().toJson(new FollowRequest(followId, isFollow)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<RealRsp<Object>>() {
                    @Override
                    public void accept(RealRsp<Object> rsp) throws Exception {
                        handleResponse(rsp);
                    }

                    public void handleResponse(RealRsp<Object> rsp) throws Exception {
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                    }
                });
    }
}
