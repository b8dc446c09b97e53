package com.lorvidor.lazymelon.uikit.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The design TabLayout that also tells listeners when a tab is clicked, whether or not the click
 * changes the selection (a click on the selected tab is how pages scroll back to the top).
 */
public class TabLayout extends android.support.design.widget.TabLayout {

    public interface OnTabClickListener {
        void onTabClick(Tab tab);
    }

    private final List<OnTabClickListener> tabClickListeners = new ArrayList<>();

    public TabLayout(Context context) {
        super(context);
    }

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void addOnTabClickListener(OnTabClickListener listener) {
        if (!tabClickListeners.contains(listener)) {
            tabClickListeners.add(listener);
        }
    }

    public void removeOnTabClickListener(OnTabClickListener listener) {
        tabClickListeners.remove(listener);
    }

    @Override
    public void addTab(@NonNull final Tab tab, int position, boolean setSelected) {
        super.addTab(tab, position, setSelected);
        // The tab view selects its tab itself after its click listener has run.
        View tabView = tab.view;
        tabView.setOnClickListener(v -> {
            for (OnTabClickListener listener : new ArrayList<>(tabClickListeners)) {
                listener.onTabClick(tab);
            }
        });
    }
}
