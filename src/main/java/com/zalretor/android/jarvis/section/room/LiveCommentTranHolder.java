package com.zalretor.android.jarvis.section.room;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Holds only the inflated view. Nothing is bound per item.
 */
class LiveCommentTranHolder extends RecyclerView.ViewHolder {
    public LiveCommentTranHolder(@NonNull View itemView) {
        super(itemView);
    }
}
