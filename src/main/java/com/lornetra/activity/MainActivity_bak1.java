/*
 * Shows a home page (an advert gallery and seven tiles) and a product page that lists one
 * category's products, switching between them on a ViewFlipper; a logged-in user raises or lowers
 * each product's quantity. State shared with other screens sits in static fields: categoryid1
 * picks the page (-1 is home), ordermapproes is the basket, and StateNum and backtoMain1 are flags
 * that returninit applies when the activity is restarted. Category lists are loaded by
 * PDT_GetProductListDialog and cached in mapCategoryPro, and listproes points at the cached list
 * being shown. Each quantity click rebuilds that category's basket entry and the badge total.
 * launch must supply the category configuration before onCreate builds the product page; without
 * it, onResume goes back to the first activity.
 */
package com.lornetra.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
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
import com.almezo.custom.widget.AutoPlayGallery;
import com.almezo.custom.widget.DownRGTabBar;
import com.almezo.custom.widget.ImageAdapter;
import com.almezo.custom.widget.TopButtonBar;
import com.almezo.entity.Advert;
import com.almezo.entity.Product;
import com.almezo.entity.RecordProes;
import com.almezo.utils.AsyncImageLoader;
import com.almezo.utils.BadgeView;
import com.almezo.utils.CommonUtils;
import com.dratalix.service.autoupdate.internal.NetworkUtil;
import com.lornetra.activity.R;
import com.dratalix.service.autoupdate.AppUpdate;
import com.dratalix.service.autoupdate.AppUpdateService;
import com.dratalix.service.autoupdate.internal.SimpleXMLParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity_bak1 extends Activity {
	/**
	 * Static, so it outlives this activity. init, the back key and returninit all read it to
	 * choose the page.
	 */
	public static int categoryid1=-1;//当前点击的品种ID，-1为初始模块	
	/**
	 * Maps a category id to records whose position is an index into that category's cached list in
	 * mapCategoryPro. Because of this, the basket can only be read while those cached lists are
	 * still present.
	 */
	public static Map<Integer,List<RecordProes>> ordermapproes=null;//预定清单
	/**
	 * Set to 1 just before the basket screen opens. returninit handles it once and then puts it
	 * back to -1.
	 */
	public static int StateNum=-1;//从洗衣清单返回时，处理信息的类型；0表示清空；1.表示删除部分；-1表示不做任何处理
	/**
	 * When returninit finds -2, it sends the activity back to the home page.
	 */
	public static int backtoMain1=-1;//从更多返回时，处理信息的类型；-1表示不做任何处理;-2表示更新
	/**
	 * Static, so adverts are requested at most until refreshAD has stored a non-null list in this
	 * process.
	 */
	private static List<Advert> lAdverts=null;
	private ViewFlipper viewFlipper; //全局的ViewFlipper
	private TextView txtv_TopTitle;
	private TextView txtv_TopTitle_01;
	private TextView txtv_mes;
	private Button btn_right;
	private Button btn_qjs;
	private DownRGTabBar downTabBar;
	private ListView listView;     //product listView
	private MainListAdapter adapter;
	private List<Product> listproes;      //当前界面显示结果	
	/**
	 * Created on the first successful load. listproes and its lists are the same objects, so
	 * quantity edits survive a switch of category.
	 */
	private Map<Integer,List<Product>> mapCategoryPro=null;//保存点击结果	
	private TopButtonBar topTabBar;
	private LinearLayout ms_01;
	private LinearLayout ms_02;
	private LinearLayout ms_03;
	private LinearLayout ms_04;
	private LinearLayout ms_05;
	private LinearLayout ms_06;
	private LinearLayout ms_07;
	private LinearLayout layoutcatagory;
	/**
	 * launch assigns this after startActivity. The assignment still happens before onCreate,
	 * because the new activity is created later on the main thread.
	 */
	static private CategoryConfiguration categoryConfiguration;
	
	private BadgeView badgeView;
	/**
	 * Sum of the quantities over every category in the basket, shown on the badge.
	 */
	private int pronumber=0;
	/**
	 * Category id to name, filled by initmain2Page and used by init for the page title.
	 */
	private Map<Integer,String> mapcategory=null;//返回当前点击的品种名称
	
	/**
	 * Kept across instances and rebuilt in onResume only when it is null or has lost its context.
	 */
	private static AppUpdate appUpdate;	
	/**
	 * Cleared after the first update check that runs with a network, so the check happens once per
	 * process.
	 */
	private static boolean autoupdate = true;
	/**
	 * FLAG_ACTIVITY_CLEAR_TOP brings back a running instance and closes the activities above it,
	 * instead of stacking a second copy.
	 */
	public static void launch(Activity c,CategoryConfiguration categoryConfiguration1){
		
		Intent intent = new Intent(c, MainActivity_bak1.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		c.startActivity(intent);
		c.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

		categoryConfiguration=categoryConfiguration1;
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature has to be requested before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);//去标题
		setContentView(R.layout.layout_main_bak1);
        
		//状态栏
		viewFlipper = (ViewFlipper)findViewById(R.id.viewFlipper);
		viewFlipper.setDisplayedChild(0);
		txtv_TopTitle_01=(TextView)findViewById(R.id.txtv_TopTitle_01);
		txtv_TopTitle_01.setVisibility(View.VISIBLE);
		txtv_TopTitle=(TextView)findViewById(R.id.txtv_TopTitle);
		txtv_TopTitle.setText(R.string.app_name_02);
		txtv_mes=(TextView)findViewById(R.id.txtv_mes);		
		btn_right=(Button)findViewById(R.id.btn_right);
		btn_qjs=(Button)findViewById(R.id.btn_qjs);
		// Builds the basket list from the records. Example: ordermapproes {2:[(position 4, num
		// 3)]} yields mapCategoryPro[2][4] with number 3, category id 2 and lposition 0. lposition
		// is the index inside the record list, not the product's place in its list.
		btn_qjs.setOnClickListener(new OnClickListener(){
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				List<Product> basketProducts=new ArrayList<Product>();
				for(Integer _key:ordermapproes.keySet()){
					List<RecordProes> _value=ordermapproes.get(_key);
					for(int i=0;i<_value.size();i++){
						if(_value.get(i).getNum()>0){
							Product _p=mapCategoryPro.get(_key).get(_value.get(i).getPosition());
							_p.setNumber(_value.get(i).getNum());//数目
							_p.setCategoryid(_key);//分类ID
							_p.setLposition(i);//ordermapproes中的List的位置
							basketProducts.add(_p);
						}
					}
				}

				// Makes returninit recount the badge when this screen is restarted.
				StateNum=1;
				LaundryBasketActivity.launch(MainActivity_bak1.this,basketProducts); 
			}			
		});		
		// The badge is drawn over the basket button.
		badgeView = new BadgeView(getApplicationContext(), btn_qjs);
		// Each new instance starts with an empty basket, because this static map is replaced here.
		// It is also MainActivity's map: the basket screen and TopButtonBar read that one.
		ordermapproes=MainActivity.ordermapproes=new HashMap<Integer,List<RecordProes>>();//初始化预定清单
		// Wires the gallery and the home tiles. These work even when the product page cannot be
		// built.
		initMainPage();		
		// A process recreated by the system has no configuration: onResume then returns to the
		// first activity.
		if(categoryConfiguration!=null){
			initmain2Page();
		}
		// Set up last, once both pages exist.
		downTabBar=(DownRGTabBar)findViewById(R.id.downTabBar);
		downTabBar.setActivity(this);
		downTabBar.setcheck();
		
	}
	//重新更新
	private void returninit(){
		//当从更多界面回到主界面时执行		
		if(backtoMain1==-2){
			//刷新
			backtoMain1=-1;
			categoryid1=-1;
			init();
		}
		if(StateNum!=-1){//当从清单回到主界面时执行
			// An empty basket skips the recount, so pronumber keeps its old value. Example:
			// {1:[(0,2)], 3:[(5,1)]} gives pronumber 3.
			if(StateNum==1&&ordermapproes.size()>0){				
				pronumber=0;
					for (Integer _key : ordermapproes.keySet()) {
						List<RecordProes> _value = ordermapproes.get(_key);
						for (int i = 0; i < _value.size(); i++) {
							//设定订购清单的图标数据
							pronumber += _value.get(i).getNum();
						}
					}
					// Only the category on screen is synced from the records, writing each num
					// into listproes at the record's position.
					if(ordermapproes.containsKey(categoryid1)){
						for (int i = 0; i < ordermapproes.get(categoryid1).size(); i++) {
								listproes.get(ordermapproes.get(categoryid1).get(i).getPosition()).setNumber(
										 ordermapproes.get(categoryid1).get(i).getNum());					
						}
					}
				
			}
			// Empties the whole basket and zeroes the counts of every cached list.
			if(StateNum==0){
				pronumber=0;
				ordermapproes.clear();
				if(mapCategoryPro!=null){
					for (List<Product> _list : mapCategoryPro.values()) {
						for (int i = 0; i <_list.size(); i++) {
							if(_list.get(i).getNumber()>0){
								_list.get(i).setNumber(0);	
							}					
						}
					}
				}				
			}
			//初始化
			setLBRight();
			listView.invalidate();
			adapter.notifyDataSetChanged();
			// Resetting the flag keeps a later restart from applying the same change again.
			StateNum=-1;
		}
		
	}
	/**
	 * 改变洗衣篮图标的状态
	 */
	private void change_icon_laundry_basket(){	
		//设定订购清单
		if(ordermapproes.containsKey(categoryid1)){
			ordermapproes.remove(categoryid1);
		}
		ordermapproes.put(categoryid1, new ArrayList<RecordProes>());
		for (int i = 0; i < listproes.size(); i++) {
			if(listproes.get(i).getNumber()>0){				
				ordermapproes.get(categoryid1).add(new RecordProes(i, listproes.get(i).getNumber(),categoryid1));//i表示list中product的位置,而不是productid
			}
		}
		pronumber=0;
		//设定订购清单的图标数据
		for (Integer _key : ordermapproes.keySet()) {
			for (int j = 0; j <ordermapproes.get(_key).size(); j++) {
				pronumber += ordermapproes.get(_key).get(j).getNum();
			}
		}
		//设定订购清单的图标数据
		setLBRight(); 
	}	
	/**
	 * Shows the total at the top right of the basket button when it is above zero and hides the
	 * badge at zero. topTabBar.setbgnum is called in both cases.
	 */
	private void setLBRight(){
		if(pronumber>0){
			//设定订购清单的图标数据
			topTabBar.setbgnum();
			badgeView.setText(""+pronumber);
			badgeView.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);		
			badgeView.show();
		}else{
			//设定订购清单的图标数据
			topTabBar.setbgnum();
			badgeView.hide();
		}
	}
	/**
	 *增加和减少界面点击后重新初始化 
	 */
	public void init(){			
		//设定状态栏信息
		if(categoryid1==-1){
			txtv_TopTitle_01.setVisibility(View.VISIBLE);
			txtv_TopTitle.setText(R.string.app_name_02);
			viewFlipper.setDisplayedChild(0);
		}else{			
			// mapcategory exists only after initmain2Page has run.
			if(mapcategory.containsKey(categoryid1)){
				txtv_TopTitle_01.setVisibility(View.GONE);
				txtv_TopTitle.setText(mapcategory.get(categoryid1));
				viewFlipper.setDisplayedChild(1);
			}
		}
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * 初始化主页面
	 */
	private void initMainPage(){
		AutoPlayGallery g = (AutoPlayGallery) findViewById(R.id.autoGallery);
		// ImageAdapter用来创建对应的view
        ArrayList<Drawable> drawables = new ArrayList<Drawable>();
        drawables.add(this.getResources().getDrawable(R.drawable.ad_img01));		
        drawables.add(this.getResources().getDrawable(R.drawable.ad_img02));
        drawables.add(this.getResources().getDrawable(R.drawable.ad_img03));
        drawables.add(this.getResources().getDrawable(R.drawable.ad_img04));
		ImageAdapter adapter = new ImageAdapter(this, drawables);
        g.setAdapter(adapter);
        
		ms_01=(LinearLayout)findViewById(R.id.ms_01);
		ms_01.setOnClickListener(listener);
		ms_02=(LinearLayout)findViewById(R.id.ms_02);
		ms_02.setOnClickListener(listener);
		ms_03=(LinearLayout)findViewById(R.id.ms_03);
		ms_03.setOnClickListener(listener);
		ms_04=(LinearLayout)findViewById(R.id.ms_04);
		ms_04.setOnClickListener(listener);
		ms_05=(LinearLayout)findViewById(R.id.ms_05);
		ms_05.setOnClickListener(listener);
		ms_06=(LinearLayout)findViewById(R.id.ms_06);
		ms_06.setOnClickListener(listener);
		ms_07=(LinearLayout)findViewById(R.id.ms_07);
		ms_07.setOnClickListener(listener);
		
		layoutcatagory=(LinearLayout)findViewById(R.id.layoutcatagory);
	}
	
	/**
	 * All seven tiles share this listener, and it reads the login flag again on every click. Tiles
	 * 1 to 4 choose category ids 1, 2, 3 and 5. Tiles 5 to 7 open other screens and set
	 * categoryid1 to -1, so the loading block below is skipped.
	 */
	OnClickListener listener=new OnClickListener(){
		@Override
		public void onClick(View v) {
			Boolean islogin=MainActivity_bak1.this.getSharedPreferences("user_info",
					MODE_PRIVATE).getBoolean("islogin", false);
			switch (v.getId()) {
			case R.id.ms_01:
				categoryid1=1;
				break;
			case R.id.ms_02:
				categoryid1=2;
				break;
			case R.id.ms_03:
				categoryid1=3;
				break;
			case R.id.ms_04:				
				categoryid1=5;
				break;
			case R.id.ms_05:	
				//充值
				if(islogin){
					Intent intent3 = new Intent(MainActivity_bak1.this, PCRechargeActivity.class);
					intent3.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					MainActivity_bak1.this.startActivity(intent3);
					MainActivity_bak1.this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				}else{	
					Intent intent = new Intent(MainActivity_bak1.this, UserRegistLoginActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					MainActivity_bak1.this.startActivity(intent);
					MainActivity_bak1.this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				}
				categoryid1=-1;		
				break;
			case R.id.ms_06:	
				// The coupon list has the same login rule as recharge.
				if(islogin){
					//优惠券列表
					Intent intent3 = new Intent(MainActivity_bak1.this, PCCouponListActivity.class);
					intent3.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					MainActivity_bak1.this.startActivity(intent3);
					MainActivity_bak1.this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				}else{	
					Intent intent = new Intent(MainActivity_bak1.this, UserRegistLoginActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					MainActivity_bak1.this.startActivity(intent);
					MainActivity_bak1.this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				}
				categoryid1=-1;			
				break;	
			case R.id.ms_07:	
				//公司介绍
				Intent intent1 = new Intent(MainActivity_bak1.this, CompanyIntroductionActivity.class);
				intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				MainActivity_bak1.this.startActivity(intent1);
				MainActivity_bak1.this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				categoryid1=-1;	
				break;
			default:
				break;
			}
			// At this point categoryid1 already holds the tapped id. A cached list is shown at
			// once; without a network a toast appears and nothing else happens; otherwise the list
			// is loaded.
			if(categoryid1!=-1){
				//读取缓存
				if(mapCategoryPro!=null&&mapCategoryPro.containsKey(categoryid1)){
					listproes=mapCategoryPro.get(categoryid1);
					topTabBar.setChecked(categoryid1);
					init();						
				}else{
					if(NetworkUtil.getNetworkType(getApplicationContext())==NetworkUtil.NOCONNECTION){
						Toast.makeText(getApplication(), R.string.net_error,
								Toast.LENGTH_LONG).show();
						return;
					}
					new PDT_GetProductListDialog(MainActivity_bak1.this, R.string.loading, R.string.loading_fail).execute(categoryid1);
				}
			}
			
		}		
	};
	/**
	 * 初始化主界面Page2
	 */
	@SuppressWarnings("deprecation")
	private void initmain2Page(){	
		topTabBar = (TopButtonBar) findViewById(R.id.topButtonBar);
		
		String[] strtitles = new String[categoryConfiguration.getListCategory().size()];
		int[] indexes = new int[categoryConfiguration.getListCategory().size()];
		mapcategory=new HashMap<Integer,String>();
		for (int i = 0; i < categoryConfiguration.getListCategory().size(); i++) {
			strtitles[i] = categoryConfiguration.getListCategory().get(i).getCategoryname();
			indexes[i] =categoryConfiguration.getListCategory().get(i).getCategoryid();
			mapcategory.put(categoryConfiguration.getListCategory().get(i).getCategoryid(), categoryConfiguration.getListCategory().get(i).getCategoryname());
		}
		topTabBar.setTopBar(strtitles,R.drawable.bg_checkbox_menus_up,indexes, this);//点击图标条
		listView=(ListView)findViewById(R.id.listView);//产品清单显示
		adapter=new MainListAdapter(this);
		listView.setAdapter(adapter);// 为ListView绑定适配器			
	}	
	/**
	 * 增加和减少点击图标条后重新初始化
	 * @param position
	 */
	public void setClicktopbtn(int position){
		if(categoryid1!=position){
			//读取缓存
			if(mapCategoryPro!=null&&mapCategoryPro.containsKey(position)){
				categoryid1=position;
				listproes=mapCategoryPro.get(categoryid1);
				topTabBar.setChecked(categoryid1);
				init();						
			}else{
				if(NetworkUtil.getNetworkType(getApplicationContext())==NetworkUtil.NOCONNECTION){
					Toast.makeText(getApplication(), R.string.net_error,
							Toast.LENGTH_LONG).show();
					return;
				}
				new PDT_GetProductListDialog(this, R.string.loading, R.string.loading_fail).execute(position);
			}
		}
	}	
	/*
	 *ListView 适配器
	 **/
	public class MainListAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private AsyncImageLoader asyncImageLoader;// 异步加载类的实例对象
		private Context mcontext;
		
		public MainListAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
			mcontext=context;
			asyncImageLoader = new AsyncImageLoader(mcontext);
		}

		public int getCount() {
			// A null list shows as an empty list rather than failing.
			return listproes == null ? 0 : listproes.size();
		}

		public Object getItem(int position) {
			return listproes != null ? listproes.get(position) : 0;
		}

		public long getItemId(int position) {
			return position;
		}
		/**
		 * Rows reuse recycled views through ViewHolder, so every field, tag and listener is set
		 * again for each position.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder viewHolder;
			if (convertView == null) {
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
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			//设置图标
			viewHolder.imgv_img.setTag(listproes.get(position).getImageurl());
			if(listproes.get(position).getImageurl()!=null){
				//回调加载图片
				Bitmap cachedImage = asyncImageLoader.loadDrawable(listproes.get(position).getImageurl(), 
						new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Bitmap imageDrawable,
							String imageUrl) {
						ImageView imageViewByTag = (ImageView) listView.
								findViewWithTag(imageUrl);
						
						if (imageViewByTag != null) {
							if(imageDrawable==null){
								imageViewByTag.setImageResource(R.drawable.empty_photo);
							}else{
								imageViewByTag.setImageBitmap(imageDrawable);
							}						
						}
					}
				});
				if(cachedImage==null){
					viewHolder.imgv_img.setImageResource(R.drawable.empty_photo);
				}else{
					viewHolder.imgv_img.setImageBitmap(cachedImage);
				}	
			}else{
				viewHolder.imgv_img.setImageResource(R.drawable.empty_photo);
			}
			////设置其他字段
			viewHolder.txtv_proname.setText(listproes.get(position).getProductname());
			viewHolder.txtv_price.setText("￥"+listproes.get(position).getPrice());
			viewHolder.txtv_desc.setText(listproes.get(position).getSubname());
			
			final int curposition=position;
			// Tagging with the position lets the click handlers find this row's count view through
			// the list.
			viewHolder.txtv_number.setTag("txtv_main_number"+position);
			viewHolder.btn_minus.setTag("btn_main_minus"+position);
			
			// Counts below 1 are shown as "0".
			if(listproes.get(position).getNumber()<1){
				viewHolder.txtv_number.setText("0");
			}else{
				viewHolder.txtv_number.setText(""+listproes.get(position).getNumber());	
			}			
			//设置监听事件
			viewHolder.btn_minus.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					Boolean islogin=MainActivity_bak1.this.getSharedPreferences("user_info",
							MODE_PRIVATE).getBoolean("islogin", false);					
					
					if(!islogin){										
						Intent intent = new Intent(MainActivity_bak1.this, UserRegistLoginActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						MainActivity_bak1.this.startActivity(intent);
						MainActivity_bak1.this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
					}else{
						TextView txtv_number1=(TextView)listView.findViewWithTag("txtv_main_number"+curposition);
						if(txtv_number1!=null){
							int _num1=listproes.get(curposition).getNumber();
							if(_num1!=0){
								listproes.get(curposition).setNumber(_num1-1);	
								if(listproes.get(curposition).getNumber()<1){
									txtv_number1.setText("0");
								}else{
									txtv_number1.setText(""+listproes.get(curposition).getNumber());	
								}	
								change_icon_laundry_basket();
							}
						}
					}
				}				
			});
			//设置监听事件
			viewHolder.btn_add.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					Boolean islogin=MainActivity_bak1.this.getSharedPreferences("user_info",MODE_PRIVATE).getBoolean("islogin", false);
					if(!islogin){										
						Intent intent = new Intent(MainActivity_bak1.this, UserRegistLoginActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						MainActivity_bak1.this.startActivity(intent);
						MainActivity_bak1.this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
					}else{
						int _num1=listproes.get(curposition).getNumber();
						listproes.get(curposition).setNumber(_num1+1);
						TextView txtv_number1=(TextView)listView.findViewWithTag("txtv_main_number"+curposition);
						if(txtv_number1!=null){
							txtv_number1.setText(""+listproes.get(curposition).getNumber());
							change_icon_laundry_basket();
						}						
					}				
				}				
			});	
			
			return convertView;
		}
		/**
		 * Holds the views found in one inflated row, so they are not looked up again on reuse.
		 */
		public final class ViewHolder {
			public ImageView imgv_img;
			public TextView txtv_proname;
			public TextView txtv_desc;
			public TextView txtv_price;
			
			public Button btn_minus;
			public TextView txtv_number;
			public Button btn_add;
		}
	}
	/**
	 * Loads the products of one category id. The id is kept so the result is cached and shown
	 * under the id that was requested.
	 */
	class PDT_GetProductListDialog extends LoadingDialog<Integer, ProductListConfiguration> {
		/**
		 * Only element 0 is used: one category per load.
		 */
		private Integer[] categoryIds;
		public PDT_GetProductListDialog(Activity activity, int loadingMsg,int failMsg) {
			super(activity, loadingMsg, failMsg);
		}

		@Override
		protected ProductListConfiguration doInBackground(Integer... params) {
			categoryIds = params;
			ProductListConfiguration productListConfiguration = null;
			AlmeZoServerImpl server = new AlmeZoServerImpl();
			try {
				productListConfiguration = ProductListFunction
						.getManager(server.PDT_GetProductList(mActivity,
								"" + categoryIds[0]));
			} catch (WSError e) {

			}
			return productListConfiguration;
		}

		@Override
		public void doStuffWithResult(ProductListConfiguration result) {
			if (result != null && result.getListProduct() != null
					&& result.getListProduct().size() > 0) {
				//缓存该分类的产品列表
				if(mapCategoryPro==null){
					mapCategoryPro=new HashMap<Integer,List<Product>>();
				}
				mapCategoryPro.put(categoryIds[0], result.getListProduct());
				categoryid1=categoryIds[0];
				topTabBar.setChecked(categoryid1);
				listproes=result.getListProduct();
				init();
				
			} else {
				Toast.makeText(mActivity, R.string.loading_fail1, Toast.LENGTH_LONG).show();
			} 
		}
	}
	/**
	 * 拦截返回键按钮
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {		
		if((keyCode ==KeyEvent.KEYCODE_BACK) && event.getRepeatCount()==0){
			if(categoryid1==-1){
				CommonUtils.CreateAlertDialog(MainActivity_bak1.this,R.string.alertdialog_message_str,
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								finish();
								android.os.Process.killProcess(android.os.Process.myPid());								
							}
						}, 
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});				
			}else{
				categoryid1=-1;
				init();
			}
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}	
	@Override
	protected void onStart() {
		Log.i(getResources().getString(R.string.app_name), "onStart");
		super.onStart();
	}

	@Override
	protected void onRestart() {
		//====重建页面
		returninit();
		Log.i(getResources().getString(R.string.app_name), "onRestart");
		super.onRestart();
	}

	@Override
	protected void onResume() {
		Log.i(getResources().getString(R.string.app_name), "onResume");
		//更新版本
		if (appUpdate == null || appUpdate.getContext() == null) {
			appUpdate = AppUpdateService.getAppUpdate(this);
		}
		try{
			appUpdate.callOnResume();
		}catch(Exception e){}		
		if (autoupdate&&NetworkUtil.getNetworkType(this)!=NetworkUtil.NOCONNECTION) {			
			appUpdate.checkAutoXMLLatestVersion(this, new SimpleXMLParser());
			autoupdate=false;
		}
		if(categoryConfiguration==null){
			//为空
			CommonUtils.returnFirstActivity(this);
		}
		if(downTabBar!=null){
			downTabBar.setbg();
		}
		if(lAdverts==null){						
			new BUS_GetAdvertListDialog(this).execute();//异步执行,查询广告
		}

		super.onResume();
	}
	/**
	 * Stores the list for the whole process; once it is non-null, onResume starts no more advert
	 * requests.
	 */
	public void refreshAD(List<Advert> lAdverts1){
		lAdverts=lAdverts1;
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
}
