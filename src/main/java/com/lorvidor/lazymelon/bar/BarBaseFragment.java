/*
 * Fragment base that shows a paged list of bar categories in a RecyclerView. It creates a
 * BarPresenterImpl in onCreateView, and the presenter calls back through the BarView methods.
 * Subclasses call initAdapter with a load type and a bar id: type 1 pages through loadCategoryPage
 * via the adapter wrapper's DataLoader, types 0 and 3 replace the list on each result, and other
 * types append. Follow clicks go to the presenter, results go to the host activity, and
 * updateFollow adjusts the local list. An empty result swaps the list for a tappable retry view,
 * which shows a progress dialog until the next page result arrives.
 */
package com.lorvidor.lazymelon.bar;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.lorvidor.lazymelon.MainApplication;
import com.lorvidor.lazymelon.adapter.DataLoader;
import com.lorvidor.lazymelon.adapter.LoadCallback;
import com.lorvidor.lazymelon.chatgroup.ChatGroupActivity;
import com.lorvidor.lazymelon.log.LogReporter;
import com.lorvidor.lazymelon.param.CategoryData;
import com.lorvidor.lazymelon.ui.feed.topic.TopicList;
import com.lorvidor.lazymelon.uikit.dialog.SimpleDialog;
import com.lorvidor.lazymelon.util.EMConstant;
import com.zalretor.android.jarvis.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BarBaseFragment extends Fragment implements BarView {

    /**
     * Host activities must implement this. onAttach casts the activity to it, so any other host
     * throws ClassCastException.
     */
    public interface OnFollowListener {
        void onFollow(int categoryId, boolean isFollow);
    }

    protected OnFollowListener listener;
    protected RecyclerView recyclerView;
    protected TextView loadingErrorView;
    protected View rootView;
    protected BarPresenter presenter;
    protected BarSearchAdapter adapter;
    protected BarSearchAdapterWrapper adapterWrapper;
    /**
     * Holds the category whose follow button was tapped last. updateFollow puts it at the top when
     * loadType is 0 and the follow succeeds.
     */
    protected CategoryData selectedCategory;
    protected List<CategoryData> categories;
    /**
     * Page length for paged loads; showCategories treats a result shorter than this as the end of
     * paging.
     */
    protected int pageSize = 10;
    /**
     * Set by initAdapter. 1 pages through loadCategoryPage, and 2 makes retry call
     * loadNextCategoryPage. 0 and 3 make showCategories and updateFollow replace the list rather
     * than append.
     */
    protected int loadType = 1;
    protected String barId;
    private SimpleDialog dialog;
    protected boolean visibleToUser;
    protected boolean viewCreated;

    public BarSearchAdapter.OnSearchActionListener adapterListener = new BarSearchAdapter.OnSearchActionListener() {
        @Override
        public void onFollowClick(int categoryId, boolean isFollow, int index, CategoryData categoryData) {
            // Stored before the request so updateFollow can use it once the result returns.
            selectedCategory = categoryData;
            presenter.followCategory(categoryId, isFollow);
            Map<String, Object> data = new HashMap<>();
            data.put("category_id", categoryId);
            data.put("position", index);
            data.put("followed", isFollow);
            LogReporter.getInstance().reportEvent(MainApplication.getInstance(), "bar_join_clk", barId, data);
        }

        @Override
        public void onGroupClick(String groupId, int index) {
            ChatGroupActivity.start(getActivity(), groupId, EMConstant.GroupChatSource.bar_search);

        }

        @Override
        public void onCategoryClick(int subCategoryId, int index) {
            Map<String, Object> data = new HashMap<>();
            data.put("category_id", subCategoryId);
            data.put("position", index);
            LogReporter.getInstance().reportEvent(MainApplication.getInstance(), "bar_barpage_clk", barId, data);
            Bundle bundle = new Bundle();
            bundle.putString("from", "category");
            bundle.putInt("category_id", subCategoryId);
            Map<String, Object> overData = new HashMap<>();
            overData.put("vc", "0");
            overData.put("vc_id", subCategoryId);
            // This event counts positions from 1, unlike bar_barpage_clk above, which sends the
            // raw index.
            overData.put("position", index + 1);
            LogReporter.getInstance().reportEvent("vc_title_clk", "list", overData);
            ARouter.getInstance()
                    .build("/act/main")
                    .withString("moduleName", "feed")
                    .withParcelable("goto", bundle)
                    .navigation();
            // When the fragment sits in the search screen, that activity gets its source set to
            // home and is closed after navigating to the main feed.
            if (getActivity() instanceof BarSearchActivity) {
                ((BarSearchActivity) getActivity()).setFrom("home");
                getActivity().finish();
            }
        }

        @Override
        public void onAuthorClick(long userId, int index) {

        }

        @Override
        public void onAuthorFollowClick(long userId, boolean isFollow) {
        }
    };

    /**
     * Shows a progress dialog and reloads from page 0, asking for 10 items with type 1 or 30 with
     * type 2. The page-loaded callbacks dismiss the dialog.
     */
    View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dialog = (SimpleDialog) SimpleDialog.newInstance().setThemeRes(R.style.bar_web_dialog)
                    .setLayoutRes(R.layout.view_web_progress_dialog)
                    .setShowBottom(false)
                    .showDialog(getActivity().getSupportFragmentManager());
            if (loadType == 1) {
                presenter.loadCategoryPage(0, 10);
            } else if (loadType == 2) {
                presenter.loadNextCategoryPage(0, 30);
            }
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.view_fragment_bars, container, false);
        // Set before the views are bound, so subclasses can tell that onCreateView has run.
        viewCreated = true;
        recyclerView = rootView.findViewById(R.id.bar_search_recyler_view);
        loadingErrorView = rootView.findViewById(R.id.bar_search_loading_error);
        loadingErrorView.setOnClickListener(retryClickListener);
        recyclerView.setHasFixedSize(true);

        // Each onCreateView makes and attaches a new presenter; the adapter listener, the retry
        // listener and the loader all call whichever presenter is current.
        presenter = new BarPresenterImpl();
        presenter.attach(this, getActivity());
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity != null) {
            listener = (OnFollowListener) activity;
        }
    }

    @Override
    public void onRecommendedLoaded(List<CategoryData> categoryBeans) {

    }

    /**
     * Must run after onCreateView; if recyclerView is still null, the adapter is built but never
     * attached. It resets categories to a new empty list. The loader requests more pages only for
     * type 1, and for other types load-more calls do nothing.
     */
    protected void initAdapter(final int type, String barId) {
        loadType = type;
        this.barId = barId;
        categories = new ArrayList<>();
        adapter = new BarSearchAdapter(getActivity(), adapterListener, 0);
        adapterWrapper = new BarSearchAdapterWrapper(adapter, new DataLoader() {
            @Override
            public void load(int page, int itemCount, LoadCallback callback) {
                if (type == 1) {
                    presenter.loadCategoryPage(page, pageSize);
                }
            }
        });
        if (recyclerView != null) {
            recyclerView.setAdapter(adapterWrapper);
            recyclerView.setLayoutManager(new LinearLayoutManager(MainApplication.getInstance(),
                    LinearLayout.VERTICAL, false));
        }
    }

    @Override
    public void onFollowCategoryResult(int categoryId, boolean isFollow) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        listener.onFollow(categoryId, isFollow);
    }

    @Override
    public void onFollowUserResult(long userId, boolean isFollow) {
    }

    @Override
    public void onAllCategoriesLoaded(List<CategoryData> data) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        showCategories(data);
    }

    @Override
    public void onTopCategoriesLoaded(List<CategoryData> data) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        showCategories(data);
        LogReporter.getInstance().reportEvent(MainApplication.getInstance(), "bar_guess_show", "mybar_show");//猜你喜欢曝光
    }

    @Override
    public void onRelatedBarsLoaded(List<CategoryData> data) {

    }

    @Override
    public void onFeedLoaded(TopicList data) {

    }

    @Override
    public void onCategoryPageLoaded(List<CategoryData> data) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // Shows data whenever there is anything, old or new. The retry view appears only when both
        // the held list and this page are empty; for example, a first page of 0 items with empty
        // categories shows the retry view.
        if ((categories != null && categories.size() > 0) || (data != null && data.size() > 0)) {
            showCategories(data);
        } else {
            setLoadingVisible(true);
        }
        // Runs on both branches, so the retry dialog always closes once a page result arrives.
        dismissDialog();
    }

    @Override
    public void onNextCategoryPageLoaded(List<CategoryData> data) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if ((categories != null && categories.size() > 0) || (data != null && data.size() > 0)) {
            showCategories(data);
        } else {
            setLoadingVisible(true);
        }
        dismissDialog();
    }

    /**
     * Types 0 and 3 clear categories and give the whole list to the adapter; other types append
     * and pass only the new page to addData. With pageSize 10, a page of 7 items reports a load
     * failure to the wrapper, and a page of 10 reports success. If categories is null, nothing is
     * added, but the load-more state is still reported.
     */
    public void showCategories(List<CategoryData> data) {
        if (data != null && data.size() > 0) {
            setLoadingVisible(false);
            if (categories != null) {
                if (loadType == 0 || loadType == 3) {
                    categories.clear();
                }
                categories.addAll(data);
                if (loadType != 0 && loadType != 3) {
                    adapter.addData(data);
                } else {
                    adapter.setData(categories);
                }
                adapter.notifyDataSetChanged();
            }
        }
        //判断是否可以加载更多
        if (adapterWrapper != null) {
            // A null, empty or short page calls onLoadFailure on the wrapper's load-more listener;
            // a full page calls onLoadSuccess.
            if (data == null || data.size() < pageSize || data.size() == 0) {
                adapterWrapper.getLoadMoreListener().onLoadFailure();
            } else {
                adapterWrapper.getLoadMoreListener().onLoadSuccess();
            }
        }

    }

    /**
     * Applies a follow result to the held list. With loadType 0 and a follow, the last tapped
     * category is put first and the list is reset without touching counts. Otherwise the first
     * item matching barId has its follower count moved by one, then is removed on a type 0
     * unfollow or marked in place. For example, with type 1 an unfollow at 5 followers gives 4 and
     * refreshes only row i.
     */
    public void updateFollow(int barId, boolean isFollow) {
        if (categories == null) {
            return;
        }
        if (selectedCategory != null && loadType == 0 && isFollow) {
            categories.add(0, selectedCategory);
            adapter.setData(categories);
            adapterWrapper.notifyDataSetChanged();
            return;
        }

        for (int i = 0; i < categories.size(); i++) {
            if (categories.get(i).getCategoryId() == barId) {
                // On an unfollow, a count of 0 is left at 0, so the count never goes negative.
                if (isFollow || categories.get(i).getFollower() != 0) {
                    categories.get(i).setFollower(categories.get(i).getFollower() + (isFollow ? 1 : -1));
                }
                if (loadType == 0 && !isFollow) {
                    categories.remove(i);
                    adapter.setData(categories);
                    adapterWrapper.notifyDataSetChanged();
                } else {
                    categories.get(i).setIsFollowed(isFollow);
                    adapter.setData(categories);
                    adapterWrapper.notifyItemChanged(i);
                }
                return;
            }
        }
    }

    private void dismissDialog() {
        // dismissAllowingStateLoss permits dismissing after the state is saved; any other
        // exception is printed rather than thrown.
        try {
            if (dialog != null) {
                dialog.dismissAllowingStateLoss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * true shows the retry view and hides the list, and false does the reverse. Either view may
     * still be null before onCreateView.
     */
    private void setLoadingVisible(boolean isError) {
        if (loadingErrorView != null) {
            loadingErrorView.setVisibility(isError ? View.VISIBLE : View.GONE);
        }
        if (recyclerView != null) {
            recyclerView.setVisibility(isError ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Reads the hint back after super stores it, then calls onVisible or onInvisible. This can run
     * before onCreateView, so loadData may be called while viewCreated is still false.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
            visibleToUser = true;
            onVisible();
        } else {
            visibleToUser = false;
            onInvisible();
        }
    }

    /**
     * Becoming visible calls loadData, which does nothing here; subclasses override it to fetch
     * their data.
     */
    protected void onVisible() {
        loadData();
    }

    protected void loadData() {

    }

    protected void onInvisible() {

    }
}
