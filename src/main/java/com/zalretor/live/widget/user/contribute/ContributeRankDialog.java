/*
 * Shows a bottom-sheet dialog of contribution ranks. A tab strip drives a pager of day, week and
 * month pages, and a total-rank panel slides in over them. The pages and the total panel report
 * the viewer's own rank through one shared callback. That callback caches the rank per key in
 * rankMap and fills the bottom bar when that key is the one in view. rankExpanded and period
 * together decide which key is in view, so every path that changes either one rebinds the bar from
 * the cache. The views are found inside the dialog's view converter, and release runs when the
 * dialog is dismissed.
 */
package com.zalretor.live.widget.user.contribute;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.lorvidor.lazymelon.commonlib.ContextUtil;
import com.lorvidor.lazymelon.commonlib.DensityUtil;
import com.lorvidor.lazymelon.commonlib.UserInfoManager;
import com.lorvidor.lazymelon.uikit.dialog.SimpleDialog;
import com.lorvidor.lazymelon.uikit.dialog.OnDismissListener;
import com.lorvidor.lazymelon.uikit.dialog.ViewConverter;
import com.lorvidor.lazymelon.uikit.dialog.ViewHolder;
import com.lorvidor.lazymelon.uikit.widget.TabLayout;
import com.lorvidor.lazymelon.view.GradientBackgroundBuilder;
import com.zalretor.android.jarvis.R;
import com.zalretor.libs.glide.ImageLoader;
import com.zalretor.live.adapter.contribute.ContributePagerAdapter;
import com.zalretor.live.log.RoomLog;
import com.zalretor.live.log.StreamEventLog;
import com.zalretor.live.network.entity.event.GiftEvent;
import com.zalretor.live.network.entity.score.SelfRank;
import com.zalretor.live.widget.comment.NameWithLevelView;
import com.zalretor.live.widget.user.AudienceCardManager;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.Map;

public class ContributeRankDialog {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private View bottomView;

    private ContributePagerAdapter pagerAdapter;

    private View totalRankButton;
    private ToTalRankView totalRankView;
    /**
     * Set by the first loaded rank, so the pager jumps to its second page only once per dialog
     * instance.
     */
    private boolean rankPageShown;

    private Context context;
    private long streamId;
    private long anchorId;

    private TextView rankText;
    private TextView noRankText;
    private NameWithLevelView nameView;
    private TextView giftCountText;
    private ImageView avatarView;

    private View rankRootView;

    private View giftView;

    private DialogFragment dialogFragment;

    private long liveId;

    private boolean isAnchor;

    private int bottomHeight;

    /**
     * Viewer's own rank per key, read back with the current period or with "total" for the
     * slide-in panel; a key keeps the first rank stored for it.
     */
    private Map<String, SelfRank> rankMap = new HashMap<>();
    /**
     * True only from the end of the panel's slide-in until the end of its slide-out.
     */
    private boolean rankExpanded = false;

    /**
     * paidType is the log label of the selected tab; period is its rankMap key, and it starts at
     * "day" before any tab is selected.
     */
    private String paidType;
    private String period = "day";

    /**
     * Maps the selected tab's text to a log label and a period key, restyles the tab and rebinds
     * the bar from the cache.
     */
    private TabLayout.OnTabSelectedListener tabListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            // Text that matches none of the three labels leaves paidType at "paid_all" and keeps
            // the previous period; e.g. after the week tab, an unmatched tab logs "paid_all" but
            // still shows the week rank.
            paidType = "paid_all";
            String tabName = tab.getText().toString();

            switch (tabName) {
                case "日榜":
                    paidType = "paid_day";
                    period = "day";
                    break;
                case "周榜":
                    paidType = "paid_week";
                    period = "week";
                    break;
                case "月榜":
                    paidType = "paid_month";
                    period = "month";
                    break;
            }

            // Tabs get the custom layout lazily, so both select and unselect can recolor its text1
            // view.
            if (tab.getCustomView() == null) {
                tab.setCustomView(R.layout.live_tab_item);
            }
            TextView text = tab.getCustomView().findViewById(android.R.id.text1);
            text.setTypeface(Typeface.DEFAULT_BOLD);
            text.setTextColor(Color.parseColor("#FF333333"));

            // A period not cached yet leaves the bar as it was; onRankLoaded binds it when that
            // rank arrives.
            if (rankMap != null && rankMap.containsKey(period)) {
                SelfRank rank = rankMap.get(period);
                bindRank(rank);
            }


            ContributeRecyclerView.resetScrollState();
            RoomLog.eventWithAuthorAndUid("stream_paid_list_show", paidType, streamId, anchorId, liveId);
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            if (tab.getCustomView() == null) {
                tab.setCustomView(R.layout.live_tab_item);
            }
            TextView text = tab.getCustomView().findViewById(android.R.id.text1);
            text.setTypeface(Typeface.DEFAULT_BOLD);
            text.setTextColor(Color.parseColor("#FFBCBCBC"));
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    };

    private ContributeCallback pageCallback = new ContributeCallback() {
        @Override
        public void onRankReady() {
            // Only shows the bar, keeping whatever bindRank last filled in, and only when the
            // cached rank for the key in view has a user and a level.
            if (rankMap == null || bottomView == null) {
                return;
            }

            String type = "total";

            if (!rankExpanded) {
                type = period;
            }

            SelfRank rank = rankMap.get(type);
            if (rank == null || rank.getUser() == null || rank.getLevel() == null) {
                return;
            }

            setBottomVisibility(View.VISIBLE);
        }

        @Override
        public void onRankHidden() {
            setBottomVisibility(View.GONE);
        }

        @Override
        public void onRankLoaded(String type, SelfRank rank) {
            // The cache keeps the first rank per key, but bindRank still runs with the new one
            // when its type is the one in view. The bar can therefore differ from the cached value.
            if (rankMap != null && !rankMap.containsKey(type)) {
                rankMap.put(type, rank);
            }

            // Same key rule as onRankReady: "total" while the panel is open, otherwise the tab's
            // period.
            String shownType = rankExpanded ? "total" : period;
            if (shownType.equals(type)) {
                bindRank(rank);
            }
            // Only the first load moves the pager, to index 1 with a smooth scroll.
            if (!rankPageShown) {
                rankPageShown = true;
                viewPager.setCurrentItem(1, true);
            }
        }
    };

    public void show(FragmentManager manager, boolean isAnchor, Context context,
              long liveId, long anchorUid, long streamId) {
        // Stores the ids used by logging, the bar and the total panel, then builds and shows the
        // dialog; the lookups and bindings below run when the dialog converts its layout.
        this.context = context;
        this.streamId = streamId;
        this.anchorId = anchorUid;
        this.liveId = liveId;
        this.isAnchor = isAnchor;
        bottomHeight = DensityUtil.dp2px(context, 80.0F);

        SimpleDialog.newInstance()
                .setLayoutRes(R.layout.live_contribute_page)
                .setViewConverter(new ViewConverter() {
                    @Override
                    protected void convertView(final ViewHolder holder, final com.lorvidor.lazymelon.uikit.dialog.DialogFragment dialog) {
                        // Kept so the gift button can dismiss the dialog.
                        dialogFragment = dialog;

                        final View closeButton = holder.findView(R.id.v_close);
                        closeButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (dialog != null) {
                                    dialog.dismissAllowingStateLoss();
                                }
                            }
                        });

                        tabLayout = (TabLayout) holder.findView(R.id.tab_contribute);
                        viewPager = (ViewPager) holder.findView(R.id.viewpager_contribute);

                        bottomView = holder.findView(R.id.rl_bottom_view);
                        totalRankButton = holder.findView(R.id.tv_total_rank);
                        totalRankView = (ToTalRankView) holder.findView(R.id.total_rank_view);

                        // bindRankEntry must follow the lookup of totalRankView, because it
                        // registers the close callback without a null check; bindGiftEntry needs
                        // bottomView.
                        bindRankEntry();
                        bindGiftEntry();

                        // The adapter and the total panel both get pageCallback, so rank reports
                        // from any page reach the same cache.
                        pagerAdapter = new ContributePagerAdapter(dialog.getChildFragmentManager(), pageCallback, liveId, anchorUid);
                        totalRankView.setScrollOption(pageCallback);
                        viewPager.setAdapter(pagerAdapter);
                        // Pages up to three positions away from the current one stay created.
                        viewPager.setOffscreenPageLimit(3);
                        tabLayout.setupWithViewPager(viewPager);

                        tabLayout.setOnTabSelectedListener(tabListener);
                    }
                })
                .setShowBottom(true)
                .setAnimStyle(R.style.EnterExitAnimation)
                .setHeight(445)
                .setDimAmount(0.3f)
                .setDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        release();
                    }
                })
                .showDialog(manager);
    }

    /**
     * When the wifi-live flag is set the bar is left unbound; bindRank and setBottomVisibility
     * test the same flag first, so the fields left null here are not read.
     */
    private void bindGiftEntry() {
        if (AudienceCardManager.getInstance().getWifiLiveAllowed()) {
            setBottomVisibility(View.GONE);
            return;
        }

        if (bottomView != null) {
            rankText =  bottomView.findViewById(R.id.tv_rank);
            noRankText = bottomView.findViewById(R.id.tv_rank_norank);
            rankRootView = bottomView.findViewById(R.id.rl_rank_root);
            avatarView = bottomView.findViewById(R.id.iv_rank);
            nameView =  bottomView.findViewById(R.id.tv_rank_name);
            giftCountText =  bottomView.findViewById(R.id.tv_rank_gift_num);

            giftView = bottomView.findViewById(R.id.v_gift);
            giftView.setBackground(new GradientBackgroundBuilder().setSolidColor(0xffffffff).setCornerRadius(15f).buildSolidDrawable(true));
            giftView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The reference is cleared after dismissing, so a second click does not
                    // dismiss again.
                    if (dialogFragment != null) {
                        dialogFragment.dismissAllowingStateLoss();
                        dialogFragment = null;
                    }

                    // The event's flag is true only when the user is not logged in.
                    if (UserInfoManager.isLogin(context)) {
                        EventBus.getDefault().post(new GiftEvent(false));
                    } else {
                        EventBus.getDefault().post(new GiftEvent(true));
                    }

                    StreamEventLog.paidListCompete( liveId, anchorId, streamId);
                }
            });
        }
    }

    /**
     * Wires the open button and the panel's close callback; the panel slides horizontally over the
     * pages in 200 ms in either direction.
     */
    private void bindRankEntry() {
        if (totalRankButton != null) {
            totalRankButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks while the panel is open do nothing.
                    if (!rankExpanded) {
                        // Slides from one screen width off to the right back to zero offset.
                        ObjectAnimator animator = ObjectAnimator.ofFloat(totalRankView, "translationX",
                                DensityUtil.getScreenWidth(context), 0)
                                .setDuration(200);
                        animator.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                // Made visible at start so the slide is seen entering from the
                                // edge.
                                totalRankView.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // The flag flips and the panel loads its data only once it is
                                // fully in place.
                                rankExpanded = true;

                                if (totalRankView != null) {
                                    totalRankView.bind(context, liveId, anchorId);
                                }
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        });
                        animator.start();

                        // Logs the panel with the fixed "paid_all" label rather than the tab's
                        // label.
                        RoomLog.eventWithAuthorAndUid("stream_paid_list_show", "paid_all", streamId, anchorId, liveId);
                    }
                }
            });
        }

        totalRankView.setCloseCallback(new ToTalRankView.CloseCallback() {
            @Override
            public void closePage() {
                // Closing when the panel is not open does nothing.
                if (!rankExpanded) {
                    return;
                }

                ObjectAnimator animator = ObjectAnimator.ofFloat(totalRankView, "translationX",
                        0, DensityUtil.getScreenWidth(context))
                        .setDuration(200);
                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Hidden only after it has left the screen.
                        totalRankView.setVisibility(View.GONE);

                        rankExpanded = false;

                        // Restores the bar to the current tab's cached rank; with nothing cached
                        // for that period, the bar keeps the last rank it was bound with.
                        if (rankMap != null) {
                            SelfRank rank = rankMap.get(period);
                            if (rank != null) {
                                bindRank(rank);
                            }
                        }

                        // Logs the tab being shown again, with its own label.
                        RoomLog.eventWithAuthorAndUid("stream_paid_list_show", paidType, streamId, anchorId, liveId);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                animator.start();
            }
        });
    }

    /**
     * Fills the bottom bar from one rank entry and makes it visible; an entry without a user or
     * level hides the bar instead.
     */
    private void bindRank(final SelfRank rank) {
        if (AudienceCardManager.getInstance().getWifiLiveAllowed()) {
            return;
        }

        if (rank == null || rank.getUser() == null || rank.getLevel() == null) {
            setBottomVisibility(View.GONE);
            return;
        }

        nameView.setNameAndLevel(rank.getUser().getNick_name(), 6, rank.getLevel().getVal());

        // A rank of zero or less means unranked; e.g. rank 0 shows the no-rank text, rank 12 shows
        // "12" with no badge background.
        if (rank.getRank() <= 0) {
            rankText.setVisibility(View.GONE);
            noRankText.setVisibility(View.VISIBLE);
        } else {
            rankText.setVisibility(View.VISIBLE);
            noRankText.setVisibility(View.GONE);
            rankText.setText(String.valueOf(rank.getRank()));
        }

        giftCountText.setText(rank.getContribute());

        // Places 1, 2 and 3 get their own badge backgrounds; any other value, including 0, clears
        // it with resource id 0.
        switch (rank.getRank()) {
            case 1:
                rankRootView.setBackgroundResource(R.drawable.rank_icon_gold);
                break;
            case 2:
                rankRootView.setBackgroundResource(R.drawable.rank_icon_yin);
                break;
            case 3:
                rankRootView.setBackgroundResource(R.drawable.rank_icon_tong);
                break;
            default:
                rankRootView.setBackgroundResource(0);
                break;
        }

        // Skips only the avatar load when the context is no longer alive; the rest of the bar is
        // still updated.
        if (ContextUtil.isContextAlive(context)) {
            ImageLoader.with(context).asBitmap().placeholder(R.drawable.default_avatar_unlogineds)
                    .error(R.drawable.default_avatar_unlogineds)
                    .transition(BitmapTransitionOptions.withCrossFade(300))
                    .load(rank.getUser().getUser_icon())
                    .centerCrop().circleCrop()
                    .into(avatarView);
        }

        // A new listener on each bind, so a click opens the card of the rank shown last.
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AudienceCardManager.getInstance().showAudienceCard(false, anchorId, liveId,
                        rank.getUser().getUid(), null);
            }
        });

        setBottomVisibility(View.VISIBLE);
    }

    /**
     * Does nothing before the dialog views are found or while the wifi-live flag is set.
     */
    private void setBottomVisibility(int visibility) {
        if (bottomView == null || AudienceCardManager.getInstance().getWifiLiveAllowed()) {
            return;
        }

        bottomView.setVisibility(visibility);

    }

    /**
     * Clears only these two fields; the adapter and total panel keep the callback object they were
     * given at setup.
     */
    public void release() {
        context = null;

        pageCallback = null;
    }
}
