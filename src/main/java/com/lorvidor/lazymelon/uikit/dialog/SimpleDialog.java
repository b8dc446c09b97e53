/*
 * Concrete DialogFragment whose layout, theme and view binding come from outside. setLayoutRes and
 * setThemeRes write the base class's protected fields, and setViewConverter stores the
 * ViewConverter that convertView delegates to after inflation. The converter is saved as a
 * Parcelable and restored on recreation, and both it and the dismiss listener are dropped when the
 * view is destroyed.
 */
package com.lorvidor.lazymelon.uikit.dialog;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;

public class SimpleDialog extends DialogFragment {

    private ViewConverter viewConverter;

    public static SimpleDialog newInstance() {
        return new SimpleDialog();
    }

    @Override
    public int getThemeRes() {
        return themeRes;
    }

    @Override
    public int getLayoutRes() {
        return layoutId;
    }

    @Override
    public void convertView(ViewHolder holder, DialogFragment dialog) {
        // With no converter the inflated layout is shown unbound.
        if (viewConverter != null) {
            viewConverter.convertView(holder, dialog);
        }
    }

    public SimpleDialog setThemeRes(@StyleRes int themeRes) {
        this.themeRes = themeRes;
        return this;
    }

    public SimpleDialog setLayoutRes(@LayoutRes int layoutRes) {
        this.layoutId = layoutRes;
        return this;
    }

    public SimpleDialog setViewConverter(ViewConverter viewConverter) {
        this.viewConverter = viewConverter;
        return this;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restored in onCreate, which runs before onCreateView, so the converter is in place
            // when convertView is called.
            viewConverter = (ViewConverter) savedInstanceState.getParcelable("listener");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("listener", viewConverter);
    }

    @Override
    public void onDestroyView() {
        // After the view is gone the dialog holds no converter or dismiss listener; a later
        // onSaveInstanceState then stores a null converter.
        super.onDestroyView();
        clearDismissListener();
        viewConverter = null;
    }
}
