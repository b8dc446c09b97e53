/*
 * Holds one process-wide instance that stores the host Application, two host-supplied callback
 * objects and an overlay-install flag, so library code can reach them without its own Context or
 * config. The host calls initApp, setCallback and setNetCallback first, and library code reads
 * them back through getApp, getM and getN. Until those setters run, the getters return null.
 */
package com.zalretor.android.lib;

import android.app.Application;
import android.content.Context;

import com.danikula.videocache.HttpProxyCacheServer;
import com.zalretor.android.lib.core.base.param.ReportItemData;

import java.util.List;

public class AppManger {
    private static AppManger appManger;
    /**
     * Monitor used only for the first creation in getInstance; a one-element array is just a
     * non-null object to lock on.
     */
    private static Byte[] lock = new Byte[1];

    private Application app;
    private Callback callback;
    private NetCallback netCallback;
    public static boolean isGoBindPhonePage = false;
    private boolean isOverlayInstallion = false;

    /**
     * Double-checked creation: the unlocked null test skips the lock once the instance exists, and
     * the second test inside stops two racing threads from both constructing.
     */
    public static AppManger getInstance(){
        if(appManger == null){
            synchronized(lock){
                if(appManger == null){
                    appManger = new AppManger();
                }
            }
        }
        return appManger;
    }

    public void initApp(Application app){
        this.app = app ;
    }

    public Application getApp(){
        return app;
    }

    public void setCallback(Callback callback){
        this.callback = callback;
    }

    public void setNetCallback(NetCallback netCallback) { this.netCallback = netCallback; }

    public void setIsOverlay(boolean isOverlayInstallion) {
        this.isOverlayInstallion = isOverlayInstallion;
    }

    public boolean getIsOverlay() {
        return this.isOverlayInstallion;
    }

    /**
     * Returns whatever setCallback last stored, or null before any call.
     */
    public Callback getM(){
        return callback;
    }

    public NetCallback getN() { return netCallback; }

    /**
     * Navigation hooks the host implements for profile, report and login screens, reached through
     * getN.
     */
    public interface NetCallback {
        void gotoProfile(long mid, Context context);
        void gotoReport(List<ReportItemData> reportItemData, long mid, int source,Context context);
        void gotoLogin(Context context);
    }

    /**
     * Host-supplied configuration read through getM: identifiers, channel names, URLs, debug and
     * login switches, and the shared video proxy cache.
     */
    public interface Callback{
        String getAppName();
        String getToken();
        String getApplicationId();
        String getChannelName_();
        String getOriginChannelName_();
        String getUdid_();
        String getPrivatePolicyUrl();
        String getUserAgreementUrl();
        String getUploadUrl();
        String getProvidersName_();
        boolean isDebug();
        HttpProxyCacheServer getVideoProxy();

        String getWxId();

        String getWxSecret();

        boolean isQuickLogin();
    }


}
