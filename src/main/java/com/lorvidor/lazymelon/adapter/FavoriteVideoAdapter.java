package com.lorvidor.lazymelon.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvidor.lazymelon.MyVideoActivity;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.lib.core.base.param.feed.VideoData;
import com.zalretor.libs.glide.ImageLoader2;

import java.util.ArrayList;
import java.util.List;

/**
 * The grid of liked videos: a cover and its text per video; a video with vid -1 is the end marker,
 * shown as the "no more" row. A tap plays the list from that video in MyVideoActivity.
 */
public class FavoriteVideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_VIDEO = 0;
    private static final int TYPE_NO_MORE = 1;

    private final Context context;
    private List<VideoData> data = new ArrayList<>();

    public FavoriteVideoAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<VideoData> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public List<VideoData> getData() {
        return data;
    }

    public void addData(List<VideoData> videos) {
        int start = data.size();
        data.addAll(videos);
        notifyItemRangeInserted(start, videos.size());
    }

    @Override
    public int getItemViewType(int position) {
        return data.get(position).getVid() == -1 ? TYPE_NO_MORE : TYPE_VIDEO;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == TYPE_NO_MORE) {
            return new RecyclerView.ViewHolder(inflater.inflate(R.layout.item_favorite_video_nomore, parent, false)) {
            };
        }
        return new VideoHolder(inflater.inflate(R.layout.item_favorite_video, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (!(holder instanceof VideoHolder)) {
            return;
        }
        VideoData video = data.get(position);
        VideoHolder videoHolder = (VideoHolder) holder;
        videoHolder.desc.setText(video.getDesc());
        ImageLoader2.with(context).load(video.getLogo()).into(videoHolder.cover);
        videoHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<VideoData> videos = new ArrayList<>(data);
                if (!videos.isEmpty() && videos.get(videos.size() - 1).getVid() == -1) {
                    videos.remove(videos.size() - 1);
                }
                MyVideoActivity.launch(context, "0", "" + position, videos, 1);
            }
        });
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    static class VideoHolder extends RecyclerView.ViewHolder {
        final ImageView cover;
        final TextView desc;

        VideoHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.favorite_video_cover);
            desc = itemView.findViewById(R.id.favorite_video_desc);
        }
    }
}
