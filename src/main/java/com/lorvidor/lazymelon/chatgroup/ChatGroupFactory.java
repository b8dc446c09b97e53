package com.lorvidor.lazymelon.chatgroup;

/**
 * Holds the app's chat manager: ChatGroupHelper.register() puts it in, screens that open a chat
 * group take it out.
 */
public class ChatGroupFactory {

  private static final ChatGroupFactory INSTANCE = new ChatGroupFactory();

  private IChatManager chatManager;

  public static ChatGroupFactory getInstance() {
    return INSTANCE;
  }

  public void registerChatManager(IChatManager chatManager) {
    this.chatManager = chatManager;
  }

  public IChatManager getChatManager() {
    return chatManager;
  }
}
