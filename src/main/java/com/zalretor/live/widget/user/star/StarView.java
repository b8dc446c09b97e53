package com.zalretor.live.widget.user.star;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * The follow button of the live room. Status 0: not followed; 1: followed; 2: not followed, the
 * user follows back; 3: followed both ways. A click reports the status it was clicked in; the
 * caller changes the status with changeStatus.
 */
public class StarView extends TextView {

    public interface StarClickListener {
        void click(StarView view, int status);
    }

    private int currentStatus;
    private StarStyleProvider styleProvider;

    public StarView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    public StarView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public void setCustomerTextSize(int dp) {
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, dp);
    }

    public void bindStatus(int status, StarStyleProvider provider, final StarClickListener listener) {
        this.styleProvider = provider;
        setEnabled(true);
        if (provider != null && provider.backgroundSource() != 0) {
            setBackgroundResource(provider.backgroundSource());
        }
        setOnClickListener(listener == null ? null : new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.click(StarView.this, currentStatus);
            }
        });
        show(status);
    }

    /** Follow turns 0 into 1 and 2 into 3; unfollow turns them back. */
    public void changeStatus(boolean follow, int current) {
        if (follow) {
            show(current == 2 || current == 3 ? 3 : 1);
        } else {
            show(current == 2 || current == 3 ? 2 : 0);
        }
    }

    /** The user's own entry: no following, drawn with the given background if any. */
    public void setDisable(int backgroundRes) {
        if (backgroundRes != 0) {
            setBackgroundResource(backgroundRes);
        }
        setEnabled(false);
        setOnClickListener(null);
    }

    public int getCurrentStatus() {
        return currentStatus;
    }

    public boolean isStarred() {
        return currentStatus == 1 || currentStatus == 3;
    }

    private void show(int status) {
        currentStatus = status;
        setSelected(isStarred());
        setText(status == 1 ? "已关注" : status == 3 ? "互相关注" : "+ 关注");
        if (styleProvider != null) {
            int color = isStarred() ? styleProvider.startedTextColor() : styleProvider.unStartTextColor();
            if (color != 0) {
                setTextColor(getResources().getColor(color));
            }
        }
    }
}
