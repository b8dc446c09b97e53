/*
 * A CoordinatorLayout that inflates a fixed layout holding a toolbar, a collapsing toolbar, a
 * TabLayout and a Banner. It makes the toolbar the host activity's support action bar and colors
 * the scrim and tab text from XML attributes. That setup runs only in the constructors that take
 * attributes, and only outside edit mode. The context-only constructor leaves every view field
 * null. Tab events reach the single stored OnTabSelectedListener only after setupTabLayout
 * registers the bridge. The public setters return this so calls can be chained.
 */
package com.lorvidor.lazymelon.chatgroup.view.list_view;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.zalretor.android.jarvis.R;
import com.youth.banner.Banner;

public class CoordinatorTabLayout extends CoordinatorLayout {

  /**
   * Cast to AppCompatActivity in initToolbar, so the layout must be inflated with such an activity
   * as its context.
   */
  private Context mContext;
  private CollapsingToolbarLayout mCollapsingToolbarLayout;
  private Banner banner;
  private TabLayout mTabLayout;
  private ActionBar mActionbar;
  private Toolbar mToolbar;
  private OnTabSelectedListener mOnTabSelectedListener;

  public CoordinatorTabLayout(Context context) {
    super(context);
    mContext = context;
  }

  public CoordinatorTabLayout(Context context,
      @Nullable AttributeSet attrs) {
    super(context, attrs);
    mContext = context;
    // Skips inflation and the activity cast when the view is rendered by a layout editor.
    if (!isInEditMode()) {
      initView(context); //初始化控件
      initWidget(context, attrs); //获取自定义属性

    }
  }

  public CoordinatorTabLayout(Context context,
      @Nullable AttributeSet attrs,
      int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    mContext = context;
    if (!isInEditMode()) {
      initView(context); //初始化控件
      initWidget(context, attrs); //获取自定义属性

    }
  }

  /**
   * 初始化控件
   */
  private void initView(Context context) {
    // Attaches the inflated children directly to this layout, so the findViewById lookups below
    // and in initToolbar search them.
    LayoutInflater.from(context).inflate(R.layout.view_coordinatortablayout, this, true);
    this.setBackground(getResources().getDrawable(android.R.color.transparent));
    initToolbar();
    mCollapsingToolbarLayout = (CollapsingToolbarLayout) this.findViewById(
        R.id.collapsingtoolbarlayout);
    mTabLayout = (TabLayout) this.findViewById(R.id.tabLayout);
    mTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
    banner = (Banner) this.findViewById(R.id.banner);
  }

  /**
   * 获取自定义属性
   */
  private void initWidget(Context context, AttributeSet attrs) {
    // Only index 0 (scrim color) and index 2 (tab text color) are read; index 1 is ignored.
    TypedArray ta = context.obtainStyledAttributes(attrs,
        com.lorvidor.lazymelon.R.styleable.CoordinatorTabLayout
    );
    TypedValue typedValue = new TypedValue();
    // With resolveRefs true, the resolved colorPrimary value lands in typedValue.data, which
    // becomes the scrim default.
    mContext.getTheme().resolveAttribute(android.support.design.R.attr.colorPrimary, typedValue,
        true);
    final int color = ta.getColor(0,
        typedValue.data);
    mCollapsingToolbarLayout.setContentScrimColor(color);

    // A transparent indicator means the selected tab shows no underline.
    mTabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.transparent));
    int textColor = ta.getColor(2,
        getResources().getColor(R.color.black_deep));
    // A single-color ColorStateList gives selected and unselected tabs the same text color.
    mTabLayout.setTabTextColors(ColorStateList.valueOf(textColor));
    // Recycled after the last read; ta must not be used after this.
    ta.recycle();
  }

  public Banner getBanner() {
    return banner;
  }

  /**
   * Each call adds another bridge listener, so calling it twice would deliver every event twice.
   */
  public void setupTabLayout() {
    mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
      @Override
      public void onTabSelected(TabLayout.Tab tab) {
        // Events that arrive before a listener is stored are dropped.
        if (null != mOnTabSelectedListener) {
          mOnTabSelectedListener.onTabSelected(tab, tab.getPosition());
        }
      }

      @Override
      public void onTabUnselected(TabLayout.Tab tab) {
        if (null != mOnTabSelectedListener) {
          mOnTabSelectedListener.onTabUnselected(tab, tab.getPosition());
        }
      }

      @Override
      public void onTabReselected(TabLayout.Tab tab) {
        if (null != mOnTabSelectedListener) {
          mOnTabSelectedListener.onTabReselected(tab, tab.getPosition());
        }
      }
    });
  }

  public TabLayout getTabLayout() {
    return this.mTabLayout;
  }

  /**
   * 设置tab模式
   */
  public CoordinatorTabLayout setTabMode(int mode) {
    mTabLayout.setTabMode(mode);
    return this;
  }

  /**
   * 初始化toolbar
   */
  private void initToolbar() {
    // Cleared before the toolbar becomes the action bar; titles are later set through mActionbar
    // in setTitle.
    mToolbar = (Toolbar) findViewById(R.id.toolbar);
    mToolbar.setTitle("");
    ((AppCompatActivity) mContext).setSupportActionBar(mToolbar);
    // May be null, which is why setTitle and setBackEnable check it.
    mActionbar = ((AppCompatActivity) mContext).getSupportActionBar();
  }

  /**
   * 设置标题
   */
  public CoordinatorTabLayout setTitle(String title) {
    if (null != mActionbar) {
      mActionbar.setTitle(title);
    }
    return this;
  }

  /**
   * 设置返回键是否显示
   */
  public CoordinatorTabLayout setBackEnable(Boolean isBackEnable) {
    // Passing false leaves any existing back arrow in place; it never disables it.
    if (isBackEnable && null != mActionbar) {
      mActionbar.setDisplayHomeAsUpEnabled(true);
    }
    return this;
  }

  /**
   * 设置关联viewpager
   */
  public CoordinatorTabLayout setupWithViewPager(ViewPager viewpager) {
    mTabLayout.setupWithViewPager(viewpager);
    return this;
  }

  /**
   * 设置tab选中监听
   */
  public CoordinatorTabLayout addOnTabSelectedListener(OnTabSelectedListener listener) {
    // Replaces any earlier listener rather than adding to it.
    mOnTabSelectedListener = listener;
    return this;
  }

  public CoordinatorTabLayout setTranslucentStatusBar(@NonNull Activity activity) {
    // Below API 19 the window is left unchanged.
    if (Build.VERSION.SDK_INT < 19) {
      return this;
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
      // These flags let content lay out beneath the now transparent status bar.
      activity.getWindow().getDecorView().setSystemUiVisibility(
          View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      // On API 19 and 20 the translucent-status flag is used instead, because setStatusBarColor
      // needs API 21.
      activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
          WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }
    return this;
  }

}
