/*
 * Shows search results for one keyword. The category list passed in the launching intent fills a
 * RecyclerView through a BarSearchAdapter wrapped in a load-more wrapper, and the presenter
 * fetches six top categories that appear as capsules in a "may like" section. Tapping the keyword
 * bar overlays a SearchFragment, and back hides that fragment before leaving the screen. Follow
 * actions on bars and authors go through the presenter, and its results update the shared
 * categories list in place and refresh the adapter. Load-more asks the presenter for related bars
 * for the current keyword and appends them to both the list and the adapter.
 */
package com.lorvidor.lazymelon.bar;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.lorvidor.lazymelon.MainApplication;
import com.lorvidor.lazymelon.adapter.LoadCallback;
import com.lorvidor.lazymelon.chatgroup.ChatGroupActivity;
import com.lorvidor.lazymelon.commonlib.CommonHelper;
import com.lorvidor.lazymelon.commonlib.UserInfoManager;
import com.lorvidor.lazymelon.eventbus.ProgressEvent;
import com.lorvidor.lazymelon.libs.util.CapsulesView;
import com.lorvidor.lazymelon.log.LogReporter;
import com.lorvidor.lazymelon.param.CategoryData;
import com.lorvidor.lazymelon.ui.feed.topic.TopicList;
import com.lorvidor.lazymelon.uikit.app.BaseActivity;
import com.lorvidor.lazymelon.uikit.density.StatusBarUtils;
import com.lorvidor.lazymelon.uikit.widget.toast.Toaster;
import com.lorvidor.lazymelon.util.EMConstant;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.lib.util.AndroidUtil;
import com.zalretor.login.LoginManager;
import com.zalretor.login.LoginManager2;
import com.zalretor.login.base.LoginKey;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BarSearchShowActivity extends BaseActivity implements BarView {
    /**
     * Created and attached in initViews, so anything that uses it, including setCategories, must
     * run after initViews.
     */
    private BarPresenter presenter;
    protected RecyclerView recyclerView;
    protected BarSearchAdapter adapter;
    protected BarSearchAdapterWrapper adapterWrapper;
    /**
     * Shared with the adapter. onRelatedBarsLoaded appends to it and updateFollowState edits its
     * entries in place before pushing it back to the adapter.
     */
    protected List<CategoryData> categories = new ArrayList<>();
    protected CategoryData selectedCategory;
    private TextView keyWordsView;
    private ImageView backButton;
    /**
     * True until the search fragment has been added once; later taps only show it again.
     */
    private boolean firstShow = true;
    private SearchFragment searchFragment;
    private View emptyView;
    private CapsulesView capsulesView;
    private LinearLayout mayLikeLayout;
    /**
     * The keyword read from the intent "key_words" extra or set through setKeyWords; each
     * related-bars load uses the current value.
     */
    private String keyWords;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarTransparent();
        setContentView(R.layout.activity_bar_search_show);
        StatusBarUtils.setDarkStatusBar(getWindow());
        // Must come before setCategories, which needs the presenter, adapter views and empty-state
        // views created here.
        initViews();
        // getExtras() is dereferenced directly, so the launching intent must carry extras, with
        // the list under "clist".
        setCategories((List<CategoryData>) getIntent().getExtras().getSerializable("clist"));
    }

    /**
     * Replaces the list reference instead of copying it, builds a fresh adapter pair, then
     * requests six top categories for the capsules.
     */
    public void setCategories(List<CategoryData> datas) {
        categories = datas;
        setupRecyclerView(categories);
        presenter.loadTopCategories(6);
    }

    private void initViews() {
        searchFragment = new SearchFragment();
        presenter = new BarPresenterImpl();
        presenter.attach(this, this);
        mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        emptyView = findViewById(R.id.bar_search_result_show_empty);
        backButton = (ImageView) findViewById(R.id.bar_search_show_iv_back);
        backButton.setOnClickListener(backClickListener);
        recyclerView = (RecyclerView) findViewById(R.id.bar_search_show_view);

        AndroidUtil.setTouchDelegate(backButton, 100);
        capsulesView = (CapsulesView) findViewById(R.id.labels_view_may_like_bars);
        // Only category and group clicks react here; the follow and author callbacks are left
        // empty for the capsule list.
        capsulesView.setItemSelectListener(new BarSearchAdapter.OnSearchActionListener() {
            @Override
            public void onFollowClick(int categoryId, boolean followed, int position,
                                      CategoryData model) {
            }

            @Override
            public void onAuthorClick(long userId, int position) {
            }

            @Override
            public void onAuthorFollowClick(long userId, boolean followed) {
            }

            @Override
            public void onCategoryClick(int categoryId, int position) {
                Map<String, Object> props = new HashMap<>();
                props.put("category_id", categoryId);
                // The reported position is shifted down by 2 and clamped at 0, so position 5
                // reports 3 and position 1 reports 0.
                int pos = position - 2;
                props.put("position", pos < 0 ? 0 : pos);
                LogReporter.getInstance()
                           .reportEvent(MainApplication.getInstance(), "bar_barpage_clk",
                                        "searchbar_guess", props);

                Bundle bundle = new Bundle();
                bundle.putString("from", "category");
                bundle.putInt("category_id", categoryId);

                Map<String, Object> props2 = new HashMap<>();
                props2.put("vc", "0");
                props2.put("vc_id", categoryId);
                // This second event uses a 1-based position, so position 0 reports 1.
                props2.put("position", position + 1);
                LogReporter.getInstance().reportEvent("vc_title_clk", "list", props2);

                // Opens the main activity on its feed module with a bundle asking it to show this
                // category.
                ARouter.getInstance().build("/act/main")
                       .withString("moduleName", "feed")
                       .withParcelable("goto", bundle)
                       .navigation();
            }

            @Override
            public void onGroupClick(String chatGroupId, int position) {
                ChatGroupActivity.start(BarSearchShowActivity.this,
                                        chatGroupId,
                                        EMConstant.GroupChatSource.bar_search);
            }
        });
        keyWords = getIntent().getStringExtra("key_words");
        keyWordsView = (TextView) findViewById(R.id.bar_search_show_tv_key_words);
        CommonHelper.setSearchHint(keyWordsView);
        mayLikeLayout = (LinearLayout) findViewById(R.id.bar_search_ll_may_like);
        keyWordsView.setText(keyWords);
        keyWordsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction fg = getSupportFragmentManager().beginTransaction();
                // The null check keeps clicks after onDestroy, which clears searchFragment, from
                // doing anything, including the box_clk report.
                if (searchFragment != null) {
                    searchFragment.setKeyWords(keyWords);
                    if (firstShow) {
                        fg.add(R.id.bar_search_fragment_layout, searchFragment);
                        firstShow = false;
                    } else {
                        // Shows the fragment again only when it is hidden, and clears its previous
                        // input so a new search starts empty.
                        if (searchFragment.isHidden()) {
                            fg.show(searchFragment);
                            searchFragment.resetSearchInput();
                        }
                    }

                    // commitAllowingStateLoss lets the transaction run even after state has been
                    // saved, at the cost of it possibly being lost on restore.
                    fg.commitAllowingStateLoss();

                    LogReporter.getInstance()
                            .reportEvent(MainApplication.getInstance(), "bar_search", "box_clk");
                }
            }
        });
    }

    public void setupRecyclerView(List<CategoryData> categories) {
        // A new adapter is created on every call, so earlier data is dropped rather than merged.
        adapter = new BarSearchAdapter(this, adapterListener, 1);
        // The wrapper's load-more request is routed to searchCategory; results come back in
        // onRelatedBarsLoaded.
        adapterWrapper = new BarSearchAdapterWrapper(adapter,
                                                     (categoryId, position, loadCallBack) -> searchCategory(
                                                             categoryId, position, loadCallBack));
        recyclerView.setAdapter(adapterWrapper);
        recyclerView.setLayoutManager(new LinearLayoutManager(MainApplication.getInstance(),
                                                              RecyclerView.VERTICAL,
                                                              false));
        showResults(categories);
    }
    private void searchCategory(int categoryId, int position, LoadCallback loadCallBack) {
        presenter.loadRelatedBars(keyWords, categoryId);
    }

    public void showResults(List<CategoryData> categories) {
        // Because the empty state is posted 700 ms later, it overrides the visibility set by an
        // onTopCategoriesLoaded that arrives before then.
        if (categories == null || categories.size() <= 0) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    emptyView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                    mayLikeLayout.setVisibility(View.VISIBLE);
                }
            }, 700);
            return;
        }
        emptyView.setVisibility(View.GONE);
        mayLikeLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        // Appends to the adapter's data, then tells the load-more wrapper the page succeeded.
        adapter.addData(categories);
        adapter.notifyDataSetChanged();

        if (adapterWrapper != null) {
            if (categories == null || categories.size() == 0) {
                adapterWrapper.getLoadMoreListener().onLoadFailure();
            } else {
                adapterWrapper.getLoadMoreListener().onLoadSuccess();
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onDestroy() {
        // Callbacks below return early when isFinishing() is true, so they do not touch these
        // cleared fields.
        presenter = null;
        categories = null;
        adapter = null;
        adapterWrapper = null;
        searchFragment = null;
        selectedCategory = null;
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onFeedLoaded(TopicList topicList) {
    }

    @Override
    public void onCategoryPageLoaded(List<CategoryData> categories) {
    }

    @Override
    public void onNextCategoryPageLoaded(List<CategoryData> categories) {

    }

    @Override
    public void onRecommendedLoaded(List<CategoryData> categories) {

    }

    @Override
    public void onTopCategoriesLoaded(List<CategoryData> categories) {
        // Ignores results that arrive while the activity is finishing; nothing changes when the
        // list is null or empty.
        if (isFinishing()) return;
        if (categories != null && categories.size() > 0) {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            capsulesView.setLabels(categories, new CapsulesView.LabelConverter<CategoryData>() {
                @Override
                public CharSequence convert(TextView label, int position,
                                            CategoryData category) {
                    // Each capsule shows the category's name text.
                    return category.getCategory();
                }
            });
        }
    }

    @Override
    public void onAllCategoriesLoaded(List<CategoryData> categories) {

    }

    @Override
    public void onFollowCategoryResult(int categoryId, boolean result) {
        if (isFinishing()) return;
        updateFollowState(categoryId, 0, result, true);
        // Also broadcasts the follow result on the EventBus so other subscribers can update their
        // state.
        EventBus.getDefault().post(new ProgressEvent(categoryId, result));
    }

    @Override
    public void onFollowUserResult(long userId, boolean result) {
        if (isFinishing()) return;
        updateFollowState(0, userId, result, false);
    }

    @Override
    public void onRelatedBarsLoaded(List<CategoryData> datas) {
        if (isFinishing()) return;
        if (datas != null && datas.size() > 0) {
            if (categories != null) {
                // Appends to both the shared list and the adapter so that later updateFollowState
                // calls, which resend the whole list, keep these items.
                categories.addAll(datas);
            }
            adapter.addData(datas);
            adapterWrapper.notifyDataSetChanged();
        }

        if (adapterWrapper != null) {
            // Fewer than 5 results, including null or empty, ends load-more: 3 results report
            // failure and 5 report success.
            if (datas == null || datas.size() < 5 || datas.size() == 0) {
                adapterWrapper.getLoadMoreListener().onLoadFailure();
            } else {
                adapterWrapper.getLoadMoreListener().onLoadSuccess();
            }
        }
    }

    public void hideSearchFragment() {
        // Skips the transaction when the fragment is missing, already hidden or the activity is
        // finishing.
        if (searchFragment != null && !searchFragment.isHidden() && !isFinishing()) {
            FragmentTransaction fg = getSupportFragmentManager().beginTransaction();
            fg.hide(searchFragment);
            fg.commitAllowingStateLoss();
        }
    }

    /**
     * Scans the list linearly and updates only the first match. Bar follows match entries with
     * symbol 4 and the given categoryId; user follows match symbol 2 and the bar author id. It
     * then resends the whole list to the adapter even when nothing matched.
     */
    public void updateFollowState(int categoryId, long followedUid, boolean result,
                                   boolean isBar) {
        if (categories != null) {
            for (int i = 0; i < categories.size(); i++) {
                if (isBar) {
                    if (categories.get(i).getSymbol() == 4
                            && categories.get(i).getCategoryId() == categoryId) {
                        categories.get(i).setIsFollowed(result);
                        // A follower count already at zero is not decremented
                        if (result || categories.get(i).getFollower() != 0) {
                            // A follow adds one and an unfollow subtracts one: 7 followers become
                            // 8 on follow, and 0 stays 0 on unfollow.
                            categories.get(i).setFollower(
                                    categories.get(i).getFollower() + (result ? 1 : -1));
                        }
                        break;
                    }
                } else {
                    if (categories.get(i).getSymbol() == 2
                            && categories.get(i).getBarAuthorId() == followedUid) {
                        categories.get(i).setIsFollowed(result);
                        if (result || categories.get(i).getFollower() != 0) {
                            categories.get(i).setFollower(
                                    categories.get(i).getFollower() + (result ? 1 : -1));
                        }
                        break;
                    }
                }
            }
            adapter.setData(categories);
            adapterWrapper.notifyDataSetChanged();
        }
    }

    /**
     * followUid and followed hold the last author-follow request so loginListener can replay it
     * after login.
     */
    private long followUid;
    private boolean followed;
    public BarSearchAdapter.OnSearchActionListener adapterListener =
            new BarSearchAdapter.OnSearchActionListener() {

                @Override
                public void onFollowClick(int categoryId, boolean followed, int position,
                                          CategoryData model) {
                    // Remembers the tapped item before the presenter request; the result arrives
                    // in onFollowCategoryResult.
                    selectedCategory = model;
                    presenter.followCategory(categoryId, followed);

                    Map<String, Object> props = new HashMap<>();
                    props.put("category_id", categoryId);
                    int pos = position - 2;
                    // Same shift-by-2-and-clamp position as the capsule click, so position 2
                    // reports 0.
                    props.put("position", pos < 0 ? 0 : pos);
                    props.put("followed", followed);
                    LogReporter.getInstance()
                               .reportEvent(MainApplication.getInstance(), "bar_join_clk",
                                            "searchbar", props);
                }

                @Override
                public void onAuthorFollowClick(long userId, boolean followed) {
                    // Saved before any login or phone-binding step so the request can be resumed
                    // from loginListener.
                    followUid = userId;
                    BarSearchShowActivity.this.followed = followed;
                    if (UserInfoManager.isLogin(MainApplication.getInstance())) {
                        // A logged-in user who still needs to bind a phone is sent to binding with
                        // loginListener instead of following now.
                        if (LoginManager.getInstance().isBindPhoneRequired()) {
                            LoginManager.getInstance().setCallback(loginListener)
                                           .startBindPhone(BarSearchShowActivity.this);
                        } else {
                            followAuthor(userId, followed);
                        }
                    } else {
                        // Not logged in: a login dialog tagged with source "bar_search" opens, and
                        // a successful login replays the follow through loginListener.
                        LoginManager2.getInstance()
                                     .setSource("bar_search")
                                     .loginWithDialog(BarSearchShowActivity.this,
                                                      loginListener)
                                     .setTitle("登录后才能关注用户")
                                     .show();
                    }
                }

                @Override
                public void onAuthorClick(long userId, int position) {
                    presenter.openUserProfile(userId);
                    Map<String, Object> props = new HashMap<>();
                    props.put("to_uid", userId);
                    // Author positions shift by 1 instead of 2, so position 3 reports 2 and
                    // position 0 reports 0.
                    int pos = position - 1;
                    props.put("position", pos < 0 ? 0 : pos);
                    LogReporter.getInstance()
                               .reportEvent(MainApplication.getInstance(), "bar_search",
                                            "author_clk", props);
                }

                @Override
                public void onCategoryClick(int categoryId, int position) {
                    Map<String, Object> props = new HashMap<>();
                    props.put("category_id", categoryId);
                    int pos = position - 2;
                    props.put("position", pos < 0 ? 0 : pos);
                    LogReporter.getInstance()
                               .reportEvent(MainApplication.getInstance(), "bar_barpage_clk",
                                            "search_result", props);

                    Bundle bundle = new Bundle();
                    bundle.putString("from", "category");
                    bundle.putInt("category_id", categoryId);

                    // Same feed navigation as the capsule click, but only one event is reported,
                    // tagged "search_result".
                    ARouter.getInstance()
                           .build("/act/main")
                           .withString("moduleName", "feed")
                           .withParcelable("goto", bundle)
                           .navigation();
                }

                @Override
                public void onGroupClick(String chatGroupId, int position) {
                    ChatGroupActivity.start(BarSearchShowActivity.this,
                                            chatGroupId,
                                            EMConstant.GroupChatSource.bar_search);
                }
            };

    /**
     * Sends the follow through the presenter (its result comes to onFollowUserResult) and reports
     * the "author_light" event.
     */
    private void followAuthor(long followedUid, boolean followed) {
        presenter.followUser(followedUid, followed);

        Map<String, Object> props = new HashMap<>();
        props.put("to_uid", followedUid);
        props.put("followed", followed);
        LogReporter.getInstance()
                .reportEvent(MainApplication.getInstance(), "bar_search", "author_light", props);
    }

    LoginKey loginListener = new LoginKey() {
        @Override
        public void onLoginSuccess() {
            // After login, a still-required phone binding blocks the follow and shows a toast
            // instead; otherwise the saved request is replayed.
            if (LoginManager.getInstance().isBindPhoneRequired()) {
                Toaster.show(getResources().getString(R.string.login_not_bind));
            } else {
                followAuthor(followUid, followed);
            }
        }

        @Override
        public void onLoginBindSkip() {
            showLoginBindHint();
        }
    };

    private void showLoginBindHint() {
        String hint = getResources().getString(com.zalretor.android.jarvis.R.string.logined_not_bind);
        Toaster.show(hint);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back closes a visible search fragment first; a second back leaves the activity. The
            // key is consumed in both cases.
            if (searchFragment != null && searchFragment.isVisible()) {
                hideSearchFragment();
            } else {
                super.onBackPressed();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);

    }

    private ImageView.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
             if (v.getId() == R.id.bar_search_show_iv_back) {
                finish();
            }
        }
    };

    /**
     * Requires initViews to have run, since it writes to keyWordsView; later related-bars loads
     * use the new keyword.
     */
    public void setKeyWords(String keyWords) {
        this.keyWords = keyWords;
        keyWordsView.setText(this.keyWords);
    }
}
