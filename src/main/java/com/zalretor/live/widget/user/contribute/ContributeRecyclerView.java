/*
 * Reports scrolling of this list to a ContributeCallback: after enough vertical movement it calls
 * onRankHidden once, and when scrolling stops it calls onRankReady and rearms that notice. On idle
 * it also shows or hides the title through a TitleVisibilityListener, depending on whether the
 * list is at the top.
 */
package com.zalretor.live.widget.user.contribute;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.lorvidor.lazymelon.view.EasyRecyclerView;

public class ContributeRecyclerView extends EasyRecyclerView {

    /**
     * Static, so every instance shares it; it starts false, so no hidden notice fires until
     * resetScrollState or an idle with a callback sets it true.
     */
    private static boolean canNotify;
    //限定用户在滚动布局时，最多仅刷新一次状态
    private static int scrollDistance;

    private ContributeCallback scrollCallback;
    private ToTalRankView.TitleVisibilityListener titleListener;

    public ContributeRecyclerView(Context context) {
        super(context);
    }

    public ContributeRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContributeRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Each call adds another listener, so calling it twice makes every scroll event be handled
     * twice.
     */
    public void setScrollOption(ContributeCallback callback) {
        this.scrollCallback = callback;
        this.addOnScrollListener(new ScrollListener());
    }

    public void setHideTitle(ToTalRankView.TitleVisibilityListener callback) {
        titleListener = callback;
    }

    public static void resetScrollState() {
        canNotify = true;
        scrollDistance = 0;
    }

    private class ScrollListener extends RecyclerView.OnScrollListener {

        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                if (titleListener != null) {
                    // canScrollVertically(-1) is false only when the list cannot move further up,
                    // meaning it rests at the top.
                    if (!recyclerView.canScrollVertically(-1)) {
                        titleListener.showTitle();
                    } else {
                        titleListener.hideTitle();
                    }
                }
                if (scrollCallback != null) {
                    scrollCallback.onRankReady();
                    scrollDistance = 0;
                    canNotify = true;
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // The check runs before this event's dy is added, so with dy 15 then 10 the total
            // reaches 25 and onRankHidden fires on the next event.
            if (scrollDistance > 20 && canNotify) {
                canNotify = false;
                if (scrollCallback != null) {
                    scrollCallback.onRankHidden();
                }
                scrollDistance = 0;
            }
            scrollDistance += Math.abs(dy);
        }
    }
}
