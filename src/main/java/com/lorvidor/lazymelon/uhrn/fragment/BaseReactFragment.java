/*
 * Hosts a React Native screen inside a support Fragment. A subclass names the JS module, and the
 * base class owns the ReactRootView that renders it. onAttach builds the root view. onCreateView
 * starts the module on the manager given through setReactParams, or else on the shared preloaded
 * one from ReactHostManager. onDestroy detaches and unmounts the view. setReactParams only takes
 * effect when it is called before the view is created.
 */
package com.lorvidor.lazymelon.uhrn.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.lorvidor.lazymelon.log.LogReporter;
import com.lorvidor.lazymelon.uhrn.host.ReactHostManager;
import com.lorvidor.lazymelon.uhrn.util.ReactLogger;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.lib.AppManger;

public abstract class BaseReactFragment extends Fragment{

    protected ReactInstanceManager reactInstanceManager;
    protected ReactRootView reactRootView;
    private Bundle launchBundle;

    public abstract String getModuleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createContentView(inflater,container,savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ReactLogger.logInfo("onAttach==");
        // Built here because onAttach runs before onCreateView in the fragment lifecycle, so
        // createContentView finds a view ready to start.
        reactRootView = new ReactRootView(context);
        reactRootView.setBackgroundColor(context.getResources().getColor(R.color.white));
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        reactRootView.setLayoutParams(params);
    }

    public void setReactParams(ReactInstanceManager reactInstanceManager, Bundle launchBundle){
        this.reactInstanceManager=reactInstanceManager;
        this.launchBundle = launchBundle;
    }

    public ReactRootView createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ReactLogger.logInfo("onCreateView==");

        if(reactInstanceManager==null){
            reactInstanceManager=ReactHostManager.preloadInstance(AppManger.getInstance().getApp());
        }

        Bundle initBundle = new Bundle();
        // Passed as the module's initial props, so the JS side always sees debug set to false.
        initBundle.putBoolean("debug", false);

        // If no manager could be built, the blank white view is returned without starting a
        // module.
        if (reactInstanceManager != null && reactRootView!=null) {
            // React Native tracks root views by their id and expects View.NO_ID (-1) before
            // attaching, so any id left on the view is cleared first.
            if(reactRootView.getId()!=-1){
                reactRootView.setId(-1);
            }
            // Unmounting first detaches the view from any manager it was started on earlier,
            // because a root view cannot be started twice.
            reactRootView.unmountReactApplication();
            reactRootView.startReactApplication(reactInstanceManager, getModuleName(), initBundle);
        }

        LogReporter.getInstance().reportEvent("msg_center_on_create", "normal");
        return reactRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ReactLogger.logInfo("onActivityCreated==");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ReactLogger.logInfo("onDestroy==");

        if (reactRootView != null && reactRootView.getParent() != null && reactRootView.getParent() instanceof ViewGroup) {
            ((ViewGroup) reactRootView.getParent()).removeView(reactRootView);
        }

        if (reactRootView != null) {
            reactRootView.unmountReactApplication();
            reactRootView = null;
        }


    }

}
