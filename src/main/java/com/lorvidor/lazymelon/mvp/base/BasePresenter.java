/*
 * Holds the attached view and the Pip client taken from the application context, which must be a
 * MainApplication; getView returns null until attachView runs.
 */
package com.lorvidor.lazymelon.mvp.base;

import android.content.Context;

import com.lorvidor.lazymelon.MainApplication;
import com.lorvidor.lazymelon.pip.Pip;

public class BasePresenter<V extends MvpView> implements Presenter<V> {

	private V view;
	public Pip pip;
	public Context context;

	public BasePresenter(Context context) {
		this.context = context;
		pip = ((MainApplication) context.getApplicationContext()).getPipClient();
	}

	public V getView() {
		return view;
	}

	@Override
	public void attachView(V view) {
		this.view = view;
	}
}
