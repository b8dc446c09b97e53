package com.transitionseverywhere.view;

import android.annotation.TargetApi;
import android.graphics.Matrix;
import android.support.annotation.NonNull;
import android.view.View;

import java.lang.reflect.Method;

/**
 * On API 21 the transition name is the view's own, and the matrices come from the view's hidden
 * transformMatrixToGlobal / transformMatrixToLocal.
 */
@TargetApi(21)
class ViewUtilsApi21 extends ViewUtils.ViewUtilsApi19 {

	private static final Method transformMatrixToGlobalMethod =
			ReflectUtils.getMethod(View.class, "transformMatrixToGlobal", Matrix.class);
	private static final Method transformMatrixToLocalMethod =
			ReflectUtils.getMethod(View.class, "transformMatrixToLocal", Matrix.class);

	@Override
	public String getTransitionName(@NonNull View view) {
		return view.getTransitionName();
	}

	@Override
	public void setMatrixToGlobal(@NonNull View view, @NonNull Matrix matrix) {
		ReflectUtils.invokeMethod(view, null, transformMatrixToGlobalMethod, matrix);
	}

	@Override
	public void setMatrixToLocal(@NonNull View view, @NonNull Matrix matrix) {
		ReflectUtils.invokeMethod(view, null, transformMatrixToLocalMethod, matrix);
	}
}
