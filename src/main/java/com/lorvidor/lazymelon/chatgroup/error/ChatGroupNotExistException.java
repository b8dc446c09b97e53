package com.lorvidor.lazymelon.chatgroup.error;

public class ChatGroupNotExistException extends Exception {
}
