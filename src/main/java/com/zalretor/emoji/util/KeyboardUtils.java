/*
 * Static helpers for the emoji keyboard panel: a remembered soft-keyboard height, showing and
 * hiding the soft input, a full-screen check, and dp-to-pixel conversion. The height is cached in
 * a static field and saved in the default SharedPreferences, with 300dp as the fallback until a
 * height is saved. Showing and hiding first switch the activity to adjust-nothing mode, so the
 * layout does not resize while the keyboard and the emoji panel swap. showInputAndHide restores
 * resize mode after 150 ms.
 */
package com.zalretor.emoji.util;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.lorvidor.lazymelon.commonlib.DensityUtil;
import com.zalretor.android.lib.AppManger;

/**
 * 描述: 表情键盘的键盘工具类
 * <p>
 */
public class KeyboardUtils {

    /**
     * -1 marks a height that has not been set yet; the first read replaces it with 300dp in
     * pixels.
     */
    private static int keyboardHeight = -1;
    private static final String DEF_KEYBOARDHEIGHT = "DEF_KEYBOARDHEIGHT";

    /**
     * 键盘高度
     **/
    public static int getKeyboardHeight(Context context) {
        if (keyboardHeight < 0) {
            keyboardHeight = DensityUtil.dp2px(context, 300);
        }
        int cacheHeight = PreferenceManager.getDefaultSharedPreferences(context).getInt(DEF_KEYBOARDHEIGHT, 0);
        // A positive saved height that differs from the cached one replaces it. A stored 0 means
        // nothing has been saved, so the cached value is kept.
        if (cacheHeight <= 0 || keyboardHeight == cacheHeight) {
            return keyboardHeight;
        } else {
            return keyboardHeight = cacheHeight;
        }
    }

    public static void saveKeyboardHeight(Context context, int h) {
        if (keyboardHeight == h) {
            return;
        }
        // commit() writes synchronously, so the height is stored before this method returns.
        // Saving the same height again is skipped by the check above.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(DEF_KEYBOARDHEIGHT, h).commit();
        keyboardHeight = h;
    }

    public static boolean isFullScreen(Activity activity) {
        // The result is true when the FLAG_FULLSCREEN bit is set in the window flags.
        return (activity.getWindow().getAttributes().flags &
                WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    /**
     * 显示键盘隐藏框
     */
    public static void showInputAndHide(EditText editText, final View gone) {
        if (editText == null) {
            return;
        }
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        final Activity activity = editText.getContext() != null ? ActivityUtils.findActivity(editText.getContext()) : null;
        if (activity != null) {
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        }
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput shows the keyboard when it is currently hidden.
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_IMPLICIT_ONLY);
        // After 150 ms, gone is hidden and resize mode with a visible keyboard is restored. gone
        // must not be null, because it is used here without a check.
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                gone.setVisibility(View.GONE);
                if (activity != null) {
                    activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                }
            }
        }, 150L);
    }

    public static void hideSoftInput(View view) {
        // A view without a window token has no window to hide the keyboard from, so the method
        // returns early.
        if (view == null || view.getWindowToken() == null) {
            return;
        }
        final Activity activity = view.getContext() != null ? ActivityUtils.findActivity(view.getContext()) : null;
        if (activity != null) {
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        }

        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static int dpToPx(final float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel. For example, 1dp at density
        // 1.5 gives (int)2.0 = 2, and 3dp at density 1.5 gives (int)5.0 = 5.
        return (int) (dp * AppManger.getInstance().getApp().getResources().getDisplayMetrics().density + 0.5f);
    }
}
