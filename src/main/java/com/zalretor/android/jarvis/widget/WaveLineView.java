/*
 * Draws four sine-based lines across the view that swing with a volume level and taper toward both
 * edges. While the status is PLAY, an RxJava interval calls postInvalidate every 16 ms. Each
 * onDraw derives the wave phase from the time elapsed since startAt, builds the sampling arrays on
 * the first draw, optionally plays a line-growing intro, eases volume toward targetVolume, and
 * redraws every path. startAnim, onResume and attaching start the timer (attaching only when the
 * status is already PLAY). stopAnim, onPause, release and detaching dispose it.
 */
package com.zalretor.android.jarvis.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.annotation.IntDef;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class WaveLineView extends View {
    private final int DEFAULT_SAMPLING_SIZE;//采样点大小
    private final float DEFAULT_OFFSET_SPEED;//波浪移动速度
    private final int DEFAULT_SENSIBILITY;//声音改变音量大小，默认值
    private final Paint paint;//画笔
    private List<Path> paths;//路径
    private SparseArray<Double> recessionFuncs;//衰减函数集
    //不同路径的不同函数表达式
    private float[] pathFuncs;
    private int centerHeight;//中心线
    private int width, height;
    private float amplitude;//水波波浪极限振幅
    private float volume = 0;//水波振幅影响因子，取值0-100
    private int targetVolume = 0;


    private float offsetSpeed;//波浪移动速度
    private float perVolume;//每次音量增减
    private int sensibility;//音量改变影响因子

    private int backGroundColor = Color.WHITE;//背景色
    private int lineColor;//线色
    private int thickLineWidth;//粗线的宽
    private int fineLineWidth;//细线的宽
    private boolean isTransparentMode;//透明度模式
    private int samplingSize;//采样点大小
    private float[] samplingX;//采样的X坐标
    private float[] mapX;//需要实际绘制的X坐标->与采样点一一对应

    private boolean isPrepareLineAnimEnd;//是否结束水平线动画
    private int lineAnimX;//水平线动画 X坐标
    private boolean isPrepareAlphaAnimEnd;//是否结束水波动画
    private float prepareAlpha;//准备水波动画透明度 0-1
    private boolean isOpenPrepareAnim;//是否执行动画

    private long startAt;
    private Disposable subscribe;

    @IntDef({IAnimStatus.STOP, IAnimStatus.PLAY})
    @Retention(RetentionPolicy.SOURCE)
    private @interface IAnimStatus{
        int STOP = 2;//停止
        int PLAY = 1;//播放
    }
    /**
     * Starts at 0, which is neither PLAY nor STOP, so run does nothing until startAnim or onResume
     * sets PLAY.
     */
    private int mIAnimStatus;

    public WaveLineView(Context context) {
        this(context, null);
    }

    public WaveLineView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaveLineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        DEFAULT_SAMPLING_SIZE = 64;
        DEFAULT_OFFSET_SPEED = 250f;
        DEFAULT_SENSIBILITY = 5;
        volume = 0;
        targetVolume = 0;
        backGroundColor = Color.WHITE;
        paint = new Paint();
        paint.setDither(true);
        paint.setAntiAlias(true);
        paths = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            paths.add(new Path());
        }
        //为不同路径设定不同的函数表达式
        pathFuncs = new float[]{0.6f, 0.35f, 0.1f, -0.1f};
        recessionFuncs = new SparseArray<>();

        //for anim
        isPrepareLineAnimEnd = false;
        lineAnimX = 0;

        isPrepareAlphaAnimEnd = false;
        prepareAlpha = 0f;
        isOpenPrepareAnim = false;

        isTransparentMode = false;
        initAttr(attrs);
    }


    private void initAttr(AttributeSet attrs) {
        backGroundColor = Color.RED;
        samplingSize = 9800;
        lineColor = Color.WHITE;
        thickLineWidth = 2;
        fineLineWidth = 2;
        offsetSpeed = 250;
        sensibility = 5;
        isTransparentMode = backGroundColor == Color.TRANSPARENT;
        checkVolumeValue();
        checkSensibilityValue();
        // Phase origin; onDraw measures elapsed time from here.
        startAt = System.currentTimeMillis();
    }

    private void checkVolumeValue() {
        if (targetVolume > 100) targetVolume = 100;
    }

    private void checkSensibilityValue() {
        if (sensibility > 30) sensibility = 30;
        if (sensibility < 1) sensibility = 1;
    }

    /**
     * Moves volume by at most perVolume per frame. With sensibility 5, perVolume is 1.75, so from
     * 0 toward 50 volume climbs 1.75 per frame and snaps to 50 once within 1.75. Toward 0 from 3,
     * volume first jumps to 3.5 through the third branch, then falls to 1.75, then snaps to 0.
     */
    private void softerChangeVolume() {
        //让音量逐渐变化
        if (volume < (targetVolume - perVolume)) {
            volume += perVolume;
        } else if (volume <= (targetVolume + perVolume)) {
            volume = targetVolume;
        } else if (volume < (perVolume * 2)) {
            //preparing
            volume = perVolume * 2;
        } else {
            volume -= perVolume;
        }
    }

    /**
     * Called once per path on each frame, so during the intro opacity rises by 0.08 per frame and
     * reaches 1 after about 50 calls. Without the intro it returns full opacity.
     */
    private float alphaInAnim() {
        //透明度渐显动画
        if (!isOpenPrepareAnim) return 1.0f;
        if (prepareAlpha < 1.0f) {
            prepareAlpha += 0.02f;
        } else {
            prepareAlpha = 1.0f;
        }
        return prepareAlpha;
    }

    /**
     * Returns false while the intro is running, which makes onDraw skip the wave. lineAnimX grows
     * by width / 60 per frame: for width 600 that is 10 px, so the two lines growing inward from
     * the edges pass the centre after 31 frames.
     */
    private boolean lineAnim(Canvas canvas) {
        //水平线动画
        if (!isPrepareLineAnimEnd && isOpenPrepareAnim) {
            paths.get(0).moveTo(0, centerHeight);
            paths.get(1).moveTo(width, centerHeight);
            for (int i = 1; i <= samplingSize; i++) {
                // Integer arithmetic: the product is divided and truncated before it becomes a
                // float.
                float x = lineAnimX * i / samplingSize;
                paths.get(0).lineTo(x, centerHeight);
                paths.get(1).lineTo(width - x, centerHeight);
            }
            paths.get(0).moveTo(width / 2, centerHeight);
            paths.get(1).moveTo(width / 2, centerHeight);
            lineAnimX = lineAnimX + width / 60;
            canvas.drawPath(paths.get(0), paint);
            canvas.drawPath(paths.get(1), paint);
            if (lineAnimX > width / 2) {
                isPrepareLineAnimEnd = true;
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * rewind clears each path but keeps its storage for reuse, and then every line restarts at the
     * left end of the centre line.
     */
    private void resetPaths() {
        for (int i = 0; i < paths.size(); i++) {
            paths.get(i).rewind();
            paths.get(i).moveTo(0, centerHeight);
        }
    }

    /**
     * Clearing samplingX makes the next onDraw call initDraw again.
     */
    private void initParameters() {
        lineAnimX = 0;
        prepareAlpha = 0f;
        isPrepareLineAnimEnd = false;
        isPrepareAlphaAnimEnd = false;
        samplingX = null;
    }

    /**
     * 启动动画, 循环定时器.
     */
    public void run() {
        switch (mIAnimStatus) {
            case IAnimStatus.PLAY:
                desTimer();
                // Any earlier subscription is disposed first so repeated calls never stack timers.
                // The interval emits off the main thread, hence postInvalidate rather than
                // invalidate.
                subscribe = Observable
                        .interval(0, 16, TimeUnit.MILLISECONDS)
                        .subscribe(new Consumer<Long>() {
                            @Override
                            public void accept(Long aLong) throws Exception {
                                postInvalidate();
                            }
                        });
                break;
        }
    }

    /**
     * 定时器进行操作
     * @param aLong
     * @throws Exception
     */
    final void refresh(Long aLong) throws Exception {
        postInvalidate();
    }

    /**
     * 销毁定时器
     */
    private void desTimer() {
        if (subscribe != null && !subscribe.isDisposed()) {
            subscribe.dispose();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Phase measured in units of offsetSpeed ms. With 250, it advances by 4 each second, and
        // calcValue uses m % 2, so the wave repeats every 500 ms.
        float m = (System.currentTimeMillis() - startAt) / offsetSpeed;

        // Setup is deferred to a frame because the canvas size is known only here; it also reruns
        // after initParameters.
        if (samplingX == null || mapX == null || pathFuncs == null) initDraw(canvas);
        if (!lineAnim(canvas)) return;

        resetPaths();
        //让音量逐渐变化
        softerChangeVolume();
        //  根据实时音量计算路径
        for (int i = 0; i <= samplingSize; i++) {
            final float x = samplingX[i];
            // amplitude is a third of the height. For height 300 and volume 100, the first line
            // peaks 60 px from the centre (0.6 × 100).
            final float y = (float) (amplitude * calcValue(mapX[i], m));
            for (int row = 0; row < paths.size(); row++) {
                paths.get(row).lineTo(x, centerHeight + pathFuncs[row] * y * volume * 0.01f);//0.01低volume影响因子
            }
        }
        for (int row = 0; row < paths.size(); row++) {
            paths.get(row).moveTo(width, centerHeight);
        }

        //绘制 四个曲线图
        for (int i = 0; i < paths.size(); i++) {
            // The first line is thick and fully opaque; the others are thin with at most 100 of
            // 255 alpha.
            if (i == 0) {
                paint.setStrokeWidth(thickLineWidth);
                paint.setAlpha((int) (alphaInAnim() * 255));
            } else {
                paint.setStrokeWidth(fineLineWidth);
                paint.setAlpha((int) (alphaInAnim() * 100));
            }

            canvas.drawPath(paths.get(i), paint);
        }
    }

    /**
     * lineColor, thickLineWidth, the sizes and perVolume (derived from sensibility) are applied
     * only here, so later setter calls take effect only when initDraw runs again.
     */
    private void initDraw(Canvas canvas) {
        width = canvas.getWidth();
        height = canvas.getHeight();
        centerHeight = height >> 1;
        amplitude = height / 3f;
        perVolume = sensibility * 0.35f;

        samplingX = new float[samplingSize + 1];
        mapX = new float[samplingSize + 1];

        //在X轴上的每一个点
        final float dx = 1.0f * width / samplingSize;
        for (int i = 0; i <= samplingSize; i++) {
            final float x = i * dx;
            samplingX[i] = x;
            //映射到 [-2, 2] 区间
            mapX[i] = 4 * (x / width) - 2;
        }

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(lineColor);
        paint.setStrokeWidth(thickLineWidth);
    }

    /**
     * A sine shifted by the phase, times a damping factor 4 / (4 + x^4) that is 1 at x 0 and 0.2
     * at x ±2, which narrows the swing toward the edges. Damping values are cached under x scaled
     * by 1000 and truncated, so inputs within the same step share one entry.
     */
    private double calcValue(float x, float m) {
        final int key = (int) (x * 1000);
        final double sin = Math.sin((x) * Math.PI - (m % 2) * Math.PI);
        final double recessionFunc;
        if (recessionFuncs.indexOfKey(key) >= 0) {
            recessionFunc = recessionFuncs.get(key);
        } else {
            recessionFunc = 4 / (4 + Math.pow(x, 4));
            recessionFuncs.put(key, recessionFunc);
        }
        return sin * recessionFunc;
    }

    public void setMoveSpeed(float offsetSpeed) {
        this.offsetSpeed = offsetSpeed;
    }

    public void setVolume(int volume) {
        // Changes no larger than perVolume are ignored. perVolume is 0 until the first draw, so
        // any change is accepted before then. Only the upper bound of 100 is enforced.
        if (Math.abs(targetVolume - volume) > perVolume) {
            targetVolume = volume;
            checkVolumeValue();
        }
    }

    public void setBackGroundColor(int backGroundColor) {
        this.backGroundColor = backGroundColor;
    }

    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
    }

    /**
     * Clamped to the range 1 to 30; perVolume follows only after initDraw runs again.
     */
    public void setSensibility(int sensibility) {
        this.sensibility = sensibility;
        checkSensibilityValue();
    }

    public void startAnim() {
        mIAnimStatus = IAnimStatus.PLAY;
        run();
    }

    public void stopAnim() {
        mIAnimStatus = IAnimStatus.STOP;
        desTimer();
    }

    public void onPause() {
        mIAnimStatus = IAnimStatus.STOP;
        desTimer();
    }

    public void onResume() {
        mIAnimStatus = IAnimStatus.PLAY;
        run();
    }

    /**
     * Disposes the interval. stopAnim and onPause also dispose it.
     */
    public void release() {
        mIAnimStatus = IAnimStatus.STOP;
        desTimer();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts the timer only if the status is already PLAY, for example on reattaching after
        // a start.
        run();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops redraws for a view that has left its window; the status is kept, so reattaching
        // resumes the animation.
        desTimer();
        super.onDetachedFromWindow();
    }

}
