/*
 * Gallery that moves its selection forward by itself on a timer while it is attached to a window.
 */
package com.almezo.custom.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * 自动播放的画廊：显示在窗口上时每 PLAY_INTERVAL 毫秒选中下一项，最后一项之后回到第一项。
 */
public class AutoPlayGallery extends Gallery {

	private static final int PLAY_INTERVAL = 3000;

	private Handler handler = new Handler(Looper.getMainLooper());
	private Runnable playRunnable = new Runnable() {
		public void run() {
			// With 0 or 1 items nothing moves but the loop keeps rescheduling. With 4 items,
			// position 3 goes to (3+1)%4 = 0.
			if (getCount() > 1) {
				setSelection((getSelectedItemPosition() + 1) % getCount(), true);
			}
			handler.postDelayed(this, PLAY_INTERVAL);
		}
	};

	public AutoPlayGallery(Context context) {
		super(context);
	}

	public AutoPlayGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AutoPlayGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Removing first keeps a repeated attach from running two timers at once.
		handler.removeCallbacks(playRunnable);
		handler.postDelayed(playRunnable, PLAY_INTERVAL);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops the self-posting loop so the handler no longer holds the detached gallery.
		handler.removeCallbacks(playRunnable);
		super.onDetachedFromWindow();
	}
}
