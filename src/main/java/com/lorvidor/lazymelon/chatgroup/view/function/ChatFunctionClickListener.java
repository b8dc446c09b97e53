package com.lorvidor.lazymelon.chatgroup.view.function;

/** Runs the action of an item of the message function pop-up. */
public interface ChatFunctionClickListener {
    void click(ChatFunctionData data);
}
