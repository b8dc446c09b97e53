/*
 * Binds a group-chat post whose content area holds two sub-items sharing one container: an
 * AudioItem and a GroupChatItem. activeSub marks which one is in use: onPlayStart moves it to the
 * item that started, while attaching or detaching the group-chat item, a bind at a new data
 * position, or a null value sends it back to the audio item. On each bind, the active item gets
 * the play state saved in the adapter's audio controller under the post's unique key, and a
 * non-active item in state 5 or 2 is forced to state 3. Afterwards, the active item's state is
 * written back.
 */
package com.zalretor.square.ui.adapter.holder;

import android.content.Context;
import android.view.ViewGroup;

import com.zalretor.android.jarvis.R;
import com.zalretor.square.callback.ListActionListener;
import com.zalretor.square.network.entity.ListBean;
import com.zalretor.square.ui.adapter.SquareListAdapter;
import com.zalretor.square.ui.adapter.item.AudioItem;
import com.zalretor.square.ui.adapter.item.GroupChatItem;
import com.zalretor.square.ui.adapter.item.SquareItem;
import com.zalretor.square.ui.adapter.item.SquareItemListener;

/**
 * 群聊等展示多种类型的列表项管理
 */
public class GroupViewHolder extends BaseSquareHolder implements SquareItemListener {

    private int lastPosition = -1;
    private GroupChatItem secondarySub;
    private AudioItem primarySub;
    private SquareItem activeSub;

    public GroupViewHolder(ViewGroup group, Context context, SquareListAdapter adapter) {
        super(group, context, adapter);
        initSubHolders();
    }

    @Override
    public void setOnSquareClickListener(ListActionListener listener) {
        super.setOnSquareClickListener(listener);
        // Only the group-chat item receives the listener here; the audio item gets none in this
        // class.
        secondarySub.setOnSquareClickListener(listener);
    }

    @Override
    public void setData(ListBean item) {
        super.setData(item);
        checkPositionChanged();
        bindActiveSubHolder();

        // The active item's setData always runs last, after the other item has been bound.
        if (activeSub == primarySub) {
            secondarySub.setData(item);
            primarySub.setData(item);
        } else {
            primarySub.setData(item);
            secondarySub.setData(item);
        }

        if (activeSub == primarySub) {
            saveState(primarySub.getState());
        } else {
            saveState(secondarySub.getState());
        }

        // Recorded so the next bind can tell whether the holder has moved to another data
        // position.
        lastPosition = getDataPosition();
    }

    /**
     * lastPosition starts at -1, so the first bind resets activeSub to the audio item unless the
     * data position is itself -1.
     */
    private void checkPositionChanged() {
        if (getDataPosition() != lastPosition) {
            activeSub = primarySub;
        }
    }

    private void bindActiveSubHolder() {
        if (activeSub == null) {
            activeSub = primarySub;
        }

        if (activeSub == primarySub) {
            primarySub.setState(getSavedState());

            if (isActiveState(secondarySub)) {
                secondarySub.setState(3);
            }
        } else {
            if (isActiveState(primarySub)) {
                primarySub.setState(3);
            }

            secondarySub.setState(getSavedState());
        }
    }

    private boolean isActiveState(SquareItem item) {
        return item.getState() == 5 || item.getState() == 2;
    }

    /**
     * Keyed by bean's unique key, so it is valid only after super.setData has stored the bean.
     */
    private int getSavedState() {
        return adapter.getAudioController().getPlayState(bean.getUnique_key());
    }

    private void saveState(int state) {
        adapter.getAudioController().setPlayState(bean.getUnique_key(), state);
    }

    private void initSubHolders() {
        primarySub = new AudioItem(this);
        primarySub.bindViews(contentContainer);

        secondarySub = new GroupChatItem(this);
        secondarySub.bindViews(contentContainer);

        activeSub = primarySub;
    }

    /**
     * Always returns the audio item, whichever sub-item is active.
     */
    @Override
    public SquareItem getItem() {
        return primarySub;
    }

    @Override
    public void onPlayStart(SquareItem item) {
        activeSub = item;
    }

    @Override
    public void onItemDetach(SquareItem item) {
        if (item == secondarySub) {
            activeSub = primarySub;
        }
    }

    @Override
    public void onItemAttach(SquareItem item) {
        if (item == secondarySub) {
            activeSub = primarySub;
        }
    }

    /**
     * Stops only the active sub-item.
     */
    @Override
    public void release() {
        if (activeSub != null) {
            activeSub.stopPlayback();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.square_group_item;
    }
}
