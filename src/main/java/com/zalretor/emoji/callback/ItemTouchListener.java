package com.zalretor.emoji.callback;

/**
 * 描述: app的点击监听
 * <p>
 */
public interface ItemTouchListener {

    /**
     * AppsAdapter calls this on an item click, before that app's own listener.
     */
    void onItemTouched();
}
