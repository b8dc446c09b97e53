/*
 * Wraps a dialog's root view and caches findViewById results by id in a SparseArray, so repeated
 * lookups skip the tree search.
 */
package com.lorvidor.lazymelon.uikit.dialog;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class ViewHolder {
    private View rootView;
    private SparseArray<View> views;

    private ViewHolder(View contentView) {
        this.rootView = contentView;
        views = new SparseArray<>();
    }

    public static ViewHolder of(View rootView) {
        return new ViewHolder(rootView);
    }

    public <T extends View> T findView(int viewId) {
        View view = views.get(viewId);
        // A missing id stores null, which reads as absent, so the tree is searched again next
        // time.
        if (view == null) {
            view = rootView.findViewById(viewId);
            views.put(viewId, view);
        }

        // Unchecked cast, so a mismatched type fails with ClassCastException where the caller
        // assigns it.
        return (T) view;
    }

    public View getRootView() {
        return rootView;
    }

    public void setText(int viewId, String str) {
        // Throws if the id is missing or is not a TextView.
        TextView tv = (TextView)findView(viewId);
        tv.setText(str);
    }

    public void addView(int viewId, View child) {
        // The child is added only when the target view is a ViewGroup. Other targets are ignored.
        View target = findView(viewId);
        if (target instanceof  ViewGroup) {
            ViewGroup vg = (ViewGroup)target;
            vg.addView(child);
        }
    }
}
