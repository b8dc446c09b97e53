/*
 * An Android screen that lists bars in three swipeable pages (joined, hot, new) under a custom tab
 * strip. It also offers a search overlay fragment and a create-bar entry that opens a web page.
 * onCreate picks the entry animation from the "from" extra, subscribes to Cloud, builds the views,
 * then builds the pager; that setup registers with EventBus and posts the cursor alignment that
 * opens the middle page. Tab touches and swipes both end in onPageSelected, which keeps the pager
 * and tab highlight in step. Follow changes, from a fragment callback or an EventBus
 * ProgressEvent, are pushed to all three list fragments, and sourceFrom decides whether finish
 * plays the slide-out animation.
 */
package com.lorvidor.lazymelon.bar;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.lorvidor.lazymelon.MainApplication;
import com.lorvidor.lazymelon.activity.BarApplyActivity;
import com.lorvidor.lazymelon.commonlib.UserInfoManager;
import com.lorvidor.lazymelon.eventbus.ProgressEvent;
import com.lorvidor.lazymelon.log.LogReporter;
import com.lorvidor.lazymelon.uikit.app.BaseActivity;
import com.lorvidor.lazymelon.uikit.density.StatusBarUtils;
import com.lorvidor.lazymelon.util.EMConstant;
import com.zalretor.android.jarvis.R;
import com.zalretor.cloud.Cloud;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route(path = "/act/barSearch")
public class BarSearchActivity extends BaseActivity implements ViewPager.OnPageChangeListener, OnClickListener,
        BarBaseFragment.OnFollowListener {

    /**
     * Label reads as two lines; a click builds the self-build page URL from the current user's
     * flags and opens it through BarApplyActivity.
     */
    public TextView createBarButton;
    private FragmentPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private List<Fragment> fragments;
    private LinearLayout joinTab;
    private LinearLayout hotTab;
    private LinearLayout newTab;
    private View tabCursor;
    /**
     * Pixel x of the cursor's left edge, summed from the widths of tabs left of the hot tab;
     * zeroed at the start of each alignment.
     */
    private int cursorOffset = 0;
    private ImageView backButton;
    private SearchFragment searchFragment;
    private TextView searchEntry;
    /**
     * True until the search fragment has been added once; later taps show the existing instance
     * instead of adding it a second time.
     */
    private boolean firstSearchAdd = true;
    private TextView joinText;
    private TextView hotText;
    private TextView newText;
    /**
     * Same order as the pager pages (join 0, hot 1, new 2), so alignCursor can index it by page
     * position.
     */
    private LinearLayout[] tabs;
    private JoinFragment joinFragment;
    private HotFragment hotFragment;
    private NewFragment newFragment;
    /**
     * ARGB ints: unfocused text is white with partial alpha 0xCD, focused text is opaque dark
     * gray.
     */
    private int unfocusedColor = 0xCDFFFFFF;
    private int focusedColor = 0xFF333333;
    /**
     * When this holds "home", onCreate plays the top-in animation and finish plays the top-out
     * one.
     */
    private String sourceFrom = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        sourceFrom = getIntent().getStringExtra("from");
        // "home".equals would already reject null; the enter transition is set before
        // super.onCreate so it applies to this launch.
        if (!TextUtils.isEmpty(sourceFrom) && "home".equals(sourceFrom)) {
            overridePendingTransition(R.anim.anim_top_in, R.anim.activity_anim_no);
        }
        super.onCreate(savedInstanceState);
        // Paired with Cloud.unSubscribe in onDestroy.
        Cloud.get().subscribe(this);
        setStatusBarTransparent();
        setContentView(R.layout.activity_bar_base);
        StatusBarUtils.setDarkStatusBar(getWindow());
        // initViews must run first: initViewPager uses viewPager, and alignCursor reads hotTab and
        // tabs, all assigned there.
        initViews();
        initViewPager();
    }

    private void initViewPager() {
        this.fragments = new ArrayList<>();
        joinFragment = new JoinFragment();
        hotFragment = new HotFragment();
        newFragment = new NewFragment();
        fragments.add(joinFragment);
        fragments.add(hotFragment);
        fragments.add(newFragment);
        // Hands out the three prebuilt fragment instances by index, so onFollow can reach the same
        // objects the pager shows.
        pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        };
        viewPager.setAdapter(pagerAdapter);
        // With only three pages a limit of 3 keeps every page attached, so switching tabs does not
        // recreate fragment views.
        viewPager.setOffscreenPageLimit(3);
        alignCursor();
        // Registration enables onCategoryFollow; it is undone in onDestroy.
        EventBus.getDefault().register(this);
    }


    /**
     * onResume clears sourceFrom again, so a value set here only matters until the next resume.
     */
    public void setFrom(String from) {
        sourceFrom = from;
    }

    private void initViews() {
        searchFragment = new SearchFragment();
        mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        findViewById(R.id.bar_search_iv_close).setOnClickListener(this);
        TextView topicTopText = findViewById(R.id.bar_search_top_topic);
        topicTopText.setOnClickListener(this);
        // The topic tab is drawn unselected (gray, not bold, no cursor), while the channel tab
        // below is drawn as the current one.
        topicTopText.setTextColor(0xB2999999);
        topicTopText.getPaint().setFakeBoldText(false);
        findViewById(R.id.bar_search_tab_cursor_topic).setVisibility(View.GONE);
        // Remote config decides visibility: only the value 1 shows the topic tab, and the default
        // 0 hides it.
        boolean show = Cloud.get().getInt("vc_is_show_topic_rank", 0) == 1;
        topicTopText.setVisibility(show ? View.VISIBLE : View.GONE);

        TextView channelTopText = findViewById(R.id.bar_search_top_channel);
        channelTopText.setOnClickListener(this);
        channelTopText.setTextColor(0xFFFFFFFF);
        channelTopText.getPaint().setFakeBoldText(true);
        findViewById(R.id.bar_search_tab_cursor_channel).setVisibility(View.VISIBLE);
        joinText = (TextView) findViewById(R.id.bar_search_tv_join);
        hotText = (TextView) findViewById(R.id.bar_search_tv_hot);
        newText = (TextView) findViewById(R.id.bar_search_tv_new);
        backButton = (ImageView) findViewById(R.id.iv_bar_search_back);
        // The back button goes through the shared touch listener, which finishes on ACTION_UP, not
        // through a click listener.
        backButton.setOnTouchListener(tabTouchListener);
        viewPager = (ViewPager) findViewById(R.id.bar_search_viewpager);
        viewPager.addOnPageChangeListener(this);

        searchEntry = (TextView) findViewById(R.id.bar_search_key_words_un);
        searchEntry.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                // The first tap adds the fragment into its container; later taps act only when it
                // is hidden, showing it and clearing its input. When it is already visible the
                // transaction is committed empty and nothing changes.
                if (firstSearchAdd) {
                    transaction.add(R.id.bar_search_fragment_layout, searchFragment);
                    firstSearchAdd = false;
                } else if (searchFragment.isHidden()){
                    transaction.show(searchFragment);
                    searchFragment.resetSearchInput();
                }

                // commitAllowingStateLoss avoids the exception thrown after state is saved, at the
                // cost of losing this change if the activity is restored.
                transaction.commitAllowingStateLoss();
                LogReporter.getInstance().reportEvent(MainApplication.getInstance(), "bar_search", "box_clk");
            }
        });

        joinTab = (LinearLayout) findViewById(R.id.id_tab_bar_join);
        joinTab.setOnTouchListener(tabTouchListener);
        hotTab = (LinearLayout) findViewById(R.id.id_tab_bar_hot);
        hotTab.setOnTouchListener(tabTouchListener);
        newTab = (LinearLayout) findViewById(R.id.id_tab_bar_new);
        newTab.setOnTouchListener(tabTouchListener);
        tabCursor = findViewById(R.id.bar_search_tab_cursor);
        tabs = new LinearLayout[]{joinTab, hotTab, newTab};
        createBarButton = (TextView) findViewById(R.id.bar_choose_tv_apply_create);
        createBarButton.setText("我要\n建吧");
        createBarButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String uid = UserInfoManager.getUserId(MainApplication.getInstance());
                // A null user id becomes an empty string, giving "uid=&is_real_name=..." rather
                // than the text "null".
                String url = String.format("https://h5.app.example/selfbuild/?uid=%s&is_real_name=%d&is_can_real_name=%b&is_can_create_category=%b&brand=v82",
                        uid == null ? "" : uid,
                        UserInfoManager.getIsRealName(mContext),
                        UserInfoManager.isCanRealName(mContext),
                        UserInfoManager.isCanCreateCategory(mContext));
                BarApplyActivity.start(url, EMConstant.LoginPageSource.bar_apply);
                LogReporter.getInstance().reportEvent(MainApplication.getInstance(), "bar_create_application", "");
            }
        });
        // Both extras default to 0 when absent, and a missing source is reported as "", so the
        // event is always sent.
        Map<String, Object> valueMap = new HashMap<>();
        valueMap.put("category_id", getIntent().getIntExtra("category_id", 0));
        valueMap.put("vid", getIntent().getLongExtra("vid", 0));
        String source = getIntent().getStringExtra("source");
        LogReporter.getInstance().reportEvent(MainApplication.getInstance(), "bar_switch", source == null ? "" : source, valueMap);
        setStatusBarTransparent();
    }

    @Override
    protected boolean useDefaultAnim() {
        return false;
    }

    @Override
    protected void setStatusBarTransparent() {
        // ADJUST_RESIZE shrinks the layout when the keyboard opens. From Lollipop the content is
        // laid out under fully transparent status and navigation bars; on KitKat only a
        // translucent status bar is available.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onDestroy() {
        // Fragment references are dropped, and both subscriptions are removed before
        // super.onDestroy so no event reaches a destroyed activity.
        LogReporter.getInstance().reportEvent(MainApplication.getInstance(), "bar_layer_close", "");
        pagerAdapter = null;
        joinFragment = null;
        hotFragment = null;
        newFragment = null;
        searchFragment = null;
        EventBus.getDefault().unregister(this);
        Cloud.get().unSubscribe(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After the first resume only the back key and the close button, which set "home" just
        // before finishing, make finish play the slide-out animation.
        sourceFrom = "";
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Every page change, whether from a swipe or setCurrentItem, arrives here, so tab
        // highlighting and the select log follow the pager.
        selectTab(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    public void hideSearchFragment() {
        // Does nothing while the activity is finishing, so no transaction is queued for a closing
        // screen.
        if (searchFragment != null && !searchFragment.isHidden() && !isFinishing()) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.hide(searchFragment);
            transaction.commitAllowingStateLoss();
        }
    }

    // Centers the cursor under the hot tab once the tabs are laid out, then opens that page.
    private void alignCursor() {
        // Posting defers the work until after layout, when tab widths are no longer 0.
        hotTab.post(new Runnable() {
            @Override
            public void run() {
                if (tabCursor == null) {
                    return;
                }
                // Reset so a repeated run does not add widths onto the previous offset.
                cursorOffset = 0;
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tabCursor.getLayoutParams();
                if (tabs == null) {
                    return;
                }
                tabCursor.setLayoutParams(layoutParams);
                // Sums the widths of the tabs before index 1, which is only the join tab.
                for (int i = 0; i < 1; i++) {
                    cursorOffset += tabs[i].getWidth();
                }
                // Centers the cursor in the hot tab, with integer division: join 300, hot 301,
                // cursor 60 gives 300 + (301 - 60) / 2 = 300 + 120 = 420.
                float offset = cursorOffset + (tabs[1].getWidth() - layoutParams.width) / 2;
                tabCursor.setX(offset);
                // Jumps without animation; moving off page 0 fires onPageSelected, which
                // highlights the hot tab and logs "hotbar".
                viewPager.setCurrentItem(1, false);
            }
        });
    }

    private void selectTab(int index) {
        // The join page's dialog is dismissed whenever page 0 is selected.
        if (index == 0 && joinFragment != null) {
            joinFragment.dismissDialog();
        }
        // Called from onPageSelected, so the pager is normally already at index here.
        viewPager.setCurrentItem(index);
        updateTabs(index);
        // Index 0 logs "mybar", 1 logs "hotbar", and any other value logs "newbar".
        LogReporter.getInstance().reportEvent(MainApplication.getInstance(), "bar_select_clk",
                index == 0 ? "mybar" : index == 1 ? "hotbar" : "newbar");
    }

    public void updateTabs(int index) {
        // All three tabs are reset before one is highlighted, so exactly one stays focused; an
        // index outside 0..2 leaves all unfocused.
        resetTab(joinTab, joinText);
        resetTab(hotTab, hotText);
        resetTab(newTab, newText);
        switch (index) {
            case 0:
                joinTab.setBackgroundResource(R.drawable.bar_search_tab_focus_bg);
                joinText.setTextColor(focusedColor);
                break;
            case 1:
                hotTab.setBackgroundResource(R.drawable.bar_search_tab_focus_bg);
                hotText.setTextColor(focusedColor);
                break;
            case 2:
                newTab.setBackgroundResource(R.drawable.bar_search_tab_focus_bg);
                newText.setTextColor(focusedColor);
                break;
            default:
                break;
        }
    }

    private void resetTab(LinearLayout linearLayout, TextView textView) {
        linearLayout.setBackgroundResource(R.drawable.bar_search_tab_unfocus_bg);
        textView.setTextColor(unfocusedColor);
    }

    /**
     * Returning true consumes every touch, so these views act here rather than through click
     * listeners. The action runs on ACTION_UP only; ACTION_CANCEL just restores the alpha, so a
     * cancelled press neither navigates nor finishes.
     */
    private OnTouchListener tabTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    v.setAlpha(0.6f);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    v.setAlpha(1.0f);
                    break;
                case MotionEvent.ACTION_UP:
                    v.setAlpha(1.0f);
                    if (v.getId() == R.id.iv_bar_search_back || v.getId() == R.id.bar_search_iv_search_back) {
                        finish();
                    } else if (v.getId() == R.id.id_tab_bar_join) {
                        // The pager then fires onPageSelected, which updates the tab highlight.
                        viewPager.setCurrentItem(0);
                    } else if (v.getId() == R.id.id_tab_bar_hot) {
                        viewPager.setCurrentItem(1);
                    } else if (v.getId() == R.id.id_tab_bar_new) {
                        viewPager.setCurrentItem(2);
                    }
                    break;
            }
            return true;
        }
    };

    @Override
    public void onFollow(int barId, boolean followed) {
        // Every list gets the new follow state, but only the join list also runs
        // checkEmptyAndReload, and only on an unfollow.
        if (joinFragment != null) {
            joinFragment.updateFollow(barId, followed);
            if (!followed) {
                joinFragment.checkEmptyAndReload();
            }
        }
        if (hotFragment != null) {
            hotFragment.updateFollow(barId, followed);
        }
        if (newFragment != null) {
            newFragment.updateFollow(barId, followed);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCategoryFollow(ProgressEvent progressEvent) {
        // The ProgressEvent fields carry the follow data: progress is passed as the bar id and
        // finished as the followed flag. Main-thread delivery is needed because the handlers touch
        // fragment views.
        onFollow(progressEvent.getProgress(), progressEvent.getFinished());
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes a visible search overlay; otherwise it sets "home" and finishes so the
        // slide-out animation plays. The key is consumed either way.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (searchFragment != null && searchFragment.isVisible()) {
                hideSearchFragment();
            } else {
                super.onBackPressed();
                sourceFrom = "home";
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        // Leaving for topic search does not set sourceFrom, so this finish uses the default
        // transition unless sourceFrom was set since the last resume.
        if (v.getId() == R.id.bar_search_top_topic) {
            ARouter.getInstance().build("/act/topicSearch").navigation();
            Map<String, Object> pairs = new HashMap<>();
            pairs.put("style", "vc_tab_click");
            LogReporter.getInstance().reportEvent("list_show", "vc", pairs);
            finish();
        } else if (v.getId() == R.id.bar_search_iv_close) {
            Map<String, Object> pairs = new HashMap<>();
            pairs.put("vc", "0");
            // Duration is milliseconds elapsed since MainApplication.lastTokenTime.
            pairs.put("duration", System.currentTimeMillis() - MainApplication.lastTokenTime);
            LogReporter.getInstance().reportEvent("list__close", "", pairs);
            sourceFrom = "home";
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
        if (!TextUtils.isEmpty(sourceFrom) && "home".equals(sourceFrom)) {
            // Runs after super.finish; enter animation 0 means the screen underneath appears
            // without animation.
            overridePendingTransition(0, R.anim.anim_top_out_topic);
        }
    }

}
