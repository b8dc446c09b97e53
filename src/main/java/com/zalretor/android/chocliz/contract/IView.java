/*
 * Generic view side of the contract; T is the presenter type the view receives.
 */
package com.zalretor.android.chocliz.contract;

import android.support.annotation.NonNull;

public interface IView<T> {
	void setPresenter(@NonNull T presenter);
}
