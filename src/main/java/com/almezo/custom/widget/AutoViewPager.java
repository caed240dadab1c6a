/*
 * Advert carousel that flips through one full-size picture per advert on a timer and keeps a row
 * of dots in step. setlAdverts rebuilds both pictures and dots. setDisplayedChild is the one place
 * the dots are updated, for manual calls and for the timer alike. The timer runs only while
 * attached and with at least two pictures.
 */
package com.almezo.custom.widget;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ViewAnimator;

import com.almezo.entity.Advert;
import com.almezo.utils.AsyncImageLoader;
import com.lornetra.activity.R;

import java.util.List;

/**
 * 首页广告轮播：每条广告一张图片（经 AsyncImageLoader 加载，未加载完显示 empty_photo），
 * 每 TURN_INTERVAL 毫秒自动翻到下一张，R.id.indicator 中的圆点标出当前一张。
 * 构造时把自己放进 activity 布局里的 R.id.view_pager 容器。
 */
public class AutoViewPager extends ViewAnimator {

	private static final int TURN_INTERVAL = 4000;

	/** The adverts shown; null until setlAdverts is called. */
	public List<Advert> lAdverts = null;

	private ViewGroup indicator;
	private AsyncImageLoader asyncImageLoader;
	private Handler handler = new Handler(Looper.getMainLooper());
	private Runnable turnRunnable = new Runnable() {
		public void run() {
			// Wraps from the last picture to the first: with 3 adverts, child 2 goes to (2+1)%3 =
			// 0.
			setDisplayedChild((getDisplayedChild() + 1) % getChildCount());
			handler.postDelayed(this, TURN_INTERVAL);
		}
	};

	public AutoViewPager(Activity activity) {
		super(activity);
		asyncImageLoader = new AsyncImageLoader(activity);
		setInAnimation(activity, R.anim.slide_in_right);
		setOutAnimation(activity, R.anim.slide_out_left);
		// Both views are looked up in the activity's current layout, so construction must follow
		// setContentView. A missing indicator disables the dots, and a missing container leaves
		// the pager unattached.
		indicator = (ViewGroup) activity.findViewById(R.id.indicator);
		ViewGroup container = (ViewGroup) activity.findViewById(R.id.view_pager);
		if (container != null) {
			container.addView(this, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}

	/**
	 * Shows one picture per advert, from the first, and turns by itself when there are two or more.
	 */
	public void setlAdverts(List<Advert> adverts) {
		lAdverts = adverts;
		// Stopping first keeps the later startTurning from leaving two timers queued.
		stopTurning();
		removeAllViews();
		if (indicator != null) {
			indicator.removeAllViews();
		}
		for (int i = 0; i < adverts.size(); i++) {
			final ImageView imageView = new ImageView(getContext());
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setImageResource(R.drawable.empty_photo);
			// A cached picture comes back at once and gets no callback, so both paths set the
			// bitmap.
			Bitmap bitmap = asyncImageLoader.loadDrawable(adverts.get(i).getImageUrl(),
					new AsyncImageLoader.ImageCallback() {
						public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
							// A failed load keeps the placeholder.
							if (imageDrawable != null) {
								imageView.setImageBitmap(imageDrawable);
							}
						}
					});
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
			}
			addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			if (indicator != null) {
				// One dot per advert, in picture order, so dot i marks child i.
				indicator.addView(new ImageView(getContext()));
			}
		}
		// Also colours the new dots, which stay blank until setDisplayedChild runs.
		setDisplayedChild(0);
		startTurning();
	}

	/**
	 * Also marks the shown advert's dot in the indicator.
	 */
	@Override
	public void setDisplayedChild(int whichChild) {
		super.setDisplayedChild(whichChild);
		if (indicator == null) {
			return;
		}
		// Only the shown index gets the pressed dot: with 3 dots and child 1 shown, dots 0 and 2
		// get ad_point.
		for (int i = 0; i < indicator.getChildCount(); i++) {
			((ImageView) indicator.getChildAt(i)).setImageResource(
					i == getDisplayedChild() ? R.drawable.ad_point_pressed : R.drawable.ad_point);
		}
	}

	private void startTurning() {
		// A single advert never turns, and a detached view waits for onAttachedToWindow to start.
		if (isAttachedToWindow() && getChildCount() > 1) {
			handler.postDelayed(turnRunnable, TURN_INTERVAL);
		}
	}

	private void stopTurning() {
		handler.removeCallbacks(turnRunnable);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Stopping first keeps a repeated attach from queuing a second timer.
		stopTurning();
		startTurning();
	}

	@Override
	protected void onDetachedFromWindow() {
		stopTurning();
		super.onDetachedFromWindow();
	}
}
