/*
 * Abstract callback for input-box text changes; it passes the EditText along with
 * TextWatcher-style change arguments.
 */
package com.zalretor.emoji.callback;

import android.widget.EditText;

/**
 * 描述: 输入框的内容监听
 * <p>
 */
public abstract class InputChangeListener {
    
    public abstract void onTextChanged(EditText editText, CharSequence s, int start, int before, int count);
}
