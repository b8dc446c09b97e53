package com.transitionseverywhere.view;

import android.annotation.TargetApi;
import android.graphics.PointF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.transition.ChangeBounds;
import android.util.Property;
import android.view.View;

import java.lang.reflect.Field;

/**
 * On API 22, frames are set through ChangeBounds' Property objects when both are found. Otherwise
 * the reflected setFrame is used.
 */
@TargetApi(22)
class ViewUtilsApi22 extends ViewUtilsApi21 {

	@Nullable
	private static final Property<View, PointF> positionProperty;
	@Nullable
	private static final Property<View, PointF> bottomRightOnlyProperty;

	static {
		positionProperty = createProperty("POSITION_PROPERTY");
		bottomRightOnlyProperty = createProperty("BOTTOM_RIGHT_ONLY_PROPERTY");
	}

	/**
	 * One point shared by all calls, so this path expects a single caller at a time.
	 */
	private static final PointF tmpPoint = new PointF();

	@Nullable
	private static Property<View, PointF> createProperty(String fieldName) {
		Field field = ReflectUtils.getField(ChangeBounds.class, fieldName);
		Object object = ReflectUtils.getFieldValue(null, null, field);
		if (object instanceof Property) {
			Property<View, PointF> property = (Property<View, PointF>) object;
			try {
				// Probe call. A NullPointerException from the null target still counts as usable;
				// any other exception drops the property.
				property.set(null, new PointF());
			} catch (NullPointerException e) {
				// only the null target failed, the property itself is kept
			}  catch (Exception e) {
				property = null;
			}
			return property;
		}
		return null;
	}

	@Override
	public void setFrameCompat(@NonNull View view, int left, int top, int right, int bottom) {
		if (positionProperty != null && bottomRightOnlyProperty != null) {
			tmpPoint.set(left, top);
			// tmpPoint is reused, so each set must be done with it before it is overwritten for
			// the bottom-right corner.
			positionProperty.set(view, tmpPoint);
			tmpPoint.set(right, bottom);
			bottomRightOnlyProperty.set(view, tmpPoint);
		} else {
			super.setFrameCompat(view, left, top, right, bottom);
		}
	}
}
