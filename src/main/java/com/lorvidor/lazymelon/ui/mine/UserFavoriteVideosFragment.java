/*
 * Shows the user's favorited videos in a two-column staggered grid and pages them in from the
 * server as the user scrolls to the bottom. onViewCreated sets up the grid and loads the first
 * page; the scroll listener calls loadVideos again at the end of the list, using the last item's
 * operation time as the cursor. A VideoData whose vid is -1 is appended as an end-of-list marker,
 * and loadVideos stops once it sees it. The shared loading flag keeps requests from overlapping
 * and makes the fragment ignore deletion events while a page is in flight.
 */
package com.lorvidor.lazymelon.ui.mine;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.lorvidor.lazymelon.MainApplication;
import com.lorvidor.lazymelon.adapter.FavoriteVideoAdapter;
import com.lorvidor.lazymelon.eventbus.IdListEvent;
import com.lorvidor.lazymelon.network.collect.CollectedVideoGetReq;
import com.lorvidor.lazymelon.pip.Pip;
import com.lorvidor.lazymelon.uikit.app.BaseFragment;
import com.lorvidor.lazymelon.util.StaggeredDividerItemDecoration;
import com.zalretor.android.foundation.speedy.okhttp.RealRsp;
import com.zalretor.android.foundation.speedy.okhttp.RspCall;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.lib.core.base.param.feed.VideoData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserFavoriteVideosFragment extends BaseFragment {

   private LinearLayout loadingLayout;
   private LinearLayout emptyLayout;
   private FavoriteVideoAdapter adapter;
   /**
    * Backing list handed to the adapter; later code reads and mutates it through
    * adapter.getData().
    */
   private List<VideoData> videos;
   private boolean loading = false;
   private StaggeredGridLayoutManager layoutManager;
   private RecyclerView recyclerView;
   /**
    * Records whether the most recent onScrolled movement was downward, so settling at the end
    * after an upward scroll does not trigger a load.
    */
   boolean scrolledDown = false;

   @Override
   protected int getContentViewId() {
      return R.layout.fragment_user_favorite_videos;
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Paired with the unregister in onDestroy; the subscriber receives IdListEvent deletions.
      EventBus.getDefault().register(this);
   }

   @Override
   public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
      recyclerView = view.findViewById(R.id.my_scroll_view);
      emptyLayout = view.findViewById(R.id.layout_video_collected_empty);
      loadingLayout = view.findViewById(R.id.layout_video_loading);
      videos = new ArrayList<>();
      recyclerView.setHasFixedSize(false);
      layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
      // 0 is the library's GAP_HANDLING_NONE, so items are not reshuffled between columns to close
      // gaps.
      layoutManager.setGapStrategy(0);
      recyclerView.setLayoutManager(layoutManager);

      recyclerView.addItemDecoration(
            new StaggeredDividerItemDecoration(getActivity(), 5));

      adapter = new FavoriteVideoAdapter(getActivity());
      adapter.setData(videos);
      recyclerView.setAdapter(adapter);
      recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
         @Override
         public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            StaggeredGridLayoutManager  lm=  (StaggeredGridLayoutManager)recyclerView.getLayoutManager();
            // 0 is the idle scroll state, so the end-of-list check runs once per settled scroll,
            // not on every frame.
            if(newState ==0){
               int [] positions  = new int [lm.getSpanCount()];
               lm.findLastVisibleItemPositions(positions);
               // With two columns the layout manager reports the last visible position per column,
               // e.g. [7, 8]; the larger one decides whether the final item is on screen.
               int lastPosition = findMaxPosition(positions);
               int itemCount = lm.getItemCount();
               if(lastPosition==itemCount-1){
                  if(scrolledDown && !loading ) {
                     loadVideos();
                  }
               }
            }
         }
         @Override
         public void onScrolled(RecyclerView recyclerView,int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (dy > 0) {
               scrolledDown = true;
            } else {
               scrolledDown = false;
            }
         }
      });
      loadVideos();
   }

   private void loadVideos() {
      loading = true;
      // An empty list means this is the first page; otherwise the last item supplies the cursor
      // for the next page.
      List<VideoData> items = adapter.getData();
      CollectedVideoGetReq collectedVideoRequest;
      if (items == null || items.isEmpty()) {
         collectedVideoRequest = new CollectedVideoGetReq(15L);
      } else {
         // 已加载到末尾
         if (items.get(items.size() - 1).getVid() == -1) {
            loading = false;
            return;
         }
         collectedVideoRequest = new CollectedVideoGetReq(15L,
               items.get(items.size() - 1).getOperationTime()
         );
      }

      Gson gson = new Gson();
      String json = gson.toJson(collectedVideoRequest);
      Pip pip = MainApplication.getInstance().getPipClient();
      pip.asyncRequest(pip.getApi().getCollectedVideos(json), new RspCall(VideoData[].class) {
         @Override
         public void onReturn(Object o) {
            // Cast is needed because the callback delivers an Object typed by the VideoData[]
            // class given to RspCall.
            handleResponse((RealRsp<VideoData[]>) o);
         }

         @Override
         public void onError(Throwable t) {
            // Skips all UI work once isAvailable() reports false; loading also stays as it is
            // then.
            if (!isAvailable()) return;
            if (loadingLayout != null) {
               loadingLayout.setVisibility(View.GONE);
            }
            // Resetting the flag lets a later scroll to the end retry the request.
            loading = false;
         }

         public void handleResponse(RealRsp<VideoData[]> rsp) {
            if (!isAvailable()) return;
            if (loadingLayout != null) {
               loadingLayout.setVisibility(View.GONE);
            }
            VideoData[] videoRsps = rsp.data;
            if (videoRsps != null && videoRsps.length != 0) {
               List<VideoData> videos = toVideoList(videoRsps);
               // 首页不足一页时追加结束标记
               if (adapter.getData().size() == 0 && videoRsps.length < 15) {
                  VideoData data = new VideoData();
                  data.setVid(-1);
                  videos.add(data);
               }
               adapter.addData(videos);
            } else {
               // An empty reply on the first page means there are no favorites. On a later page it
               // means the list is complete, so the marker is appended and shown as one inserted
               // item.
               if (adapter.getData().isEmpty()) {
                  emptyLayout.setVisibility(View.VISIBLE);
               } else {
                  VideoData data = new VideoData();
                  data.setVid(-1);
                  adapter.getData().add(data);
                  adapter.notifyItemInserted(adapter.getData().size() - 1);
               }
            }
            loading = false;
         }
      });
   }

   private List<VideoData> toVideoList(VideoData[] videoRsps) {
      // Builds a mutable list so the end marker can be appended before addData.
      List<VideoData> videos = new ArrayList<>();
      for (int i = 0; i < videoRsps.length; i++) {
         videos.add(i, videoRsps[i]);
      }
      return videos;
   }

   public void backOff(View v) {
      getActivity().finish();
   }

   @Subscribe(threadMode = ThreadMode.MAIN)
   public void onCollectPreviewEventMainThread(IdListEvent event) {

      // Deletions are ignored while a page is loading or when the id list is empty.
      if (event.ids != null && event.ids.size() > 0 && !loading) {

         List<VideoData> videos = adapter.getData();
         List<Long> deleteIds = event.ids;
         int deleteNum = 0;
         Iterator<VideoData> iterable = videos.iterator();
         // Stops scanning once as many videos have been removed as there are ids. If ids repeat,
         // the count never reaches the id total and the scan runs to the end of the list.
         while (iterable.hasNext() && deleteNum < deleteIds.size()) {
            VideoData video = iterable.next();
            for (int i = 0; i < deleteIds.size(); i++) {
               if (video.getVid() == deleteIds.get(i)) {
                  iterable.remove();
                  deleteNum++;
                  break;
               }
            }
         }

         // A list left with only the end marker counts as empty, so it is cleared and the empty
         // layout is shown.
         if (videos.isEmpty() || (videos.size() == 1 && videos.get(0).getVid() == -1)) {
            adapter.getData().clear();
            emptyLayout.setVisibility(View.VISIBLE);
         }

         adapter.notifyDataSetChanged();
      }
   }

   private int findMaxPosition(int[] values) {
      // Starts at Integer.MIN_VALUE so any reported position, including -1, replaces it.
      int max = Integer.MIN_VALUE;
      for (int i : values) {
         if (i > max) {
            max = i;
         }
      }
      return max;
   }

   @Override
   public void onDestroy() {
      super.onDestroy();
      EventBus.getDefault().unregister(this);
   }
}
