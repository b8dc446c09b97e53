package com.zalretor.live.adapter.comment;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.zalretor.live.network.entity.live_msg.Comment;

import java.util.ArrayList;
import java.util.List;

/** The rows of the live comment list; past maxSize the oldest rows are dropped. */
public class CommentAdapter extends RecyclerView.Adapter<CommentBaseHolder> {

    private static int maxSize = 200;

    private final List<Comment> comments = new ArrayList<>();

    public static void setMaxSize(int size) {
        if (size > 0) {
            maxSize = size;
        }
    }

    public void append(List<Comment> list) {
        int start = comments.size();
        comments.addAll(list);
        notifyItemRangeInserted(start, list.size());
        int over = comments.size() - maxSize;
        if (over > 0) {
            comments.subList(0, over).clear();
            notifyItemRangeRemoved(0, over);
        }
    }

    public List<Comment> getComments() {
        return comments;
    }

    public Comment getTargetComment(int position) {
        return position >= 0 && position < comments.size() ? comments.get(position) : null;
    }

    @Override
    public int getItemViewType(int position) {
        return HolderManager.viewType(comments.get(position).getType());
    }

    @NonNull
    @Override
    public CommentBaseHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return HolderManager.create(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull CommentBaseHolder holder, int position) {
        holder.onBindViewHolder(holder, position, comments.get(position));
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }
}
