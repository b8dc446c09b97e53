package com.lorvidor.lazymelon.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvidor.lazymelon.param.VideoEntity;
import com.lorvidor.lazymelon.util.VideoThumbnailTask;
import com.zalretor.android.jarvis.R;
import com.zalretor.libs.glide.ImageLoader2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The UGC album grid: item 0 is the camera entry (sends -2 to the handler), the others are the device's
 * videos; tapping one selects it (sends its index), tapping the selected one again clears it (sends -1).
 * A video without a thumbnail file gets one made by a VideoThumbnailTask.
 */
public class RecyclerViewGridAdapter extends RecyclerView.Adapter<RecyclerViewGridAdapter.GridViewHolder> {

    private final Context context;
    private final List<VideoEntity> videos;
    private final Handler handler;
    private final ThumbnailTasks tasks = new ThumbnailTasks();
    private int selected = -1;

    public RecyclerViewGridAdapter(Context context, List<VideoEntity> videos, Handler handler) {
        this.context = context;
        this.videos = videos;
        this.handler = handler;
    }

    /** The thumbnail tasks running for this grid. */
    public ThumbnailTasks getThumbnailTasks() {
        return tasks;
    }

    @Override
    public GridViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GridViewHolder(LayoutInflater.from(context).inflate(R.layout.item_ugc_video_grid, parent, false));
    }

    @Override
    public void onBindViewHolder(GridViewHolder holder, int position) {
        holder.selectedMark.setVisibility(position == selected ? View.VISIBLE : View.GONE);
        if (position == 0) {
            holder.cover.setImageResource(R.drawable.video_gallery_camera);
            holder.duration.setText("");
            holder.itemView.setOnClickListener(v -> handler.sendEmptyMessage(-2));
            return;
        }
        VideoEntity video = videos.get(position);
        long seconds = video.getDuration() / 1000;
        holder.duration.setText(String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60));
        String image = video.getImageUrl();
        if (image != null && new File(image).exists()) {
            ImageLoader2.with(context).load(new File(image)).centerCrop().into(holder.cover);
        } else {
            VideoThumbnailTask task = new VideoThumbnailTask(context, holder, video.getLocalUrl(), holder.cover);
            tasks.add(task);
            task.execute((int) video.getVideoId());
        }
        holder.itemView.setOnClickListener(v -> {
            int index = holder.getAdapterPosition();
            selected = selected == index ? -1 : index;
            handler.sendEmptyMessage(selected);
            notifyDataSetChanged();
        });
    }

    @Override
    public int getItemCount() {
        return videos == null ? 0 : videos.size();
    }

    public static class GridViewHolder extends RecyclerView.ViewHolder {
        final ImageView cover;
        final TextView duration;
        final View selectedMark;

        GridViewHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.iv_ugc_grid_cover);
            duration = itemView.findViewById(R.id.tv_ugc_grid_duration);
            selectedMark = itemView.findViewById(R.id.v_ugc_grid_selected);
        }
    }

    public static class ThumbnailTasks {
        private final List<VideoThumbnailTask> running = new ArrayList<>();

        void add(VideoThumbnailTask task) {
            running.add(task);
        }

        /** Cancels every task still running (the grid's screen is going away). */
        public void cancelAll() {
            for (VideoThumbnailTask task : running) {
                task.cancel(true);
            }
            running.clear();
        }
    }
}
