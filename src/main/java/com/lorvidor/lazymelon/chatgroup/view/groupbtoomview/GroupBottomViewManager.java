package com.lorvidor.lazymelon.chatgroup.view.groupbtoomview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.LinkedList;
import java.util.Map;

/**
 * Shows the chat's bottom pop-ups one at a time: a pop-up asked for while another shows waits its
 * turn, and the next one shows when the current one is dismissed. The listener (the chat screen)
 * is told of each pop-up shown and asked to dismiss it.
 */
public class GroupBottomViewManager {
    public enum ViewType {
        REPLY, REPLY_RECENT, RECENT_FLOWER, EDIT_USER_INFO, SPEAK_GUIDE, HELLO_INFO, MSG_WARNING
    }

    public interface BottomViewManagerListener {
        void onBottomViewShow(IBottomPopView bottomPopView);

        void onBottomViewDismiss(IBottomPopView bottomPopView);
    }

    private final RelativeLayout root;
    private final BottomViewManagerListener listener;
    private final LinkedList<IBottomPopView> pending = new LinkedList<>();
    private IBottomPopView current;

    public GroupBottomViewManager(RelativeLayout root, BottomViewManagerListener listener) {
        this.root = root;
        this.listener = listener;
    }

    /** A pop-up the screen draws itself from the data. */
    public void show(ViewType type, Map<String, Object> extra) {
        show(new DataPopView(type, extra));
    }

    public void show(IBottomPopView popView) {
        if (current != null) {
            pending.add(popView);
            return;
        }
        current = popView;
        View view = popView.getView();
        if (view != null && root != null) {
            root.addView(view, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        listener.onBottomViewShow(popView);
    }

    public IBottomPopView getCurrentBottomView() {
        return current;
    }

    /** The back key closes the current pop-up first. */
    public boolean isOnBackPressDismiss() {
        return current != null;
    }

    /** Closes the current pop-up when it is of the type, then shows the next waiting one. */
    public void onDismiss(ViewType type) {
        if (current == null || current.getType() != type) {
            return;
        }
        View view = current.getView();
        if (view != null && root != null) {
            root.removeView(view);
        }
        current = null;
        if (!pending.isEmpty()) {
            show(pending.poll());
        }
    }

    /** Pop-ups still waiting when the screen pauses are dropped. */
    public void onPause() {
        pending.clear();
    }

    private class DataPopView implements IBottomPopView {
        private final ViewType type;
        private final Map<String, Object> extra;

        DataPopView(ViewType type, Map<String, Object> extra) {
            this.type = type;
            this.extra = extra;
        }

        @Override
        public ViewType getType() {
            return type;
        }

        @Override
        public Map<String, Object> getExtra() {
            return extra;
        }

        @Override
        public View getView() {
            return null;
        }

        @Override
        public void init() {
        }

        @Override
        public void onDismiss() {
            listener.onBottomViewDismiss(this);
        }
    }
}
