/*
 * Feeds a list of rooms to the snapping pager, building one LiveFragment per position. The newest
 * fragment made for each position is recorded in a SparseArray keyed by position for getFragment.
 * setRooms replaces the whole list and rebinds every page, while appendRooms adds to the end and
 * reports only the inserted range. A room id set through setPendingRoomId marks the next fragment
 * built for that room.
 */
package com.zalretor.live.adapter.rooms;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.SparseArray;

import com.lorvidor.lazymelon.commonlib.V8Log;
import com.lorvidor.lazymelon.util.CollectionUtil;
import com.zalretor.live.business.pullstream.liveroom.LiveFragment;
import com.zalretor.live.network.entity.CommonRoomBean;

import java.util.ArrayList;
import java.util.List;

public class LivePagerAdatper extends FragmentPageSnapAdapter {

    private List<CommonRoomBean> rooms = new ArrayList<>();
    private SparseArray<Fragment> fragments = new SparseArray<>();

    // 首次创建时需要标记的 RoomId，命中一次后清零
    private long pendingRoomId;

    public LivePagerAdatper(FragmentManager fm) {
        super(fm);
    }

    public void setPendingRoomId(long id) {
        this.pendingRoomId = id;
    }

    @Override
    public Fragment createFragment(int position) {
        CommonRoomBean bean = rooms.get(position);
        boolean pending;
        // A room id of 0 never matches, so 0 means nothing is pending. With 42 pending, the first
        // fragment built for room 42 gets pending true and the field is reset, so a later rebuild
        // of that page gets false.
        if (pendingRoomId != 0 && pendingRoomId == bean.getRoom_id()) {
            pending = true;
            pendingRoomId = 0;
        } else {
            pending = false;
        }
        Fragment fragment = LiveFragment.newInstance(bean, pending);
        fragments.remove(position);
        // Keeps the most recent fragment for this position, replacing the one from an earlier
        // attach.
        fragments.put(position, fragment);
        V8Log.logError("LM", "--- scroll-- getItem " + position + "  " + fragment);
        return fragment;
    }

    public void removeFragment(int index) {
        // Only forgets the map entry; the fragment stays in the FragmentManager.
        fragments.delete(index);
    }

    public Fragment getFragment(int index) {
        if (fragments != null) {
            return fragments.get(index);
        }
        return null;
    }

    public void setRooms(List<? extends CommonRoomBean> list) {
        // A null list leaves the current rooms in place, while an empty list clears them.
        if (list == null) {
            return;
        }
        rooms.clear();
        rooms.addAll(list);
        notifyDataSetChanged();
    }

    public void appendRooms(List<? extends CommonRoomBean> list) {
        if (CollectionUtil.isCollectionEmpty(list)) {
            return;
        }

        rooms.addAll(list);
        // Only the new tail is announced: with 10 rooms and 5 appended, the range starts at 10 and
        // holds 5 items.
        notifyItemRangeInserted(rooms.size() - list.size(), list.size());
    }

    @Override
    public int getItemCount() {
        return (rooms == null) ? 0 : rooms.size();
    }
}
