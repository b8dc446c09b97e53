/*
 * Picks which list item's voice view should play as the RecyclerView scrolls or its items change,
 * keeping one playing id and a per-id int state map that the adapter reads back through
 * getPlayState. Item inserts, removals and moves set needsRefresh, and the next pre-draw or draw
 * pass posts one startPlayIfNeeded on the main looper. A scroll that comes to rest after moving
 * calls startPlayIfNeeded directly. startPlayIfNeeded keeps the current id while its voice view
 * stays half visible, and otherwise moves to the topmost qualifying item. Starting an item writes
 * playStates, refreshes its row through the adapter and has VideoListPlayController mute it;
 * stopping releases the bound cell or, with none bound, records a state and refreshes the row.
 */
package com.zalretor.square.ui.adapter.controller;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewTreeObserver;

import com.lorvidor.lazymelon.commonlib.ClientConfig;
import com.zalretor.square.ui.adapter.ControllerHost;
import com.zalretor.square.ui.adapter.SquareItemSource;
import com.zalretor.square.ui.adapter.SquareListAdapter;
import com.zalretor.square.ui.adapter.item.SquareItem;
import com.zalretor.square.ui.adapter.item.SquareItemListener;
import com.zalretor.square.util.SquareLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AudioGroupController {
    private RecyclerView.Adapter adapter;
    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    /**
     * Unique key of the item treated as playing; null when nothing is.
     */
    private String playingId;
    private VideoListPlayController listController;
    /**
     * Last state from onScrollStateChanged; -1 until the first callback, so the first IDLE always
     * counts as coming to rest.
     */
    private int scrollState = -1;
    /**
     * dy of the most recent onScrolled call only, not a running total; starts at -1 and is reset
     * to 0 each time scrolling comes to rest.
     */
    private int scrollDy = -1;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private Rect visibleRect = new Rect();
    /**
     * Per-id state codes read by the adapter through getPlayState; ids never written read back as
     * 0.
     */
    private HashMap<String, Integer> playStates = new HashMap<>();
    private Runnable checkRunnable = () -> startPlayIfNeeded();
    private SquareItemListener pendingCell;
    private PlayGuard playGuard;

    /**
     * Removing before posting folds several triggers in the same frame into one pending check.
     */
    private void scheduleCheck() {
        mainHandler.removeCallbacks(checkRunnable);
        mainHandler.post(checkRunnable);
    }

    private static final String TAG = "b";
    /**
     * Only inserts, removals and moves mark the list dirty; item-change notifications keep the
     * default empty handlers, so the notifyItemChanged calls made below never re-trigger a check.
     */
    private RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            markDirty();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            markDirty();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            markDirty();
        }
    };
    /**
     * Set by data changes and cleared by whichever of the pre-draw or draw listeners runs first,
     * so each change schedules one check once layout has placed the new items.
     */
    private boolean needsRefresh;
    private ViewTreeObserver.OnDrawListener drawListener = new ViewTreeObserver.OnDrawListener() {
        @Override
        public void onDraw() {
            if (needsRefresh) {
                needsRefresh = false;
                log("onDraw");
                scheduleCheck();
            }
        }
    };
    private ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            if (needsRefresh) {
                needsRefresh = false;
                log("onPreDraw");
                scheduleCheck();
            }
            // Returning true lets the frame draw normally.
            return true;
        }
    };

    private void markDirty() {
        needsRefresh = true;
    }

    /**
     * The RecyclerView must already hold a SquareListAdapter that also implements ControllerHost,
     * and a LinearLayoutManager; a missing adapter or another type fails with an exception here or
     * in findPositionById.
     */
    public AudioGroupController(RecyclerView recyclerView, VideoListPlayController listController) {
        this.recyclerView = recyclerView;
        recyclerView.getViewTreeObserver().addOnDrawListener(drawListener);
        recyclerView.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
        this.adapter = recyclerView.getAdapter();
        adapter.registerAdapterDataObserver(dataObserver);
        this.listController = listController;
        ((SquareListAdapter) adapter).setAudioController(this);

        layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                handleScrollState(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                recordScrollDy(recyclerView, dx, dy);
            }
        });

        // Returning false leaves every fling unconsumed, so RecyclerView's own fling handling
        // runs.
        recyclerView.setOnFlingListener(new RecyclerView.OnFlingListener() {
            @Override
            public boolean onFling(int velocityX, int velocityY) {
                return false;
            }
        });
    }

    public AudioGroupController setPlayGuard(PlayGuard playGuard) {
        this.playGuard = playGuard;
        return this;
    }

    public void setPendingCell(SquareItemListener cell) {
        this.pendingCell = cell;
    }

    /**
     * Stops the current item with a row refresh and forgets every stored state, so all ids read
     * back as 0 afterwards.
     */
    public void reset() {
        if (playingId != null) {
            stopPlay(playingId);
            playingId = null;
        }
        playStates.clear();
    }

    private void recordScrollDy(RecyclerView recyclerView, int dx, int dy) {
        scrollDy = dy;
    }

    private void handleScrollState(final RecyclerView recyclerView, int newState) {
        log("onScrollStateChanged " + stateName(newState));
        // Reacts only to the transition into IDLE. With scrollDy 0, as when a drag ends with no
        // onScrolled since the last rest, no check runs; DRAGGING, then onScrolled dy 12, then
        // IDLE runs one check.
        if (newState == RecyclerView.SCROLL_STATE_IDLE && scrollState != RecyclerView.SCROLL_STATE_IDLE) {
            if (scrollDy != 0) {
                startPlayIfNeeded();
            }
            scrollDy = 0;
        }
        scrollState = newState;
    }

    /** Click item to play audio */
    public void play(String aid) {
        playByUser(aid,false);
    }

    /**
     * Asks the guard with autoNext false, unlike the automatic path; when allowed, the current
     * item is stopped and refreshed before the id is started, even when it is the same id.
     */
    public void playByUser(String id, boolean byClick) {
        if (playGuard != null && !playGuard.canPlay(false)) {
            return;
        }
        stopCurrent();
        startPlay(id, "clk", byClick);
        playingId = id;
    }

    /**
     * Three outcomes: nothing qualifies, so the current item stops; a different id qualifies, so
     * the current one stops and the new one may start; or the same id still qualifies.
     */
    public void startPlayIfNeeded() {
        if (playGuard != null && !playGuard.canPlay(true)) {
            return;
        }
        int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
        int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
        log("startPlayIfNeeded " +
            "lastPlayId " + playingId
            + " firstVisiblePosition " + firstVisiblePosition
            + " lastVisiblePosition " + lastVisiblePosition
        );

        String newPlayId = findPlayableId(firstVisiblePosition, lastVisiblePosition);
        log("startPlayIfNeeded newPlayId " + newPlayId);
        if (newPlayId == null) {//not visible
            if (playingId != null) {
                stopPlay(playingId);//stop and release
            }
            playingId = null;
        } else if (!newPlayId.equals(playingId)) {//different play id
            if (playingId != null) {
                stopPlay(playingId);//stop and release
                playingId = null;
            }
            // The new id is started only when ClientConfig.isFeatureDisabled() returns true;
            // otherwise playingId stays null after the old item stops.
            if (ClientConfig.isFeatureDisabled()) {
                autoPlay(newPlayId);
                playingId = newPlayId;
            }
        } else {//same play id
            if (isPlayable(newPlayId)) {
                resume();
            }
        }
    }

    /**
     * Keeps the current id if its voice view is at least half visible inside the list; otherwise
     * scans visible positions top to bottom and returns the first whose voice view overlaps the
     * list and is at least half visible, or null.
     */
    private String findPlayableId(int firstVisiblePosition, int lastVisiblePosition){
        int position = findPositionById(playingId);
        if(position>=firstVisiblePosition && position<=lastVisiblePosition){
            RecyclerView.ViewHolder visibleHolder = recyclerView.findViewHolderForAdapterPosition(position);
            if(visibleHolder instanceof SquareItemListener){
                SquareItem square = ((SquareItemListener)visibleHolder).getItem();
                if(square!=null){
                    computeBounds(recyclerView,square.getVoiceView(),visibleRect);
                    if(visibleRatio(visibleRect)>=0.5f){
                        return playingId;
                    }
                }
            }
        }
        List<Integer> newPlayCandidates = new ArrayList<>();
        for(int i = firstVisiblePosition; i<=lastVisiblePosition; i++){
            RecyclerView.ViewHolder visibleHolder = recyclerView.findViewHolderForAdapterPosition(i);
            if(visibleHolder instanceof SquareItemListener){
                SquareItem square = ((SquareItemListener)visibleHolder).getItem();
                if(square!=null){
                    computeBounds(recyclerView,square.getVoiceView(),visibleRect);
                    // Later positions sit further down, so the scan stops at the first voice view
                    // starting below the list's middle: with height 1000, a top of 501 ends it.
                    if(visibleRect.top>recyclerView.getHeight()/2){
                        break;
                    }
                    if(isAlmostVisible(square,visibleRect)){
                        if(visibleRatio(visibleRect)>=0.5f){
                            newPlayCandidates.add(i);
                        }
                    }
                }
            }
        }
        if(newPlayCandidates.isEmpty()){
            return null;
        }else{
            // The first candidate is the topmost qualifying item.
            return getIdAt(newPlayCandidates.get(0));
        }
    }

    //控制播放需要可见区域超50%，此区域范围位于recyclerView之内
    private float visibleRatio(final Rect rect){
        if(rect.top>=0 && rect.top+rect.height()<=recyclerView.getHeight()){
            return 1f;
        }
        //视图上面被遮挡，右视图高度为分母进行百分比计算
        if(rect.top<0){
            return ((float) rect.top+rect.height())/rect.height();
        }else {
            return ((float) recyclerView.getHeight()-rect.top)/rect.height();
        }
    }

    public void resume() {
        if (playingId != null) {
            autoPlay(playingId);
        }
    }

    /**
     * True when the rect overlaps the band from 0 to the list height: with height 100, a top of
     * -99 passes and -100 does not.
     */
    private boolean isAlmostVisible(SquareItem square,Rect aReportedVisibleRect){
        log("isAudioViewAlmostVisible position " + square.getPosition() + " top " + aReportedVisibleRect.top);
        return aReportedVisibleRect.top>-aReportedVisibleRect.height()
                && aReportedVisibleRect.top<recyclerView.getHeight();
    }

    /**
     * Adds getLeft and getTop of the view and of each ancestor below recyclerView, giving
     * coordinates relative to the list; the view must sit under recyclerView or the walk climbs
     * past it.
     */
    private void computeBounds(final RecyclerView recyclerView, View view, Rect rect) {
        rect.left = view.getLeft();
        rect.top = view.getTop();
        View parent = view;
        while (parent.getParent() != recyclerView) {//只计算到recyclerView, 没有到屏幕
            parent = (View) parent.getParent();
            rect.left += parent.getLeft();
            rect.top += parent.getTop();
        }
        rect.bottom = rect.top + view.getHeight();
        rect.right = rect.left + view.getWidth();
    }


    private boolean isPlayable(String aid) {
        return false;
    }

    private void autoPlay(String aid) {
        startPlay(aid, "auto", true);
    }

    /**
     * Marks the id with state 5, rebinds its row so the adapter can show the new state, and has
     * listController mute it.
     */
    private void startPlay(String aid, String trigger, boolean byUser) {
        int position = findPositionById(aid);
        playStates.put(aid, 5);
        adapter.notifyItemChanged(position);
        listController.mute(aid);
        log("AudioGroupController.startPlay id " + aid
            + " position " + position
        );
    }

    /** Stop current audio */
    public void stopCurrent() {
        stopCurrentNow(true);
    }


    /** Stop current audio */
    public void stopCurrentNow(boolean notify){
        // playingId is cleared only after stopping, and a null id makes this a no-op.
        if(playingId!=null){
            stopPlayNotify(playingId,notify);
            playingId = null;
        }
    }

    /** Stop and release if specified audio is playing */
    public void stopPlay(String aid) {
        stopPlayNotify(aid,true);
    }

    /**
     * Releases the bound cell directly and records 0; if no holder is bound at the position, a
     * pendingCell with the same key is used once and cleared. With no cell at all it records 3
     * and, when notify is true, refreshes the row so the next bind sees it.
     */
    public void stopPlayNotify(String aid,boolean notify) {
        int position = findPositionById(aid);
        SquareItemListener videoContainer = findCellAt(position);
        if (videoContainer==null && pendingCell!=null){
            if (pendingCell.getItem().getUniqueKey().equals(aid)){
                videoContainer = pendingCell;
                pendingCell = null;
            }
        }
        if(videoContainer !=null){
            videoContainer.release();
            playStates.put(aid,0);
        }else{
            playStates.put(aid,3);
            if(notify){
                adapter.notifyItemChanged(position);
            }
        }
        log("AudioGroupController.stopPlay aid " + aid);
    }

    public void notifyPlayChanged(String id) {
        // Returns early when ClientConfig.isFeatureDisabled() is true; otherwise listController
        // unmutes the id.
        if (ClientConfig.isFeatureDisabled()) {
            return;
        }
        listController.unmute(id);
    }

    public String getPlayingId(){
        return playingId;
    }

    /**
     * Linear scan over every adapter position, skipping null keys; returns NO_POSITION for a null
     * or unknown id, and each call costs one pass over the list.
     */
    private int findPositionById(String aid) {
        log("getPositionForId "+aid);
        if(aid==null){
            return  RecyclerView.NO_POSITION;
        }
        int count = adapter.getItemCount();
        for(int position = 0;position<count;position++){
            String id = ((ControllerHost)adapter).getUniqueKey(position);
            if(id==null)continue;
            log("  position "+position+" aid "+id);
            if(id.equals(aid)){
                return position;
            }
        }
        return  RecyclerView.NO_POSITION;
    }

    public int getPlayState(String aid) {
        if(playStates.containsKey(aid)){
            return playStates.get(aid);
        }else{
            return 0;
        }
    }

    public void setPlayState(String aid,int state){
        playStates.put(aid,state);
    }

    private String getIdAt(int position) {
        // Returns null when the adapter is not a SquareItemSource, which findPlayableId passes on
        // as nothing to play.
        if(adapter instanceof SquareItemSource){
            return ((SquareItemSource)adapter).getUniqueKey(position);
        }
        return null;
    }

    /**
     * Only a bound holder implementing SquareItemListener is returned; off-screen or unbound
     * positions give null.
     */
    private SquareItemListener findCellAt(int position) {
        RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(position);
        if(viewHolder instanceof SquareItemListener){
            log("findAudioCellContainer position " + position + " " + viewHolder);
            return (SquareItemListener) viewHolder;
        }
        log("findAudioCellContainer position " + position + " null");
        return null;
    }

    private void log(String text) {
        SquareLog.debug("[Audio] "+text);
    }

    private String stateName(int state) {
        switch(state){
            case RecyclerView.SCROLL_STATE_IDLE:
                return "IDLE";
            case RecyclerView.SCROLL_STATE_DRAGGING:
                return "DRAGGING";
            case RecyclerView.SCROLL_STATE_SETTLING:
                return "SETTLING";
            default:
                return "UNKNOWN";
        }
    }
}
