package com.transitionseverywhere.view;

import android.annotation.TargetApi;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.zalretor.android.jarvis.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Facade that picks one implementation for the running API level when the class loads. Every
 * public method forwards to that implementation.
 */
@TargetApi(14)
public class ViewUtils {

	@NonNull
	private static ViewUtilsBase sImpl;

	static {
		// Levels are checked from newest down so each device gets the most specific subclass. API
		// 20 takes the API 19 branch, and API 14 and 15 get the base class.
		final int apiVersion = Build.VERSION.SDK_INT;
		if (apiVersion >= 22) {
			sImpl = new ViewUtilsApi22();
		} else if (apiVersion >= 21) {
			sImpl = new ViewUtilsApi21();
		} else if (apiVersion >= 19) {
			sImpl = new ViewUtilsApi19();
		} else if (apiVersion >= 18) {
			sImpl = new ViewUtilsApi18();
		} else if (apiVersion >= 17) {
			sImpl = new ViewUtilsApi17();
		} else if (apiVersion >= 16) {
			sImpl = new ViewUtilsApi16();
		} else {
			sImpl = new ViewUtilsBase();
		}
	}

	public static boolean isLaidOut(@NonNull View view, boolean defaultValue) {
		return sImpl.isLaidOut(view, defaultValue);
	}

	public static void setClipBounds(@NonNull View v, @Nullable Rect clipBounds) {
		sImpl.setClipBounds(v, clipBounds);
	}

	@Nullable
	public static Rect getClipBounds(@NonNull View v) {
		return sImpl.getClipBounds(v);
	}

	@Nullable
	public static String getTransitionName(@NonNull View view) {
		return sImpl.getTransitionName(view);
	}

	public static void setMatrixToGlobal(@NonNull View view, @NonNull Matrix matrix) {
		sImpl.setMatrixToGlobal(view, matrix);
	}

	public static void setMatrixToLocal(@NonNull View view, @NonNull Matrix matrix) {
		sImpl.setMatrixToLocal(view, matrix);
	}

	@Nullable
	public static Object getWindowIdentity(@NonNull View view) {
		return sImpl.getWindowIdentity(view);
	}

	public static void setHasTransientState(@NonNull  View v, boolean hasTransientState) {
		sImpl.setHasTransientState(v, hasTransientState);
	}

	public static void setVisibilityFlags(@NonNull View view, int visibility) {
		sImpl.setVisibilityFlags(view, visibility);
	}

	public static void setFrameCompat(@NonNull View view, int left, int top, int right, int bottom) {
		sImpl.setFrameCompat(view, left, top, right, bottom);
	}

	public static void setLayoutParamsCompat(@NonNull View view, @Nullable ViewGroup.LayoutParams params) {
		sImpl.setLayoutParamsCompat(view, params);
	}

	/**
	 * Fallbacks for the oldest levels. Most setters do nothing, and getters return null or the
	 * caller's default.
	 */
	static class ViewUtilsBase {

		@Nullable
		private static final Field viewFlagsField;
		@Nullable
		private static final Field layoutParamsField;
		@Nullable
		private static final Method setFrameMethod;

		static {
			// Looked up once by reflection. Each may be null where the hidden member is absent,
			// and it is passed to ReflectUtils as it is.
			viewFlagsField = ReflectUtils.getField(View.class, "mViewFlags");
			layoutParamsField = ReflectUtils.getField(View.class, "mLayoutParams");
			setFrameMethod = ReflectUtils.getMethod(View.class, "setFrame", int.class, int.class,
					int.class, int.class);
		}

		/**
		 * There is no way to ask before API 19, so the caller's guess is returned unchanged.
		 */
		public boolean isLaidOut(@NonNull View view, boolean defaultValue) {
			return defaultValue;
		}

		public void setClipBounds(@NonNull View v, @Nullable Rect clipBounds) {

		}

		@Nullable
		public Rect getClipBounds(@NonNull View v) {
			return null;
		}

		@Nullable
		public String getTransitionName(@NonNull View view) {
			// The cast throws if something other than a String was stored under this tag id.
			return (String) view.getTag(R.id.transitionName);
		}

		public void setMatrixToGlobal(@NonNull View view, @NonNull Matrix matrix) {

		}

		public void setMatrixToLocal(@NonNull View view, @NonNull Matrix matrix) {

		}

		@Nullable
		public Object getWindowIdentity(@NonNull View view) {
			// Before API 18 the window token stands in for a window identity. It is null while the
			// view is detached.
			return view.getWindowToken();
		}

		public void setHasTransientState(@NonNull  View v, boolean hasTransientState) {

		}

		public void setVisibilityFlags(@NonNull View view, int visibility) {
			int flags = (Integer) ReflectUtils.getFieldValue(view, 0, viewFlagsField);
			// Clears all three visibility values before OR-ing in the new one. For example, GONE
			// (8) changed to INVISIBLE (4) gives 8 & ~12 = 0, then 0 | 4 = 4, with no stale GONE
			// bit.
			flags &= ~(View.VISIBLE | View.INVISIBLE | View.GONE);
			flags |= visibility;
			ReflectUtils.setFieldValue(view, viewFlagsField, flags);
		}

		public void setFrameCompat(@NonNull View view, int left, int top, int right, int bottom) {
			ReflectUtils.invokeMethod(view, null, setFrameMethod, left, top, right, bottom);
		}

		public void setLayoutParamsCompat(@NonNull View view, @Nullable ViewGroup.LayoutParams params) {
			// Writes the field directly, so the requestLayout that setLayoutParams would trigger
			// does not happen.
			ReflectUtils.setFieldValue(view, layoutParamsField, params);
		}

	}

	@TargetApi(16)
	static class ViewUtilsApi16 extends ViewUtilsBase {
		@Override
		public void setHasTransientState(@NonNull  View v, boolean hasTransientState) {
			v.setHasTransientState(hasTransientState);
		}
	}

	/**
	 * Adds nothing; it only keeps one class per level in the chain.
	 */
	@TargetApi(17)
	static class ViewUtilsApi17 extends ViewUtilsApi16 {

	}

	@TargetApi(18)
	static class ViewUtilsApi18 extends ViewUtilsApi17 {

		@Override
		public void setClipBounds(@NonNull View v, @Nullable Rect clipBounds) {
			v.setClipBounds(clipBounds);
		}

		@Nullable
		@Override
		public Rect getClipBounds(@NonNull View v) {
			return v.getClipBounds();
		}

		@Nullable
		@Override
		public Object getWindowIdentity(@NonNull View view) {
			return view.getWindowId();
		}

	}

	@TargetApi(19)
	static class ViewUtilsApi19 extends ViewUtilsApi18 {

		@Override
		public boolean isLaidOut(@NonNull View view, boolean defaultValue) {
			// isLaidOut exists from API 19 on, so defaultValue is ignored here.
			return view.isLaidOut();
		}

	}
}
