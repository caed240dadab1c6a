/*
 * Shows a small red rounded count label over another view. The constructor styles the label, hides
 * it and gives it a default top-right gravity before wrapping the target. In that wrapping, the
 * target leaves its parent and a FrameLayout takes its index and layout parameters. The
 * FrameLayout holds the target at full size and stacks the badge on top of it. Callers then set
 * the text and switch the badge with show and hide.
 */
package com.almezo.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 角标：显示在目标控件上的数字。目标控件被放进一个 FrameLayout（占用目标原来的位置和布局参数），
 * 角标是这个 FrameLayout 里叠在目标上面的 TextView，开始时隐藏。
 */
public class BadgeView extends TextView {

	public static final int POSITION_TOP_LEFT = 1;
	public static final int POSITION_TOP_RIGHT = 2;
	public static final int POSITION_BOTTOM_LEFT = 3;
	public static final int POSITION_BOTTOM_RIGHT = 4;
	public static final int POSITION_CENTER = 5;

	public BadgeView(Context context, View target) {
		super(context);
		// Sizes are given in dp and turned into pixels for this display, so the badge keeps its
		// proportions across densities.
		int pad = (int) dip(context, 4f);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.RED);
		bg.setCornerRadius(dip(context, 10f));
		setBackground(bg);
		setTextColor(Color.WHITE);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		setTypeface(Typeface.DEFAULT_BOLD);
		setGravity(Gravity.CENTER);
		setMinWidth((int) dip(context, 18f));
		setPadding(pad, 0, pad, 0);
		// Buttons may be raised by their state animator; the badge stays above them.
		setElevation(dip(context, 8f));
		setVisibility(View.GONE);
		// Set before applyTo so the badge enters the FrameLayout already carrying FrameLayout
		// parameters with a gravity; addView(this) uses the parameters the view already has.
		setBadgePosition(POSITION_TOP_RIGHT);

		applyTo(target);
	}

	/**
	 * Puts the target into a FrameLayout in its place, with the target's layout parameters, and
	 * adds the badge over it. A target without a parent gets no badge on screen.
	 */
	private void applyTo(View target) {
		if (!(target.getParent() instanceof ViewGroup)) {
			return;
		}
		ViewGroup parent = (ViewGroup) target.getParent();
		// Index and parameters are read before the removal so the wrapper goes into the exact slot
		// the target held, with the same size and margins.
		int index = parent.indexOfChild(target);
		ViewGroup.LayoutParams lp = target.getLayoutParams();
		parent.removeView(target);

		FrameLayout container = new FrameLayout(getContext());
		parent.addView(container, index, lp);
		container.addView(target, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// Added after the target so it draws above it within the FrameLayout.
		container.addView(this);
	}

	/**
	 * 设置角标位置：1 左上，2 右上，3 左下，4 右下，5 居中
	 */
	public void setBadgePosition(int position) {
		int gravity;
		switch (position) {
		case POSITION_TOP_LEFT:
			gravity = Gravity.LEFT | Gravity.TOP;
			break;
		case POSITION_BOTTOM_LEFT:
			gravity = Gravity.LEFT | Gravity.BOTTOM;
			break;
		case POSITION_BOTTOM_RIGHT:
			gravity = Gravity.RIGHT | Gravity.BOTTOM;
			break;
		case POSITION_CENTER:
			gravity = Gravity.CENTER;
			break;
		default:
			// Any value that is not one of the other four positions, POSITION_TOP_RIGHT included,
			// falls back to top right.
			gravity = Gravity.RIGHT | Gravity.TOP;
			break;
		}
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity);
		// Replacing the parameters after the badge is placed moves it inside the FrameLayout at
		// the next layout pass.
		setLayoutParams(lp);
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}

	private static float dip(Context context, float value) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				context.getResources().getDisplayMetrics());
	}
}
