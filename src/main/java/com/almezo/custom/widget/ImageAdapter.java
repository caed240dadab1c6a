/*
 * Adapter that shows a fixed list of drawables in a Gallery, one stretched ImageView per position.
 */
package com.almezo.custom.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.util.List;

/**
 * AutoPlayGallery 的适配器：每项一张图片，铺满画廊
 */
public class ImageAdapter extends BaseAdapter {

	private Context mcontext;
	/**
	 * The caller's list is held, not copied, so changes to it show after notifyDataSetChanged.
	 */
	private List<Drawable> drawables;

	public ImageAdapter(Context context, List<Drawable> drawables) {
		this.mcontext = context;
		this.drawables = drawables;
	}

	@Override
	public int getCount() {
		return drawables.size();
	}

	@Override
	public Object getItem(int position) {
		return drawables.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids stay stable only while the list order is
		// unchanged.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view keeps its scale type and layout params; only its drawable is replaced.
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			imageView = new ImageView(mcontext);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setLayoutParams(new Gallery.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		imageView.setImageDrawable(drawables.get(position));
		return imageView;
	}
}
