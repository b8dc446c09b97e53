/*
 * Feeds a square fragment's posts into group, video, music, image or text holders, chosen by each
 * post's type. Each holder gets this adapter and the current click listener. Playback relies on
 * three controllers set from outside: audio, video list and flower. They are used when rows bind
 * or leave the window, and audio or video is stopped by comparing unique keys. Binding the last
 * visible non-video row asks the video preloader for the next position. The adapter also opens the
 * video page through ARouter and builds analytics params for a post.
 */
package com.zalretor.square.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.view.ViewGroup;

import com.alibaba.android.arouter.launcher.ARouter;
import com.lorvidor.lazymelon.adapter.BaseViewHolder;
import com.lorvidor.lazymelon.adapter.RecyclerArrayAdapter;
import com.lorvidor.lazymelon.uikit.app.DisposableManager;
import com.lorvidor.lazymelon.util.PlaySourceTracker;
import com.lorvidor.lazymelon.util.PackageChecker;
import com.lorvidor.lazymelon.util.memcache.MemoryCache;
import com.zalretor.android.lib.core.base.param.feed.VideoData;
import com.zalretor.square.callback.ListActionListener;
import com.zalretor.square.network.entity.ListBean;
import com.zalretor.square.network.entity.TopicData;
import com.zalretor.square.ui.SquareFragment;
import com.zalretor.square.ui.adapter.controller.AudioGroupController;
import com.zalretor.square.ui.adapter.controller.FlowerController;
import com.zalretor.square.ui.adapter.controller.VideoListPlayController;
import com.zalretor.square.ui.adapter.holder.BaseSquareHolder;
import com.zalretor.square.ui.adapter.holder.GroupViewHolder;
import com.zalretor.square.ui.adapter.holder.ImageViewHolder;
import com.zalretor.square.ui.adapter.holder.MusicViewHolder;
import com.zalretor.square.ui.adapter.holder.TextViewHolder;
import com.zalretor.square.ui.adapter.holder.VideoViewHolder;
import com.zalretor.square.ui.adapter.item.SquareItemListener;
import com.zalretor.square.ui.adapter.item.SquareItemMarker;
import com.zalretor.square.ui.adapter.item.VideoCellProvider;
import com.zalretor.square.util.SquareLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SquareListAdapter extends RecyclerArrayAdapter<ListBean> implements SquareItemSource, FlowerHost, ControllerHost {

    private Context context;
    private AudioGroupController audioController;
    private VideoListPlayController controller;          //只用来控制播放状态
    private ListActionListener clickListener;
    private VideoStateListener videoStateListener;
    private DisposableManager disposables = new DisposableManager();
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private SquareFragment fragment;                   //广场的碎片
    private FlowerController flowerController;
    private String tabName; //记录当前tab name
    /**
     * The fragment must already be attached, because its activity becomes both the base adapter
     * context and the holder context.
     */
    public SquareListAdapter(SquareFragment fragment) {
        super(fragment.getActivity());
        this.context = fragment.getActivity();
        this.fragment = fragment;
    }

    public boolean isFragmentVisible() {
        // Visibility is whatever the fragment's shouldTrack reports; a null fragment counts as
        // hidden.
        return fragment != null && fragment.shouldTrack();
    }

    public String getTabName() {
        return tabName;
    }

    public SquareListAdapter setTabName(String tabName) {
        this.tabName = tabName;
        // Returns this so the tab name can be chained onto construction.
        return this;
    }

    public List<ListBean> getItems() {
        // Hands out the adapter's own items list rather than a copy. OnBindViewHolder passes the
        // same list to the preloader.
        return items;
    }

    @Override
    public VideoListPlayController getController() {
        return controller;
    }

    @Override
    public void setController(VideoListPlayController controller) {
        this.controller = controller;
    }

    @Override
    public FlowerController getFlowerController() {
        return flowerController;
    }

    @Override
    public void setFlowerController(FlowerController controller) {
        this.flowerController = controller;
    }

    public void setOnSquareClickListener(ListActionListener listener) {
        this.clickListener = listener;
    }

    public void setOnVideoStateChangeListener(VideoStateListener listener) {
        this.videoStateListener = listener;
    }


    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        BaseSquareHolder holder;
        switch (viewType) {

            // Type codes come from each post's getType via getViewType: 1 group, 3 video, 8 music,
            // 7 image. Anything else gets a text holder.
            case 1:
                holder = new GroupViewHolder(parent, context, this);
                break;

            case 3:
                holder = new VideoViewHolder(parent, context, this);
                ((VideoViewHolder) holder).setOnVideoStateChangeListener(videoStateListener);
                break;

            case 8:
                holder = new MusicViewHolder(parent, context, this);
                break;

            case 7:
                holder = new ImageViewHolder(parent, context, this);
                break;

            default:
                holder = new TextViewHolder(parent, context, this);

        }

        holder.setOnSquareClickListener(clickListener);
        return holder;
    }

    @Override
    public void OnBindViewHolder(BaseViewHolder holder, final int position) {
        super.OnBindViewHolder(holder, position);
        // Only the last visible row, and only when it is not a video holder, triggers a preload
        // request for one item starting at position + 1. controller is not null-checked, so it
        // must be set before binding.
        SquareLog.debug("Video", "doBindViewHolder " + position);

        //绑定到最后的Item就尝试播放下一条
        if (isLastVisibleItem(position) && !(holder instanceof VideoViewHolder)) {

            //尝试加载下一段视频
            controller.getPreLoader().onRangeChanged(getItems(), position+1 ,1, "BIND");
        }

    }

    private boolean isLastVisibleItem(int position) {
        // Assumes the fragment's list uses a LinearLayoutManager; any other manager type throws
        // ClassCastException here.
        LinearLayoutManager llm = (LinearLayoutManager) fragment.recyclerView.getRecyclerView().getLayoutManager();
        int visibleLastItem = llm.findLastVisibleItemPosition();
        return visibleLastItem == position;
    }


    @Override
    public int getViewType(int position) {
        // Each post's type doubles as its view type.
        return ((ListBean) getItem(position)).getType();
    }


    /* ========================== ViewHolder的回收 ==========================*/


    @Override
    public void onViewDetachedFromWindow(@NonNull BaseViewHolder holder) {
        super.onViewDetachedFromWindow(holder);

        // audioController, controller and flowerController are used here without null checks, so
        // all three must be set before any row leaves the window. Audio stops only when the
        // departing holder's item key matches the currently playing id.
        if (holder instanceof SquareItemListener &&
                ((SquareItemListener) holder).getItem().getUniqueKey().equals(audioController.getPlayingId())) {
            audioController.stopCurrentNow(false);
            SquareLog.debug("Audio", "onViewDetachedFromWindow stopPlay audio");
        }

        //绑定了播放控制器的播放视频ID等于播控器播放的ID停止视频播放
        if (holder instanceof VideoCellProvider &&
                ((VideoCellProvider) holder).getVideoCellView().getUniqueKey()
                        .equals(controller.getLastPlayId())) {
            // Video stops only when the departing cell's key equals the last played id, so
            // scrolling other rows away leaves playback running.
            controller.stopPlay(false);
            SquareLog.debug("Video", "onViewDetachedFromWindow stopPlay video");
        }

        if (holder instanceof SquareItemMarker) {
            // Any marker holder leaving the window resets the flower controller's pending state,
            // whichever item it shows.
            flowerController.resetPending(false);
        }


    }


    public void releaseAudio() {
        // Delegates to the audio controller's stopCurrent, while detach calls stopCurrentNow
        // instead.
        audioController.stopCurrent();
    }

    @Override
    public void delete(ListBean post) {
        super.delete(post);
    }

    @Override
    public void add(ListBean post, int index) {
        super.add(post, index);
    }


    public void openVideoPage(VideoData data, long postId, int playSource) {
        // Both branches put a one-item list under id_data_list in MemoryCache and then navigate.
        if (PackageChecker.isJarvis()) {
            List<VideoData> list = new ArrayList<>();
            list.add(data);
            MemoryCache.getInstance().put("id_data_list", list);
            // Only this branch records playSource; both routes pass play_source 8 whatever
            // playSource is.
            PlaySourceTracker.setSource("square_page", postId, playSource);
            ARouter.getInstance().build("/jarvis/video")
                    .withInt("play_source", 8)
                    .navigation();
        } else {
            List<VideoData> oneVideo = new ArrayList<>();
            oneVideo.add(data);
            MemoryCache.getInstance().put("id_data_list", oneVideo);
            // videoIndex is always "0", because data is the list's only element.
            ARouter.getInstance().build("/act/myVideo")
                    .withString("videoIndex", String.valueOf(oneVideo.indexOf(data)))
                    .withString("isOwner", "0")
                    .withLong("post_id", postId)
                    .withInt("play_source", 8)
                    .navigation();
        }
    }

    public void dispose() {
        // Disposes everything held by disposables.
        disposables.dispose();
    }

    @Override
    public String getUniqueKey(int position) {
        // Converts an adapter position to a data index. With 2 headers, position 1 gives -1 and
        // returns null, and position 2 gives item 0; footer positions also return null.
        int index = position - getHeaderCount();
        if (index < 0 || index >= getCount()) return null;
        return ((ListBean) getItem(index)).getUnique_key();
    }

    public AudioGroupController getAudioController() {
        return audioController;
    }

    public void setAudioController(AudioGroupController controller) {
        this.audioController = controller;
    }


    public Map<String, Object> buildStatParams(ListBean data) {
        Map<String, Object> params = new HashMap<>();

        // A post without content gets an empty map rather than partial params.
        if (data.getContent() == null) return params;
        try {
            params.put("post_type", data.getSource());
            params.put("post_id", data.getId());
            params.put("author_id", data.getUid());

            if (data.getContent().getTopics() != null && !data.getContent().getTopics().isEmpty()) {
                // Only the first topic is reported.
                params.put("topic_id", ((TopicData) data.getContent().getTopics().get(0)).getTopic_id());
            }

        } catch (Exception e){}

        // A failure partway leaves whatever entries were added before it, since the catch ignores
        // the exception.
        return params;
    }





}
