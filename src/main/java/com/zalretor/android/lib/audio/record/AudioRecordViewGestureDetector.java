/*
 * Turns touches on one view into recording gestures and forwards each to the indicator and
 * recorder Touch listeners. A press held for 200 ms becomes a long press that enters the recording
 * state. Sliding far enough above the view switches to a want-to-cancel state and back. Lifting
 * the finger reports a tap, a finished recording or a cancel depending on that state. Long press
 * and release are both routed through a handler message rather than handled inline.
 */
package com.zalretor.android.lib.audio.record;

import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;

import com.lorvidor.lazymelon.commonlib.DensityUtil;
import com.lorvidor.lazymelon.commonlib.WeakHandler;
import com.zalretor.android.logging.Logger2;

/**
 * 手势处理
 */
public class AudioRecordViewGestureDetector implements View.OnTouchListener, WeakHandler.WeakMessageListener {


    private static final int STATE_NORMAL = 1;
    private static final int STATE_RECORDING = 2;
    private static final int STATE_WANT_TO_CANCEL = 3;

    private int scaledTouchSlop;

    private float downX, downY;

    private static final int MSG_LONG_PRESS = 275;
    private static final int MSG_PRESS_UP = 276;
    private static final int LONG_PRESS_TIMEOUT = 200;

    private Audio.ICheckCanRecord canRecordChecker;

    private boolean isSingleTap;

    /**
     * Pixels above the view's top edge the finger must reach before cancel; initY can replace it
     * with a third of the screen height.
     */
    private int cancelDistanceY = 80;
    private int mCurrentState = STATE_NORMAL;
    /**
     * Delivers MSG_LONG_PRESS and MSG_PRESS_UP back to handleWeakMessage.
     */
    private WeakHandler mStateHandler = new WeakHandler(this);

    private View audioGestureView;
    private AudioContract.Touch indicatorTouch;
    private AudioContract.Touch recorderTouch;

    public AudioRecordViewGestureDetector(View gestureView) {
        if (gestureView == null) {
            throw new IllegalArgumentException("audioGestureView not be null !");
        }

        ViewConfiguration configuration = ViewConfiguration.get(gestureView.getContext());
        scaledTouchSlop = configuration.getScaledTouchSlop();
        this.audioGestureView = gestureView;

        audioGestureView.setOnTouchListener(this);
    }

    private void initY() {
        // For a 1920 px screen this gives 640 px.
        cancelDistanceY = DensityUtil.getScreenHeight(audioGestureView.getContext()) / 3;
    }

    public void setIndicatorTouch(AudioContract.Touch touch, Audio.ICheckCanRecord recordChecker) {
        this.indicatorTouch = touch;
        this.canRecordChecker = recordChecker;
    }

    public void setRecorderTouch(AudioContract.Touch touch) {
        this.recorderTouch = touch;
    }

    public void reset() {
        mStateHandler.removeMessages(MSG_LONG_PRESS);

        changeState(STATE_NORMAL);
    }

    public View getAudioGestureView() {
        return audioGestureView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns true even when ignoring the event so this view keeps receiving the gesture.
        if (!v.isEnabled()) return true;

        if (canRecordChecker != null) {
            // The checker sees every event, with true only for ACTION_DOWN; a false result
            // swallows the event without any state change.
            boolean isCanRecord = canRecordChecker.isCanRecord(event.getActionMasked() == MotionEvent.ACTION_DOWN);
            if (!isCanRecord) return true;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                ViewParent viewParent = v.getParent();
                // Keeps a scrolling parent from intercepting the later moves of this press.
                if (viewParent != null) viewParent.requestDisallowInterceptTouchEvent(true);

                isSingleTap = true;
                downX = event.getX();
                downY = event.getY();

                // If the finger lifts before 200 ms this message is removed and the press stays a
                // tap.
                mStateHandler.sendEmptyMessageDelayed(MSG_LONG_PRESS, LONG_PRESS_TIMEOUT);

                if (indicatorTouch != null)indicatorTouch.pressStart();
                if (recorderTouch != null)recorderTouch.pressStart();
                break;
            case MotionEvent.ACTION_OUTSIDE:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                downX = downY = 0;
                // Cancelling the pending long press first keeps a quick release from starting
                // recording.
                mStateHandler.removeMessages(MSG_LONG_PRESS);
                mStateHandler.sendEmptyMessage(MSG_PRESS_UP);
                break;
            case MotionEvent.ACTION_MOVE:
                float mx = event.getX();
                float my = event.getY();

                boolean isXOver = Math.abs(mx) - Math.abs(downX) > scaledTouchSlop;
                boolean isYOver = Math.abs(my) - Math.abs(downY) > scaledTouchSlop;
                // Any move beyond the touch slop turns off single-tap, measured as the growth of
                // each coordinate's magnitude past its value at the down event.
                if (isXOver || isYOver) isSingleTap = false;

                performMove(event);
                break;
        }


        return true;
    }


    @Override
    public void handleWeakMessage(Message msg) {
        switch (msg.what) {
            case MSG_LONG_PRESS:
                // changeState fires maybeRecover before pressLongStart reaches the listeners.
                isSingleTap = false;
                changeState(STATE_RECORDING);
                if (indicatorTouch != null) indicatorTouch.pressLongStart();
                if (recorderTouch != null) recorderTouch.pressLongStart();
                break;
            case MSG_PRESS_UP:
                // A tap takes precedence; otherwise the state at release picks finish or cancel,
                // and a release in the normal state reports nothing.
                if (isSingleTap) {
                    if (indicatorTouch != null) indicatorTouch.pressSingleTapFinish();
                    if (recorderTouch != null) recorderTouch.pressSingleTapFinish();
                } else if (mCurrentState == STATE_RECORDING) {
                    if (indicatorTouch != null) indicatorTouch.pressLongFinish();
                    if (recorderTouch != null) recorderTouch.pressLongFinish();
                } else if (mCurrentState == STATE_WANT_TO_CANCEL) {
                    if (indicatorTouch != null) indicatorTouch.pressCancel();
                    if (recorderTouch != null) recorderTouch.pressCancel();
                }
                // reset returns to the normal state without callbacks, since changeState has no
                // case for it.
                reset();
                break;
            default:
                break;
        }
    }


    private void performMove(MotionEvent event) {
        // Moves only matter after the long press has started recording.
        if (mCurrentState == STATE_NORMAL) return;

        if (wantToCancel(event.getX(), event.getY())) changeState(STATE_WANT_TO_CANCEL);
        else changeState(STATE_RECORDING);
    }


    private boolean wantToCancel(float x, float y) {
        // only the upward slide distance decides the cancel state
        Logger2.error("" + (y));
        // y is relative to the view, so it is negative above its top; with the default 80, y =
        // -100 means cancel and y = -50 means recording.
        return y < -cancelDistanceY;
    }


    private void changeState(int state) {
        // Skipping unchanged states means maybeCancel and maybeRecover fire only on transitions,
        // not on every move.
        if (mCurrentState == state) return;

        mCurrentState = state;
        switch (mCurrentState) {
            case STATE_RECORDING:
                if (indicatorTouch != null) indicatorTouch.maybeRecover();
                if (recorderTouch != null) recorderTouch.maybeRecover();
                break;
            case STATE_WANT_TO_CANCEL:
                if (indicatorTouch != null) indicatorTouch.maybeCancel();
                if (recorderTouch != null) recorderTouch.maybeCancel();
                break;
        }
    }


}
