/*
 * Login contract pairing views with presenters for two screens. The index screen offers phone or
 * WeChat login, and the phone screen collects a number and a captcha and runs a resend countdown.
 * Each view gets its presenter through setPresenter. The abstract Presenter gives every lifecycle
 * hook of NormalPresenter an empty body, so IndexPresenter and PhonePresenter add only their login
 * actions. Those actions are package-private, so only classes in this package can implement or
 * call them.
 */
package com.zalretor.android.jarvis.login;

import com.zalretor.android.jarvis.base.NormalPresenter;
import com.zalretor.android.jarvis.base.NormalView;

public interface LoginContract {

    /**
     * Index view ui
     */
    interface IndexView extends NormalView<IndexPresenter> {
        /**
         * Asks the view to leave its screen, for example after a successful login or a close tap.
         */
        void closeSelf();

    }

    /**
     * Phone login view
     */
    interface PhoneView extends NormalView<PhonePresenter> {

        /**
         * Implementations may return null when the input is missing or invalid, so callers must
         * expect that.
         */
        String getPhoneNumber();

        String getCaptcha();

        /**
         * The argument is the number of countdown ticks already elapsed, not the number left.
         */
        void countTime(int timeout);

        /**
         * Turns the "send captcha" control on or off so a new request cannot start during the
         * countdown.
         */
        void enableCountTime(boolean enable);

        void resetCountTime();

        void closeSelf();
    }

    /**
     * Empty lifecycle hooks let concrete presenters override only the callbacks they need.
     */
    abstract class Presenter implements NormalPresenter {

        @Override
        public void onAttach() {

        }

        @Override
        public void initData() {

        }

        @Override
        public void onActivityCreated() {

        }

        @Override
        public void onResume() {

        }

        @Override
        public void onPause() {

        }

        @Override
        public void onDetach() {

        }

        @Override
        public void onDestroy() {

        }
    }

    /**
     * Index ui "主页面"
     */
    abstract class IndexPresenter extends Presenter {

        /**
         * Phone login
         */
        abstract void phoneLogin();

        /**
         * Wechat chat login
         */
        abstract void wxChatLogin();
    }

    /**
     * Phone login ui
     */
    abstract class PhonePresenter extends Presenter {

        abstract void login();

        abstract void fetchcaptcha();

        abstract void getUserInfo();
    }
}
