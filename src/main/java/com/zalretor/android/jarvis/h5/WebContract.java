/*
 * Pairs the web screen's view, which can refresh user info, with its presenter.
 */
package com.zalretor.android.jarvis.h5;

import com.zalretor.android.jarvis.base.NormalPresenter;
import com.zalretor.android.jarvis.base.NormalView;

public interface WebContract {

    interface WebView extends NormalView<WebPresenter> {
        void refreshUserInfo();
    }

    /**
     * Supplies empty lifecycle hooks, so a subclass only has to implement openAccount and
     * refreshUserInfo. Those two are package-private, so any implementation must live in this
     * package.
     */
    abstract class WebPresenter implements NormalPresenter {
        @Override
        public void initData() {
        }

        @Override
        public void onActivityCreated() {
        }

        @Override
        public void onAttach() {
        }

        @Override
        public void onDestroy() {
        }

        @Override
        public void onDetach() {
        }

        @Override
        public void onPause() {
        }

        @Override
        public void onResume() {
        }

        abstract void openAccount();

        abstract void refreshUserInfo();
    }
}
