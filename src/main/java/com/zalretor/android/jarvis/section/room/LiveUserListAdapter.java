/*
 * Shows a list of room users in a RecyclerView, picking one of two row layouts per user. Users
 * whose roomStatus is 1 get the play layout and holder, and all others get the plain one. The
 * adapter owns its own list: reset replaces it, append adds to it, and change swaps it using a
 * DiffUtil pass. Tapping a row opens the user dialog when the hosting context is a PlayActivity.
 */
package com.zalretor.android.jarvis.section.room;

import android.content.Context;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalretor.android.jarvis.R;
import com.zalretor.android.lib.jarvis.api.UserBean;

import java.util.ArrayList;
import java.util.List;

public class LiveUserListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Owned by the adapter: reset, append and change copy callers' lists in with addAll rather
     * than keeping them.
     */
    private List<UserBean> data;

    public LiveUserListAdapter() {
        data = new ArrayList<>();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // 100001: 正在游戏的用户
        if (viewType == 100001) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.room_item_user_play, parent, false);
            return new LiveUserPlayHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.room_item_user, parent, false);
            return new LiveUserHolder(v);
        }

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int i) {
        // The holder's class, not the view type, chooses which initData runs, and both holders
        // take the same UserBean.
        if (viewHolder instanceof LiveUserHolder) {
            ((LiveUserHolder) viewHolder).initData(data.get(i));
        } else if (viewHolder instanceof LiveUserPlayHolder) {
            ((LiveUserPlayHolder) viewHolder).initData(data.get(i));
        }

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Context context = view.getContext();
                if (context instanceof PlayActivity) {
                    PlayActivity act = (PlayActivity) context;
                    act.popUserDialog(data.get(i));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public void reset(List<UserBean>  list) {
        // Compares thread ids, so reset must be called on the main thread; any other thread gets
        // an IllegalArgumentException before the list is touched.
        if (Thread.currentThread().getId() != Looper.getMainLooper().getThread().getId()) {
            throw new IllegalArgumentException("notify viewpager on illegal thread");
        }

        data.clear();
        append(list);
    }

    @Override
    public int getItemViewType(int position) {
        // 1 正在游戏
        if (data.get(position).roomStatus == 1) {
            // Any status other than 1 falls through to the default type 0, so a list with statuses
            // [1, 0] yields view types [100001, 0].
            return 100001;
        }
        return super.getItemViewType(position);
    }

    public void append(List<UserBean> list) {
        data.addAll(list);
        // Rebinds every row rather than dispatching a ranged insert.
        super.notifyDataSetChanged();
    }

    public void change(List<UserBean> list) {
        // The callback holds a reference to data itself, so the diff must be computed before data
        // is cleared; clearing first would leave the old side empty. detectMoves is true, so
        // reordered users are reported as moves.
        DiffUtil.DiffResult result = DiffUtil.calculateDiff(new _Callback(data, list), true);
        data.clear();
        data.addAll(list);
        result.dispatchUpdatesTo(this);
    }

    private class _Callback extends DiffUtil.Callback {

        private List<UserBean> oldUser;
        private List<UserBean> newUser;

        _Callback(List<UserBean> olds, List<UserBean> news) {
            this.oldUser = olds;
            this.newUser = news;
        }

        @Override
        public int getOldListSize() {
            return oldUser.size();
        }

        @Override
        public int getNewListSize() {
            return newUser.size();
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            UserBean userOld = oldUser.get(oldItemPosition);
            UserBean userNew = newUser.get(newItemPosition);

            // Rows are matched as the same item through UserBean.equals.
            return userOld.equals(userNew);
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            UserBean u1 = oldUser.get(oldItemPosition);
            UserBean u2 = newUser.get(newItemPosition);

            // Every matched pair is reported as changed, so each surviving row is rebound after
            // change.
            return false;
        }

        @Nullable
        @Override
        public Object getChangePayload(int oldItemPosition, int newItemPosition) {
            return null;
        }
    }
}
