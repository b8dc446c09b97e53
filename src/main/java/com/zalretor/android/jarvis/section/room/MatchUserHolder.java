/*
 * A RecyclerView holder that only wraps the given item view, with no fields or binding.
 */
package com.zalretor.android.jarvis.section.room;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class MatchUserHolder extends RecyclerView.ViewHolder {

    public MatchUserHolder(@NonNull View itemView) {
        super(itemView);
    }
}
