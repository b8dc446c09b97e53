/*
 * Finds the child of a RecyclerView that lies across its horizontal or vertical midline, using
 * on-screen coordinates for both the list and each child. The getters scan the attached children
 * in index order and return the first one accepted by isHorizontallyCentered or
 * isVerticallyCentered, either as the View or as its adapter position. With no children, or none
 * crossing the midline, they return null or RecyclerView.NO_POSITION.
 */
package com.lorvidor.lazymelon.util;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class RecyclerViewHelper {

    /**
     * Only children currently attached are scanned. When two neighbours both touch the midline,
     * one ending and the next starting exactly on it, the lower index wins because the bounds test
     * is inclusive.
     */
    public static View getHorizontalCenterChild(RecyclerView recyclerView) {
        int childCount = recyclerView.getChildCount();
        View v;
        if (childCount > 0) {
            for (int i = 0; i < childCount; i++) {
                v = recyclerView.getChildAt(i);
                if (isHorizontallyCentered(recyclerView, v)) {
                    return v;
                }
            }
        }
        return null;
    }

    public static int getHorizontalCenterPosition(RecyclerView recyclerView) {
        int childCount = recyclerView.getChildCount();
        View v;
        if (childCount > 0) {
            for (int i = 0; i < childCount; i++) {
                v = recyclerView.getChildAt(i);
                if (isHorizontallyCentered(recyclerView, v)) {
                    // getChildAdapterPosition can itself return NO_POSITION for a child being
                    // removed, so the caller then sees the same value as when nothing is found.
                    return recyclerView.getChildAdapterPosition(v);
                }
            }
        }
        return RecyclerView.NO_POSITION;
    }

    public static View getVerticalCenterChild(RecyclerView recyclerView) {
        int childCount = recyclerView.getChildCount();
        View v;
        if (childCount > 0) {
            for (int i = 0; i < childCount; i++) {
                v = recyclerView.getChildAt(i);
                if (isVerticallyCentered(recyclerView, v)) {
                    return v;
                }
            }
        }
        return null;
    }

    public static int getVerticalCenterPosition(RecyclerView recyclerView) {
        int childCount = recyclerView.getChildCount();
        View v;
        if (childCount > 0) {
            for (int i = 0; i < childCount; i++) {
                v = recyclerView.getChildAt(i);
                if (isVerticallyCentered(recyclerView, v)) {
                    return recyclerView.getChildAdapterPosition(v);
                }
            }
        }
        return RecyclerView.NO_POSITION;
    }




    public static boolean isHorizontallyCentered(RecyclerView recyclerView, View v) {
        int childCount = recyclerView.getChildCount();
        int[] recyclerViewPosition = new int[2];
        int centerOfRecyclerView;
        int[] childPosition = new int[2];
        recyclerView.getLocationOnScreen(recyclerViewPosition);
        // The midline is the list's left edge on screen plus half its width. For a list at x=0
        // that is 1080 wide, the midline is at 540. A child at x=400 with width 300 spans 400 to
        // 700 and counts as centered.
        centerOfRecyclerView = recyclerViewPosition[0] + (recyclerView.getWidth()/2);

        if (childCount > 0) {
            // Both positions come from getLocationOnScreen, so the test compares screen
            // coordinates. It runs only while the list has at least one child.
            v.getLocationOnScreen(childPosition);
            //子View的左右边界跨过RecyclerView的水平中心线时满足条件
            if (childPosition[0] <= centerOfRecyclerView &&
                    (childPosition[0] + v.getWidth()) >= centerOfRecyclerView) {
                return true;
            }
        }
        return false;
    }

    public static boolean isVerticallyCentered(RecyclerView recyclerView, View v) {
        int childCount = recyclerView.getChildCount();
        int[] recyclerViewPosition = new int[2];
        int centerOfRecyclerView;
        int[] childPosition = new int[2];
        recyclerView.getLocationOnScreen(recyclerViewPosition);
        // The same test on the y axis: the top edge plus half the height, compared inclusively
        // with the child's top and its top plus its height.
        centerOfRecyclerView = recyclerViewPosition[1] + (recyclerView.getHeight()/2);

        if (childCount > 0) {
            v.getLocationOnScreen(childPosition);
            if (childPosition[1] <= centerOfRecyclerView &&
                    (childPosition[1] + v.getHeight()) >= centerOfRecyclerView) {
                return true;
            }
        }
        return false;
    }

}
