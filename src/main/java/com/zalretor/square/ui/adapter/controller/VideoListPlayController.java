/*
 * Picks which video cell in a RecyclerView should play and drives it by writing a VideoState per
 * id into a map and asking the adapter to rebind that item. A play check runs in three cases: when
 * scrolling moves into idle, when resume() finds nothing playing, and on the next draw or pre-draw
 * after the adapter reports inserted, removed or moved items, posted through a main-thread
 * handler. startPlayIfNeeded finds the cell whose video view is at least half inside the list,
 * stops the previous id, and then starts, resumes or restarts the chosen one. The adapter must
 * implement ControllerHost, whose per-position unique key serves as the play id, and the layout
 * manager must be a LinearLayoutManager.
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
import com.zalretor.square.ui.adapter.item.VideoCellProvider;
import com.zalretor.square.ui.adapter.item.VideoCellView;
import com.zalretor.square.util.SquareLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 这个控制类有点复杂, 播放冲突, 停止冲突
 * 1. 列表在滑动的时候不会播放新的
 * 2. 一个 item 播放的时候, 可以暂停, 重新播放等
 * 3. 一个 item 播放的时候, 前后排的播放冲突, 也就是 a, b 数据在播放的时候, 切换还在播放
 */
public class VideoListPlayController {
	/**
	 * Weak handle to a player registered through setPlayer; stopVideo uses it to stop that player
	 * when its cell has no bound holder, then drops it.
	 */
	private WeakReference<VideoPlayController> playerRef;
	/**
	 * Id of the video chosen to play, or null; it is an adapter unique key, and getPositionForId
	 * maps it back to a position.
	 */
	private String playingId;
	private RecyclerView recyclerView;
	/**
	 * isPlayable and notifyPlayStopped dereference this without a null check, so it must be set
	 * before either is called.
	 */
	private CellCallback preLoader;
	private LinearLayoutManager layoutManager;
	private RecyclerView.Adapter adapter;
	/**
	 * Previous scroll state, kept so handleScrollState reacts to the transition into idle rather
	 * than to every idle report.
	 */
	private int scrollState = RecyclerView.SCROLL_STATE_IDLE;
	private Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Scratch rect reused for each cell in findMostVisibleId; candidates store copies because the
	 * next position overwrites it.
	 */
	private Rect visibleRect = new Rect();
	/**
	 * Per-id playback state; ids absent from the map read as Unknown through getState, and package
	 * code can write it through setState.
	 */
	private HashMap<String, VideoState> stateMap = new HashMap<>();
	private static final String TAG = "g";
	/**
	 * Set by the data observer and consumed by whichever of the draw or pre-draw listeners runs
	 * first, so one data change yields one posted check.
	 */
	private boolean pendingRefresh;
	/**
	 * One shared instance, so schedulePlayCheck can remove a pending post of it before posting
	 * again.
	 */
	private Runnable playRunnable = new Runnable() {
		@Override
		public void run() {
			startPlayIfNeeded("draw");
		}
	};
	private StartPlayListener startListener;

	public void setStartListener(StartPlayListener listener) {
		this.startListener = listener;
	}

	public void setPreLoader(CellCallback preLoader) {
		this.preLoader = preLoader;
	}

	public CellCallback getPreLoader() {
		return preLoader;
	}

	/**
	 * The RecyclerView must already have its adapter and layout manager: the adapter is read here,
	 * cast to ControllerHost and given this controller, and the layout manager is cast to
	 * LinearLayoutManager, so a null or other type fails at construction.
	 */
	public VideoListPlayController(RecyclerView recyclerView) {
		this.recyclerView = recyclerView;
		recyclerView.getViewTreeObserver().addOnDrawListener(drawListener);
		recyclerView.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
		this.adapter = recyclerView.getAdapter();
		adapter.registerAdapterDataObserver(dataObserver);
		((ControllerHost)this.adapter).setController(this);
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
				handleScrolled(recyclerView, dx, dy);
			}
		});
	}

	/**
	 * Removing before posting folds repeated requests made before the handler runs into a single
	 * startPlayIfNeeded("draw") call on the main thread.
	 */
	private void schedulePlayCheck() {
		mainHandler.removeCallbacks(playRunnable);
		mainHandler.post(playRunnable);
	}

	private void markDirty() {
		pendingRefresh = true;
	}

	/**
	 * Only structural changes mark the list dirty; the check is deferred to the draw pass so it
	 * looks up holders after layout has placed the new positions.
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

	public boolean isPlayable(String id) {
		return preLoader.canPlay(id);
	}

	public void notifyPlayStopped(String playId) {
		preLoader.onPlayStopped(playId);
	}

	/**
	 * Sets volume 0 on the video view of the cell at the current playing position; does nothing
	 * when nothing plays, no holder is bound there, or ClientConfig reports the feature disabled.
	 */
	public void mute(String id) {
		if (ClientConfig.isFeatureDisabled()) {
			return;
		}
		if (playingId != null) {
			VideoCellView cell = findVideoCell(getPlayingPosition());
			if (cell != null) {
				cell.getVideoView().setVolume(0.0F);
			}
		}
	}

	/**
	 * Mirror of mute, restoring volume 1.0 under the same conditions.
	 */
	public void unmute(String id) {
		if (ClientConfig.isFeatureDisabled()) {
			return;
		}
		if (playingId != null) {
			VideoCellView cell = findVideoCell(getPlayingPosition());
			if (cell != null) {
				cell.getVideoView().setVolume(1.0F);
			}
		}
	}

	private ViewTreeObserver.OnDrawListener drawListener = new ViewTreeObserver.OnDrawListener() {
		@Override
		public void onDraw() {
			// Clearing the flag before scheduling means that when both listeners fire in a frame,
			// only the first schedules a check.
			if (pendingRefresh) {
				pendingRefresh = false;
				log("onDraw");
				schedulePlayCheck();
			}
		}
	};

	private ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
		@Override
		public boolean onPreDraw() {
			if (pendingRefresh) {
				pendingRefresh = false;
				log("onPreDraw");
				schedulePlayCheck();
			}
			return true;
		}
	};

	private void handleScrollState(RecyclerView recyclerView, int newState) {
		log("onScrollStateChanged "+scrollStateName(newState));
		// Only a move from dragging or settling into idle triggers a check; scrollState is updated
		// afterwards, so the comparison sees the previous state.
		if (newState == RecyclerView.SCROLL_STATE_IDLE && scrollState != RecyclerView.SCROLL_STATE_IDLE) {
			startPlayIfNeeded("scroll");
		}
		scrollState = newState;
	}

	private void handleScrolled(RecyclerView recyclerView, int dx, int dy) {
	}

	/**
	 * No candidate stops the current id and clears playingId; a different id stops the old one
	 * with a rebind and starts the new one; the same id is resumed if Paused, restarted if Stopped
	 * or Error, and left alone in any other state. Example: A playing and B now most visible gives
	 * stopVideo(A), playingId null, then playVideo(B).
	 */
	public void startPlayIfNeeded(String from) {
		int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
		int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
		log("startPlayIfNeeded ["+from+"] lastPlayId "+ playingId + " firstVisiblePosition " + firstVisiblePosition + " lastVisiblePosition " + lastVisiblePosition);
		String newPlayVid = findMostVisibleId(firstVisiblePosition, lastVisiblePosition);
		log("startPlayIfNeeded newPlayVid "+newPlayVid + " lastPlayId " + playingId);
		if (newPlayVid == null) {
			log("startPlayIfNeeded, stop "+ playingId);
			if (playingId != null) {
				stopVideo(playingId, true);
			}
			playingId = null;
		} else {
			if (!newPlayVid.equals(playingId)) {
				if (playingId != null) {
					stopVideo(playingId, true);
					// Cleared before playVideo so that, if the start listener vetoes, nothing
					// stays recorded as playing.
					playingId = null;
				}
				playVideo(newPlayVid);
			} else {
				if (isPaused(newPlayVid)) {
					resume();
				} else if (isStopped(newPlayVid) || isError(newPlayVid)) {
					playVideo(newPlayVid);
				}
			}
		}
	}

	/**
	 * The start listener may veto; with no listener the start always proceeds. On a veto neither
	 * the state nor playingId changes.
	 */
	private void playVideo(String newPlayVid) {
		boolean can = startListener == null || startListener.onStartPlay();
		if (can) {
			markStarting(newPlayVid);
			playingId = newPlayVid;
		}
	}

	/**
	 * Scans the visible positions for holders that provide a video cell whose video view overlaps
	 * the list and is at least half inside it, then returns the key of the first fully visible
	 * one, or else the one with the highest ratio (ties keep the earlier position). Returns null
	 * when nothing qualifies or the adapter is not a ControllerHost.
	 */
	private String findMostVisibleId(int firstVisiblePosition, int lastVisiblePosition) {
		ArrayList<Integer> candidates = new ArrayList<>();
		ArrayList<Rect> visibleRects = new ArrayList<>();
		for (int pos = firstVisiblePosition; pos <= lastVisiblePosition; pos++) {
			RecyclerView.ViewHolder vh = recyclerView.findViewHolderForAdapterPosition(pos);
			if (vh instanceof VideoCellProvider) {
				VideoCellView cell = ((VideoCellProvider) vh).getVideoCellView();
				computeRelativeRect(recyclerView, cell.getVideoView(), visibleRect);
				if (isVideoViewAlmostVisible(cell, visibleRect) && visibleRatio(visibleRect) >= 0.5d) {
					candidates.add(pos);
					visibleRects.add(new Rect(visibleRect));
				}
			}
		}
		if (candidates.isEmpty()) {
			return null;
		}
		// one
		if (candidates.size() == 1) {
			// play if at least half visible
			if (visibleRatio(visibleRects.get(0)) >= 0.5d) {
				return getIdAtPosition(candidates.get(0));
			}
			return null;
		} else {
			// max starts at -1, below every candidate ratio (all at least 0.5), so the first
			// candidate is selected at once and later ones replace it only with a strictly higher
			// ratio.
			double max = -1;
			int selection = -1;
			for (int i = 0; i < candidates.size(); i++) {
				Rect visibleRect = visibleRects.get(i);
				double ratio = visibleRatio(visibleRect);
				if (ratio == 1) {
					selection = i;
					break;
				} else if (ratio > max) {
					max = ratio;
					selection = i;
				}
			}
			if (selection != -1) {
				return getIdAtPosition(candidates.get(selection));
			} else {
				return null;
			}
		}
	}

	/**
	 * Fraction of the view's height inside the list's vertical bounds, from a list-relative rect;
	 * horizontal position is ignored. Example: height 400 at top -100 gives (-100+400)/400 = 0.75;
	 * with list height 1000, top 800 gives (1000-800)/400 = 0.5.
	 */
	private double visibleRatio(Rect visibleRect) {
		if (visibleRect.top >= 0 && visibleRect.top + visibleRect.height() <= recyclerView.getHeight()) {
			return 1;
		} else if (visibleRect.top < 0) {
			return (visibleRect.top + visibleRect.height()) / (double)visibleRect.height();
		} else {
			return (recyclerView.getHeight() - visibleRect.top) / (double)visibleRect.height();
		}
	}

	/**
	 * With nothing playing it falls back to a full check; otherwise it leaves Error alone, turns
	 * Stopped into Starting and any other state into Resuming, and rebinds the item so the cell
	 * sees the new state.
	 */
	public void resume() {
		log("resume lastPlayId "+playingId);
		if (playingId == null) {
			startPlayIfNeeded("resume");
		} else {
			VideoState state = getState(playingId);
			if (state.equals(VideoState.Error)) {
				return;
			} else if (state.equals(VideoState.Stopped)) {
				stateMap.put(playingId, VideoState.Starting);
			} else {
				stateMap.put(playingId, VideoState.Resuming);
			}
			adapter.notifyItemChanged(getPositionForId(playingId));
		}
	}

	/**
	 * Only Playing becomes Paused, with a rebind and a reportOver call whose exceptions are caught
	 * so they cannot escape pause. Error and Paused are left as they are, and any other state is
	 * stopped outright while playingId is kept.
	 */
	public void pause() {
		log("pause lastPlayId "+playingId);
		if (playingId == null) {
			return;
		} else {
			VideoState state = getState(playingId);
			if (state.equals(VideoState.Error) || state.equals(VideoState.Paused)) {

			} else {
				if (state.equals(VideoState.Playing)) {
					stateMap.put(playingId, VideoState.Paused);
					adapter.notifyItemChanged(getPositionForId(playingId));
					try {
						VideoCellView cell = findVideoCell(getPositionForId(playingId));
						if (cell != null && cell.getPlayController() != null) {
							cell.getPlayController().reportOver();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					log("pause failed "+state+", force stop "+state);
					stopVideo(playingId, true);
				}
			}
		}
	}

	/**
	 * True when the rect overlaps the list vertically: a top above -height means its bottom lies
	 * below the list top, and a top below the list height means it starts above the list bottom.
	 */
	private boolean isVideoViewAlmostVisible(VideoCellView cellView, Rect computeRect) {
		log("isVideoViewAlmostVisible position "+cellView.getPosition()+" top "+computeRect.top);
		return computeRect.top > -computeRect.height()
				&& computeRect.top < recyclerView.getHeight();
	}

	/**
	 * Adds left and top offsets up the parent chain until it reaches the list's direct child,
	 * giving bounds in the list's coordinates. containee must be a descendant of relativeParent,
	 * or the walk runs past the root and fails.
	 */
	private void computeRelativeRect(RecyclerView relativeParent, View containee, Rect accumulator) {
		accumulator.left = containee.getLeft();
		accumulator.top = containee.getTop();
		View child = containee;
		while (child.getParent() != relativeParent) {
			child = (View) child.getParent();
			accumulator.left += child.getLeft();
			accumulator.top += child.getTop();
		}
		accumulator.bottom = accumulator.top + containee.getHeight();
		accumulator.right = accumulator.left + containee.getWidth();
	}

	@SuppressWarnings("unchecked")
	private void markStarting(String playId) {
		int position = getPositionForId(playId);
		stateMap.put(playId, VideoState.Starting);
		adapter.notifyItemChanged(position);
		log("startPlay id "+playId+" position "+position);
	}

	@SuppressWarnings("unchecked")
	public void stopPlay(boolean syncPlayer) {
		log("stopPlay notify "+syncPlayer);
		if (playingId != null) {
			stopVideo(playingId, syncPlayer);
			playingId = null;
		}
	}

	/**
	 * With a bound cell it stops through the cell's play controller and writes no state here.
	 * Without one, it stops the weakly held player only if that player's id matches, records
	 * Stopped, and rebinds the position when notify is true.
	 */
	private void stopVideo(String id, boolean notify) {
		int position = getPositionForId(id);
		VideoCellView cell = findVideoCell(position);
		if (cell != null) {
			cell.getPlayController().stop("controller");
		} else {
			if (playerRef != null && playerRef.get() != null && playerRef.get().getPlayId().equals(id)) {
				playerRef.get().stop("controller");
				playerRef = null;
			}
			stateMap.put(id, VideoState.Stopped);
			if (notify) {
				adapter.notifyItemChanged(position);
			}
		}
		log("stopPlay id "+id+" position "+position);
	}

	public void reset() {
		if (playingId != null) {
			log("reset, stop");
			stopVideo(playingId, true);
			playingId = null;
		}
		// Runs after the stop, so any Stopped entry written for an unbound cell is discarded with
		// the rest.
		stateMap.clear();
	}

	public String getLastPlayId() {
		return playingId;
	}

	public int getPlayingPosition() {
		return getPositionForId(playingId);
	}

	@SuppressWarnings("all")
	private int getPositionForId(String id) {
		if (id == null) {
			return -1;
		}
		int itemCount = adapter.getItemCount();
		for (int i = 0; i < itemCount; i++) {
			String key= ((ControllerHost)adapter).getUniqueKey(i);
			if (key != null && key.equals(id)) {
				log("getPositionForId "+id+" position "+i);
				return i;
			}
		}
		return -1;
	}

	/**
	 * Ids never recorded, including any after reset, read as Unknown rather than null.
	 */
	public VideoState getState(String id) {
		if (stateMap.containsKey(id)) {
			return stateMap.get(id);
		}
		return VideoState.Unknown;
	}

	private boolean isPaused(String id) {
		return VideoState.Paused.equals(getState(id));
	}

	private boolean isStopped(String id) {
		return VideoState.Stopped.equals(getState(id));
	}

	private boolean isError(String id) {
		return VideoState.Error.equals(getState(id));
	}

	/**
	 * Package-private, so other classes in this package can write a state directly.
	 */
	void setState(String playId, VideoState state) {
		stateMap.put(playId, state);
	}

	void setPlayer(VideoPlayController controller) {
		this.playerRef = new WeakReference<>(controller);
	}

	/**
	 * Returns null when the adapter is not a ControllerHost or has no key at that position.
	 */
	private String getIdAtPosition(int position) {
		String id = null;
		if (adapter instanceof ControllerHost) {
			id = ((ControllerHost) adapter).getUniqueKey(position);
		}
		return id;
	}

	/**
	 * Returns null when no holder is found for the position or the holder is not a
	 * VideoCellProvider, which callers treat as an off-screen cell.
	 */
	private VideoCellView findVideoCell(int position) {
		RecyclerView.ViewHolder vh = recyclerView.findViewHolderForAdapterPosition(position);
		if (vh instanceof VideoCellProvider) {
			log("findVideoCell position "+position+" "+vh);
			return ((VideoCellProvider) vh).getVideoCellView();
		}
		log("findVideoCell position "+position+" null");
		return null;
	}

	private void log(String msg) {
		SquareLog.debug("Video", "[" + TAG + "] " + msg);
	}

	/**
	 * Only used to make scroll-state log lines readable.
	 */
	private String scrollStateName(int state) {
		switch (state) {
			case RecyclerView.SCROLL_STATE_DRAGGING:
				return "DRAGGING";
			case RecyclerView.SCROLL_STATE_IDLE:
				return "IDLE";
			case RecyclerView.SCROLL_STATE_SETTLING:
				return "SETTLING";
			default:
				return "UNKNOWN";
		}
	}
}
