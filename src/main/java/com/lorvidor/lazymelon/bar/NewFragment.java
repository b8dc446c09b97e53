/*
 * Lists new bars: once the view exists and is visible, sets up the adapter in mode 2, "newbar",
 * and loads the first page of thirty categories through the presenter.
 */
package com.lorvidor.lazymelon.bar;

import com.lorvidor.lazymelon.param.CategoryData;

import java.util.List;

public class NewFragment extends BarBaseFragment {
    @Override
    public void onStart() {
        super.onStart();
        // Set in onStart, before the visible-state check in loadData can run a load.
        pageSize = 30;
    }

    @Override
    protected void loadData() {
        if (!viewCreated || !visibleToUser) return;
        initAdapter(2, "newbar");
        if (presenter != null) {
            presenter.loadNextCategoryPage(0, pageSize);
        }
    }

    @Override
    public void onNextCategoryPageLoaded(List<CategoryData> categories) {
        super.onNextCategoryPageLoaded(categories);
    }

    @Override
    public void onFollowCategoryResult(int categoryId, boolean result) {
        super.onFollowCategoryResult(categoryId, result);
    }
}
