package com.zalretor.android.chocliz.machine;

import com.zalretor.android.chocliz.repo.data.model.Chocliz;

/**
 * The play state of the audio bullet comments: the player moves it (5 completed, 6 failed; 8 is
 * loading) and fires the event of the current state for a comment.
 */
public interface IChoclizMachine {
    int getCurrentStatus();

    void transitionTo(int status);

    void fireEvent(Chocliz chocliz);
}
