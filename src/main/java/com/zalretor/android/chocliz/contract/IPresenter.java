package com.zalretor.android.chocliz.contract;

/**
 * A presenter of the audio bullet comments, as its view holds it.
 */
public interface IPresenter {
}
