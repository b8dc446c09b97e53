package com.zalretor.emoji;

import com.zalretor.emoji.data.EmojiEntity;

/** What the chat input (ChatInputView and its emoji keyboard) reports to the screen that holds it. */
public interface ChatInputCallback {
    void onInputChange(String type);

    void OnSoftPop(int offset);

    void recordStart();

    void recordCancel(boolean isCanceled);

    void recordError(int code);

    void recordFinish(int seconds, String audioPath);

    void mayCancel();

    void mayRecover();

    void clickEmoji(int position, EmojiEntity emoji, boolean emojiVisible);

    void clickEmojiBtn();

    void clickAddBtn();

    void sendMsg(String msg);
}
