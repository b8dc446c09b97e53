/*
 * Base for chat message row holders. A static factory maps each view type, which is a layout
 * resource id, to a concrete holder subclass. Each holder keeps the shared ChatProxy and a back
 * reference to its ChatAdapter. generateViewHolder inflates the layout, picks the subclass and
 * attaches the adapter before returning it. Subclasses then fill rows through bindData and handle
 * clicks, activation and report support through the abstract hooks.
 */
package com.lorvidor.lazymelon.chatgroup.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorvidor.lazymelon.chatgroup.model.ChatMessage;
import com.lorvidor.lazymelon.chatgroup.model.ChatProxy;
import com.zalretor.android.jarvis.R;

public abstract class ChatViewHolder extends RecyclerView.ViewHolder {

  /**
   * Set after construction by setChatAdapter and null until then, so getAdapter returns null for a
   * holder built directly rather than through the factory.
   */
  private ChatAdapter chatAdapter;
  protected ChatProxy proxy;

  public ChatViewHolder(View itemView, ChatProxy proxy) {
    super(itemView);
    this.proxy = proxy;
  }

  /**
   * Returns this so the call can be chained after construction.
   */
  public ChatViewHolder setChatAdapter(ChatAdapter chatAdapter) {
    this.chatAdapter = chatAdapter;
    return this;
  }

  public ChatAdapter getAdapter() {
    return chatAdapter;
  }

  /**
   * The view type serves both as the branch key and as the layout to inflate. For example, a view
   * type of R.layout.view_item_chat_voice_lyric inflates that layout into a VoiceHolder. Any id
   * not listed falls through to an EmptyHolder with its own empty layout, so an unrecognised type
   * still yields a row. Inflating with attachToRoot false leaves it to the RecyclerView to add the
   * view.
   */
  public static ChatViewHolder generateViewHolder(Activity activity, ViewGroup parent,
      int viewType, ChatProxy proxy, ChatAdapter adapter) {
    ChatViewHolder viewHolder;
    if (viewType == R.layout.view_item_chat_self_txt || viewType == R.layout.view_item_chat_txt) {
      viewHolder = new TextHolder(LayoutInflater.from(parent.getContext()).inflate(viewType,
          parent, false),
          proxy);
    } else if (viewType == R.layout.view_item_chat_self_voice || viewType == R.layout.view_item_chat_voice
            || viewType == R.layout.view_item_chat_voice_lyric || viewType == R.layout.view_item_chat_self_voice_lyric) {
      viewHolder = new VoiceHolder(LayoutInflater.from(parent.getContext()).inflate(viewType,
          parent, false),
          proxy);
    } else if (viewType == R.layout.view_item_chat_timeline) {
      viewHolder = new TimeHolder(LayoutInflater.from(parent.getContext()).inflate(viewType,
          parent, false),
          proxy);
    } else if (viewType == R.layout.chat_group_tips) {
      viewHolder = new TipsHolder(LayoutInflater.from(parent.getContext()).inflate(viewType,
          parent, false),
          proxy);
    }else if (viewType == R.layout.chat_group_like_tips) {
      viewHolder = new TipsLikeHolder(LayoutInflater.from(parent.getContext()).inflate(viewType,
          parent, false),
              proxy);
    } else if (viewType == R.layout.view_chat_group_red_packet) {
      viewHolder = new RedPacketHolder(LayoutInflater.from(parent.getContext()).inflate(viewType,
          parent, false),
          proxy);
    } else if (viewType == R.layout.view_item_chat_image
        || viewType == R.layout.view_item_chat_self_image) {
      viewHolder = new ImageHolder(LayoutInflater.from(parent.getContext()).inflate(viewType,
          parent, false),
          proxy);
    } else if (viewType == R.layout.view_item_chat_gif
            || viewType == R.layout.view_item_chat_self_gif) {
      viewHolder = new GifHolder(LayoutInflater.from(parent.getContext()).inflate(viewType,
              parent, false),
              proxy);
    } else {
      viewHolder = new EmptyHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_chat_group_empty,
              parent, false),
              proxy);
    }

    // Every branch reaches this call, so every holder made here can reach its adapter.
    viewHolder.setChatAdapter(adapter);
    return viewHolder;
  }

  public abstract void bindData(ChatMessage msg, int position);

  protected abstract void onClick(ChatMessage msg, int position);

  protected abstract void activate();

  protected abstract void deactivate();

  protected abstract boolean isSupportReport();
}
