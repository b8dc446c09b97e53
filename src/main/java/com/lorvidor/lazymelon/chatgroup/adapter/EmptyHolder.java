/*
 * Fallback chat row for view types the factory does not list. It binds nothing, ignores clicks and
 * activation, and reports that it does not support reporting.
 */
package com.lorvidor.lazymelon.chatgroup.adapter;

import android.view.View;

import com.lorvidor.lazymelon.chatgroup.model.ChatMessage;
import com.lorvidor.lazymelon.chatgroup.model.ChatProxy;

public class EmptyHolder extends ChatViewHolder {

    public EmptyHolder(View itemView, ChatProxy proxy) {
        super(itemView, proxy);
    }

    @Override
    protected void activate() {

    }

    @Override
    public void bindData(ChatMessage msg, int position) {

    }

    @Override
    protected void onClick(ChatMessage msg, int position) {

    }

    @Override
    protected void deactivate() {

    }

    @Override
    protected boolean isSupportReport() {
        return false;
    }
}
