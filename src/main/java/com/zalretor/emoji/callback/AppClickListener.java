/*
 * Single-method callback that receives the AppBean of a chosen app.
 */
package com.zalretor.emoji.callback;

import com.zalretor.emoji.data.AppBean;

/**
 * 描述: 选中app之后的监听
 * <p>
 */
public interface AppClickListener {
    void click(AppBean app);
}
