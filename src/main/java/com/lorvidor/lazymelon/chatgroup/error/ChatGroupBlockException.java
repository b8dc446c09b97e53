package com.lorvidor.lazymelon.chatgroup.error;

public class ChatGroupBlockException extends Exception {
}
