/*
 * Chat message list fragment implementing ChatListComponent over a RecyclerView, a ChatAdapter and
 * a refresh layout. Both the list and the refresh layout are flipped vertically, so adapter
 * position 0 is drawn at the visual bottom and the load-more footer works at the visual top.
 * initData reads the config from arguments written by initialize() and needs a chat proxy provider
 * set beforehand; only then is the initialize flag raised, and most public methods return early
 * while it is false. The single registered ChatListCallback receives load-more gestures, and the
 * host ends them through finishLoadMore.
 */
package com.lorvidor.lazymelon.chatgroup.fragment;

import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;

import com.lorvidor.lazymelon.MainApplication;
import com.lorvidor.lazymelon.chatgroup.adapter.ChatAdapter;
import com.lorvidor.lazymelon.chatgroup.define.ChatListCallback;
import com.lorvidor.lazymelon.chatgroup.define.ChatListComponent;
import com.lorvidor.lazymelon.chatgroup.define.ChatListConfig;
import com.lorvidor.lazymelon.chatgroup.model.ChatMessage;
import com.lorvidor.lazymelon.chatgroup.model.ChatProxy;
import com.lorvidor.lazymelon.commonlib.DensityUtil;
import com.lorvidor.lazymelon.player.AudioPlayer;
import com.lorvidor.lazymelon.uikit.app.BaseFragment;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.impl.ScrollBoundaryDeciderAdapter;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.zalretor.android.jarvis.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ChatListCellFragment extends BaseFragment implements ChatListComponent {

  /**
   * Bundle key shared by initialize(), which writes the config, and initData, which reads it back.
   */
  private static String CONFIG_LIST = "config_list";

  private RecyclerView rvChatGroup;
  private RefreshLayout refreshLayout;
  private ChatAdapter chatAdapter;
  private ChatListCallback callback;
  private RecyclerView.OnScrollListener onScrollListener;
  private ChatProxyProvider chatProxyProvider;
  private DividerItemDecoration dividerItemDecoration;
  /**
   * True only from a successful initData with a provider until onDestroyView; guards most public
   * methods.
   */
  private boolean initialize;
  private String source; // 来源

  @Override
  protected int getContentViewId() {
    return R.layout.fgm_chat_list_cell;
  }

  @Override
  public void initData() {
    super.initData();
    ChatListConfig listConfig = new ChatListConfig();
    // Falls back to a default config with every flag off when there are no arguments or the stored
    // value is not a ChatListConfig.
    Bundle bundle = getArguments();
    if (bundle != null) {
      Serializable s = bundle.getSerializable(CONFIG_LIST);
      if (s instanceof ChatListConfig) {
        listConfig = (ChatListConfig) s;
      }
    }
    rvChatGroup = rootView.findViewById(R.id.rv_chat_group);
    refreshLayout = (RefreshLayout) rootView.findViewById(R.id.refreshLayout);
    chatAdapter = new ChatAdapter(rvChatGroup);
    chatAdapter.setConfig(listConfig);
    // Stable ids let RecyclerView keep item views matched across notifyDataSetChanged calls.
    chatAdapter.setHasStableIds(true);

    // Without a provider the adapter exists but is not bound or attached, no layout manager is set
    // and initialize stays false, so guarded calls do nothing.
    if (chatProxyProvider != null) {
      ChatProxy proxy = chatProxyProvider.getProxy();

      if (proxy == null) {
        // A provider that yields no proxy makes initData throw, failing the view setup.
        throw new IllegalArgumentException("proxy is disable");
      }
      chatAdapter.bindSession(proxy);
      initRefreshLayout();
      initListView();
      // The scroll listener is attached only here, so addOnScrollListener must be called before
      // initData; a later listener is stored but not attached.
      if (onScrollListener != null) {
        rvChatGroup.addOnScrollListener(onScrollListener);
      }
      initialize = true;
    }

  }

  @Override
  public void setChatProxyProvider(ChatProxyProvider provider) {
    this.chatProxyProvider = provider;
  }

  private void initListView() {
    // Flips the list vertically; position 0 is drawn at the visual bottom while the layout manager
    // itself stays unreversed.
    rvChatGroup.setScaleY(-1);
    rvChatGroup.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
    // Zero durations make inserts, removals, moves and changes appear instantly.
    rvChatGroup.getItemAnimator().setAddDuration(0);
    rvChatGroup.getItemAnimator().setRemoveDuration(0);
    rvChatGroup.getItemAnimator().setMoveDuration(0);
    rvChatGroup.getItemAnimator().setChangeDuration(0);

    dividerItemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL) {
      @Override
      public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State
          state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Gives the first adapter position a 10dp offset; because the list is flipped, this gap
        // shows below position 0 at the visual bottom.
        if (parent.getChildAdapterPosition(view) == 0) {
          outRect.top = DensityUtil.dip2px(MainApplication.getInstance(), 10.0F);
        }
      }
    };
    dividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.xgroup_decoration));
    rvChatGroup.addItemDecoration(dividerItemDecoration);
    ((SimpleItemAnimator) rvChatGroup.getItemAnimator()).setSupportsChangeAnimations(false);
    rvChatGroup.setAdapter(chatAdapter);
  }

  /**
   * Does nothing before the view exists or for null; otherwise removes the current decoration
   * first so only one divider decoration is applied.
   */
  public void setDividerItemDecoration(DividerItemDecoration dividerItemDecoration) {
    if (rvChatGroup == null || dividerItemDecoration == null) {
      return;
    }

    if (this.dividerItemDecoration != null) {
      rvChatGroup.removeItemDecoration(this.dividerItemDecoration);
    }
    this.dividerItemDecoration = dividerItemDecoration;
    rvChatGroup.addItemDecoration(this.dividerItemDecoration);
  }

  private void initRefreshLayout() {
    refreshLayout.c(false);
    refreshLayout.d(true);
    refreshLayout.g(false);
    refreshLayout.e(true);

    // Flips the whole refresh layout to match the flipped list.
    refreshLayout.getLayout().setScaleY(-1);
    // 列表倒置，加载更多沿用下拉刷新的边界判断
    refreshLayout.a(new ScrollBoundaryDeciderAdapter() {
      @Override
      public boolean canLoadMore(View content) {
        // Returns the default refresh check, so load-more is allowed exactly where a pull-down
        // refresh would be.
        return super.canRefresh(content);
      }
    });

    refreshLayout.a(new OnRefreshLoadMoreListener() {
      // Refresh gestures are not passed on; this fragment never calls callback.onRefresh.
      @Override
      public void onRefresh(@NonNull RefreshLayout refreshLayout) {

      }

      @Override
      public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // Load-more goes to the current callback only; with no callback registered the gesture is
        // dropped.
        if (callback != null) {
          callback.onLoadMore();
        }
      }
    });
    ClassicsFooter footer = rootView.findViewById(R.id.footer);
    footer.c(Color.parseColor("#FFEFF0F2"));
    // Flips this footer child once more so it is drawn upright inside the flipped layout.
    footer.findViewById(ClassicsFooter.y).setScaleY(-1);

  }


  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Cleared before releasing the adapter so guarded calls after this return early instead of
    // using the released adapter.
    initialize = false;
    chatAdapter.release();
  }

  private void stopVoice() {
    if (chatAdapter == null) {
      return;
    }
    // Disposes the adapter's pending work before stopping voice playback.
    chatAdapter.dispose();
    chatAdapter.stopVoice();
  }

  public void playVoice(ChatMessage message) {
    // Not guarded by initialize; needs initData to have created the adapter and list.
    chatAdapter.playVoice(message, rvChatGroup);
  }

  @Override
  public void append(List<ChatMessage> messages, boolean scrollToBottom, boolean updateDateTitle) {
    if (!initialize) {
      return;
    }
    // The updateDateTitle flag is passed through to the adapter; scrolling only happens when
    // asked.
    chatAdapter.addItems(messages, updateDateTitle);
    if (scrollToBottom) {
      scrollBottom();
    }
  }

  @Override
  public void recall(long msgGlobalId) {
    if (!initialize) {
      return;
    }
    chatAdapter.recall(msgGlobalId);
  }

  /**
   * Same adapter call as recall(List) but without the initialize check, so it needs initData to
   * have run.
   */
  public void recallMsgs(List<String> msgGlobalIds) {
    chatAdapter.recallMsgs(msgGlobalIds);
  }

  @Override
  public void recall(List<String> recallImpressionIds) {
    if (!initialize) {
      return;
    }
    chatAdapter.recallMsgs(recallImpressionIds);
  }

  public void clear() {
    if (!initialize) {
      return;
    }
    chatAdapter.clear();
  }

  public boolean scrollable() {
    // True when the list cannot scroll toward higher adapter positions and AudioPlayer is not
    // playing; false before the view exists.
    return rvChatGroup != null && !rvChatGroup.canScrollVertically(1) && !AudioPlayer.getInstance().isPlaying();
  }


  @Override
  public void scrollBottom() {
    if (!initialize) {
      return;
    }
    // Example: with 5 items it smooth-scrolls to position 4; with none lastPos is -1 and nothing
    // happens.
    int lastPos = chatAdapter.getItemCount() - 1;
    if (lastPos >= 0) {
      rvChatGroup.smoothScrollToPosition(lastPos);
    }
  }

  @Override
  public void scrollToMessage(ChatMessage message) {
    if (!initialize) {
      return;
    }
    chatAdapter.scroll(message, rvChatGroup);
  }

  @Override
  public void flush() {
    if (!initialize) {
      return;
    }
    // Clears the adapter, the same as clear().
    chatAdapter.clear();
  }

  @Override
  public void update(ChatMessage message) {
    if (!initialize) {
      return;
    }
    chatAdapter.updateItem(message);
  }

  @Override
  public boolean updateImage(ChatMessage message) {
    if (!initialize) {
      return false;
    }
    return chatAdapter.updateImageItem(message);
  }

  @Override
  public void addEventListener(ChatListCallback callback) {
    // One callback slot: a new registration replaces the previous one.
    this.callback = callback;
  }

  @Override
  public void removeEventListener(ChatListCallback callback) {
    // Clears the slot only when the same instance is passed; any other callback leaves it
    // untouched.
    if (this.callback == callback) {
      this.callback = null;
    }
  }

  @Override
  public void clearEventListener() {
    this.callback = null;
  }

  @Override
  public void finishLoadMore() {
    if (!initialize) {
      return;
    }
    refreshLayout.c();
  }

  @Override
  public List<ChatMessage> dumpMessageList() {
    // Returns a new ArrayList so callers can change the list without touching the adapter's own
    // list; the messages themselves are shared.
    return new ArrayList<>(chatAdapter.getData());
  }

  @Override
  public void addOnScrollListener(RecyclerView.OnScrollListener onScrollListener) {
    this.onScrollListener = onScrollListener;
  }

  @Override
  public void maybeAutoPlay() {
    // Not guarded by initialize; the adapter must already exist.
    chatAdapter.tryPlayNext(0);
  }

  @Override
  public boolean isEmpty() {
    // Counts adapter items, the same count getSize returns.
    return chatAdapter.getItemCount() <= 0;
  }

  @Override
  public int getSize() {
    return chatAdapter.getItemCount();
  }

  @Override
  public String getSource() {
    return null;
  }

  @Override
  public void setSource(String source) {
    // The adapter gets the source only if it already exists; initData does not pass a source
    // stored earlier to the new adapter.
    this.source = source;
    if (chatAdapter != null) {
      chatAdapter.setSource(source);
    }
  }

  @Override
  public void initialize(ChatListConfig listConfig) {
    // The config goes into a fresh Bundle that replaces any existing arguments, and is read back
    // in initData.
    Bundle bundle = new Bundle();
    bundle.putSerializable(CONFIG_LIST, listConfig);
    setArguments(bundle);
  }

  public void append(ChatMessage message, boolean scrollBottom) {
    if (!initialize) {
      return;
    }
    List<ChatMessage> list = new ArrayList<>();
    list.add(message);

    // Adds a single message without a date title update, then rebinds the whole list.
    chatAdapter.addItems(list, false);
    chatAdapter.notifyDataSetChanged();
    if (scrollBottom) {
      scrollBottom();
    }
  }

  @Override
  public void active() {

  }

  @Override
  public void inactive() {
    if (!initialize) {
      return;
    }
    // Going inactive stops voice playback; active() does nothing.
    stopVoice();
  }

  @Override
  public void refresh() {
    if (!initialize) {
      return;
    }
    // Rebinds every visible row without changing the data.
    chatAdapter.notifyDataSetChanged();
  }

  @Override
  public void onPlay() {

  }

  @Override
  public void onBuffer() {

  }
}
