package com.lorvidor.lazymelon.chatgroup.fragment.roomlist_b;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorvidor.lazymelon.activity.CampaignActivity;
import com.lorvidor.lazymelon.chatgroup.ChatGroupActivity;
import com.lorvidor.lazymelon.chatgroup.model.GroupTab;
import com.lorvidor.lazymelon.chatgroup.model.RoomInfo;
import com.lorvidor.lazymelon.pip.api.ChatRoomApi;
import com.lorvidor.lazymelon.util.EMConstant;
import com.zalretor.android.foundation.speedy.Speedy;
import com.zalretor.android.foundation.speedy.okhttp.RealRsp;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One tab of the group list: loads the tab's groups when first shown, opens a tapped group (or an
 * activity's page), and plays the groups' topic audio through its adapter.
 */
public class ClassifyRoomListFragment extends Fragment {

  private GroupTab currentTab;
  private int currentPosition;
  private boolean hasLoaded;
  private RecyclerView recyclerView;
  private Disposable loading;
  private final ClassifyRoomListAdapter adapter = new ClassifyRoomListAdapter();

  public static ClassifyRoomListFragment newInstance() {
    return new ClassifyRoomListFragment();
  }

  public void setCurrentTab(GroupTab tab) {
    currentTab = tab;
  }

  public void setCurrentPosition(int position) {
    currentPosition = position;
  }

  public boolean isHasLoaded() {
    return hasLoaded;
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    recyclerView = new RecyclerView(inflater.getContext());
    recyclerView.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
    recyclerView.setAdapter(adapter);
    adapter.setOnItemClickListener(new ClassifyRoomListAdapter.OnItemClickListener() {
      @Override
      public void onItemClick(RoomInfo.GroupListBean item, int position) {
        open(item);
      }
    });
    return recyclerView;
  }

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    if (isVisibleToUser) {
      pageVisible();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    if (getUserVisibleHint()) {
      pageVisible();
    }
  }

  /** Loads the tab's groups the first time the page is shown. */
  public void pageVisible() {
    if (!hasLoaded && loading == null && currentTab != null && isAdded()) {
      loadDataRefresh();
    }
  }

  public void loadDataRefresh() {
    cancel();
    JSONObject params = new JSONObject();
    try {
      params.put("tab_id", currentTab == null ? "" : currentTab.getTab_id());
    } catch (JSONException e) {
      e.printStackTrace();
    }
    loading = Speedy.get().appendObservalApi(ChatRoomApi.class).getClassifyList(params.toString())
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Consumer<RealRsp<RoomInfo>>() {
          @Override
          public void accept(RealRsp<RoomInfo> rsp) {
            loading = null;
            if (rsp != null && rsp.data != null) {
              hasLoaded = true;
              adapter.setData(rsp.data.getGroup_list());
            }
          }
        }, new Consumer<Throwable>() {
          @Override
          public void accept(Throwable throwable) {
            loading = null;
            throwable.printStackTrace();
          }
        });
  }

  /** Drops a pending load and stops this page's audio. */
  public void cancel() {
    if (loading != null) {
      loading.dispose();
      loading = null;
    }
    adapter.stopVoice("cancel");
  }

  public void stopVoice() {
    adapter.stopVoice("page_hide");
  }

  public void startVoice() {
    adapter.resumeVoice();
  }

  public void removeGroup(String groupId) {
    adapter.removeGroup(groupId);
  }

  private void open(RoomInfo.GroupListBean item) {
    if (item.getItem_info() == null || getActivity() == null) {
      return;
    }
    if (item.getItem_type() == 3) {
      if (!TextUtils.isEmpty(item.getItem_info().getH5_url())) {
        CampaignActivity.start(item.getItem_info().getH5_url(), EMConstant.LoginPageSource.group_chat);
      }
      return;
    }
    adapter.stopVoice("open");
    ChatGroupActivity.start(getActivity(), item.getItem_info().getGroup_id(),
        EMConstant.GroupChatSource.chat_square, item.getItem_info());
  }

  @Override
  public void onDestroyView() {
    cancel();
    super.onDestroyView();
  }
}
