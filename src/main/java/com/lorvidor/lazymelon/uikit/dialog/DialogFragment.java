/*
 * Base class for the module's dialogs on top of the support DialogFragment. Subclasses supply a
 * layout and a convertView binding, and chained setters store window options that onStart applies
 * through applyWindowParams. onCreate sets the no-title style with getThemeRes, onCreateView
 * inflates getLayoutRes and calls convertView, and onSaveInstanceState and onCreate carry the
 * options across recreation under string keys that must match in both places. showDialog and
 * showWithTag add the fragment and clear the dismissed flag; onDismiss sets it again while
 * notifying the dismiss listener and the static DialogListener list. onResume and onStop forward
 * to optional foreground and background listeners.
 */
package com.lorvidor.lazymelon.uikit.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.lorvidor.lazymelon.uikit.density.DensityUtil;
import com.zalretor.android.jarvis.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

public abstract class DialogFragment extends android.support.v4.app.DialogFragment {

    /**
     * Horizontal margin in dp on each side, used only when width is 0 to size the window as the
     * screen width minus twice this margin.
     */
    private int margin;

    /**
     * Width selector: 0 means screen width minus margins, -1 wrap content, -2 match parent, and
     * any other value a size in dp. These codes do not equal the platform constants: -1 maps to
     * WRAP_CONTENT and -2 to MATCH_PARENT.
     */
    private int width;

    /**
     * Height selector: 0 means wrap content, -2 match parent with the decor padding removed, and
     * any other value, -1 included, is converted from dp.
     */
    private int height;

    /**
     * Window dim behind the dialog, 0 for none and 1 for fully dark; 0.5 unless set.
     */
    private float dimAmount = 0.5f;

    private boolean showBottom;

    /**
     * Passed to setCancelable in applyWindowParams; true by default, so Back and outside touches
     * close the dialog.
     */
    private boolean outCancel = true;

    /**
     * When true, a Back key event with repeat count 0 also finishes the host activity.
     */
    private boolean finishActivity;

    private int softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;

    @StyleRes
    protected int themeRes = R.style.Theme_Dialog;

    @StyleRes
    private int animStyle;

    @LayoutRes
    protected int layoutId;

    /**
     * Starts true and stays true until showDialog or showWithTag queue the add; onDismiss and
     * markDismissed set it back.
     */
    private boolean dismissed = true;

    /**
     * Static and shared by every dialog instance, so show and dismiss events of any dialog go to
     * every entry; weak references let the listeners be collected while still listed.
     */
    private static ArrayList<WeakReference<DialogListener>> listeners = new ArrayList<>();

    public int getThemeRes() {
        return themeRes;
    }

    private OnDismissListener dismissListener;

    private OnBackgroundListener backgroundListener;

    private OnForegroundListener foregroundListener;

    public abstract int getLayoutRes();

    public abstract void convertView(ViewHolder holder, DialogFragment dialog);

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_TITLE drops the window title; the theme comes from getThemeRes, which
        // subclasses may override.
        setStyle(STYLE_NO_TITLE, getThemeRes());
        // Restores the options written in onSaveInstanceState so a dialog recreated by the system
        // keeps its configuration; the keys must match those written there.
        if (savedInstanceState != null) {
            margin = savedInstanceState.getInt("margin");
            width = savedInstanceState.getInt("width");
            height = savedInstanceState.getInt("height");
            dimAmount = savedInstanceState.getFloat("dim_amount");
            showBottom = savedInstanceState.getBoolean("show_bottom");
            outCancel = savedInstanceState.getBoolean("out_cancel");
            finishActivity = savedInstanceState.getBoolean("activity_finish");
            softInputMode = savedInstanceState.getInt("soft_input");
            themeRes = savedInstanceState.getInt("theme");
            animStyle = savedInstanceState.getInt("anim_style");
            layoutId = savedInstanceState.getInt("layout_id");
        }
    }

    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is read here rather than at construction, so SimpleDialog.setLayoutRes takes
        // effect as long as it runs before the view is created.
        layoutId = this.getLayoutRes();
        View view = inflater.inflate(layoutId, container, false);
        convertView(ViewHolder.of(view), this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Set once the dialog object exists, so every time the dialog window appears notifyShown
        // reports it to the static listeners.
        getDialog().setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                notifyShown();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Window attributes are applied here because the dialog window exists only after the
        // dialog is created; onStart also reapplies them after recreation.
        applyWindowParams();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("margin", margin);
        outState.putInt("width", width);
        outState.putInt("height", height);
        outState.putFloat("dim_amount", dimAmount);
        outState.putBoolean("show_bottom", showBottom);
        outState.putBoolean("out_cancel", outCancel);
        outState.putBoolean("activity_finish", finishActivity);
        outState.putInt("theme", themeRes);
        outState.putInt("soft_input", softInputMode);
        outState.putInt("anim_style", animStyle);
        outState.putInt("layout_id", layoutId);
    }

    /**
     * Example: width 0 with margin 20 on a 1080 px screen at density 3 gives 1080 - 60 * 2 = 960
     * px, and width 280 at density 3 gives 840 px.
     */
    private void applyWindowParams() {
        Window window = getDialog().getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.dimAmount = dimAmount;
            if (showBottom) {
                lp.gravity = Gravity.BOTTOM;
                // A bottom dialog without an explicit animation gets the bottom style, stored in
                // animStyle so it is also saved with the other options.
                if (animStyle == 0) {
                    animStyle = R.style.Animation_Dialog_Bottom;
                }
            } else {
                lp.gravity = Gravity.CENTER_HORIZONTAL;
            }
            if (width == 0) {
                lp.width = DensityUtil.getScreenWidth(getContext()) - DensityUtil.dp2px(getContext(), margin) * 2;
            } else if (width == -1) {
                lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            } else if (width == -2) {
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            } else {
                lp.width = DensityUtil.dp2px(getContext(), width);
            }

            if (height == 0) {
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            } else if (height == -2) {
                // Clearing the decor padding lets a match-parent height fill the window edge to
                // edge.
                window.getDecorView().setPadding(0, 0, 0, 0);
                lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            } else {
                lp.height = DensityUtil.dp2px(getContext(), height);
            }
            window.setWindowAnimations(animStyle);
            window.setSoftInputMode(softInputMode);
            window.setAttributes(lp);
        }
        // Cancelability and the key listener are set on each onStart; the lambda replaces any key
        // listener set on the dialog before.
        setCancelable(outCancel);
        getDialog()
                .setOnKeyListener(
                        (dialog, keyCode, event) -> {
                            return handleKey(dialog, keyCode, event);
                        });
    }

    /**
     * Returns false so the key still reaches the dialog's own handling, which closes it on Back
     * according to setCancelable.
     */
    private boolean handleKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (finishActivity) {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && getActivity() != null) {
                getActivity().finish();
            }
        }
        return false;
    }

    public DialogFragment setSoftInputMode(int softInputMode) {
        this.softInputMode = softInputMode;
        return this;
    }

    public DialogFragment setWidth(int width) {
        this.width = width;
        return this;
    }

    public DialogFragment setHeight(int height) {
        this.height = height;
        return this;
    }

    public DialogFragment setDimAmount(float dimAmount) {
        this.dimAmount = dimAmount;
        return this;
    }

    public DialogFragment setShowBottom(boolean showBottom) {
        this.showBottom = showBottom;
        return this;
    }

    public DialogFragment setOutCancel(boolean outCancel) {
        this.outCancel = outCancel;
        return this;
    }

    public DialogFragment setFinishActivity(boolean finishActivity) {
        this.finishActivity = finishActivity;
        return this;
    }

    public DialogFragment setAnimStyle(@StyleRes int animStyle) {
        this.animStyle = animStyle;
        return this;
    }

    public DialogFragment setDismissListener(OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
        return this;
    }

    public DialogFragment setBackgroundListener(OnBackgroundListener backgroundListener) {
        this.backgroundListener = backgroundListener;
        return this;
    }

    public DialogFragment setForegroundListener(OnForegroundListener foregroundListener) {
        this.foregroundListener = foregroundListener;
        return this;
    }

    /**
     * An already added instance is first removed synchronously with commitNow and then added again
     * under a tag built from the current time in milliseconds, so repeated calls do not share a
     * tag. commitAllowingStateLoss lets the add go through even after the host saved its state.
     */
    public DialogFragment showDialog(FragmentManager manager) {
        if (isAdded()) {
            manager.beginTransaction().remove(this).commitNow();
        }
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, String.valueOf(System.currentTimeMillis()));
        ft.commitAllowingStateLoss();
        dismissed = false;
        return this;
    }

    /**
     * Returns without adding when any fragment already uses this tag, which keeps at most one
     * dialog per tag; the remove is wrapped so an exception there does not stop the add.
     */
    public DialogFragment showWithTag(FragmentManager manager, String tag) {
        if (manager.findFragmentByTag(tag) != null) {
            return this;
        }
        FragmentTransaction ft = manager.beginTransaction();
        try{
            ft.remove(this);
        } catch (Exception e){
            e.printStackTrace();
        }
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
        dismissed = false;
        return this;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (foregroundListener != null) {
            foregroundListener.onForeground();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Background and foreground listeners are dropped after each dismissal, so a dialog shown
        // again needs them set again; the dismiss listener is kept here.
        dismissed = true;
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
        backgroundListener = null;
        foregroundListener = null;
        super.onDismiss(dialog);
        notifyDismissed();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (backgroundListener != null) {
            backgroundListener.onBackground();
        }
    }

    protected void clearDismissListener() {
        this.dismissListener = null;
    }

    /**
     * Sets the flag without running onDismiss, so no listener is notified.
     */
    public void markDismissed() {
        dismissed = true;
    }

    public boolean isDismissed() {
        return dismissed;
    }

    /**
     * Walks the shared static list, removing null entries and calling onShow on the others.
     */
    private void notifyShown() {
        Iterator<WeakReference<DialogListener>> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            WeakReference<DialogListener> reference = iterator.next();
            if (reference == null) {
                iterator.remove();
            } else {
                reference.get().onShow();
            }
        }
    }

    private void notifyDismissed() {
        Iterator<WeakReference<DialogListener>> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            WeakReference<DialogListener> reference = iterator.next();
            if (reference == null) {
                iterator.remove();
            } else {
                reference.get().onDismiss();
            }
        }
    }

    /**
     * Observers of show and dismiss events of every dialog, reached through the static
     * weak-reference list.
     */
    public interface DialogListener {

        void onShow();

        void onDismiss();
    }
}
