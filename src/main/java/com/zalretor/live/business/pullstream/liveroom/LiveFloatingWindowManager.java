/*
 * Shows a dismissable promotion banner inside the floating-window view it is given. The
 * constructor connects page clicks, first-time page selections and the close button to an optional
 * FloatingWindowListener. It also ties banner autoplay to the host activity's resume and pause
 * through application-wide lifecycle callbacks. loadFloatingWindow fetches the activity list on an
 * IO thread, and handleResponse stores that list in activities on the main thread and fills the
 * banner with ActivityBannerHolder pages. updateActivity later patches entries of that same list
 * in place and schedules one delayed adapter refresh. Destroying the host activity disposes
 * requests, cancels the refresh and unregisters the callbacks.
 */
package com.zalretor.live.business.pullstream.liveroom;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.lorvidor.lazymelon.util.CollectionUtil;
import com.zalretor.android.foundation.speedy.Speedy;
import com.zalretor.android.foundation.speedy.okhttp.RealRsp;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.lib.AppManger;
import com.zalretor.libs.glide.ImageLoader2;
import com.zalretor.live.network.api.LiveActivityApi;
import com.zalretor.live.network.entity.LiveFloatingWindowReq;
import com.zalretor.live.network.entity.LiveFloatingWindowResp;
import com.zalretor.live.network.entity.live_msg.UpdateParams;
import com.zalretor.live.utils.LiveIntentUtil;
import com.zalretor.live.utils.html.HtmlUtils;
import com.zalretor.live.widget.banner.BannerHolderCreator;
import com.zalretor.live.widget.banner.BannerViewHolder;
import com.zalretor.live.widget.banner.LiveBannerView;
import com.zalretor.live.widget.banner.LiveRoomPopBanner;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashSet;
import java.util.List;

public class LiveFloatingWindowManager {

    /**
     * Host activity, used as the launch context for jump URLs and compared by identity in the
     * lifecycle callbacks.
     */
    private FragmentActivity activity;
    private CompositeDisposable disposables;
    private LiveRoomPopBanner bannerView;
    private View closeButton;
    /**
     * Null until the first non-empty response. The same list is given to the banner, read by the
     * click handler and mutated in place by updateActivity.
     */
    private List<LiveFloatingWindowResp.Activity> activities;

    private FloatingWindowListener listener;

    /**
     * Created without a Looper argument, so it runs refreshTask on the thread that built this
     * manager.
     */
    private Handler handler = new Handler();
    /**
     * Non-null only while a delayed refresh is pending, which is how repeated updates are merged
     * into one refresh.
     */
    private Runnable refreshTask;

    public LiveFloatingWindowManager(FragmentActivity activity, View floatingWindow) {
        this.activity = activity;
        this.disposables = new CompositeDisposable();
        this.bannerView = floatingWindow.findViewById(R.id.live_banner);
        this.bannerView.setBannerPageClickListener(new LiveBannerView.BannerPageClickListener() {
            @Override
            public void onPageClick(View view, int position) {
                // Guards against clicks before any data has loaded or with a position outside the
                // list.
                if (activities != null && position < activities.size()) {
                    LiveFloatingWindowResp.Activity activityInfo = activities.get(position);
                    if (activityInfo != null) {
                        LiveFloatingWindowResp.ActivityInfo info = activityInfo.getValue();
                        if (info != null) {
                            LiveIntentUtil.startIntentSafely(activity, info.getJump_url());
                        }
                    }
                }

                // The listener is told about the click even when no jump URL was opened.
                if (listener != null) {
                    listener.onBannerClicked(position);
                }
            }
        });

        this.bannerView.addPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Never cleared, so onPageChanged fires at most once per position for this manager's
            // lifetime, even when the banner later returns to that page.
            private HashSet<Integer> selectedPages = new HashSet<>();

            @Override
            public void onPageScrolled(int position, float positionOffset, int
                    positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (!selectedPages.contains(position)) {
                    if (listener != null) {
                        listener.onPageChanged(position);
                    }
                    selectedPages.add(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        this.closeButton = floatingWindow.findViewById(R.id.btn_close_pop_banner);
        this.closeButton.setOnClickListener(this::onCloseClicked);

        // Registered on the Application, so it receives events for every activity; each handler
        // filters by identity against the host activity.
        AppManger.getInstance().getApp().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity act, Bundle bundle) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity act) {
                if (LiveFloatingWindowManager.this.activity == act) {
                    LiveFloatingWindowManager.this.bannerView.start();
                }
            }

            @Override
            public void onActivityPaused(Activity act) {
                if (LiveFloatingWindowManager.this.activity == act) {
                    LiveFloatingWindowManager.this.bannerView.pause();
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityDestroyed(Activity act) {
                if (LiveFloatingWindowManager.this.activity == act) {
                    // Once disposed, the CompositeDisposable also disposes anything added later,
                    // so a load started after destroy never delivers.
                    disposables.dispose();
                    handler.removeCallbacks(refreshTask);
                    // Unregisters itself so the Application no longer holds this manager.
                    AppManger.getInstance().getApp().unregisterActivityLifecycleCallbacks(this);
                }
            }
        });
    }

    public void setListener(FloatingWindowListener listener) {
        this.listener = listener;
    }

    /**
     * Hides and pauses the banner. Only a later successful handleResponse makes it visible again.
     */
    private void onCloseClicked(View view) {
        bannerView.setVisibility(View.GONE);
        bannerView.pause();
        closeButton.setVisibility(View.GONE);

        if (listener != null) {
            listener.close();
        }
    }

    /**
     * load floating window promotion info
     */
    public void loadFloatingWindow(long roomId) {
        // The request is sent to LiveActivityApi as a JSON string.
        LiveFloatingWindowReq req = new LiveFloatingWindowReq(roomId);
        Observable<RealRsp<LiveFloatingWindowResp>> observable = Speedy.get()
                .appendObservalApi(LiveActivityApi.class)
                .getFloatingWindow(new Gson().toJson(req));

        // Emissions are delivered on the main thread, because handleResponse touches views. The
        // subscription is tracked so destroy can cancel it.
        disposables.add(
                observable
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(rsp -> handleResponse(rsp), new Consumer() {
                            @Override
                            public void accept(Object o) throws Exception {
                                handleError((Throwable) o);
                            }

                            public void handleError(Throwable e) throws Exception {
                                // On failure only the banner is hidden; the close button keeps its
                                // current visibility.
                                bannerView.setVisibility(View.GONE);
                            }
                        })
        );

    }

    /**
     * A non-empty activity list shows the close button and banner. A null response, null data or
     * an empty list hides only the banner.
     */
    private void handleResponse(RealRsp rsp) throws Exception {
        if (rsp != null && rsp.data != null && !CollectionUtil.isCollectionEmpty(((LiveFloatingWindowResp) rsp
                .data).getActivities())) {
            activities = ((LiveFloatingWindowResp) rsp.data).getActivities();

            closeButton.setVisibility(View.VISIBLE);
            bannerView.setVisibility(View.VISIBLE);
            bannerView
                    .setPages(activities, new BannerHolderCreator() {
                        @Override
                        public BannerViewHolder createViewHolder() {
                            return createHolder();
                        }

                        public ActivityBannerHolder createHolder() {
                            return new ActivityBannerHolder();
                        }
                    });
            // Each load restarts at the first page. Looping and the indicator are used only with
            // two or more pages, so a single activity shows as a static page without dots.
            bannerView.setCurrentItem(0);
            bannerView.setCanLoop(activities.size() > 1);
            bannerView.start();

            if (activities.size() == 1) {
                bannerView.setIndicatorVisible(false);
            } else {
                bannerView.setIndicatorVisible(true);
            }
        } else {
            bannerView.setVisibility(View.GONE);
        }
    }

    /**
     * Finds the first activity whose act_id matches and copies in its text, background and jump
     * URL. The loop stops at that first match even if its value is null, and in that case nothing
     * counts as updated.
     */
    public void updateActivity(UpdateParams updateParams) {
        long actId = updateParams.getAct_id();
        if (CollectionUtil.isCollectionEmpty(activities)) {
            return;
        }

        boolean hasUpdate = false;
        for (LiveFloatingWindowResp.Activity act : activities) {
            if (act.getAct_id() != actId) {
                continue;
            }

            LiveFloatingWindowResp.ActivityInfo value = act.getValue();
            if (value != null) {
                value.setH5_text(updateParams.getH5Text());
                value.setBg(updateParams.getBg());
                value.setJump_url(updateParams.getJump_url());
                hasUpdate = true;
            }

            break;
        }

        // Updates that arrive within 3000 ms of the first share one refresh. Because the list is
        // mutated in place, that single notifyDataSetChanged shows all of them.
        if (hasUpdate && refreshTask == null) {
            refreshTask = new Runnable() {
                @Override
                public void run() {
                    bannerView.getViewPager().getAdapter().notifyDataSetChanged();
                    // Cleared so the next update schedules a new refresh.
                    refreshTask = null;
                }
            };
            handler.postDelayed(refreshTask, 3000);
        }
    }

    /**
     * Each holder owns one inflated page view and rebinds it with the activity at its position.
     */
    private class ActivityBannerHolder implements BannerViewHolder<LiveFloatingWindowResp.Activity> {

        private View itemView;
        private TextView titleView;

        @Override
        public View createView(Context context, int i) {
            itemView = LayoutInflater.from(context).inflate(R.layout.live_item_week_star, null);
            titleView = (TextView) itemView.findViewById(android.support.v4.R.id.text);
            return itemView;
        }

        @Override
        public void bindView(Context context, int position, LiveFloatingWindowResp.Activity data) {
            // Without a value the title is hidden and the previous background stays.
            if (data.getValue() == null) {
                titleView.setVisibility(View.GONE);
                return;
            }
            String h5Text = data.getValue().getH5_text();
            if (!TextUtils.isEmpty(h5Text)) {
                titleView.setVisibility(View.VISIBLE);
                Spanned htmlText = HtmlUtils.fromHtml(h5Text);
                titleView.setText(htmlText);
            } else {
                titleView.setVisibility(View.GONE);
            }

            // The item's tag remembers the last background URL requested. For example, a rebind
            // after an update that changed only the text skips the image request.
            if (TextUtils.equals(data.getValue().getBg(), (String) itemView.getTag())) {
                return;
            }

            // The tag is set before the load finishes, so later binds with the same URL do not
            // request it again whatever the result.
            itemView.setTag(data.getValue().getBg());
            ImageLoader2.with(context).load(data.getValue().getBg()).into(new SimpleTarget() {
                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {

                }

                @Override
                public void onResourceReady(Object resource, Transition transition) {
                    setBackground((Drawable) resource, transition);
                }

                public void setBackground(Drawable resource, Transition<? super Drawable>
                        transition) {
                    itemView.setBackgroundDrawable(resource);
                }

                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {
                    super.onLoadCleared(placeholder);
                }
            });
        }
    }

    /**
     * Callbacks are invoked from the banner's click, page-selection and close handlers. close is
     * called after the banner and button are already hidden.
     */
    public interface FloatingWindowListener {
        void onPageChanged(int position);
        void onBannerClicked(int position);
        void close();
    }
}
