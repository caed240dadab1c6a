/*
 * Adapter that fills a NonScrollListView with one row per Product, showing its picture, name,
 * price, quantity and sub-name. getView reuses rows through a ViewHolder kept in the row's tag and
 * tags each image view with its product's picture URL. Pictures are requested from
 * AsyncImageLoader. Its callback finds the target image view in the list by that URL, so a row
 * recycled for another product is not overwritten.
 */
package com.almezo.custom.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.almezo.entity.Product;
import com.almezo.utils.AsyncImageLoader;
import com.almezo.utils.NonScrollListView;
import com.lornetra.activity.R;

import java.util.List;

public class ListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	// NonScrollListView的数据
	private List<Product> listproes;
	private AsyncImageLoader asyncImageLoader;
	/**
	 * Searched by tag in the image callback to find the row that still shows a given URL.
	 */
	private NonScrollListView listview;
	private Context mcontext;

	// ListAdapter的构造，listproes(NonScrollListView的数据)
	public ListAdapter(Context context, List<Product> listproes1, NonScrollListView listview1) {
		// The list is kept by reference, not copied; changes to it show once the adapter is told
		// to refresh.
		listproes = listproes1;
		listview= listview1;
		// 根据context上下文加载布局（NonScrollListView的Item布局）
		this.mInflater = LayoutInflater.from(context);
		// 获取上下文环境mcontext
		mcontext = context;
		// 新建一个AsyncImageLoader，以便加载图片
		asyncImageLoader = new AsyncImageLoader(mcontext);
	}

	/**
	 * 得到Item的个数（NonScrollListView的Item的个数）
	 */
	public int getCount() {
		// A null list yields zero rows, which keeps getView, since it indexes listproes without a
		// null check, from running.
		return listproes == null ? 0 : listproes.size();
	}

	/**
	 * 得到Item（从listproes获得Item）
	 */
	public Object getItem(int position) {
		// With a null list, an Integer 0 is returned instead of a Product.
		return listproes != null ? listproes.get(position) : 0;
	}

	/**
	 * Item的id（NonScrollListView的Item的id）
	 */
	public long getItemId(int position) {
		// The position doubles as the id, so ids do not stay with a product when the list changes.
		return position;
	}

	/**
	 * 设置Item显示参数 得到Item的布局
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Only a fresh row is inflated and has its views looked up; a recycled row brings its
		// holder in its tag.
		if (convertView == null) {
			// 设置layout view 通过mInflater
			convertView = mInflater.inflate(R.layout.list_settlement_item, null);
			holder = new ViewHolder();
			// 资源相对应的id
			holder.imgv_lbimg = (ImageView) convertView
					.findViewById(R.id.imgv_lbimg);
			holder.txtv_lbproname = (TextView) convertView.findViewById(R.id.txtv_lbproname);
			holder.txtv_lbprice = (TextView) convertView.findViewById(R.id.txtv_lbprice);
			holder.txtv_lbordernumber = (TextView) convertView.findViewById(R.id.txtv_lbordernumber);
			holder.txtv_lborderdesc = (TextView) convertView.findViewById(R.id.txtv_lborderdesc);

			/** Associate the set container and cached contents to convertView*/  
			convertView.setTag(holder);
		} else {
			// 得到view Layout中的holder
			holder = (ViewHolder) convertView.getTag();
		}

		/**Tag the image view with the product's picture url */ 
		holder.imgv_lbimg.setTag(listproes.get(position).getImageurl());
		//如果NonScrollListView的图片Url不等于null,那么加载图片
		if (listproes.get(position).getImageurl() != null) {
			/** Loading pictures, the callback fires once the picture is loaded */
			Bitmap cacheimg = asyncImageLoader.loadDrawable(
					listproes.get(position).getImageurl(),
					new AsyncImageLoader.ImageCallback() {
						public void imageLoaded(Bitmap imageDrawable,
								String imageUrl) {
							// 根据imageUrl得到了holder（在Cache中存储的holder）也就是holder中的imageView
							ImageView imageViewByTag = (ImageView) listview.findViewWithTag(imageUrl);
							// Null when no view carries this URL any more, for example after the
							// row was recycled for another product; the bitmap is then dropped.
							if (imageViewByTag != null) {
								// 如果图片为null，那么设置默认图片
								if (imageDrawable == null) {
									imageViewByTag.setImageResource(R.drawable.empty_photo);
								} else {
									// 图片不为null，那么设置url对应的图片
									imageViewByTag.setImageBitmap(imageDrawable);
								}
							}
						}
					});
			// cacheimg为asyncImageLoader返回的图片，为null时先显示默认图片
			if (cacheimg == null) {
				// 预先设置赋值好默认图片
				holder.imgv_lbimg.setImageResource(R.drawable.empty_photo);
			}else{
				// 设置Url对应的图片
				holder.imgv_lbimg.setImageBitmap(cacheimg);
			}
		} else {
			// A recycled row shows the placeholder, not the previous product's picture.
			holder.imgv_lbimg.setImageResource(R.drawable.empty_photo);
		}
		
		/** Set product name, price, quantity, description */ 
		holder.txtv_lbproname.setText(listproes.get(position).getProductname());
		// Example: a price of 12.5 shows as ￥12.5, and a number of 3 as ×3.
		holder.txtv_lbprice.setText("￥"+listproes.get(position).getPrice());
		holder.txtv_lbordernumber.setText("×"+listproes.get(position).getNumber());
		holder.txtv_lborderdesc.setText(listproes.get(position).getSubname());
		return convertView;
	}

	/** Holds the views of one item */ 
	public final class ViewHolder {
		/**
		 * Looked up once per inflated row and reused on every rebind.
		 */
		public ImageView imgv_lbimg;
		public TextView txtv_lbproname;
		public TextView txtv_lbprice;
		public TextView txtv_lbordernumber;
		public TextView txtv_lborderdesc;
	}
}
