/*
 * Drives the result screen. fetchResult subscribes to GameResultCase for a room and hands each
 * emitted GameResult to the view, and showShare just calls back into the view.
 */
package com.zalretor.android.jarvis.game;

import android.support.annotation.NonNull;

import com.zalretor.android.jarvis.game.domain.model.GameResult;
import com.zalretor.android.jarvis.game.domain.usecase.GameResultCase;

import io.reactivex.observers.DisposableObserver;

class GameResultPresenter extends GameResultContract.GameResultPresenter {
    private GameResultCase resultCase;
    private GameResultContract.GameResultView resultView;

    GameResultPresenter(@NonNull GameResultContract.GameResultView view, @NonNull GameResultCase useCase) {
        this.resultCase = useCase;
        this.resultView = view;
        // This call is what fills the activity's presenter field; the activity relies on it before
        // calling fetchResult.
        this.resultView.setPresenter(this);
    }

    @Override
    void fetchResult(@NonNull String roomId) {
        resultCase.fetchGameResult(roomId, new DisposableObserver<GameResult>() {
            @Override
            public void onNext(GameResult gameResult) {
                resultView.showResultInfo(gameResult);
            }

            @Override
            public void onError(Throwable e) {
                // On error the observer is disposed and nothing else is done, so the rows stay
                // hidden.
                this.dispose();
            }

            @Override
            public void onComplete() {
                this.dispose();
            }
        });
    }

    @Override
    void showShare() {
        resultView.showShareView();
    }
}
