/*
 * Shows a promotional activity banner above the feed for the category of the current video. When
 * the current video changes, or on the first resume before any category is known, the fragment
 * asks MarketPresenter for market info. onMarketInfo keeps only a reply for the current category,
 * loads its icon, stores its url and close settings, then runs a check through UiThreadPool that
 * posts a show or a hide to the main thread. A close is remembered in SharedPreferences or only in
 * an in-memory list, depending on the reply's is_close value.
 */
package com.lorvidor.lazymelon.ui.feed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lorvidor.lazymelon.MainApplication;
import com.lorvidor.lazymelon.activity.CampaignActivity;
import com.lorvidor.lazymelon.activity.feed_component.FeedComponent;
import com.lorvidor.lazymelon.activity.feed_component.FeedView;
import com.lorvidor.lazymelon.chatgroup.fragment.RoomListFragment;
import com.lorvidor.lazymelon.commonlib.ContextUtils;
import com.lorvidor.lazymelon.commonlib.UiThreadPool;
import com.lorvidor.lazymelon.libs.feed.pojo.GetMarketRep;
import com.lorvidor.lazymelon.param.log.FeedActivity;
import com.lorvidor.lazymelon.param.log.FeedActivityShow;
import com.lorvidor.lazymelon.ui.feed.presenter.MarketPresenter;
import com.lorvidor.lazymelon.uikit.app.BasePresenter;
import com.lorvidor.lazymelon.uikit.app.BaseFragment;
import com.lorvidor.lazymelon.util.EMConstant;
import com.lorvidor.lazymelon.util.EventLogger;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.lib.core.base.param.feed.VideoData;
import com.zalretor.android.lib.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class ActivityFragment extends BaseFragment implements FeedComponent {

    //活动相关
    private RelativeLayout activityLayout;
    private ImageView iconView;
    private ImageView closeView;
    private String marketUrl;
    /**
     * Main-looper handler; icon loading and the result of the visibility check are posted here
     * because they touch views.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private View rootView;
    private ViewGroup container;
    /**
     * Copied from the reply's is_close: 1 persists a close in SharedPreferences, and 0 keeps it
     * only in closedActivityIds.
     */
    private int isClose;
    private long activityId;
    private List<Long> closedActivityIds = new ArrayList<>();
    /**
     * -1 means no category has been requested yet; onResume uses it to trigger the first load, and
     * replies and hide requests are matched against it.
     */
    private long categoryId = -1;
    /**
     * Reply ptype; 2 sends a banner click to the group chat room list instead of the campaign
     * page.
     */
    private int ptype = -1;
    private io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

    @Override
    protected int getContentViewId() {
        return R.layout.main_feed_interaction_layout;
    }

    @Override
    protected BasePresenter createPresenter(){
        return createFeedPresenter();
    }

    public static ActivityFragment newInstance() {
        return new ActivityFragment();
    }

    protected MarketPresenter createFeedPresenter(){
        return new MarketPresenter();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable
            Bundle savedInstanceState) {
        this.container = container;
        // The container stays hidden until showActivity confirms an available activity.
        container.setVisibility(View.GONE);
        // Inflates with the application context rather than the given inflater, and does not
        // attach to the container because attachToRoot is false.
        rootView = LayoutInflater.from(MainApplication.getInstance()).inflate(R.layout
                .main_feed_interaction_layout
                , container, false);

        activityLayout = rootView.findViewById(R.id.aty_layout);
        iconView = rootView.findViewById(R.id.aty_icon);
        closeView = rootView.findViewById(R.id.aty_close);

        activityLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventLogger.getInstance().logEvent(new FeedActivity());
                // A click before any reply, or with an empty url, only logs the event.
                if (!TextUtils.isEmpty(marketUrl)) {
                    if (ptype != 2) {
                        CampaignActivity.startWithTag(marketUrl, EMConstant.LoginPageSource.feed, "icon");
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("url", marketUrl);
                        RoomListFragment.start(EMConstant.GroupChatSource.activity_feed, bundle);
                    }
                }

            }
        });
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Example: with is_close 1 and activity id 42, key activity_id_key42 is written as
                // "1" to the SETTING prefs, and isActivityClosed reads it back on later replies;
                // commit writes synchronously.
                if (isClose == 1) {
                    SharedPreferences sp = MainApplication.getInstance().getSharedPreferences
                            ("SETTING", Context.MODE_PRIVATE);
                    sp.edit().putString("activity_id_key" + String.valueOf(activityId), "1").commit();
                } else if (closedActivityIds != null && !closedActivityIds.contains(activityId)) {
                    closedActivityIds.add(activityId);
                }
                // Passes the current category, so the hide is not ignored as stale.
                hideForCategory(categoryId);
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only a resume with no category yet loads from VideoFeedCache's current video; later
        // categories come through onVideoChange.
        if (categoryId == -1) {
            onVideoChange(VideoFeedCache.getInstance().getCurrentVideo(), true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Clears the subscriptions that others add through getDisposables, so none of them outlive
        // the fragment.
        if (disposables != null) {
            disposables.clear();
        }

        // Drops in-memory closes; only closes for is_close 1 activities survive, through
        // SharedPreferences.
        if (closedActivityIds != null) {
            closedActivityIds.clear();
        }

        if (rootView != null) {
            rootView.setVisibility(View.GONE);
        }
        if (container != null) {
            container.setVisibility(View.GONE);
        }

        // With container null, an icon load posted earlier returns without touching views.
        container = null;
        rootView = null;
        activityLayout = null;
        iconView = null;
        closeView = null;
    }

    @Override
    public void onCreate(View bottomLayout, FeedView feedView) {
    }

    @Override
    public void onEmptyViewShow() {
    }

    @Override
    public void onEmptyViewHide() {
    }

    @Override
    public void onBarPageHide() {
    }

    @Override
    public void onBarPageShow() {
    }

    @Override
    public void onVideoChange(VideoData videoData, boolean isCurrent) {
        // Null data and non-current pages are ignored, so only the visible video drives the
        // banner.
        if (videoData == null || !isCurrent) {
            return;
        }
        categoryId = videoData.getCategoryId();
        loadCategory(categoryId);
    }

    public void setActivityClickable(boolean isClickable) {
        if (activityLayout != null) {
            activityLayout.setClickable(isClickable);
        }
    }


    private void loadActivityIcon(final String iconUrl) {
        // Loading into an ImageView touches views, so it is posted to the main looper.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (container == null) {
                    return;
                }

                Context context = container.getContext();
                // Skips the load when ContextUtils reports the container's context is no longer
                // alive.
                if (!ContextUtils.isContextAlive(context)) {
                    return;
                }

                com.zalretor.libs.glide.ImageLoader2.with(context).load(iconUrl).centerCrop().into(iconView);
            }
        });

    }

    public void showActivity() {
        if (container != null) {
            container.setVisibility(View.VISIBLE);
        }
        EventLogger.getInstance().logEvent(new FeedActivityShow());
    }

    /**
     * A hide for a category other than the current one is ignored, so a late result for an earlier
     * video cannot hide the banner of the new one.
     */
    public void hideForCategory(long categoryId) {
        if (this.categoryId != categoryId) {
            return;
        }

        if (container != null) {
            container.setVisibility(View.GONE);
        }
    }

    /**
     * The cast relies on mPresenter coming from createFeedPresenter, so a subclass overriding it
     * must still return a MarketPresenter.
     */
    public void loadCategory(long categoryId) {
        ((MarketPresenter)mPresenter).loadMarket(categoryId);
    }

    public void onMarketInfo(GetMarketRep rep) {
        // Replies for a category the user has already left are dropped.
        if (categoryId != rep.getCategory_id()){
            return;
        }

        if (!TextUtils.isEmpty(rep.getMarket_icon())) {
            loadActivityIcon(rep.getMarket_icon());
        }

        marketUrl = rep.getMarket_url();
        ptype = rep.getPtype();
        isClose = rep.getIs_close(); //是否需要"点开本卡片的标记"
        activityId = rep.getId(); //活动id
        // The fields are set before the check, so clicks and closes act on this reply while the
        // check runs.
        scheduleMarketCheck(rep);
    }

    private void scheduleMarketCheck(final GetMarketRep rep) {
        // Runs updateActivityVisibility through UiThreadPool; either outcome is posted back
        // through mainHandler.
        UiThreadPool.getInstance().execute(() -> updateActivityVisibility(rep));
    }

    private void updateActivityVisibility(final GetMarketRep rep) {
        // Hides when the start time is at or after the server time, the end time is at or before
        // it, or the user closed the activity. Example: start 10:00, end 12:00, server 11:00
        // shows; server 12:00 hides because end <= now.
        if (rep == null
                || DateUtil.getTimeFromStr(rep.getMarket_start_time()) >= DateUtil
                .getTimeFromStr(rep.getSystem_datetime())
                || DateUtil.getTimeFromStr(rep.getMarket_end_time()) <= DateUtil.getTimeFromStr(rep
                .getSystem_datetime()) || isActivityClosed(rep)) {
            mainHandler.post(() -> hideUnavailableActivity(rep));
        } else {
            mainHandler.post(() -> showActivityPage());
        }
    }

    private void showActivityPage() {
        showActivity();
    }

    private void hideUnavailableActivity(GetMarketRep rep) {
        // Uses the reply's category, so hideForCategory ignores it if the current category changed
        // meanwhile.
        hideForCategory(rep.getCategory_id());
    }

    @Override
    public void onScrollAlpha(float alpha) {

    }

    @Override
    public void onHorizontalScrollAlpha(float alpha) {

    }


    /**
     * For is_close 1 the persisted SETTING flag for this id is checked, for 0 the in-memory list
     * is checked, and any other value never counts as closed.
     */
    public boolean isActivityClosed(GetMarketRep rep) {
        if (rep.getIs_close() == 1) {
            SharedPreferences sp = MainApplication.getInstance().getSharedPreferences("SETTING", Context
                    .MODE_PRIVATE);
            String activityId = sp.getString("activity_id_key" + String.valueOf(rep.getId()), "");
            if (!TextUtils.isEmpty(activityId)) {
                return true;
            }
        } else if (rep.getIs_close() == 0) {
            if (closedActivityIds.contains(rep.getId())) {
                return true;
            }
        }
        return false;
    }

    public io.reactivex.disposables.CompositeDisposable getDisposables() {
        return disposables;
    }

    @Override
    public void onLeftDrawerOpen() {

    }

    @Override
    public void onLeftDrawerClose() {

    }
}
