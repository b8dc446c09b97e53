package com.zalretor.emoji.data;

public class EmojiData {
}
