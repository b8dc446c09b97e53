/*
 * Animates praise images rising from the bottom center along random quadratic curves toward an end
 * point, fading as they climb. addPraise queues data and, on first use, starts a single background
 * thread running run(). That loop, under a lock, moves at most one pending item into the live
 * particle list every 200 ms and advances each particle, then asks for a redraw. The drawing flag
 * makes the loop wait until onDraw has painted that frame. Finished particles are kept for reuse,
 * and detaching stops the loop and clears all lists.
 */
package com.zalretor.live.widget.praise;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

import com.lorvidor.lazymelon.commonlib.DensityUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 点赞控件
 */
public class PraiseView extends View implements Runnable {

    /**
     * 对应内存池里面的Particle个数
     */
    private static final int CACHE_POOL_SIZE = 30;

    /**
     * 最小生成间隔时间
     */
    private static final int MIN_SPAWN_TIME = 200;

    /**
     * 负责渲染的接口
     */
    private PraiseViewProvider provider;

    /**
     * 画笔
     */
    private Paint paint;

    /**
     * 数据源
     */
    protected List<Object> pendingData;

    /**
     * 正在执行动画的Paricle集合
     */
    protected ArrayList<Particle> particles;

    /**
     * 生成随机数对像
     */
    protected final Random random = new Random();

    /**
     * 存放即将生成的粒子数,需要有一个缓存池,好对像复用
     */
    protected ArrayList<Particle> recycledParticles = new ArrayList<>();

    /**
     * Created lazily in createParticle at (width / 2, height - 100) unless set; every particle's
     * curve starts from this shared point.
     */
    protected PointF startPoint;

    protected PointF endPoint;

    /**
     * 上一个粒子的生成时间
     */
    private long lastSpawnTime = 0;

    /**
     * Volatile because the UI thread clears it on detach while the worker thread reads it each
     * loop pass.
     */
    private volatile boolean running = true;

    private ExecutorService executor;

    /**
     * Guards particles and their positions between the worker loop, onDraw and clearAll.
     */
    private final Object lock = new Object();



    /**
     * One moving image: progress runs from 0 toward 1 along a curve defined by the start point,
     * controlPoint and endPoint, and data picks the bitmap.
     */
    public class Particle {
        public PointF endPoint;

        public float x;

        public float y;

        public float startX;

        public float startY;

        public float progress = 0f; //当前运动百分比

        public PointF controlPoint; ///控制点，用来计算当前的坐标点

        public Object data;

        public Particle(float startX, float startY, PointF ctrlPointf, PointF end, Object data) {
            this.endPoint = end;
            this.x = startX;
            this.y = startY;
            this.startX = startX;
            this.startY = startY;
            this.controlPoint = ctrlPointf;
            this.data = data;
        }

        public void reset() {
            progress = 0f;
            x = startX;
            y = startY;
        }
    }

    /**
     * With no end point set, the end gets a random x across the width at y 0; the control point
     * comes from randomPoint(2, 3).
     */
    protected Particle createParticle(Object data) {
        PointF end;
        if (this.endPoint == null) {
            end = new PointF(random.nextInt(getMeasuredWidth()), 0);
        } else {
            end = this.endPoint;
        }
        if (startPoint == null) startPoint = new PointF(getMeasuredWidth() / 2, getMeasuredHeight() - 100);
        return new Particle(startPoint.x, startPoint.y, randomPoint(2, 3), end, data);
    }

    @Override
    public void run() {
        // The loop polls without sleeping; it only pauses while drawing is true, until onDraw
        // clears the flag.
        while (running) {
            if (provider == null || pendingData == null || drawing) {
                continue;
            }
            if (particles == null) continue;

            synchronized (lock) {
                spawnParticle();

                // Leaving the synchronized block through continue still releases the lock, and
                // skips the redraw when nothing is moving.
                if (particles.size() == 0) continue;
                updatePositions();
            }

            drawing = true;
            postInvalidate();
        }
    }

    private void updatePositions() {
        Particle tempParticle;
        // Each step adds 0.01 to progress, so a particle needs about 100 frames; the position is
        // the quadratic Bezier (1-t)²·start + 2(1-t)t·control + t²·end, so at t = 0.5 it is 0.25
        // start + 0.5 control + 0.25 end.
        for (int i = 0; i < particles.size(); i++) {
            tempParticle = particles.get(i);

            tempParticle.progress += 0.01f;
            float oneMinusT = (1 - tempParticle.progress);
            tempParticle.x = oneMinusT * oneMinusT * startPoint.x + 2 * oneMinusT * tempParticle.progress * tempParticle.controlPoint.x + tempParticle.progress * tempParticle.progress * tempParticle.endPoint.x;
            tempParticle.y = oneMinusT * oneMinusT * startPoint.y + 2 * oneMinusT * tempParticle.progress * tempParticle.controlPoint.y + tempParticle.progress * tempParticle.progress * tempParticle.endPoint.y;
            // A particle is moved to the reuse pool once its y reaches the end point's y; i is
            // decremented so the element shifted into slot i is not skipped.
            if (tempParticle.y <= tempParticle.endPoint.y) {
                particles.remove(i);
                i--;
                recycledParticles.add(tempParticle);
            }
        }
    }

    private void spawnParticle() {
        long currentTime = System.currentTimeMillis();
        // The timestamp gate spaces particles at least 200 ms apart, so rapid addPraise calls
        // queue up rather than burst.
        if (pendingData != null && pendingData.size() > 0 && currentTime - lastSpawnTime > MIN_SPAWN_TIME) {
            lastSpawnTime = System.currentTimeMillis();
            Particle temp = null;
            // A reused particle keeps its old control and end points; only progress, position and
            // data are reset.
            if (recycledParticles.size() > 0) {
                temp = recycledParticles.get(0);
                recycledParticles.remove(0);
            }
            if (temp == null) {
                temp = createParticle(pendingData.get(0));
            }
            temp.reset();
            temp.data = pendingData.get(0);
            particles.add(temp);
            pendingData.remove(0);
        }
    }

    private void initPaint() {
        //画笔配置
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    public PraiseView(Context context) {
        this(context, null);
    }

    public PraiseView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PraiseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    public void setPraiseViewProvider(PraiseViewProvider provider) {
        this.provider = provider;
    }

    public PointF getStartPoint() {
        return startPoint;
    }

    /**
     * The lists are created on first use; the executor is created once and runs this view's loop
     * on its single thread.
     */
    public void addPraise(Object data) {
        if (particles == null) particles = new ArrayList<>(CACHE_POOL_SIZE);
        if (pendingData == null) pendingData = Collections.synchronizedList(new ArrayList<>(CACHE_POOL_SIZE));

        pendingData.add(data);
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
            executor.execute(this);
        }

    }

    /**
     * clearAll runs under the lock so the worker never updates a list while it is being emptied.
     */
    public void clearAll() {
        synchronized (lock) {
            if (particles != null) particles.clear();
            if (pendingData != null) pendingData.clear();
            if (recycledParticles != null) recycledParticles.clear();
        }
    }

    public void reset() {
        clearAll();
    }

    /**
     * With a width of 400 and no padding, x is nextInt(200) + 133, giving 133 to 332; with a
     * height of 600, y is nextInt(300) + 200, giving 200 to 499; unmeasured sizes fall back to 100
     * dp and 300 dp.
     */
    private PointF randomPoint(int widthRatio, int heightRatio) {
        //最大值默认取自身宽高
        int width = getMeasuredWidth() == 0 ? DensityUtil.dpToPx(getContext(), 100f) : getMeasuredWidth();
        int height = getMeasuredHeight() == 0 ? DensityUtil.dpToPx(getContext(), 300f) : getMeasuredHeight();

        PointF point = new PointF();
        point.x = random.nextInt((width - getPaddingRight() + getPaddingLeft()) / widthRatio) + (width / heightRatio);
        point.y = random.nextInt((height - getPaddingBottom() + getPaddingTop()) / widthRatio) + (height / heightRatio);
        return point;
    }

    public void setStartPoint(PointF startPoint) {
        this.startPoint = startPoint;
    }

    public void setEndPoint(PointF endPoint) {
        this.endPoint = endPoint;
    }

    /**
     * Clearing running ends the worker loop at its next check, and shutdown lets the executor
     * thread finish.
     */
    @Override
    protected void onDetachedFromWindow() {
        running = false;
        if (executor != null) {
            executor.shutdown();
            executor = null;
        }
        reset();
        super.onDetachedFromWindow();
    }

    private boolean drawing = false;

    /**
     * Alpha is y·255 / startPoint.y, so a particle starting at y 500 is opaque there and half
     * transparent (127) at y 250; clearing drawing releases the worker to compute the next frame.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (running && provider != null && particles != null) {
            synchronized (lock) {
                for (Particle particle : particles) {
                    paint.setAlpha((int) ((particle.y * 255) / startPoint.y));
                    Bitmap bitmap = provider.getBitmap(particle.data);
                    if (bitmap == null || bitmap.isRecycled()) continue;
                    canvas.drawBitmap(bitmap, particle.x, particle.y, paint);
                }
            }
        }
        drawing = false;
    }

    public interface PraiseViewProvider {
        /**
         * <p>根据数据来获取对应的位图</p>
         */
        Bitmap getBitmap(Object data);

    }
}
