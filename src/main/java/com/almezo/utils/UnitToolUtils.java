/*
 * Wraps TypedValue.applyDimension with the context's display metrics so dp, sp and other units
 * become pixels in one call.
 */
package com.almezo.utils;

import android.content.Context;
import android.util.TypedValue;

public class UnitToolUtils {
	/**
	 * 把 unit（TypedValue.COMPLEX_UNIT_DIP、COMPLEX_UNIT_SP 等）单位的 value 换算为像素，
	 * 例如密度为 2 时 10dp 为 20px。
	 */
	public static float getUnitValue(Context context, int unit, float value) {
		return TypedValue.applyDimension(unit, value, context.getResources().getDisplayMetrics());
	}
}
