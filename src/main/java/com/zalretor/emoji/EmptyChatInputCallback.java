package com.zalretor.emoji;

import com.zalretor.emoji.data.EmojiEntity;

/** A ChatInputCallback that ignores every event; callers override the ones they handle. */
public class EmptyChatInputCallback implements ChatInputCallback {
    @Override
    public void onInputChange(String type) {
    }

    @Override
    public void OnSoftPop(int offset) {
    }

    @Override
    public void recordStart() {
    }

    @Override
    public void recordCancel(boolean isCanceled) {
    }

    @Override
    public void recordError(int code) {
    }

    @Override
    public void recordFinish(int seconds, String audioPath) {
    }

    @Override
    public void mayCancel() {
    }

    @Override
    public void mayRecover() {
    }

    @Override
    public void clickEmoji(int position, EmojiEntity emoji, boolean emojiVisible) {
    }

    @Override
    public void clickEmojiBtn() {
    }

    @Override
    public void clickAddBtn() {
    }

    @Override
    public void sendMsg(String msg) {
    }
}
