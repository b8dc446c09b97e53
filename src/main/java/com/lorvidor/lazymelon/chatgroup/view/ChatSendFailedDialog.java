/*
 * Shows a failure notice from dialog_chat_failed that only its confirm button can close; cancel
 * does nothing.
 */
package com.lorvidor.lazymelon.chatgroup.view;

import android.content.Context;
import android.support.annotation.NonNull;

import com.lorvidor.lazymelon.utilView.BaseDialog;
import com.zalretor.android.jarvis.R;

public class ChatSendFailedDialog extends BaseDialog{

    public ChatSendFailedDialog(@NonNull Context context, boolean cancelAble) {
        super(context, cancelAble);
        // Runs after the superclass constructor, so back presses and outside taps never close it,
        // whatever cancelAble was passed.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    @Override
    protected void confirmClick() {
        dismiss();
    }

    @Override
    protected void cancelClick() {

    }

    @Override
    protected int getContentView() {
        return R.layout.dialog_chat_failed;
    }
}
