/*
 * Lists the user's joined bars. When none are returned it shows a "like" section and switches to
 * guessed top categories instead. The view and presenter are set up lazily in loadData once the
 * fragment is visible, and the full list is fetched through dismissDialog.
 */
package com.lorvidor.lazymelon.bar;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lorvidor.lazymelon.param.CategoryData;
import com.zalretor.android.jarvis.R;

import java.util.List;

public class JoinFragment extends BarBaseFragment {
    /**
     * Its own flag, because this class inflates its own layout instead of relying on the base
     * onCreateView.
     */
    private boolean viewCreated2;
    protected LinearLayout likeLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.view_fragment_join, container, false);
        viewCreated2 = true;
        return rootView;
    }
    @Override
    protected void loadData() {
        // Looks up views and creates a fresh presenter on each visible load, then sets the adapter
        // to mode 0, "mybar".
        if (!viewCreated2 || !visibleToUser) return;
        recyclerView = (RecyclerView) rootView.findViewById(R.id.bar_search_recyler_view);
        likeLayout = (LinearLayout) rootView.findViewById(R.id.bar_search_ll_like);
        presenter = new BarPresenterImpl();
        presenter.attach(this, getActivity());
        initAdapter(0, "mybar");
    }

    @Override
    public void onStart() {
        super.onStart();
        // A very large page size so that a single request covers every joined bar.
        pageSize = 100000;
    }

    public void dismissDialog() {
        if (presenter != null) {
            presenter.loadAllCategories();
        }
    }

    public void checkEmptyAndReload() {
        // Reloads only in mode 0 with a non-null but empty list; a null list or any entries leave
        // things as they are.
        if (loadType != 0) return;
        if (categories == null || categories.size() > 0) return;
        dismissDialog();
    }

    @Override
    public void onAllCategoriesLoaded(List<CategoryData> categories) {
        if (categories != null && categories.size() > 0) {
            initAdapter(0, "mybar");
            for (int i = 0; i < categories.size(); i++) {
                // Every returned entry is marked followed before it is handed to the base class.
                categories.get(i).setIsFollowed(true);
            }
            super.onAllCategoriesLoaded(categories);
            likeLayout.setVisibility(View.GONE);
        } else {
            likeLayout.setVisibility(View.VISIBLE);
            // Empty result: the adapter switches to mode 3, "guessbar", and ten top categories are
            // requested.
            initAdapter(3, "guessbar");
            presenter.loadTopCategories(10);
        }

    }
}
