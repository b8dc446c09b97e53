/*
 * Shows one category's home page inside the main feed: header, creators, counts, level,
 * announcement, join button and background, all filled from a CategoryData taken from
 * CategoryCache or passed in through setCategory. The views come from a ViewStub and are inflated
 * lazily, either by onVisibilityChanged, which defers inflation to a main-looper post and then
 * calls itself again, or by any method that calls ensureViewsInflated; shownFlag records that this
 * has happened. Showing the page stamps showStartTime and loads the category. Hiding it logs a
 * BarHomeQuit, unless closeBarAnimated already logged a click quit and set skipQuitLog. Sharing
 * opens a lazily built MainBarShareWindow, renders a header-plus-QR image after a short delay, and
 * hands that image or a share link to the WX or QQ share managers.
 */
package com.lorvidor.lazymelon.libs.feed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.lorvidor.lazymelon.MainApplication;
import com.lorvidor.lazymelon.UGCHostActivity;
import com.lorvidor.lazymelon.activity.MainFeedActivity;
import com.lorvidor.lazymelon.adstrategy.a.VideoDataUtils;
import com.lorvidor.lazymelon.commonlib.ClientConfig;
import com.lorvidor.lazymelon.commonlib.DensityUtil;
import com.lorvidor.lazymelon.commonlib.StringFormatUtils;
import com.lorvidor.lazymelon.commonlib.UiThreadPool;
import com.lorvidor.lazymelon.commonlib.UserInfoManager;
import com.lorvidor.lazymelon.libs.feed.image.ImageHelper;
import com.lorvidor.lazymelon.log.LogReporter;
import com.lorvidor.lazymelon.param.CategoryData;
import com.lorvidor.lazymelon.param.CategoryOwnerData;
import com.lorvidor.lazymelon.param.log.BarHomeQuit;
import com.lorvidor.lazymelon.param.log.BarShareEnter;
import com.lorvidor.lazymelon.param.log.LightBarPageClickEvent;
import com.lorvidor.lazymelon.param.log.ShareBarClick;
import com.lorvidor.lazymelon.param.log.UgcStart;
import com.lorvidor.lazymelon.pip.Pip;
import com.lorvidor.lazymelon.qqshare.QQShareManager;
import com.lorvidor.lazymelon.util.CategoryCache;
import com.lorvidor.lazymelon.util.EMConstant;
import com.lorvidor.lazymelon.util.EventLogger;
import com.lorvidor.lazymelon.util.PermissionUtil;
import com.lorvidor.lazymelon.utilView.BarCircleView;
import com.lorvidor.lazymelon.utilView.ImagePreviewDialog;
import com.lorvidor.lazymelon.utilView.MainBarShareWindow;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.lib.core.base.param.feed.VideoData;
import com.zalretor.android.lib.util.AndroidUtil;
import com.zalretor.android.lib.util.FileUtil;
import com.zalretor.libs.glide.ImageLoader2;
import com.zalretor.login.LoginManager2;
import com.zalretor.login.base.LoginKey;
import com.zalretor.login.listener.LoginListener;
import com.zalretor.login.wechat.WXShareManager;

import java.net.URLEncoder;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Description: Category Bar
 */
public class FeedCategoryBar {

    /**
     * Host context; several paths cast it to Activity or MainFeedActivity, and those paths only
     * act when the cast applies.
     */
    Context context;

    Pip pip;

    /**
     * Starts as the content view holding the ViewStub and is replaced by the inflated FrameLayout
     * once the stub is inflated; every findViewById in initViews runs against the inflated layout.
     */
    ViewGroup parentView;

    /**
     * Category this page shows; setCategory(int, boolean) can switch it, and
     * setCategory(CategoryData) ignores data whose id differs from it.
     */
    int categoryId;

    /**
     * Current data for categoryId, or null while it is being fetched; bindCategoryData and
     * setFollowed read and write it.
     */
    CategoryData categoryData;

    TextView categoryTitleView;
    TextView creatorView;
    TextView officialDescribeView;
    RelativeLayout barTopLayout;

    TextView firstCreatorView;
    TextView secondCreatorView;

    RelativeLayout creatorLayout;

    ImageView ugcEntranceView;

    TextView followerVideoCountView;
    TextView announcementView;
    ImageView announcementIconView;

    ImageView slideTipsBackView;
    ImageView slideTipsCloseView;

    ImageView levelDiamondView;

    TextView levelHintView;
    TextView levelTitleView;
    TextView levelNameView;
    TextView levelDescriptionView;

    TextView barPercentView;
    BarCircleView barCircleView;

    LinearLayout functionLayout;

    TextView bulbButton;

    ImageView backgroundImageView;

    RelativeLayout categoryMainLayout;

    RelativeLayout slideTipsLayout;

    private View maskView;

    TextView shareButton;
    private ViewStub inflateStub;

    /**
     * Main-looper handler used to defer UI work (binding, delayed close, share image rendering)
     * onto the UI thread.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Wall-clock millis when the page last became visible; both quit logs subtract it, in whole
     * seconds, from the current time.
     */
    long showStartTime = 0;

    /**
     * Set by closeBarAnimated after it logs a click quit, so the next hide in onVisibilityChanged
     * skips the slide quit log once and then clears the flag.
     */
    boolean skipQuitLog = false;

    /**
     * 直接跳转到此页
     */
    int pendingPage = 1;

    /**
     * True once the ViewStub has been inflated and initViews has run; isViewsInflated reads it,
     * and the inflation paths check it so the stub is never inflated twice.
     */
    private AtomicReference<Boolean> shownFlag = new AtomicReference<>();

    /**
     * Last visibility passed to onVisibilityChanged after inflation; onPause only simulates a hide
     * when this is true.
     */
    boolean visible = false;

    /**
     * Share body format: the %d takes the follower count and the %s takes the announcement text.
     */
    private String shareTextTemplate = "已有%d人加入；%s";
    /**
     * Share title read from ClientConfig; every share path replaces its "{}" placeholder with the
     * category name.
     */
    private String shareTitleTemplate;
    /**
     *  {@link #initShareWindow} to Init.
     */
    private MainBarShareWindow shareWindow;
    /**
     * 未分享出去之前, 存在分享窗口中的生成的图. {@link MainBarShareWindow#getShareImageView()}
     */
    ImageView shareBarImageView;


    /**
     * Watermarked share image built by the delayed step in showShareBar; the image share callbacks
     * read it, so it stays null until that step succeeds once.
     */
    private Bitmap shareBitmap = null;
    /**
     * File path of shareBitmap as saved by FileUtil; the QQ image share is skipped while this is
     * empty.
     */
    private String shareImagePath = "";

    /**
     * The holder supplies the pager and its video list for closeBarAnimated; without it, closing
     * does nothing beyond inflating the views.
     */
    public void setViewHolder(FeedColumnCategoryViewHolder viewHolder) {
        this.viewHolder = viewHolder;
    }

    FeedColumnCategoryViewHolder viewHolder;

    /**
     * Keeps only references here; no views are inflated, and the stub is looked up in contentView
     * so that ensureViewsInflated or inflateAndLoad can inflate it later.
     */
    public FeedCategoryBar(Context context, ViewGroup contentView, int categoryId) {
        this.context = context;

        pip = MainApplication.getInstance().getPipClient();
        parentView = contentView;
        this.categoryId = categoryId;
        shareTitleTemplate = ClientConfig.getCategoryIndexShareText(context);
        inflateStub = (ViewStub) contentView.findViewById(R.id.stub);

        // init shared flag false for initViews when onVisibilityChanged.
        shownFlag.set(false);
    }

    /**
     * Builds the share link from a fixed template, filling in the category id, the URL-encoded
     * nickname, the URL-encoded icon and the user id. A null icon becomes an empty string so the
     * encoder gets a value.
     */
    private String buildShareUrl() {
        String userIcon = UserInfoManager.getUserIcon(context);
        if (userIcon == null) {
            userIcon = "";
        }
        return String.format("https://share.app.example/category_brand/?cid=%d&user_name=%s&user_icon=%s&uid=%s&brand=v84",
                categoryId, URLEncoder.encode(UserInfoManager.getNickName(context)),
                URLEncoder.encode(userIcon), UserInfoManager.getUserId(context));
    }

    /**
     * Binds every view field and listener from the inflated layout and adds the dim mask to the
     * activity window. It must run exactly once, after the stub is inflated, which is why it is
     * only called next to shownFlag.set(true).
     */
    private void initViews() {
        // The top layout is pushed down by the status bar height, which is 0 unless the host is
        // MainFeedActivity.
        barTopLayout = (RelativeLayout) (parentView.findViewById(R.id.bar_top_layout));
        ((RelativeLayout.LayoutParams) barTopLayout.getLayoutParams()).setMargins(0, getStatusBarHeight(), 0, 0);

        officialDescribeView = (TextView) (parentView.findViewById(R.id.bar_v_str_view));
        levelDiamondView = (ImageView) parentView.findViewById(R.id.bar_level_diamond);
        levelHintView = (TextView) parentView.findViewById(R.id.bar_level_hint);
        levelTitleView = (TextView) parentView.findViewById(R.id.bar_level_title);
        levelNameView = (TextView) parentView.findViewById(R.id.bar_level_name);

        barPercentView = (TextView) parentView.findViewById(R.id.bar_over_percent);
        barCircleView = (BarCircleView) parentView.findViewById(R.id.bar_over_circle_view);
        levelDescriptionView = (TextView) parentView.findViewById(R.id.bar_level_description);

        functionLayout = (LinearLayout) parentView.findViewById(R.id.bar_function);
        bulbButton = (TextView) parentView.findViewById(R.id.bar_bulb_layout);
        // Join button: it logs OFF when the category is already followed and ON otherwise,
        // describing the click before the toggle. It then toggles the follow state when the config
        // allows following without login (non-zero) or the user is logged in, and otherwise opens
        // login.
        bulbButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (categoryData != null) {

                    if (context instanceof MainFeedActivity) {
                        ((MainFeedActivity) context).setLightFeedEnabled(false);
                        if (categoryData != null) {
                            if (categoryData.getIsFollowed()) {
                                EventLogger.getInstance().logEvent(new LightBarPageClickEvent(EMConstant.LightFeedSource.OFF, categoryId));
                            } else {
                                EventLogger.getInstance().logEvent(new LightBarPageClickEvent(EMConstant.LightFeedSource.ON, categoryId));
                            }
                        }
                        // The new follow state passed on is the negation of the current one;
                        // setFollowed later updates the button when the activity reports back.
                        if (ClientConfig.getUnloginIsFollowCategory(context) != 0 || UserInfoManager.isLogin(context)) {
                            ((MainFeedActivity) context).refreshFollowedCategory(categoryId, !categoryData.getIsFollowed());
                        } else {
                            ((MainFeedActivity) context).loginFromSource(EMConstant.LoginPageSource.light_barpage.toString());
                        }
                    }
                }
            }
        });

        categoryMainLayout = (RelativeLayout) (parentView.findViewById(R.id.category_main_layout));
        categoryTitleView = (TextView) (parentView.findViewById(R.id.category_main_title));
        creatorView = (TextView) parentView.findViewById(R.id.category_main_creater);
        creatorView.setOnClickListener(creatorClickListener);
        firstCreatorView = (TextView) (parentView.findViewById(R.id.category_main_creater_0));
        firstCreatorView.setOnClickListener(creatorClickListener);
        secondCreatorView = (TextView) parentView.findViewById(R.id.category_main_creater_1);
        secondCreatorView.setOnClickListener(creatorClickListener);
        creatorLayout = (RelativeLayout) parentView.findViewById(R.id.bar_creater_layouts);
        AndroidUtil.enlargeViewTopTouchArea(creatorLayout);

        announcementLine = (parentView.findViewById(R.id.bar_announcement_line));
        ugcEntranceView = (ImageView) (parentView.findViewById(R.id.category_ugc_entrance));
        followerVideoCountView = (TextView) parentView.findViewById(R.id.bar_follower_video_count);
        announceTipsView = (TextView) parentView.findViewById(R.id.bar_container_announce_tips);
        announcementView = (TextView) parentView.findViewById(R.id.category_main_announce);
        announcementIconView = (ImageView) (parentView.findViewById(R.id.bar_announcement_icon));

        slideTipsBackView = (ImageView) parentView.findViewById(R.id.left_slide_tips_back);
        slideTipsCloseView = (ImageView) parentView.findViewById(R.id.left_slide_tips_close);

        slideTipsLayout = (RelativeLayout) parentView.findViewById(R.id.left_slide_tips_layout);
        // Tapping the slide-tips area closes the page without animation.
        slideTipsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeBar();
            }
        });

        backgroundImageView = (ImageView) parentView.findViewById(R.id.category_main_bg);

        ugcEntranceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestUgcPermission();
            }
        });

        shareButton = (TextView) parentView.findViewById(R.id.bar_share_button);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventLogger.getInstance().logEvent(new BarShareEnter());
                showShareBar();
            }
        });
        // The share header is built from the same inflated parent; its view is later captured as
        // the top of the share image.
        headerBar.init(parentView);

        // The mask fills the activity content area with semi-transparent black and starts hidden;
        // showMask and hideMask fade it. The cast to Activity means this page must be hosted by an
        // Activity.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        maskView = new View(context);
        maskView.setBackgroundColor(Color.argb(0x80, 0, 0, 0));
        maskView.setVisibility(View.GONE);
        ((Activity) context).getWindow().addContentView(maskView, params);
    }

    /**
     * Builds the share window once and reuses it. Each share callback logs the channel and kind,
     * dismisses the window while the activity is alive, then shares only when categoryData is
     * loaded.
     */
    private void initShareWindow() {
        if (shareWindow != null) return;

        shareWindow = new MainBarShareWindow((Activity) context, new MainBarShareWindow.OnShareClickListener() {
            @Override
            public void onWechatImageShare() {
                EventLogger.getInstance().logEvent(new ShareBarClick(EMConstant.BarShareSource.wechat, "pic"));
                if (isActivityAlive()) shareWindow.dismissWindow();

                if (categoryData != null) {
                    // Image shares send shareBitmap with the templated title and body; the result
                    // callback is ignored.
                    WXShareManager.getInstance().shareImage(shareBitmap, shareTitleTemplate.replace("{}", categoryData.getCategory()),
                            String.format(shareTextTemplate, categoryData.getFollower(), categoryData.getAnnouncement()),
                            WXShareManager.ShareType.SCENESESSION, new WXShareManager.ShareResultCallback() {
                                @Override
                                public void onShareResult(boolean isSuccess) {

                                }
                            });
                }
            }

            @Override
            public void onWechatLinkShare() {
                EventLogger.getInstance().logEvent(new ShareBarClick(EMConstant.BarShareSource.wechat, "url"));
                if (isActivityAlive()) shareWindow.dismissWindow();

                if (categoryData != null) {
                    // Link shares send the share URL, the same title and body, and a thumbnail
                    // captured from the window's logo view.
                    WXShareManager.getInstance().shareWebPage(buildShareUrl(),
                            shareTitleTemplate.replace("{}", categoryData.getCategory()),
                            String.format(shareTextTemplate, categoryData.getFollower(), categoryData.getAnnouncement()),
                            bitmapHelper.captureView(shareWindow.getLogoView()),
                            WXShareManager.ShareType.SCENESESSION, new WXShareManager.ShareResultCallback() {
                                @Override
                                public void onShareResult(boolean isSuccess) {

                                }
                            }, context);
                }
            }

            @Override
            public void onMomentImageShare() {
                EventLogger.getInstance().logEvent(new ShareBarClick(EMConstant.BarShareSource.moment, "pic"));
                if (isActivityAlive()) shareWindow.dismissWindow();

                if (categoryData != null) {
                    WXShareManager.getInstance().shareImage(shareBitmap, shareTitleTemplate.replace("{}", categoryData.getCategory()),
                            String.format(shareTextTemplate, categoryData.getFollower(), categoryData.getAnnouncement()),
                            WXShareManager.ShareType.SCENETIMELINE, new WXShareManager.ShareResultCallback() {
                                @Override
                                public void onShareResult(boolean isSuccess) {

                                }
                            });
                }
            }

            @Override
            public void onMomentLinkShare() {
                EventLogger.getInstance().logEvent(new ShareBarClick(EMConstant.BarShareSource.moment, "url"));
                if (isActivityAlive()) shareWindow.dismissWindow();

                if (categoryData != null) {
                    WXShareManager.getInstance().shareWebPage(buildShareUrl(),
                            shareTitleTemplate.replace("{}", categoryData.getCategory()),
                            String.format(shareTextTemplate, categoryData.getFollower(), categoryData.getAnnouncement()),
                            bitmapHelper.captureView(shareWindow.getLogoView()),
                            WXShareManager.ShareType.SCENETIMELINE, new WXShareManager.ShareResultCallback() {
                                @Override
                                public void onShareResult(boolean isSuccess) {

                                }
                            }, context);
                }
            }

            @Override
            public void onQQImageShare() {
                EventLogger.getInstance().logEvent(new ShareBarClick(EMConstant.BarShareSource.qq, "pic"));
                if (isActivityAlive()) shareWindow.dismissWindow();

                // Unlike the WX image paths, the QQ path shares a saved file, so it also requires
                // shareImagePath.
                if (categoryData != null && !TextUtils.isEmpty(shareImagePath)) {
                    QQShareManager.getInstance().shareImageToQQ((Activity) context, shareImagePath,
                            shareTitleTemplate.replace("{}", categoryData.getCategory()),
                            String.format(shareTextTemplate, categoryData.getFollower(), categoryData.getAnnouncement()),
                            buildShareUrl(), getAppName());
                }
            }

            @Override
            public void onQQLinkShare() {
                EventLogger.getInstance().logEvent(new ShareBarClick(EMConstant.BarShareSource.qq, "url"));
                if (isActivityAlive()) shareWindow.dismissWindow();

                if (categoryData != null) {
                    QQShareManager.getInstance().shareLinkToQQ((Activity) context, buildShareUrl(),
                            "", shareTitleTemplate.replace("{}", categoryData.getCategory()),
                            String.format(shareTextTemplate, categoryData.getFollower(), categoryData.getAnnouncement()),
                            getAppName());
                }
            }

            @Override
            public void onImagePreview() {
                // Preview needs both a rendered image and a window, and only opens while the
                // window is on screen; a failure to show the dialog is printed and ignored, and
                // the mask is shown afterwards either way.
                if (shareBitmap == null || shareWindow == null) return;

                if (shareWindow.isWindowShowing()) {
                    ImagePreviewDialog preview = new ImagePreviewDialog(context);
                    preview.setImage(shareBitmap);
                    try {
                        preview.show(parentView);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    showMask();
                }
            }
        });

        // Any dismissal hides the header view that was laid out for capture and fades the mask
        // out.
        shareWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                headerBar.getView().setVisibility(View.GONE);
                hideMask();
            }
        });
    }

    private String getAppName() {
        return context.getString(R.string.app_name);
    }

    /**
     * True for a non-Activity context, false for null, and for an Activity true until it starts
     * finishing; the share window is only dismissed when this holds.
     */
    private boolean isActivityAlive() {
        if (context == null) {
            return false;
        }

        if (context instanceof Activity) {
            return !((Activity) context).isFinishing();
        }

        return true;
    }

    public void closeBar() {
        closeBarAnimated(false);
    }

    /**
     * Leaves the page and returns to the category's video pager. With an empty video list it only
     * refreshes the light feed and shows the feed. Otherwise it chooses the target page, logs a
     * click quit and sets skipQuitLog so the hide that follows does not log a slide quit too.
     */
    public void closeBarAnimated(boolean needAnimation) {
        ensureViewsInflated();
        if (viewHolder != null) {
            if (viewHolder.categoryData.size() == 0) {
                if (context instanceof MainFeedActivity) {
                    ((MainFeedActivity) context).refreshLightFeed();
                    ((MainFeedActivity) context).showFeedView();
                }
                return;
            }

            if (context instanceof MainFeedActivity) {
                ((MainFeedActivity) context).showFeedView();
            }

            onStart();

            skipQuitLog = true;
            // needAnimation is true only on the delayed close after starting UGC, and it is
            // forwarded so the holder can skip its next playback.
            viewHolder.setSkipNextPlay(needAnimation);

            // A pending page above 1 is selected directly. Otherwise the pager moves to item 1,
            // jumping without smooth scroll when VideoDataUtils says the first video is skipped.
            // pendingPage then resets to 1, so a jump request applies once.
            if (pendingPage > 1) {
                viewHolder.selectPage(pendingPage);
            } else {
                VideoData video = null;
                if (viewHolder.getCategoryData() != null && viewHolder.getCategoryData().size() > 0) {
                    video = viewHolder.getCategoryData().get(0);
                }
                if (VideoDataUtils.shouldSkipVideo(categoryId, video)) {
                    viewHolder.getViewPager().setCurrentItem(1, false);
                } else {
                    viewHolder.getViewPager().setCurrentItem(1, true);
                }
            }
            pendingPage = 1;

            // Whole-second difference: with showStartTime 10,900 ms and now 12,100 ms this gives
            // 12 - 10 = 2 seconds, not 1.2.
            int barTime = (int) ((System.currentTimeMillis() / 1000) - (showStartTime / 1000));
            EventLogger.getInstance().logEvent(new BarHomeQuit(EMConstant.BarHomeQuitSource.Click, categoryId, barTime));

            // After the close, the tips show the back icon instead of the close icon.
            slideTipsBackView.setVisibility(View.VISIBLE);
            slideTipsCloseView.setVisibility(View.GONE);
        }
    }

    private int getStatusBarHeight() {
        if (context instanceof MainFeedActivity) {
            return ((MainFeedActivity) context).getStatusBarHeight();
        } else {
            return 0;
        }
    }

    /**
     * Asks for external storage read and write; a grant continues to the login check and then the
     * UGC screen, and a denial runs noOp.
     */
    private void requestUgcPermission() {
        String[] allPermission = new String[] {
                "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE"
        };
        PermissionUtil permissionUtil = new PermissionUtil();
        permissionUtil.requestPermission(context,
                this::onPermissionGranted,
                FeedCategoryBar::noOp, PermissionUtil.PERMISSION_POP_ENUM.ugc_file_flow.toString(),
                context.getString(R.string.permission_ugc_hint_title),
                context.getString(R.string.permission_ugc_hint_msg),
                context.getString(R.string.permission_write_get_fail_describe),
                false, allPermission);
    }

    private void onPermissionGranted() {
        checkLoginThenUgc();
    }

    /**
     * A bound phone number is the login condition here. Without one, login is started with source
     * "bar" and UGC starts only on login success.
     */
    private void checkLoginThenUgc() {
        if (LoginManager2.getInstance().hasPhoneNumber(context)) {
            startUgcActivity();
        } else {
            LoginManager2.getInstance().setSource("bar").login((LoginListener) new LoginKey() {
                @Override
                public void onLoginSuccess() {
                    startUgcActivity();
                }
            });
        }
    }

    /**
     * Schedules an animated close of this page 800 ms later whether or not the launch happens,
     * then starts UGCHostActivity with the category id, name and source only when categoryData is
     * loaded. FLAG_ACTIVITY_NEW_TASK lets the start work from a non-Activity context.
     */
    private void startUgcActivity() {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                closeBarAnimated(true);
            }
        }, 800);

        if (categoryData != null) {
            Intent intent = new Intent(context, UGCHostActivity.class);
            EventLogger.getInstance().logEvent(new UgcStart(EMConstant.UgcStartSource.Bar, categoryId, null));

            intent.putExtra("category_id", categoryId);
            intent.putExtra("category", categoryData.getCategory());
            intent.putExtra("source", "bar");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }


    /**
     * shareWindow显示的bar
     */
    CategoryBarHeader headerBar = new CategoryBarHeader();
    ImageHelper bitmapHelper = new ImageHelper();

    /**
     * Opens the share window at once, then renders the share image asynchronously. The header is
     * bound now and captured 300 ms later, which gives it time to lay out. A null capture, QR or
     * watermark result leaves shareBitmap and shareImagePath as they were.
     */
    private void showShareBar() {
        initShareWindow();
        showMask();

        shareWindow.show(parentView);
        shareBarImageView = shareWindow.getShareImageView();

        if (categoryData != null) {
            if (!TextUtils.isEmpty(categoryData.getCategory())) {
                // The title is read fresh from config rather than taken from shareTitleTemplate,
                // with the same "{}" replacement.
                String title = ClientConfig.getCategoryIndexShareText(context);
                title = title.replace("{}", categoryData.getCategory());
                shareWindow.getTitleView().setText(title);
            }
            if (!TextUtils.isEmpty(categoryData.getLogo())) {
                shareWindow.getLogoView().setText(categoryData.getLogo());
            }
        }
        headerBar.bind(categoryData);

        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Bitmap barBitmap = bitmapHelper.captureView(headerBar.getView());

                if (barBitmap != null) {
                    // The QR code encodes the share link and is 120 dp square, converted to pixels
                    // for the current density.
                    Bitmap qrBitmap = bitmapHelper.createQrCode(buildShareUrl(),
                            DensityUtil.dip2px(context, 120), DensityUtil.dip2px(context, 120));

                    if (qrBitmap != null) {
                        Bitmap bitmap = bitmapHelper.drawWatermark(context, barBitmap, qrBitmap);
                        if (bitmap != null) {
                            shareBarImageView.setImageBitmap(bitmap);
                            shareBitmap = bitmap;
                            // The saved path is what the QQ image share reads.
                            shareImagePath = FileUtil.saveBitmap(shareBitmap);
                        }
                    }
                }
            }
        }, 300);
    }

    /**
     * Fades the mask from transparent to opaque over 300 ms, keeping the end state.
     */
    private void showMask() {
        ensureViewsInflated();
        maskView.setVisibility(View.VISIBLE);
        AlphaAnimation animation = new AlphaAnimation(0f, 1f);
        animation.setDuration(300);
        animation.setFillAfter(true);
        maskView.setAnimation(animation);
    }

    /**
     * The fade-out is attached just before GONE, so the mask is hidden right away and the
     * animation has nothing visible to run on.
     */
    private void hideMask() {
        ensureViewsInflated();
        AlphaAnimation animation = new AlphaAnimation(1f, 0f);
        animation.setDuration(300);
        animation.setFillAfter(true);
        maskView.setAnimation(animation);
        maskView.setVisibility(View.GONE);
    }

    /**
     * Uses the cached category when there is one. On a cache miss it posts a reset of the views
     * for this id, which leaves categoryData null until setCategory(CategoryData) delivers data.
     * Either way the activity is told to refresh its category order.
     */
    public void loadCategory() {
        categoryData = CategoryCache.getInstance().get(categoryId);
        if (categoryData != null) {
            bindCategoryData();
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    setCategory(categoryId, true);
                }
            });
        }

        if (context instanceof MainFeedActivity) {
            ((MainFeedActivity) context).refreshCategoryOrder(categoryId);
        }
    }

    TextView announceTipsView;
    View announcementLine;

    /**
     * All binding is posted to the main handler, and categoryData is checked again inside the
     * runnable because setCategory(int, boolean) may have cleared it before the runnable runs.
     */
    private void bindCategoryData() {

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (categoryData == null) {
                    return;
                }

                ensureViewsInflated();
                // The colour background is applied before the image load below, and
                // updateBackgroundColor keeps a bitmap drawable already in place, so a loaded
                // image is not covered by the colour on a later bind.
                updateBackgroundColor();
                categoryTitleView.setText(categoryData.getCategory());
                if (TextUtils.isEmpty(categoryData.getNickName())) {
                    creatorLayout.setVisibility(View.INVISIBLE);
                } else {
                    creatorLayout.setVisibility(View.VISIBLE);
                    creatorView.setText(categoryData.getNickName());
                }

                // With a non-empty small-user list, the main creator and the first one or two
                // owners are shown, each with its id in the view tag for the click listener. With
                // one owner the second view is hidden; with none, both extra views are hidden.
                if (categoryData.getSmallUserList() != null && categoryData.getSmallUserList().size() > 0) {
                    bindCreator(creatorView, categoryData.getNickName(), categoryData.getBarAuthorId());
                    CategoryOwnerData owner0 = (CategoryOwnerData) categoryData.getSmallUserList().get(0);
                    bindCreator(firstCreatorView, owner0.getNickName(), owner0.getBarAuthorId());
                    if (categoryData.getSmallUserList().size() >= 2) {
                        CategoryOwnerData owner1 = (CategoryOwnerData) categoryData.getSmallUserList().get(1);
                        bindCreator(secondCreatorView, owner1.getNickName(), owner1.getBarAuthorId());
                    } else {
                        hideCreator(secondCreatorView);
                    }
                } else {
                    hideCreator(firstCreatorView);
                    hideCreator(secondCreatorView);
                }

                String follower = StringFormatUtils.formatCountShort(categoryData.getFollower());
                String video = StringFormatUtils.formatCountShort(categoryData.getVideo());

                // The label in front of the follower count is four characters, so the first span
                // starts at index 4. If the formatted follower count is three characters, it
                // colours indices 4 to 7. The second span colours the last video.length()
                // characters.
                String showText = String.format("关注者：%s    视频：%s", follower, video);
                SpannableString styledText = new SpannableString(showText);

                ForegroundColorSpan fcs = new ForegroundColorSpan(context.getResources().getColor(R.color.v8_style_color));
                ForegroundColorSpan fcs2 = new ForegroundColorSpan(context.getResources().getColor(R.color.v8_style_color));
                styledText.setSpan(fcs, 4, 4 + follower.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                styledText.setSpan(fcs2, styledText.length() - video.length(), styledText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                updateLevelBadge();
                followerVideoCountView.setText(styledText);

                levelHintView.setText(ClientConfig.getCategoryLevelTitleDescription(context));
                levelTitleView.setText(categoryData.getLevelTitle());
                levelNameView.setText(categoryData.getLevelName());

                // The same percentage drives both the text, such as 35 shown as "35%", and the
                // progress of the circle view.
                barPercentView.setText(categoryData.getBarPercent() + "%");
                barCircleView.setProgress(categoryData.getBarPercent());
                updateOfficialBadge();

                levelDescriptionView.setText(categoryData.getLevelDescription());

                // An empty announcement hides the tips, text, icon and divider with INVISIBLE,
                // which keeps the layout space; a non-empty one shows all four.
                if (TextUtils.isEmpty(categoryData.getAnnouncement())) {
                    announceTipsView.setVisibility(View.INVISIBLE);
                    announcementView.setVisibility(View.INVISIBLE);
                    announcementIconView.setVisibility(View.INVISIBLE);
                    announcementLine.setVisibility(View.INVISIBLE);
                } else {
                    announceTipsView.setVisibility(View.VISIBLE);
                    announcementView.setVisibility(View.VISIBLE);
                    announcementIconView.setVisibility(View.VISIBLE);
                    announcementLine.setVisibility(View.VISIBLE);
                }

                String backgroundUrl = categoryData.getBackgroundIcon();
                if (!TextUtils.isEmpty(backgroundUrl)) {
                    // The image is loaded with the application context; failure leaves the current
                    // background, which is the colour drawable when one was set.
                    ImageLoader2.with(MainApplication.getInstance()).load(backgroundUrl).into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                            if (backgroundImageView != null) {
                                backgroundImageView.setImageDrawable(resource);
                            }
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {

                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                            super.onLoadCleared(placeholder);
                        }
                    });
                }
                announcementView.setText(categoryData.getAnnouncement());

                // Applies the follow state last, which also refreshes the join button and the
                // title shadow.
                setFollowed(categoryData.getIsFollowed());
            }
        });
    }

    /**
     * Shows a creator name and stores its id as the view tag. The two secondary views get a ", "
     * prefix so they read as a list after the main creator. Names of four or more characters are
     * cut to three plus "...", so "abcdef" becomes "abc...", while "abc" stays as it is.
     */
    private void bindCreator(TextView textView, String nickName, long id) {
        textView.setVisibility(View.VISIBLE);
        int resId = textView.getId();
        String prefix = "";
        if (resId == R.id.category_main_creater_0 || resId == R.id.category_main_creater_1) {
            prefix = ", ";
        }
        if (nickName.length() >= 4) {
            nickName = nickName.substring(0, 3) + "...";
        }

        textView.setText(prefix + nickName);
        textView.setTag(id);
    }

    /**
     * Clears the tag as well, so a later click on this view falls back to the bar author id.
     */
    private void hideCreator(TextView textView) {
        textView.setVisibility(View.GONE);
        textView.setText("");
        textView.setTag(null);
    }

    /**
     * 显示官方认证图标
     */
    private void updateOfficialBadge() {
        ensureViewsInflated();
        // The badge and its text appear only when the official flag equals
        // CategoryData.OFFICIAL_FLAG; bounds are set from the drawable's minimum size because
        // setCompoundDrawables draws nothing without bounds.
        if (categoryData.getIs_official() == CategoryData.OFFICIAL_FLAG) {
            Drawable officialVIcon = context.getResources().getDrawable(R.drawable.bar_icon_certification_gold_little);
            officialVIcon.setBounds(0, 0, officialVIcon.getMinimumWidth(), officialVIcon.getMinimumHeight());
            officialDescribeView.setCompoundDrawables(officialVIcon, null, null, null);
            officialDescribeView.setText(categoryData.getOfficial_describe());
            officialDescribeView.setVisibility(View.VISIBLE);
        } else {
            officialDescribeView.setVisibility(View.GONE);
        }
    }

    /**
     * 显示等级图标
     */
    private void updateLevelBadge() {
        ensureViewsInflated();
        // Missing or "1" maps to the first diamond and "2" to "4" to the matching ones; any other
        // value leaves the previously shown icon unchanged.
        String levelStr = categoryData.getBarLevel();
        if (TextUtils.isEmpty(levelStr) || "1".equals(levelStr)) {
            levelDiamondView.setImageDrawable(context.getResources().getDrawable(R.drawable.bar_home_icon_diamond1));
        } else if ("2".equals(levelStr)) {
            levelDiamondView.setImageDrawable(context.getResources().getDrawable(R.drawable.bar_home_icon_diamond2));
        } else if ("3".equals(levelStr)) {
            levelDiamondView.setImageDrawable(context.getResources().getDrawable(R.drawable.bar_home_icon_diamond3));
        } else if ("4".equals(levelStr)) {
            levelDiamondView.setImageDrawable(context.getResources().getDrawable(R.drawable.bar_home_icon_diamond4));
        }
    }

    /**
     * Writes the state into categoryData, so categoryData must be non-null here. Followed shows
     * the joined label on the selected background in the style colour; not followed shows the join
     * label in white on the plain background.
     */
    public void setFollowed(boolean isFollowed) {
        ensureViewsInflated();
        categoryData.setIsFollowed(isFollowed);
        if (isFollowed) {
            bulbButton.setText("已加入");
            bulbButton.setTextColor(context.getResources().getColor(R.color.v8_style_color));
            bulbButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bar_button_bg_selected));
        } else {
            bulbButton.setText("加入");
            bulbButton.setTextColor(context.getResources().getColor(R.color.white));
            bulbButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bar_button_bg));
        }

        updateTitleShadow(isFollowed);
    }

    /**
     * 已加入时标题显示阴影
     *
     * @param isFollowed
     */
    private void updateTitleShadow(boolean isFollowed) {
        ensureViewsInflated();
        if (isFollowed) {
            // The followed shadow uses 2 dp for radius and both offsets with a fixed opaque
            // colour; the unfollowed case clears it with all zeros.
            categoryTitleView.setShadowLayer(DensityUtil.dip2px(context, 2), DensityUtil.dip2px(context, 2), DensityUtil.dip2px(context, 2),
                    0xFFFF9F00);
        } else {
            categoryTitleView.setShadowLayer(0, 0, 0, 0);
        }
    }

    /**
     * Expects an 8-digit hex string without "#". After the prefix is added, Color.parseColor reads
     * it as #AARRGGBB, so "80FF0000" gives red at half alpha. Any other length is ignored, and a
     * parse failure is printed and leaves the image unchanged.
     */
    private synchronized void updateBackgroundColor() {
        ensureViewsInflated();
        if (categoryData != null && categoryData.getBackgroundColor() != null) {
            // 不覆盖ImageView
            if (backgroundImageView.getDrawable() instanceof BitmapDrawable)
                return;

            String hexColor = categoryData.getBackgroundColor();
            if (hexColor.length() != 8) return;
            hexColor = "#" + hexColor;
            try {
                int color = Color.parseColor(hexColor);
                backgroundImageView.setImageDrawable(new ColorDrawable(color));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Accepts data only for the current categoryId, so data arriving late for a previous category
     * is dropped.
     */
    public void setCategory(CategoryData category) {
        if (category.getCategoryId() == categoryId) {
            categoryData = category;
            if (categoryData != null) {
                bindCategoryData();
            }
        }
    }

    public ViewGroup getParentView() {
        return parentView;
    }

    /**
     * Before inflation, the call is re-posted through inflateAndLoad and returns. After inflation,
     * showing stamps the start time and loads data. Hiding logs a slide quit unless skipQuitLog is
     * set (that skip is consumed) and restores full background alpha on the main thread.
     */
    public void onVisibilityChanged(boolean visible) {
        if (!isViewsInflated()) {
            new Handler(Looper.getMainLooper()).post(() -> inflateAndLoad(visible));
            return;
        }
        this.visible = visible;
        if (visible) {
            showStartTime = System.currentTimeMillis();
            loadCategory();
        } else {
            if (!skipQuitLog) {
                // Same whole-second rounding as in closeBarAnimated, so a stay from 10,900 ms to
                // 12,100 ms logs 2 seconds.
                int durationSec = (int) ((System.currentTimeMillis() / 1000) - (showStartTime / 1000));
                EventLogger.getInstance().logEvent(new BarHomeQuit(EMConstant.BarHomeQuitSource.Slide, categoryId, durationSec));
            } else {
                skipQuitLog = false;
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    backgroundImageView.setAlpha(1f);
                }
            });
        }
    }

    /**
     * Inflates once and re-enters onVisibilityChanged through UiThreadPool. If ensureViewsInflated
     * already inflated the views in between, it skips inflation and just re-enters.
     */
    private void inflateAndLoad(boolean visible) {
        if (shownFlag.get()) {
            UiThreadPool.getInstance().execute(() -> applyVisibilityOnUi(visible));
            return;
        }
        parentView = (FrameLayout) inflateStub.inflate();
        initViews();
        shownFlag.set(true);
        UiThreadPool.getInstance().execute(() -> applyVisibilityInBackground(visible));
    }

    private void applyVisibilityOnUi(boolean visible) {
        onVisibilityChanged(visible);
    }

    private void applyVisibilityInBackground(boolean visible) {
        onVisibilityChanged(visible);
    }

    /**
     * Forces the lazy inflation so later calls find the views ready.
     */
    public void onResume() {
        ensureViewsInflated();
        boolean isVisible = visible;
    }

    public void onPause() {
        // Pausing counts as hiding a shown bar, so a Slide quit is logged unless a click close
        // already logged one.
        if (visible) {
            onVisibilityChanged(false);
        }
    }

    /**
     * Also called by closeBarAnimated before it switches pages; like onResume, its only lasting
     * effect is inflating the views.
     */
    public void onStart() {
        ensureViewsInflated();
        boolean isVisible = visible;
    }

    /**
     * Does nothing before inflation; otherwise it resets the background to full alpha and the
     * default bar colour, dropping any loaded image.
     */
    public void showDefaultBackground() {
        if (!isViewsInflated()) return;

        if (backgroundImageView != null) {
            backgroundImageView.setAlpha(1f);
            backgroundImageView.setImageDrawable(new ColorDrawable(context.getResources().getColor(R.color.bar_default_color)));
        }
    }

    /**
     * Opens the profile of the tapped creator through MainFeedActivity. The main creator view uses
     * the bar author id; the two secondary views use the id stored in their tag by bindCreator and
     * fall back to the author id when the tag is null. The author-page report runs after the
     * switch for any view id.
     */
    View.OnClickListener creatorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (categoryData != null) {
                long userId = categoryData.getBarAuthorId();
                switch (v.getId()) {
                    case R.id.category_main_creater:
                        if (context instanceof MainFeedActivity) {
                            ((MainFeedActivity) context).openUserProfile(userId);
                        }
                        break;
                    case R.id.category_main_creater_0:
                        Object userObject = firstCreatorView.getTag();
                        // The tag holds the long set by bindCreator, so this round trip through
                        // toString gives the same id back.
                        if (userObject != null) userId = Long.parseLong(userObject.toString());
                        if (context instanceof MainFeedActivity) {
                            ((MainFeedActivity) context).openUserProfile(userId);
                        }
                        break;
                    case R.id.category_main_creater_1:
                        userObject = secondCreatorView.getTag();
                        if (userObject != null) userId = Long.parseLong(userObject.toString());
                        if (context instanceof MainFeedActivity) {
                            ((MainFeedActivity) context).openUserProfile(userId);
                        }
                        break;
                }

                LogReporter.getInstance().reportAuthorPage(MainApplication.getInstance(),
                        "Barpage",
                        categoryId,
                        userId,
                        categoryData.getIs_alived());
            }
        }
    };

    /**
     * Switches to another category and drops its data, inflating first when asked. When the views
     * exist, it blanks the title, its shadow, the creators, the counts and the announcement so the
     * old category does not show while the new one loads.
     */
    public void setCategory(int category, boolean ensureViews) {
        categoryId = category;
        categoryData = null;

        if (ensureViews) {
            ensureViewsInflated();
        }

        // Without ensureViews and before inflation there is nothing to clear; the id and null data
        // are still recorded.
        if (!isViewsInflated()) return;

        categoryTitleView.setText("");
        updateTitleShadow(false);
        creatorView.setText("");
        hideCreator(firstCreatorView);
        hideCreator(secondCreatorView);
        followerVideoCountView.setText("");
        announceTipsView.setVisibility(View.INVISIBLE);
        announcementView.setText("");
    }

    /**
     * Synchronous lazy inflation used by every method that touches views; it inflates the stub,
     * binds the views and sets shownFlag so later calls return early.
     */
    private void ensureViewsInflated() {
        if (isViewsInflated()) return;

        if (shownFlag.get()) return;

        parentView = (FrameLayout) inflateStub.inflate();
        initViews();
        shownFlag.set(true);
    }

    public int getCategoryId() {
        return categoryId;
    }

    private static void noOp() {
    }

    /**
     * Inflation state equals shownFlag, which only the two inflation paths set to true.
     */
    private boolean isViewsInflated() {
        return shownFlag.get();
    }
}
