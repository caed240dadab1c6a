/*
 * Shows a list of orders waiting to be accepted and lets the user accept one or reload the list.
 * The orders sit in a static list that launch and refreshThisData replace, and the inner adapter
 * reads that list on every bind. The refresh button, the accept button and the end of the
 * countdown each start a background dialog task. startCallTimer runs a countdown on a Timer thread
 * whose ticks post messages to a main-thread Handler; the Handler shows the seconds left and,
 * after ten ticks, hides the message and reloads the list. showType decides whether the ticks show
 * the success text, the failure text or nothing.
 */
package com.lornetra.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.almezo.activity.dialog.BUS_GetSalesOrderInfoListDialog;
import com.almezo.activity.dialog.BUS_SalesManOrderReceiveDialog;
import com.almezo.custom.widget.ListAdapter;
import com.almezo.entity.OrderDetail;
import com.almezo.utils.BXDateUtils;
import com.dratalix.service.autoupdate.internal.NetworkUtil;
import com.almezo.utils.NonScrollListView;
import com.lornetra.activity.R;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ACWaitOrderActivity extends Activity {
	private ListView alistView;
	/**
	 * Static so that launch can hand the orders over without putting them in the Intent; null
	 * stands for an empty list, since getCount returns 0 for it.
	 */
	private static List<OrderDetail> listorderDetails;
	private AdminProAdapter adapter;
	private TextView txtv_showmesg;
	SharedPreferences userinfo;
	
	/**
	 * Starts the screen with a slide-in from the right; FLAG_ACTIVITY_CLEAR_TOP closes any screens
	 * above an existing instance of this one instead of stacking a second copy.
	 */
	public static void launch(Activity context,List<OrderDetail> orderDetails) {
		Intent intent = new Intent(context, ACWaitOrderActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
		context.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        // The new screen takes its rows from this field, not from the Intent.
        listorderDetails=orderDetails;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_macwaitorder);
		findview();
	}
	
	private void findview() {
		TextView txtv_TopTitle=(TextView)findViewById(R.id.txtv_TopTitle);
		txtv_TopTitle.setText(R.string.madmin_waitorder);
		// The "userinfo" preferences file supplies the account name that is sent when an order is
		// accepted.
		userinfo = this.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		
		Button btn_refresh=(Button)findViewById(R.id.btn_refresh);
		btn_refresh.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no connection only a toast appears, and the current list stays on screen.
				if (NetworkUtil.getNetworkType(getApplicationContext()) == NetworkUtil.NOCONNECTION) {// 无网络处理
					Toast.makeText(getApplication(), R.string.net_error, Toast.LENGTH_LONG).show();
				}else{
					new BUS_GetSalesOrderInfoListDialog(ACWaitOrderActivity.this, R.string.loading,R.string.loading_profail).execute("");
				}
			}
		});
		alistView=(ListView)findViewById(R.id.alistView1);
		adapter = new AdminProAdapter(this);
		alistView.setAdapter(adapter);
		
		txtv_showmesg=(TextView)findViewById(R.id.txtv_showmesg);
	}
	
	/**
	 * Swaps in a new order list and redraws every row from it; a null list shows an empty screen.
	 */
	public void refreshThisData(List<OrderDetail> orderDetails) {
		listorderDetails = orderDetails;
		adapter.notifyDataSetChanged();
	}
	
	public void receiveOrder(String returnmeg) {
		// Only the exact reply "SUCCESS" has an effect; any other reply leaves the screen and
		// showType unchanged.
		if(returnmeg.equals("SUCCESS")){
			// With showType at 2, later countdown ticks show the success text with the seconds
			// left.
			showType = 2;
			new BUS_GetSalesOrderInfoListDialog(this, R.string.loading,R.string.loading_profail).execute("");
		}
	}
	
	/**
	 * Binds each OrderDetail to a list_adminpro_item row, and every row shows the waiting state
	 * and an accept button.
	 */
	class AdminProAdapter extends BaseAdapter {
		private Activity activity;
		private LayoutInflater mInflater;
		
		public AdminProAdapter(Activity context) {
			this.activity=context;
			mInflater = LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			return listorderDetails==null?0:listorderDetails.size();
		}
		@Override
		public Object getItem(int position) {
			// When there is no list this returns the Integer 0 rather than an order.
			return listorderDetails!=null?listorderDetails.get(position):0;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ODViewHolder viewHolder;
			// A recycled row keeps its ODViewHolder in the view tag, so the child lookups run only
			// when a row is first inflated.
			if(convertView==null){
				convertView = mInflater.inflate(R.layout.list_adminpro_item, null);
				viewHolder = new ODViewHolder();
				viewHolder.txtv_state=(TextView)convertView.findViewById(R.id.txtv_state);
				viewHolder.txtv_orderdate=(TextView)convertView.findViewById(R.id.txtv_orderdate);
				viewHolder.txtv_orderno=(TextView)convertView.findViewById(R.id.txtv_orderno);
				viewHolder.txtv_linkman=(TextView)convertView.findViewById(R.id.txtv_linkman);
				viewHolder.txtv_phone=(TextView)convertView.findViewById(R.id.txtv_phone);
				viewHolder.txtv_address=(TextView)convertView.findViewById(R.id.txtv_address);
				viewHolder.txtv_taketime=(TextView)convertView.findViewById(R.id.txtv_taketime);
				viewHolder.txtv_orderfreight=(TextView)convertView.findViewById(R.id.txtv_orderfreight);
				viewHolder.txtv_ordertotal=(TextView)convertView.findViewById(R.id.txtv_ordertotal);
				viewHolder.layout_operate=(LinearLayout)convertView.findViewById(R.id.layout_operate);
				viewHolder.btn_receive=(Button)convertView.findViewById(R.id.btn_receive);
				viewHolder.listviewpro=(NonScrollListView)convertView.findViewById(R.id.listviewpro);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ODViewHolder) convertView.getTag();
			}
			viewHolder.txtv_orderdate.setText(listorderDetails.get(position).getPaymentDate());
			viewHolder.txtv_orderno.setText(listorderDetails.get(position).getOrderNumber());
			viewHolder.txtv_linkman.setText(listorderDetails.get(position).getContactPerson());
			viewHolder.txtv_phone.setText(listorderDetails.get(position).getContactNumber());
			viewHolder.txtv_address.setText(listorderDetails.get(position).getAddress());
			// Both dates are passed as text, and turnDateString shows an empty string if parsing
			// or formatting them throws.
			viewHolder.txtv_taketime.setText(turnDateString(listorderDetails.get(position).getStartDate()+"",listorderDetails.get(position).getEndDate()+""));
			viewHolder.txtv_orderfreight.setText(String.format(activity.getResources().getString(R.string.str_orderyuan), listorderDetails.get(position).getCollectionfee()+""));
			// Rounds the total half-up to two places, so 12.3456 becomes 12.35; the double is then
			// printed as it is, so a total of 7 shows as "7.0", not "7.00".
			double total=new BigDecimal(listorderDetails.get(position).getTotalFee()).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue(); 
			viewHolder.txtv_ordertotal.setText(String.format(activity.getResources().getString(R.string.str_orderyuan), total+""));
			// 判断是否有商品
			if (listorderDetails.get(position).getListproes()!=null&&listorderDetails.get(position).getListproes().size() > 0) {
				// A new product adapter is built on every bind; setting a null adapter when there
				// are no products stops a recycled row from showing the products of the order it
				// held before.
				ListAdapter productAdapter = new ListAdapter(activity, listorderDetails.get(position).getListproes(), viewHolder.listviewpro);
				viewHolder.listviewpro.setAdapter(productAdapter);
			} else {
				viewHolder.listviewpro.setAdapter(null);
			}
			// The click listener reads the list again at click time, so it indexes whatever list
			// is current when the button is pressed.
			final int curposition=position;
			viewHolder.txtv_state.setText(R.string.str_waitrecevice);
			viewHolder.layout_operate.setVisibility(View.VISIBLE);
			viewHolder.btn_receive.setText(R.string.str_acrecevice);
			viewHolder.btn_receive.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (NetworkUtil.getNetworkType(getApplicationContext()) == NetworkUtil.NOCONNECTION) {// 无网络处理
						Toast.makeText(getApplication(), R.string.net_error, Toast.LENGTH_LONG).show();
					}else{
						// An unset account name is sent as an empty string.
						String accountName=userinfo.getString("AccountName", "");
						String orderGuid=listorderDetails.get(curposition).getOrderGuid();
						Log.i(getResources().getString(R.string.app_name), accountName+" "+orderGuid);
						new BUS_SalesManOrderReceiveDialog(ACWaitOrderActivity.this, R.string.loading,R.string.loading_profail).execute(accountName,orderGuid);
					}
				}
			});
			return convertView;
		}
		/**
		 * Formats the pickup window from the start date's day, the start time and the end time;
		 * any exception is swallowed and gives an empty string.
		 */
		private String turnDateString(String startDate,String endDate) {
			String returnstr="";
			try {
				Date date1=BXDateUtils.StrToDate(startDate);
				Date date2=BXDateUtils.StrToDate(endDate);
				returnstr=String.format(activity.getResources().getString(R.string.str_ordertaketime),
						BXDateUtils.DateToDayStr(date1),""+BXDateUtils.DateToTimeStr(date1),""+BXDateUtils.DateToTimeStr(date2));
			} catch (Exception e) {} 
			return returnstr;
		}
		public final class ODViewHolder{
			public TextView txtv_state;
			public TextView txtv_orderdate;
			public TextView txtv_orderno;
			public TextView txtv_linkman;
			public TextView txtv_phone;
			public TextView txtv_address;
			public TextView txtv_taketime;
			public TextView txtv_orderfreight;
			public TextView txtv_ordertotal;
			public LinearLayout layout_operate;
			public Button btn_receive;
			public NonScrollListView listviewpro;
		}
	}
	
	/**
	 * Only the first back press finishes the screen; repeats from a held key go to the default
	 * handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// A countdown still running would otherwise reload the list on this closed screen.
		stopCallTimer();
		super.onDestroy();
	}
	
	/**
	 * Created while the activity is constructed on the main thread, so its messages run on the
	 * main looper and may update views; messages 2 and 3 carry the tick count in obj.
	 */
	private Handler mUiHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			System.out.println("MessageUI:" + msg.what);
			switch (msg.what) {
			case 2:
				// Shows ten minus the tick count, so the first tick shows 9 and the tenth shows 0.
				int sencond2 =10-(Integer) msg.obj;
				txtv_showmesg.setText(String.format(
						getResources().getString(R.string.madmin_successmesg),
						sencond2+""
						)
						);
				break;
			case 3:
				int sencond3 =10-(Integer) msg.obj;
				txtv_showmesg.setText(String.format(
						getResources().getString(R.string.madmin_failmesg),
						sencond3+""
						)
						);
				break;
			// Sent once when the countdown ends; without a connection the message stays visible
			// and showType keeps its value.
			case 5:
				if (NetworkUtil.getNetworkType(getApplicationContext()) == NetworkUtil.NOCONNECTION) {// 无网络处理
					Toast.makeText(getApplication(), R.string.net_error, Toast.LENGTH_LONG).show();
				}else{
					txtv_showmesg.setVisibility(View.GONE);
					// With showType reset to -1, any later ticks fall to default and change
					// nothing.
					showType = -1;
					new BUS_GetSalesOrderInfoListDialog(ACWaitOrderActivity.this, R.string.loading,R.string.loading_profail).execute("");
				}
				break;
			default:
				break;
			}
		};
	};
	
	private Timer timer = null;// 倒计时
	private int sencond = 0;// 计时时间
	/**
	 * Becomes the what of every tick message: 2 shows the success text, 3 the failure text, -1
	 * nothing.
	 */
	private int showType=-1;
	/**
	 * Restarts the countdown from zero and cancels the old timer first, so at most one Timer runs;
	 * ticks come every 1000 ms starting at once, so the count reaches 10 after about nine seconds.
	 */
	public synchronized void startCallTimer() {
		sencond = 0;
		stopCallTimer();
		if (timer == null)
			timer = new Timer();
		// Each task keeps the timer it was scheduled on, so it can tell whether that timer is
		// still the current one.
		final Timer thisTimer = timer;
		timer.scheduleAtFixedRate(new TimerTask() {
			public void run() {
				// Locking the activity makes each tick exclusive with startCallTimer and
				// stopCallTimer, which are synchronized on the same object.
				synchronized (ACWaitOrderActivity.this) {
					// A tick of a timer already stopped or replaced changes nothing.
					if (timer != thisTimer)
						return;
					sencond++;
					// Counts 1 to 9 only post a tick; on the tenth tick the count is clamped at
					// 10, the timer is cancelled and message 5 is queued ahead of that last tick
					// message.
					if(sencond>=10){
						sencond=10;
						stopCallTimer();
						mUiHandler.sendEmptyMessage(5);
					}
					Message message = new Message();
					message.what = showType;
					message.obj = sencond;
					mUiHandler.sendMessage(message);
				}
			}
		}, 0, 1000);
	}

	/**
	 * Does nothing when no timer is running; once the field is cleared, any tick still in flight
	 * returns early through the identity check.
	 */
	public synchronized void stopCallTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}
	
}
