/*
 * Defines Lancet proxies: at build time, calls to each method named in @Proxy on the class named
 * in @TargetClass are routed here, and Origin.call() runs the original. Most proxies run the
 * original inside try/catch and return a fixed fallback, so a failure in library code does not
 * reach the caller. Three never run the original: startForeground, addFailureListener and startUp.
 */
package com.lorvidor.lazymelon.lancet;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.util.JsonReader;
import android.view.MotionEvent;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieListener;
import com.airbnb.lottie.LottieResult;
import com.airbnb.lottie.LottieTask;
import com.lorvidor.lazymelon.commonlib.DebugLogger;
import com.zhihu.matisse.internal.entity.IncapableCause;
import com.zhihu.matisse.internal.entity.Item;

import me.ele.lancet.base.Origin;
import me.ele.lancet.base.This;
import me.ele.lancet.base.annotations.Proxy;
import me.ele.lancet.base.annotations.TargetClass;

public class HookClass {
    /**
     * Replaces FileDownloader.startForeground calls with a debug log; the id and notification are
     * ignored.
     */
    @Proxy("startForeground")
    @TargetClass("com.liulishuo.filedownloader.FileDownloader")
    public void startForeground(int id, Notification notification) {
        DebugLogger.logDebugOnEmptyTag("zhangsan","hooked startForeground");
    }

    /**
     * Falls back to true when the original throws an Exception; Errors still propagate.
     */
    @Proxy("isNetworkNotOnWifiType")
    @TargetClass("com.liulishuo.filedownloader.util.FileDownloadUtils")
    public static boolean isNetworkNotOnWifiType() {
        try {
            return (boolean) Origin.call();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Catches every Throwable, AssertionError included, and wraps it in a LottieResult as the
     * failure, so callers get a result object instead of a thrown error while parsing.
     */
    @Proxy("fromJsonReaderSync")
    @TargetClass("com.airbnb.lottie.LottieCompositionFactory")
    public static LottieResult<LottieComposition> fromJsonReaderSync(JsonReader reader, @Nullable String cacheKey) {
        try {
            return (LottieResult<LottieComposition>) Origin.call();
        } catch (Exception me) {
            return new LottieResult<>(me);
        }catch (AssertionError me){
            return new LottieResult<>(me);
        }catch (Throwable e){
            return new LottieResult<>(e);
        }
    }

    /**
     * Returns the task via This.get() without calling the original, so the passed listener is
     * never added.
     */
    @Proxy("addFailureListener")
    @TargetClass("com.airbnb.lottie.LottieTask")
    public synchronized LottieTask<Object> addFailureListener(LottieListener<Throwable> listener) {
        //noinspection unchecked
        return (LottieTask<Object>) This.get();
    }



    /**
     * On any Throwable from the original, returns an IncapableCause with a fixed message, so the
     * item gets a refusal rather than an exception.
     */
    @Proxy("isAcceptable")
    @TargetClass("com.zhihu.matisse.internal.model.SelectedItemCollection")
    public IncapableCause isAcceptable(Item item) {
        try {
            return (IncapableCause) Origin.call();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return new IncapableCause("最多只能选择 1 个文件");
    }

    /**
     * Returns false if the original d throws an Exception.
     */
    @Proxy("d")
    @TargetClass("com.qiniu.pili.droid.streaming.f.c.c")
    public boolean hookD() {
        try {
            return (boolean) Origin.call();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Uses the same pattern for a, which takes a url and a body, and returns false on an
     * Exception.
     */
    @Proxy("a")
    @TargetClass("com.qiniu.pili.droid.streaming.f.b.e")
    public boolean hookA(String url, String body) {
        try {
            return (boolean) Origin.call();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns 0 when the original throws.
     */
    @Proxy("findRunningTaskIdBySameTempPath")
    @TargetClass("com.liulishuo.filedownloader.services.FileDownloadThreadPool")
    public int findRunningTaskIdBySameTempPath(String path, int thisId){
        try {
            return (int) Origin.call();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Returns an empty string if the original throws an Exception.
     */
    @Proxy("i")
    @TargetClass("com.qiniu.pili.droid.streaming.c.h")
    public static String hookI(Context context) {
        try {
            return (String) Origin.call();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * An Exception from the original gives an intrinsic width of 0.
     */
    @Proxy("getIntrinsicWidth")
    @TargetClass("com.bumptech.glide.load.resource.gif.GifDrawable")
    public int getIntrinsicWidth(){
        try {
            return (int) Origin.call();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * If touch dispatch throws, returns false, so the event is reported as not handled.
     */
    @Proxy("dispatchTouchEvent")
    @TargetClass("com.scwang.smartrefresh.layout.SmartRefreshLayout")
    public boolean dispatchTouchEvent(MotionEvent e){
        try {
            return (boolean) Origin.call();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return false;
    }

    /**
     * On an Exception, returns Service.START_STICKY as the work result.
     */
    @Proxy("handleWork")
    @TargetClass("io.rong.push.rongpush.PushService")
    public int handleWork(Intent intent){
        try {
            return (int) Origin.call();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return Service.START_STICKY;
    }

    /**
     * Has an empty body and no Origin call, so calls to startup do nothing.
     */
    @Proxy("startup")
    @TargetClass("com.zalretor.android.kernel.zygote.DaemonService")
    public static void startUp(Context context){
    }

}
