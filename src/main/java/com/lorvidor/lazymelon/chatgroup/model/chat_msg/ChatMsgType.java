package com.lorvidor.lazymelon.chatgroup.model.chat_msg;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Registers a ChatGroupMsg subclass under its message main type and sub type (ChatMsgManager reads it at run time). */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ChatMsgType {
    int mainType();

    int subType() default 0;
}
