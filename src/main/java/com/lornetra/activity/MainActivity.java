/*
 * Runs the app's home screen, a ViewFlipper whose first child holds shortcut tiles and whose
 * second shows the product list of one category, chosen from a tile or the top tab bar. A
 * category's product list is fetched by PDT_GetProductListDialog when it is not yet cached in
 * mapCategoryPro, and MainListAdapter shows it with plus and minus buttons that change per-product
 * counts. Each count change rebuilds that category's entry in the static ordermapproes basket and
 * the badge total on the basket button, whose click gathers the chosen products and opens
 * LaundryBasketActivity. The static flags StateNum and backtoMain1 are read in onRestart to
 * recount counts, empty the basket or return to the tiles when this screen comes back.
 */
package com.lornetra.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.almezo.activity.conf.CategoryConfiguration;
import com.almezo.activity.conf.ProductListConfiguration;
import com.almezo.activity.conf.ProductListFunction;
import com.almezo.activity.dialog.BUS_GetAdvertListDialog;
import com.almezo.activity.dialog.LoadingDialog;
import com.almezo.activity.server.AlmeZoServerImpl;
import com.almezo.activity.server.WSError;
import com.almezo.custom.widget.AutoViewPager;
import com.almezo.custom.widget.DownRGTabBar;
import com.almezo.custom.widget.TopButtonBar;
import com.almezo.entity.Advert;
import com.almezo.entity.Product;
import com.almezo.entity.RecordProes;
import com.almezo.utils.AsyncImageLoader;
import com.almezo.utils.AsyncImageLoader.ImageCallback;
import com.almezo.utils.BadgeView;
import com.almezo.utils.CommonUtils;
import com.dratalix.service.autoupdate.internal.NetworkUtil;
import com.dratalix.service.autoupdate.AppUpdate;
import com.dratalix.service.autoupdate.AppUpdateService;
import com.dratalix.service.autoupdate.internal.SimpleXMLParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MainActivity extends Activity {

	/**
	 * -1 makes init show the tile page; any other value is the selected category id, used as the
	 * key into mapCategoryPro, mapcategory and ordermapproes.
	 */
	public static int categoryid1 = -1;

	/**
	 * Basket state by category id: each RecordProes holds a row position in that category's list
	 * and its count. A new map replaces it in every onCreate.
	 */
	public static Map<Integer, List<RecordProes>> ordermapproes = null;

	/**
	 * Static so it outlives this instance; when it is null onCreate skips the tab bar and list
	 * setup, and onResume goes back to the first activity.
	 */
	private static CategoryConfiguration categoryConfiguration = null;

	private DownRGTabBar downTabBar = null;
	private ListView listView = null;

	/**
	 * Rows of the category on display; it is the same list object stored in mapCategoryPro, so
	 * counts set through it stay in the cache.
	 */
	private List<Product> listproes = null;
	private MainListAdapter adapter = null;
	private TextView txtv_TopTitle = null;
	private TextView txtv_TopTitle_01 = null;
	private TextView txtv_mes;

	private Button btn_qjs = null;
	private Button btn_right;
	private BadgeView badgeView = null;
	/**
	 * Sum of all counts in ordermapproes, shown on the badge over btn_qjs.
	 */
	private int pronumber = 0;

	/**
	 * Category id to name, filled from the configuration; init only switches to the list page for
	 * ids found here.
	 */
	private Map<Integer, String> mapcategory = null;
	private TopButtonBar topTabBar;
	/**
	 * Pending action for returninit: 1 recounts from ordermapproes, 0 empties the basket, -1 means
	 * nothing to do.
	 */
	public static int StateNum = -1;

	/**
	 * The value -2 makes returninit reset to the tile page on the next restart.
	 */
	public static int backtoMain1 = -1;

	/**
	 * Static, so the update check is made only once per process; it stays true while there is no
	 * network, so a later resume can try again.
	 */
	private static boolean autoupdate = true;
	private static AppUpdate appUpdate = null;

	private ViewFlipper viewFlipper = null;
	
	/**
	 * Tiles ms_01 to ms_04 pick categories; the other tiles open another screen and reset
	 * categoryid1 to -1 so the load step at the end is skipped. Recharge and coupons need the
	 * islogin flag, otherwise the login screen opens instead.
	 */
	View.OnClickListener listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Read on each click, so a login made on another screen takes effect at once.
			Boolean islogin = getSharedPreferences("user_info", MODE_PRIVATE).getBoolean("islogin", false);
			switch (v.getId()) {
			case R.id.ms_01:
				categoryid1 = 1;
				break;
			case R.id.ms_02:
				categoryid1 = 2;
				break;
			case R.id.ms_03:
				categoryid1 = 3;
				break;
			case R.id.ms_04:
				// ms_04 maps to category id 5, not 4.
				categoryid1 = 5;
				break;
			case R.id.ms_05:
				if (islogin) {
					// 充值
					Intent intent3 = new Intent(MainActivity.this, PCRechargeActivity.class);
					intent3.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent3);
					overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				} else {
					Intent intent = new Intent(MainActivity.this, UserRegistLoginActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				}

				categoryid1 = -1;
				break;
			case R.id.ms_06:
				if (islogin) {
					// 优惠券
					Intent intent3 = new Intent(MainActivity.this, PCCouponListActivity.class);
					intent3.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent3);
					overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				} else {
					Intent intent = new Intent(MainActivity.this, UserRegistLoginActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				}
				categoryid1 = -1;
				break;
			case R.id.ms_07:
				// 企业介绍
				Intent intent1 = new Intent(MainActivity.this, CompanyIntroductionActivity.class);
				intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent1);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				categoryid1 = -1;
				break;
			}
			// Unlike setClicktopbtn, categoryid1 already holds the new id here; a cached list is
			// shown at once, otherwise it is fetched and doStuffWithResult selects it on success.
			if (categoryid1 != -1) {
				if (mapCategoryPro != null && mapCategoryPro.containsKey(categoryid1)) {
					listproes = mapCategoryPro.get(categoryid1);
					topTabBar.setChecked(categoryid1);
					init();
				} else {
					if (NetworkUtil.getNetworkType(getApplicationContext()) == NetworkUtil.NOCONNECTION) {
						Toast.makeText(getApplication(), R.string.net_error, Toast.LENGTH_LONG).show();
					} else {
						new PDT_GetProductListDialog(MainActivity.this, R.string.loading, R.string.loading_fail).execute(categoryid1);
					}
				}
			}
		}
	};
	private LinearLayout ms_01;
	private LinearLayout ms_02;
	private LinearLayout ms_03;
	private LinearLayout ms_04;
	private LinearLayout ms_05;
	private LinearLayout ms_06;
	private LinearLayout ms_07;
	private LinearLayout layoutcatagory = null;

	/**
	 * Product lists by category id; null until the first successful fetch. A failed fetch adds no
	 * entry, so the next selection fetches again.
	 */
	private Map<Integer, List<Product>> mapCategoryPro = null;

	private static AutoViewPager autoViewPager = null;

	/**
	 * Starts this screen with FLAG_ACTIVITY_CLEAR_TOP and a slide animation, and keeps the
	 * configuration in a static field for onCreate and onResume.
	 */
	public static void launch(Activity activity, CategoryConfiguration configuration) {
		Intent intent = new Intent(activity, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		categoryConfiguration = configuration;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to be called before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);

		viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);
		viewFlipper.setDisplayedChild(0);
		
		txtv_TopTitle_01 = (TextView) findViewById(R.id.txtv_TopTitle_01);
		txtv_TopTitle_01.setVisibility(View.VISIBLE);
		txtv_TopTitle = (TextView) findViewById(R.id.txtv_TopTitle);
		txtv_TopTitle.setText(R.string.app_name_02);

		txtv_mes = (TextView) findViewById(R.id.txtv_mes);
		btn_right = (Button) findViewById(R.id.btn_right);

		btn_qjs = (Button) findViewById(R.id.btn_qjs);
		btn_qjs.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// For every record with a count above zero, the product at its stored position in
				// the cached list gets that count, its category id and its index in the record
				// list. Example: {1: [(0,2),(3,1)]} gives products 0 and 3 of category 1 with
				// counts 2 and 1 and lposition 0 and 1.
				List<Product> basketProducts = new ArrayList<Product>();
				Iterator<Integer> iterator = ordermapproes.keySet().iterator();
				while (iterator.hasNext()) {
					Integer _key = iterator.next();
					List<RecordProes> _value = ordermapproes.get(_key);
					for (int i = 0; i < _value.size(); i++) {
						if (_value.get(i).getNum() > 0) {
							Product _p = mapCategoryPro.get(_key).get(_value.get(i).getPosition());
							_p.setNumber(_value.get(i).getNum());
							_p.setCategoryid(_key);
							_p.setLposition(i);
							basketProducts.add(_p);
						}
					}
				}
				// Makes returninit recount when this screen restarts after the basket.
				MainActivity.StateNum = 1;
				LaundryBasketActivity.launch(MainActivity.this, basketProducts);
			}
		});
		// The badge is bound to the basket button; setLBRight shows or hides it.
		badgeView = new BadgeView(getApplicationContext(), btn_qjs);

		ordermapproes = new HashMap<Integer, List<RecordProes>>();

		initMainPage();
		// A process recreated by the system has no configuration: onResume then returns to the
		// first activity.
		if (categoryConfiguration != null) {
			initmain2Page();
		}

		// onResume refreshes this bar's background on every resume.
		downTabBar = (DownRGTabBar) findViewById(R.id.downTabBar);
		downTabBar.setActivity(this);
		downTabBar.setcheck();

		// Kept in a static field; onResume requests adverts while its list is null.
		autoViewPager = new AutoViewPager(this);
	}

	/**
	 * Runs from onRestart. StateNum 1 sums every count into pronumber and copies the current
	 * category's counts back into listproes by stored position; e.g. {1: [(0,2),(3,1)], 2:
	 * [(1,4)]} gives 7.
	 */
	private void returninit() {
		// Reset to the tile page first, so any StateNum work below runs against categoryid1 -1.
		if (backtoMain1 == -2) {
			backtoMain1 = -1;
			categoryid1 = -1;
			init();
		}

		if (StateNum != -1) {
			if (StateNum == 1) {
				if (ordermapproes.size() > 0) {
					pronumber = 0;
					int i = 0;
					Iterator<Integer> iterator = ordermapproes.keySet().iterator();
					while (iterator.hasNext()) {
						Integer _key = iterator.next();
						List<RecordProes> _value = ordermapproes.get(_key);
						for (i = 0; i < _value.size(); i++)
							pronumber += _value.get(i).getNum();
					}
					if (ordermapproes.containsKey(categoryid1)) {
						for (i = 0; i < ordermapproes.get(categoryid1).size(); i++) {
							listproes.get(ordermapproes.get(categoryid1).get(i).getPosition()).setNumber(ordermapproes.get(categoryid1).get(i).getNum());
						}
					}
				}
			}

			// 0 empties the basket and zeroes every count in the cached lists.
			if (StateNum == 0) {
				pronumber = 0;
				ordermapproes.clear();
				if (mapCategoryPro != null) {
					for (List<Product> _list : mapCategoryPro.values()) {
						for (int i = 0; i < _list.size(); i++) {
							if (_list.get(i).getNumber() > 0)
								_list.get(i).setNumber(0);
						}
					}
				}
			}

			// setLBRight, listView and adapter exist only after initmain2Page has run.
			setLBRight();
			listView.invalidate();
			adapter.notifyDataSetChanged();

			// Cleared so the same action is not repeated on a later restart.
			StateNum = -1;
		}

	}

	/**
	 * Replaces the current category's records with one RecordProes per row whose count is above
	 * zero, then re-sums all categories into pronumber. Example: counts [0,2,0,1] give records
	 * (1,2) and (3,1); with 4 more in another category the badge reads 7. A category with no
	 * counts keeps an empty list.
	 */
	private void change_icon_laundry_basket() {
		if (ordermapproes.containsKey(categoryid1)) {
			ordermapproes.remove(categoryid1);
		}

		ordermapproes.put(categoryid1, new ArrayList<RecordProes>());
		for (int i = 0; i < listproes.size(); i++) {
			if (listproes.get(i).getNumber() > 0) {
				ordermapproes.get(categoryid1).add(new RecordProes(i, listproes.get(i).getNumber(), categoryid1));
			}
		}

		pronumber = 0;
		Iterator<Integer> iterator = ordermapproes.keySet().iterator();
		while (iterator.hasNext()) {
			Integer _key = iterator.next();
			for (int i = 0; i < ordermapproes.get(_key).size(); i++) {
				pronumber += ordermapproes.get(_key).get(i).getNum();
			}
		}

		setLBRight();
	}

	/**
	 * Shows the total at the top right of btn_qjs when it is above zero and hides the badge
	 * otherwise; topTabBar.setbgnum runs in both cases.
	 */
	private void setLBRight() {
		if (pronumber > 0) {
			topTabBar.setbgnum();
			badgeView.setText(pronumber + "");
			badgeView.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
			badgeView.show();
		} else {
			topTabBar.setbgnum();
			badgeView.hide();
		}
	}

	/**
	 * With categoryid1 -1 this shows the tile page and app title; for an id known to mapcategory
	 * it shows that name and the list page; an unknown id leaves the page as it was. The adapter
	 * is refreshed in every case so rows follow listproes.
	 */
	public void init() {
		if (categoryid1 == -1) {
			txtv_TopTitle_01.setVisibility(View.VISIBLE);
			txtv_TopTitle.setText(R.string.app_name_02);
			viewFlipper.setDisplayedChild(0);
		} else {
			if (mapcategory.containsKey(categoryid1)) {
				txtv_TopTitle_01.setVisibility(View.GONE);
				txtv_TopTitle.setText(mapcategory.get(categoryid1));
				viewFlipper.setDisplayedChild(1);
			}
		}

		adapter.notifyDataSetChanged();
	}

	/**
	 * All seven tiles share one listener, which tells them apart by view id.
	 */
	private void initMainPage() {
		ms_01 = (LinearLayout) findViewById(R.id.ms_01);
		ms_01.setOnClickListener(listener);
		ms_02 = (LinearLayout) findViewById(R.id.ms_02);
		ms_02.setOnClickListener(listener);
		ms_03 = (LinearLayout) findViewById(R.id.ms_03);
		ms_03.setOnClickListener(listener);
		ms_04 = (LinearLayout) findViewById(R.id.ms_04);
		ms_04.setOnClickListener(listener);
		ms_05 = (LinearLayout) findViewById(R.id.ms_05);
		ms_05.setOnClickListener(listener);
		ms_06 = (LinearLayout) findViewById(R.id.ms_06);
		ms_06.setOnClickListener(listener);
		ms_07 = (LinearLayout) findViewById(R.id.ms_07);
		ms_07.setOnClickListener(listener);
		layoutcatagory = (LinearLayout) findViewById(R.id.layoutcatagory);
	}

	/**
	 * Builds parallel name and id arrays in configuration order, plus the id-to-name map init
	 * uses, then hands the arrays and this activity to topTabBar and binds the adapter. Needs
	 * categoryConfiguration to be non-null.
	 */
	private void initmain2Page() {
		topTabBar = (TopButtonBar) findViewById(R.id.topButtonBar);
		String[] strtitles = new String[categoryConfiguration.getListCategory().size()];
		int[] indexes = new int[categoryConfiguration.getListCategory().size()];
		mapcategory = new HashMap<Integer, String>();
		for (int i = 0; i < categoryConfiguration.getListCategory().size(); i++) {
			strtitles[i] = categoryConfiguration.getListCategory().get(i).getCategoryname();
			indexes[i] = categoryConfiguration.getListCategory().get(i).getCategoryid();
			mapcategory.put(categoryConfiguration.getListCategory().get(i).getCategoryid(), categoryConfiguration.getListCategory().get(i).getCategoryname());
		}
		topTabBar.setTopBar(strtitles, R.drawable.bg_checkbox_menus_up, indexes, this);
		listView = (ListView) findViewById(R.id.listView);
		adapter = new MainListAdapter(this);
		listView.setAdapter(adapter);
	}

	/**
	 * position is a category id. Pressing the tab that is already selected does nothing.
	 * categoryid1 changes only once the list of that category is in hand.
	 */
	public void setClicktopbtn(int position) {
		if (categoryid1 != position) {
			if (mapCategoryPro != null && mapCategoryPro.containsKey(position)) {
				categoryid1 = position;
				listproes = mapCategoryPro.get(categoryid1);
				topTabBar.setChecked(categoryid1);
				init();
			} else {
				if (NetworkUtil.getNetworkType(getApplicationContext()) == NetworkUtil.NOCONNECTION) {
					Toast.makeText(getApplication(), R.string.net_error, Toast.LENGTH_LONG).show();
				} else {
					new PDT_GetProductListDialog(this, R.string.loading, R.string.loading_fail).execute(position);
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Repeats from a held key are ignored. On the tile page a confirm dialog asks before
		// finishing and ending the process; from a category list the key only returns to the
		// tiles. Either way the event is consumed.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			if (categoryid1 == -1) {
				CommonUtils.CreateAlertDialog(this, R.string.alertdialog_message_str, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
						android.os.Process.killProcess(android.os.Process.myPid());
					}
				}, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
			} else {
				categoryid1 = -1;
				init();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Logs under the app name, as onPause, onStop and onDestroy do.
	 */
	@Override
	protected void onStart() {
		Log.i(getResources().getString(R.string.app_name), "onStart");
		super.onStart();
	}

	@Override
	protected void onRestart() {
		// returninit runs before super.onRestart, so basket changes made on another screen are
		// applied before this one is shown again.
		returninit();
		Log.i(getResources().getString(R.string.app_name), "onRestart");
		super.onRestart();
	}

	@Override
	protected void onResume() {
		Log.i(getResources().getString(R.string.app_name), "onResume");
		// A new AppUpdate is obtained when none is held or the held one has no context.
		if (appUpdate == null || appUpdate.getContext() == null) {
			appUpdate = AppUpdateService.getAppUpdate(this);
		}

		try {
			appUpdate.callOnResume();
		} catch (Exception e) {
		}
		if (autoupdate && NetworkUtil.getNetworkType(this) != NetworkUtil.NOCONNECTION) {
			appUpdate.checkAutoXMLLatestVersion(this, new SimpleXMLParser());
			autoupdate = false;
		}
		// Without the static configuration this screen has no tabs or list, so it returns to the
		// first activity.
		if (categoryConfiguration == null) {
			CommonUtils.returnFirstActivity(this);
		}
		
		if(downTabBar != null){
			downTabBar.setbg();
		}
		
		// Adverts are requested while the pager has none, so each resume retries until a list has
		// been set.
		if(autoViewPager != null && autoViewPager.lAdverts == null){
			new BUS_GetAdvertListDialog(this).execute();
		}
		
		super.onResume();
	}
	
	/**
	 * Passes the adverts to the static pager.
	 */
	public void refreshAD(List<Advert> adverts) {
		autoViewPager.setlAdverts(adverts);
	}

	@Override
	protected void onPause() {
		Log.i(getResources().getString(R.string.app_name), "onPause");
		super.onPause();
	}

	@Override
	protected void onStop() {
		Log.i(getResources().getString(R.string.app_name), "onStop");
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		Log.i(getResources().getString(R.string.app_name), "onDestroy");
		super.onDestroy();
	}

	/**
	 * Renders listproes, one row per product with image, name, subtitle, price and a count between
	 * minus and plus buttons.
	 */
	public class MainListAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private Context mcontext = null;

		public MainListAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
			mcontext = context;
			asyncImageLoader = new AsyncImageLoader(mcontext);
		}

		private AsyncImageLoader asyncImageLoader;

		@Override
		public int getCount() {
			// No rows until a category list has been set.
			return listproes == null ? 0 : listproes.size();
		}

		@Override
		public Object getItem(int position) {
			return listproes != null ? listproes.get(position) : 0;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder viewHolder;
			if (convertView == null) {
				// New rows are inflated only when there is no view to reuse; reused rows carry
				// their ViewHolder as the tag.
				convertView = mInflater.inflate(R.layout.list_main_item, null);
				viewHolder = new ViewHolder();
				viewHolder.imgv_img = (ImageView) convertView.findViewById(R.id.imgv_img);
				viewHolder.txtv_proname = (TextView) convertView.findViewById(R.id.txtv_proname);
				viewHolder.txtv_desc = (TextView) convertView.findViewById(R.id.txtv_desc);
				viewHolder.txtv_price = (TextView) convertView.findViewById(R.id.txtv_price);
				viewHolder.btn_minus = (Button) convertView.findViewById(R.id.btn_minus);
				viewHolder.txtv_number = (TextView) convertView.findViewById(R.id.txtv_number);
				viewHolder.btn_add = (Button) convertView.findViewById(R.id.btn_add);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// The image view is tagged with its URL so the load callback finds only a row still
			// showing that URL; a reused row has a new tag and is skipped.
			viewHolder.imgv_img.setTag(listproes.get(position).getImageurl());
			if (listproes.get(position).getImageurl() != null) {
				Bitmap bitmap = asyncImageLoader.loadDrawable(listproes.get(position).getImageurl(), new ImageCallback() {
					public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
						ImageView imageViewByTag = (ImageView) listView.findViewWithTag(imageUrl);
						if (imageViewByTag != null) {
							if (imageDrawable == null) {
								imageViewByTag.setImageResource(R.drawable.empty_photo);
							} else {
								imageViewByTag.setImageBitmap(imageDrawable);
							}
						}
					}
				});
				// A null return shows the placeholder; the callback sets the image later if the
				// tagged view is found.
				if (bitmap == null) {
					viewHolder.imgv_img.setImageResource(R.drawable.empty_photo);
				} else {
					viewHolder.imgv_img.setImageBitmap(bitmap);
				}
			} else {
				viewHolder.imgv_img.setImageResource(R.drawable.empty_photo);
			}
			viewHolder.txtv_proname.setText(listproes.get(position).getProductname());

			viewHolder.txtv_price.setText("￥" + listproes.get(position).getPrice());
			viewHolder.txtv_desc.setText(listproes.get(position).getSubname());

			final int curposition = position;
			// Count views are tagged by row position so the click handlers can find this row's
			// count text through listView.
			viewHolder.txtv_number.setTag("txtv_main_number" + position);
			viewHolder.btn_minus.setTag("btn_main_minus" + position);
			if (listproes.get(position).getNumber() < 1)
				viewHolder.txtv_number.setText("0");
			else
				viewHolder.txtv_number.setText("" + listproes.get(position).getNumber());

			// Both buttons need the islogin preference; without it they open the login screen and
			// leave counts as they are.
			viewHolder.btn_minus.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {

					Boolean islogin = getSharedPreferences("user_info", MODE_PRIVATE).getBoolean("islogin", false);
					if (!islogin) {
						Intent intent = new Intent(MainActivity.this, UserRegistLoginActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
					} else {
						TextView txtv_number1 = (TextView) listView.findViewWithTag("txtv_main_number" + curposition);
						if (txtv_number1 != null) {
							int _num = listproes.get(curposition).getNumber();
							// A count of 0 is not decremented, so counts never go below zero.
							if (_num != 0) {
								listproes.get(curposition).setNumber(_num - 1);
								if (listproes.get(curposition).getNumber() < 1)
									txtv_number1.setText("0");
								else
									txtv_number1.setText("" + listproes.get(curposition).getNumber());

								change_icon_laundry_basket();
							}
						}
					}
				}
			});

			viewHolder.btn_add.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {

					Boolean islogin = getSharedPreferences("user_info", MODE_PRIVATE).getBoolean("islogin", false);
					if (!islogin) {
						Intent intent = new Intent(MainActivity.this, UserRegistLoginActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
					} else {
						int _num = listproes.get(curposition).getNumber();
						listproes.get(curposition).setNumber(_num + 1);

						TextView txtv_number1 = (TextView) listView.findViewWithTag("txtv_main_number" + curposition);
						if (txtv_number1 != null) {
							txtv_number1.setText("" + listproes.get(curposition).getNumber());
							// Every count change goes through change_icon_laundry_basket, which
							// rebuilds ordermapproes and the badge.
							change_icon_laundry_basket();
						}
					}
				}
			});

			return convertView;
		}

		public final class ViewHolder {
			public TextView txtv_proname;
			public TextView txtv_number;

			public ImageView imgv_img;
			public Button btn_minus;
			public Button btn_add;
			public TextView txtv_desc;
			public TextView txtv_price;
		}
	}

	/**
	 * Fetches one category's product list in the background and, on success, caches it, selects
	 * that category and shows it.
	 */
	class PDT_GetProductListDialog extends LoadingDialog<Integer, ProductListConfiguration> {
		public PDT_GetProductListDialog(Activity activity, int loadingMsg, int failMsg) {
			super(activity, loadingMsg, failMsg);
		}

		private Integer[] categoryIds;

		@Override
		protected ProductListConfiguration doInBackground(Integer... params) {
			// The requested id is kept so the result is cached and shown under it.
			this.categoryIds = params;
			ProductListConfiguration productListConfiguration = null;

			AlmeZoServerImpl server = new AlmeZoServerImpl();
			String productListConfigurationString;
			// The id is sent as a string; a WSError leaves the result null, which
			// doStuffWithResult treats like an empty list.
			try {
				productListConfigurationString = server.PDT_GetProductList(mActivity, "" + params[0]);
				productListConfiguration = ProductListFunction.getManager(productListConfigurationString);
			} catch (WSError e) {
			}

			return productListConfiguration;
		}

		@Override
		public void doStuffWithResult(ProductListConfiguration result) {
			// A null or empty list shows loading_fail1 and changes neither the cache nor
			// categoryid1.
			if (result == null || result.getListProduct() == null || result.getListProduct().size() <= 0) {
				Toast.makeText(mActivity, R.string.loading_fail1, Toast.LENGTH_LONG).show();
			} else {
				if (mapCategoryPro == null) {
					mapCategoryPro = new HashMap<Integer, List<Product>>();
				}
				mapCategoryPro.put(categoryIds[0], result.getListProduct());
				// Only the first requested id is used, for the cache key and the selection alike.
				categoryid1 = categoryIds[0];
				topTabBar.setChecked(categoryid1);
				listproes = result.getListProduct();
				init();
			}
		}
	}

}
