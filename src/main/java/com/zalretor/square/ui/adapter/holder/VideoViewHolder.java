/*
 * Binds one feed entry to a video cell and an audio item, both built once in the constructor over
 * the same content container and reused as the holder is recycled. On each setData the video cell
 * gets the bean and the current state listener. The audio item's play state is then restored from
 * the adapter's audio controller under the bean's unique key and written back to it, and the text
 * view is filled. The holder hands the video cell out as its VideoCellView and the audio item as
 * its SquareItem, and release stops only the audio side.
 */
package com.zalretor.square.ui.adapter.holder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalretor.android.jarvis.R;
import com.zalretor.square.network.entity.ListBean;
import com.zalretor.square.ui.adapter.SquareListAdapter;
import com.zalretor.square.ui.adapter.VideoStateListener;
import com.zalretor.square.ui.adapter.item.AudioItem;
import com.zalretor.square.ui.adapter.item.SquareItem;
import com.zalretor.square.ui.adapter.item.SquareItemListener;
import com.zalretor.square.ui.adapter.item.VideoCell;
import com.zalretor.square.ui.adapter.item.VideoCellProvider;
import com.zalretor.square.ui.adapter.item.VideoCellView;
import com.zalretor.square.util.SquareLog;

public class VideoViewHolder extends BaseSquareHolder  implements SquareItemListener, VideoCellProvider {
    private AudioItem audioItem;
    private VideoCell videoCell;
    private TextView contentText;
    private VideoStateListener stateListener;
    public VideoViewHolder(ViewGroup group, Context context, SquareListAdapter adapter) {
        super(group, context, adapter);
        initViews();
    }

    @Override
    public void setData(ListBean bean) {
        super.setData(bean);
        // Must be set before bindContent, because getSavedState and saveState read
        // bean.getUnique_key().
        this.bean = bean;
        logDebug("VideoViewHolder.onBindView, position " + getAdapterPosition());
        // The video cell gets whatever listener setOnVideoStateChangeListener stored before this
        // call; a listener set later reaches the cell only at the next bind.
        bindVideoCell(bean);
        bindContent(bean);
    }

    @Override
    public void setOnVideoStateChangeListener(VideoStateListener listener){
        this.stateListener = listener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.square_video_item;
    }

    @Override
    public void onPlayStart(SquareItem item) {
    }

    @Override
    public void onItemAttach(SquareItem item) {

    }

    @Override
    public void onItemDetach(SquareItem item) {

    }

    private void bindVideoCell(ListBean bean) {
        videoCell.setData(bean);
        videoCell.setOnVideoStateChangeListener(stateListener);
    }


    private void bindContent(ListBean bean) {
        // Restore, then bind, then write back. The stored state belongs to this bean's unique
        // key, not to the recycled holder.
        audioItem.setState(getSavedState());
        audioItem.setData(bean);
        saveState(audioItem.getState());

        // With no content object the text view keeps the visibility and text left by the previous
        // bind of this holder.
        if(bean.getContent() != null){
            if(TextUtils.isEmpty(bean.getContent().getText())){
                contentText.setVisibility(View.GONE);
            }else{
                contentText.setVisibility(View.VISIBLE);
                contentText.setText(bean.getContent().getText());
            }
        }

    }


    /**
     * Reads through adapter.getAudioController(), so this and saveState both need the adapter's
     * controller and a non-null bean.
     */
    private int getSavedState() {
        return adapter.getAudioController().getPlayState(bean.getUnique_key());
    }

    private void saveState(int state) {
        adapter.getAudioController().setPlayState(bean.getUnique_key(), state);
    }

    private void initViews() {
        // Runs after super(...) returns, so it uses the contentContainer set up by the base
        // constructor; both cells bind their views into that same container.
        contentText = (TextView) contentContainer.findViewById(R.id.tv_square_text);
        videoCell = new VideoCell(this);
        videoCell.bindViews(contentContainer);
        audioItem = new AudioItem(this);
        audioItem.bindViews(contentContainer);
    }

    @Override
    public VideoCellView getVideoCellView() {
        return videoCell;
    }

    @Override
    public SquareItem getItem() {
        return audioItem;
    }

    /**
     * Stops only the AudioItem playback; videoCell is not touched here.
     */
    @Override
    public void release() {
        audioItem.stopPlayback();
    }


    private void logDebug(String s) {
        SquareLog.debug(s);
    }
}
