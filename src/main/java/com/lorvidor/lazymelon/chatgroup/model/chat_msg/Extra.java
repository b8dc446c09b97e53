package com.lorvidor.lazymelon.chatgroup.model.chat_msg;

import java.io.Serializable;

/** The message-level extra object of a server chat message (ChatMessage sends it empty). */
public class Extra implements Serializable {
}
