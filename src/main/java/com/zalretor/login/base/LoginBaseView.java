/*
 * Abstract base for login screens: init wires a root view, its optional header views and an outer
 * LoginListener, then registers the instance with LoginManager2. The drawer, agreement and privacy
 * callbacks are relayed to the outer listener, and the remaining LoginListener callbacks are left
 * to subclasses. reset drops every reference, after which the relays do nothing because listener
 * is null.
 */
package com.zalretor.login.base;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalretor.login.LoginManager2;
import com.zalretor.login.listener.LoginListener;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public abstract class LoginBaseView implements LoginListener {
    protected LoginListener listener;
    /**
     * Held weakly so this object does not keep the activity alive.
     */
    protected WeakReference<FragmentActivity> activityRef;

    protected View rootView;

    protected ImageView leftIcon;
    protected TextView titleView;
    protected ImageView rightIcon;
    protected HashMap<String, String> extras = new HashMap<>();

    @Override
    public void onCloseDrawers() {
        if(listener != null) {
            listener.onCloseDrawers();
        }
    }

    @Override
    public void onUserPrivacy() {
        if(listener != null) {
            listener.onUserPrivacy();
        }
    }

    @Override
    public void onUserMent() {
        if(listener != null) {
            listener.onUserMent();
        }
    }

    @SuppressWarnings("unchecked")
    public void init(View rootView, HashMap extras, int leftIconId, int rightIconId, int titleId, LoginListener loginListener, FragmentActivity activity) {
        try {
            this.listener = loginListener;
            this.rootView = rootView;
            this.activityRef = new WeakReference<>(activity);
            this.extras = extras;
            // An id of 0 means the view is absent, leaving that field null.
            if(leftIconId != 0) {
                leftIcon = rootView.findViewById(leftIconId);
            }
            if(rightIconId != 0) {
                rightIcon = rootView.findViewById(rightIconId);
            }
            if(titleId != 0) {
                titleView = rootView.findViewById(titleId);
            }
            // Registration comes last, so an exception in an earlier step skips it; the catch only
            // prints the trace, leaving a partly set up instance.
            LoginManager2.getInstance().setLoginListener(this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    protected void reset() {
        listener = null;
        activityRef = null;
        rootView = null;
        extras = null;
        leftIcon = null;
        titleView = null;
        rightIcon = null;
    }

}
