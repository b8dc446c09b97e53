/*
 * Pairs the settings view, which shows the cache size and a loading state, with an abstract
 * presenter. The presenter gives empty bodies for every NormalPresenter hook, so a subclass
 * implements only the four settings actions.
 */
package com.zalretor.android.jarvis.setting;

import com.zalretor.android.jarvis.base.NormalPresenter;
import com.zalretor.android.jarvis.base.NormalView;

public interface SettingContract {
    interface SettingView extends NormalView<SettingPresenter> {
        void refreshCache(String cacheSize);

        void loading(boolean show);
    }


    abstract class SettingPresenter implements NormalPresenter {
        @Override
        public void onAttach() {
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

        @Override
        public void onDestroy() {
        }

        @Override
        public void onActivityCreated() {
        }

        @Override
        public void initData() {
        }

        /**
         * The four actions are package-private, so only classes in this package can implement or
         * call them.
         */
        abstract void refreshCache();

        abstract void clearCache();

        abstract void openUserAgreement();

        abstract void logout();
    }
}
