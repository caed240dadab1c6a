/*
 * Draws a numeric badge onto a copy of a bitmap icon.
 */
package com.almezo.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.TypedValue;

/**
 * 图标数字工具类
 */
public class AppShortCutUtil {

	/**
	 * Draws num in a red circle at the top right of a copy of icon; icon itself is unchanged.
	 * With isShowNum false the copy is returned without a number.
	 * @param context 上下文，用于换算 dp
	 * @param icon 原图
	 * @param isShowNum 是否画数字
	 * @param num 显示的数字
	 * @return 画好数字的新图
	 */
	public static Bitmap generatorNumIcon(Context context, Bitmap icon, boolean isShowNum, String num) {
		// A Canvas can draw only onto a mutable bitmap, so a mutable ARGB_8888 copy is made, which
		// also leaves the caller's icon untouched.
		Bitmap numIcon = icon.copy(Bitmap.Config.ARGB_8888, true);
		if (!isShowNum) {
			return numIcon;
		}
		Canvas canvas = new Canvas(numIcon);
		// 圆的半径 9dp，不超过图的一半
		float radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 9f,
				context.getResources().getDisplayMetrics());
		// On a 3.0 density screen 9dp is 27px. For a 40px icon the radius is capped at 20px, so
		// the circle stays inside the icon.
		radius = Math.min(radius, Math.min(numIcon.getWidth(), numIcon.getHeight()) / 2f);
		float cx = numIcon.getWidth() - radius;
		float cy = radius;

		Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		circlePaint.setColor(Color.RED);
		canvas.drawCircle(cx, cy, radius, circlePaint);

		Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(Color.WHITE);
		textPaint.setTypeface(Typeface.DEFAULT_BOLD);
		textPaint.setTextAlign(Paint.Align.CENTER);
		// Three or more characters get smaller text to fit: radius 20 gives size 24 for "9" and 18
		// for "100".
		textPaint.setTextSize(num.length() > 2 ? radius * 0.9f : radius * 1.2f);
		// 文字在圆内垂直居中
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		// ascent is negative, so subtracting half of ascent+descent moves the baseline down until
		// the glyphs centre on cy.
		canvas.drawText(num, cx, cy - (fm.ascent + fm.descent) / 2f, textPaint);
		return numIcon;
	}
}
