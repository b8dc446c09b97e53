/*
 * Lists hot bars: once the view exists and is visible, sets up the adapter in mode 1, "hotbar",
 * and asks the presenter for the first page of ten categories.
 */
package com.lorvidor.lazymelon.bar;

import com.lorvidor.lazymelon.param.CategoryData;

import java.util.List;

public class HotFragment extends BarBaseFragment {
    @Override
    public void onStart() {
        super.onStart();
        // Set in onStart, so any load using it must happen after the fragment starts.
        pageSize = 10;
    }


    @Override
    protected void loadData() {
        if (!viewCreated || !visibleToUser) return;
        initAdapter(1, "hotbar");
        if (presenter != null) {
            // Offset 0 loads the first page; results reach the base class through
            // onCategoryPageLoaded.
            presenter.loadCategoryPage(0, pageSize);
        }
    }

    @Override
    public void onCategoryPageLoaded(List<CategoryData> categories) {
        super.onCategoryPageLoaded(categories);
    }

    @Override
    public void onFollowCategoryResult(int categoryId, boolean result) {
        super.onFollowCategoryResult(categoryId, result);
    }
}
