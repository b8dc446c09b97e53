package com.lorvidor.lazymelon.messages;

import com.lorvidor.lazymelon.messages.entity.MessageTip;

public interface NewMessageListener {

    void updateMessageNum(int count);

    void showMessageTip(MessageTip messageTip);
}
