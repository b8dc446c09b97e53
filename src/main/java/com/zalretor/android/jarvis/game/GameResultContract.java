/*
 * Declares the view and presenter pairs for the result screen and its share dialog. Each presenter
 * base class gives empty bodies for all the NormalPresenter lifecycle hooks, so a concrete
 * presenter only implements the screen actions. Each view is given its presenter through
 * setPresenter.
 */
package com.zalretor.android.jarvis.game;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.View;

import com.zalretor.android.jarvis.base.NormalPresenter;
import com.zalretor.android.jarvis.base.NormalView;
import com.zalretor.android.jarvis.game.domain.model.GameResult;

interface GameResultContract {
    interface GameResultView extends NormalView<GameResultPresenter> {
        void showResultInfo(@NonNull GameResult gameResult);
        void showShareView();
    }

    abstract class GameResultPresenter implements NormalPresenter {
        @Override public void initData() {}
        @Override public void onActivityCreated() {}
        @Override public void onResume() {}
        @Override public void onPause() {}
        @Override public void onDetach() {}
        @Override public void onAttach() {}
        @Override public void onDestroy() {}

        /**
         * These abstract methods have package access, so only classes in this package can
         * implement them.
         */
        abstract void fetchResult(@NonNull String roomId);
        abstract void showShare();
    }

    interface ShareRecordView extends NormalView<ShareRecordPresenter> {
        void loadingShareImg(boolean isShow);
        /**
         * Should return a copy of the image the dialog currently displays, as ShareRecordFragment
         * does.
         */
        Bitmap getShareImg();
        void showShareImg(@NonNull Bitmap bm);
    }

    abstract class ShareRecordPresenter implements NormalPresenter{
        @Override public void initData() {}
        @Override public void onActivityCreated() {}
        @Override public void onResume() {}
        @Override public void onPause() {}
        @Override public void onDetach() {}
        @Override public void onAttach() {}
        @Override public void onDestroy() {}

        /**
         * Takes the display metrics and a view not attached to any window to render the record
         * image; the activity calls it right after showing the dialog.
         */
        abstract void genRecordImg(DisplayMetrics dm, View view);
        abstract void share2Gallery();
        abstract void share2WeChat();
        abstract void share2Moment();
    }
}
