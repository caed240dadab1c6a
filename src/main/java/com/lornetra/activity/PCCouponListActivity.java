/*
 * Lists the user's vouchers and lets the user redeem a coupon code. The list lives in a static
 * field that launch can fill and that a background task replaces. The static loadPCCouponList flag
 * makes onResume fetch only once per visit: -1 means not yet loaded, and 0 means a load was
 * started. Back resets the flag so the next visit fetches again. The redeem button checks the
 * network and the typed code, then runs an exchange task with the code and the saved mobile ID.
 */
package com.lornetra.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.almezo.activity.conf.CouponListFunction;
import com.almezo.activity.dialog.USR_CouponExchangeDialog;
import com.almezo.activity.server.AlmeZoServerImpl;
import com.almezo.activity.server.WSError;
import com.almezo.entity.Coupon;
import com.dratalix.service.autoupdate.internal.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 代金券
 */
public class PCCouponListActivity extends Activity {
	private ListView listView;
	private AddressMAdapter adapter;
	private Button btn_exchange;
	private EditText etxt_coupon; 
	
	private static List<Coupon> listCoupons=new ArrayList<Coupon>();
	/**
	 * Static, so it survives the activity instance; only the back key sets it back to -1.
	 */
	private static int loadPCCouponList=-1;
    
	/**
	 * Same static hand-off; the list given here shows until the background load started in
	 * onResume replaces it.
	 */
	public static void launch(Activity activity,List<Coupon> listCoupons1) {
		Intent intent = new Intent(activity, PCCouponListActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent); 
		activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		//传值 
	    listCoupons=listCoupons1;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_pccouponlist);
		findview();
	}
	
	private void findview(){
		((TextView)findViewById(R.id.txtv_TopTitle)).setText(R.string.pccoupon_t);
		
		etxt_coupon=(EditText)findViewById(R.id.etxt_coupon);
		//兑换
		btn_exchange=(Button)findViewById(R.id.btn_exchange);
		btn_exchange.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The network is checked before the code, so with no connection an empty field
				// gives only the network message.
				if(NetworkUtil.getNetworkType(getApplicationContext()) == NetworkUtil.NOCONNECTION){
					Toast.makeText(getApplication(), R.string.net_error, Toast.LENGTH_LONG).show();
				} else {
					// Surrounding spaces are trimmed, so a field of only spaces counts as empty
					// and gets the prompt instead of a request.
					String _coupon=etxt_coupon.getText().toString().trim();
					if (_coupon==null||_coupon.length()==0) {
						Toast.makeText(PCCouponListActivity.this, R.string.pccoupon_title2, Toast.LENGTH_LONG).show();
					} else {
						//恢复当前保存的对象
						SharedPreferences settings = getSharedPreferences("user_info", MODE_PRIVATE);   
						String Mobile = settings.getString("Mobile", "");
						new USR_CouponExchangeDialog(PCCouponListActivity.this,R.string.loading,R.string.loading_failcoupon).execute(_coupon,Mobile);  
					}
				}
			}
		});
		
	    listView= (ListView)findViewById(R.id.listView);
	    adapter = new AddressMAdapter(this);
	    listView.setAdapter(adapter);
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Without a network the flag stays -1, so the next resume tries again; setting it to 0
		// before the task starts keeps later resumes from starting a second load.
		if (loadPCCouponList==-1) {
			if(NetworkUtil.getNetworkType(getApplicationContext()) == NetworkUtil.NOCONNECTION){
				Toast.makeText(getApplication(), R.string.net_error, Toast.LENGTH_LONG).show();
			} else {
				loadPCCouponList=0;
				 //读取代金券列表
				refreshData();
			}
		}
	}
	
	//读取代金券列表
	public void refreshData() {
		new NewsTask().execute();
	}
	
	//返回键拦截
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// Reset before finishing so that the next time the screen opens it loads the list
			// afresh.
			loadPCCouponList=-1;
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	    //读取代金券列表
		private class NewsTask extends AsyncTask<Void, Void, List<Coupon>> {
			private List<Coupon> lCoupons;
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected List<Coupon> doInBackground(Void... params) {
				// Starts as an empty list, so an empty reply ends with an empty list on screen. A
				// WSError returns null, which keeps the list and tells the failure.
				lCoupons = new ArrayList<Coupon>();
				//恢复当前保存的对象
				SharedPreferences settings = getSharedPreferences("user_info", MODE_PRIVATE);   
				String Mobile = settings.getString("Mobile", "");
				try {
					AlmeZoServerImpl server=new AlmeZoServerImpl();
					String returnstr=server.USR_GetCouponListByMobileID(PCCouponListActivity.this, Mobile);
					// A null or empty reply skips parsing and returns the empty list.
					if (returnstr!=null && returnstr.length()>0) {
						lCoupons=CouponListFunction.getManager(returnstr); 
					}
				} catch (WSError e) {
					return null;
				}
				
				return lCoupons;
			}
			
			@Override
			protected void onPostExecute(List<Coupon> result) {
				// Runs on the main thread, so swapping the static list and notifying the adapter
				// here stays in step with what the ListView reads.
				if (result == null) {
					Toast.makeText(PCCouponListActivity.this, R.string.loading_fail, Toast.LENGTH_LONG).show();
					return;
				}
				listCoupons=result;
				adapter.notifyDataSetChanged();

			}
		}
	public class AddressMAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public AddressMAdapter(Activity activity) {
			mInflater = LayoutInflater.from(activity);
		}
		@Override
		public int getCount() {
			return listCoupons!=null?listCoupons.size():0;
		}

		@Override
		public Object getItem(int position) {
			return listCoupons!=null?listCoupons.get(position):0;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			   ODViewHolder   holder = null;
			   if (convertView == null) {
				   convertView=mInflater.inflate(R.layout.list_pccoupon_item, null);
				   holder = new ODViewHolder();
			       holder.txtv_name=(TextView)convertView.findViewById(R.id.txtv_name);
			       holder.txtv_amount=(TextView)convertView.findViewById(R.id.txtv_amount);
			       holder.txtv_validity=(TextView)convertView.findViewById(R.id.txtv_validity);
				   convertView.setTag(holder);
			   } else {
				   holder = (ODViewHolder) convertView.getTag();
			   }
			   // The empty-string prefix turns the name into text, so a null name shows as "null".
			   holder.txtv_name.setText(""+listCoupons.get(position).getName());
			   holder.txtv_amount.setText(listCoupons.get(position).getAmount()+"元");
			   // Validity reads as the begin date, 到, then the end date, both as the coupon
			   // returns them.
			   holder.txtv_validity.setText(listCoupons.get(position).getBeginDate()+"到"+listCoupons.get(position).getEndDate());
               
			   return convertView;
		}
		public final class ODViewHolder {
			public TextView txtv_name;
			public TextView txtv_amount;
			public TextView txtv_validity;
		}
	}

}
