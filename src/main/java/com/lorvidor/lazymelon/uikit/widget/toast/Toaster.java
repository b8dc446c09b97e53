package com.lorvidor.lazymelon.uikit.widget.toast;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvidor.lazymelon.uikit.UiKit;
import com.lorvidor.lazymelon.uikit.density.DensityUtil;

/**
 * Toasts. They are shown on the main thread whatever thread asks; an empty text shows nothing.
 * The calls without a context use UiKit's application.
 */
public class Toaster {
    public static final int durationShort = Toast.LENGTH_SHORT;
    public static final int durationLong = Toast.LENGTH_LONG;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void show(Context context, String text) {
        show(context, text, durationShort);
    }

    public static void show(Context context, String text, int duration) {
        builder(context).text(text).duration(duration).show();
    }

    public static void show(String text) {
        show(UiKit.getApplication(), text);
    }

    public static void show(String text, int duration) {
        show(UiKit.getApplication(), text, duration);
    }

    public static Builder builder() {
        return new Builder(UiKit.getApplication());
    }

    public static Builder builder(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private CharSequence text;
        private Drawable icon;
        private int duration = durationShort;

        private Builder(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        public Builder text(CharSequence text) {
            this.text = text;
            return this;
        }

        public Builder setText(CharSequence text) {
            return text(text);
        }

        public Builder setIcon(Drawable icon) {
            this.icon = icon;
            return this;
        }

        public Builder duration(int duration) {
            this.duration = duration;
            return this;
        }

        public void show() {
            if (TextUtils.isEmpty(text)) {
                return;
            }
            if (Looper.myLooper() == Looper.getMainLooper()) {
                makeToast().show();
            } else {
                MAIN.post(() -> makeToast().show());
            }
        }

        private Toast makeToast() {
            if (icon == null) {
                return Toast.makeText(context, text, duration);
            }
            // With an icon the toast shows the icon above the text, in the middle of the screen.
            TextView view = new TextView(context);
            view.setText(text);
            view.setGravity(Gravity.CENTER);
            view.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
            view.setCompoundDrawablePadding(DensityUtil.dp2px(context, 8));
            Toast toast = new Toast(context);
            toast.setView(view);
            toast.setDuration(duration);
            toast.setGravity(Gravity.CENTER, 0, 0);
            return toast;
        }
    }
}
