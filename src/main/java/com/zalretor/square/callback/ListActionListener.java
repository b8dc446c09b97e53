/*
 * Callbacks for taps on a list item's menu, like, group chat, sing, group tag, greeting and share
 * controls, each given the item's position.
 */
package com.zalretor.square.callback;

import com.zalretor.square.network.entity.ListBean;

public interface ListActionListener {
    void onMenuClick(int position);
    void onLikeClick(int position, ListBean bean);
    void onGroupChatClick(int position);
    void onSingClick(int position);
    void onGroupTagClick(int position);
    void onGreetingClick(int position);
    void onShareClick(int position);
}
