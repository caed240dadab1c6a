/*
 * Displays a list of finished sales orders and reloads it for the stored account in two ways: from
 * the refresh button, or after a ten-second countdown that starts when receiveOrder gets a SUCCESS
 * or FAILED result. launch stores the orders in a static list before the screen opens,
 * refreshThisData swaps that list, and the adapter reads it. The countdown runs on a Timer thread
 * that posts one message per second to a main-thread Handler, which updates the message text and,
 * at the end, starts the reload. The timer, its tick count and the message type are guarded by the
 * activity's monitor, and onDestroy cancels the timer.
 */
package com.lornetra.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.almezo.activity.dialog.MAC_SalesFinishOrderInfoListDialog;
import com.almezo.custom.widget.ListAdapter;
import com.almezo.entity.OrderDetail;
import com.almezo.utils.BXDateUtils;
import com.dratalix.service.autoupdate.internal.NetworkUtil;
import com.almezo.utils.NonScrollListView;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ACSalesFinishOrderActivity extends Activity{

	private ListView alistView;
	private AdminProAdapter adapter;
	/**
	 * Static, so the list handed to launch reaches the newly created instance and is shared by
	 * every instance; null means no rows.
	 */
	private static List<OrderDetail> listorderDetails;
	SharedPreferences userinfo;
	/**
	 * Created on the main thread when the activity is built, so messages are handled there. Codes
	 * 2 and 3 are countdown ticks for the success or failure text, and 5 ends the countdown.
	 */
	private Handler mUiHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			System.out.println("MessageUI:" + msg.what);
			switch (msg.what) {
			case 2:
				// msg.obj holds the elapsed tick count, so after 3 ticks the text shows 7
				// remaining seconds.
				int sencond = 10 - (Integer) msg.obj;
				txtv_showmesg.setText(String.format(getResources().getString(R.string.madmin_successmesg),""+sencond));
				break;
			case 3:
				int sencond1 = 10 - (Integer) msg.obj;
				txtv_showmesg.setText(String.format(getResources().getString(R.string.madmin_failmesg),""+sencond1));
				break;
			case 5:
				// Without a connection only a toast appears; the message text stays visible and
				// showType keeps its value.
				if(NetworkUtil.getNetworkType(getApplicationContext())==NetworkUtil.NOCONNECTION){
					Toast.makeText(getApplication(), R.string.net_error, Toast.LENGTH_LONG).show();
				}else{
					txtv_showmesg.setVisibility(View.GONE);
					// Resetting showType marks the countdown as idle before the reload starts.
					showType=-1;
					String _AccountName = userinfo.getString("AccountName", "");
					new MAC_SalesFinishOrderInfoListDialog(ACSalesFinishOrderActivity.this,R.string.loading,R.string.loading_profail).execute(new String[]{_AccountName});
				}
				break;
			}
		}
	};
	
	/**
	 * The list is assigned after startActivity; this still works because the new screen is created
	 * later, so its adapter reads this list.
	 */
	public static void launch(Activity activity,List<OrderDetail> orderDetails) {
		Intent i = new Intent(activity,ACSalesFinishOrderActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(i);
		activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		listorderDetails = orderDetails;		
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_macsalesfinishorder);
		findview();
	}

	private void findview() {
		TextView txtv_TopTitle = (TextView)findViewById(R.id.txtv_TopTitle);
		txtv_TopTitle.setText(R.string.madmin_salesfinish);
		// Read again at each reload, so the latest stored AccountName is used; a missing key sends
		// an empty name.
		userinfo = getSharedPreferences("userinfo", Context.MODE_PRIVATE);		
		Button btn_refresh = (Button)findViewById(R.id.btn_refresh);
		btn_refresh.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String _AccountName = userinfo.getString("AccountName", "");
				// Same network check and reload as message 5, but without hiding the message text
				// or resetting showType.
				if(NetworkUtil.getNetworkType(getApplicationContext())==NetworkUtil.NOCONNECTION){
					Toast.makeText(getApplication(), R.string.net_error, Toast.LENGTH_LONG).show();
				}else{
					new MAC_SalesFinishOrderInfoListDialog(ACSalesFinishOrderActivity.this,R.string.loading,R.string.loading_profail).execute(new String[]{_AccountName});
				}				
			}
		});
		alistView = (ListView)findViewById(R.id.alistView1);
		adapter = new AdminProAdapter(this);
		alistView.setAdapter(adapter);
		txtv_showmesg = (TextView)findViewById(R.id.txtv_showmesg);
	}
	/**
	 * Replaces the shared static list and redraws. It touches the adapter, so it must run on the
	 * main thread.
	 */
	public void refreshThisData(List<OrderDetail> orderDetails){
		listorderDetails = orderDetails;
		adapter.notifyDataSetChanged();
	}
	/**
	 * Only the exact strings SUCCESS and FAILED start the countdown, with message type 2 or 3. Any
	 * other string is ignored, and the argument must not be null.
	 */
	public void receiveOrder(String returnmeg) {
		if(returnmeg.equals("SUCCESS")){
			// Set before the timer starts because its first tick runs at once and reads showType.
			showType = 2;
			startCallTimer();	
			txtv_showmesg.setVisibility(View.VISIBLE);
		}
		if(returnmeg.equals("FAILED")){
			showType = 3;
			startCallTimer();
			txtv_showmesg.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press finishes; auto-repeat events go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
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
	
	
	
	
	
	
	 	class AdminProAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Activity activity;

		public AdminProAdapter(Activity context) {
			activity = context;
			this.mInflater = LayoutInflater.from(context);
		}
		public int getCount() {
			// A null list reports zero rows, so the screen can be drawn before any data arrives.
			return listorderDetails == null ? 0 :listorderDetails.size();
		}
		public Object getItem(int position) {
			return listorderDetails == null ? 0 : listorderDetails.get(position);
		}
		public long getItemId(int position) {
			return position;
		}
		public View getView(int position, View convertView, ViewGroup parent) {
			ODViewHolder viewHolder = null;			
			// A row view is inflated only when none is recycled; the holder stored as its tag
			// avoids repeated view lookups.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.list_adminpro_item, null);
				viewHolder = new ODViewHolder();
				viewHolder.txtv_state = (TextView)convertView.findViewById(R.id.txtv_state);
				viewHolder.txtv_orderdate = (TextView)convertView.findViewById(R.id.txtv_orderdate);
				viewHolder.txtv_orderno = (TextView)convertView.findViewById(R.id.txtv_orderno);
				viewHolder.txtv_linkman = (TextView)convertView.findViewById(R.id.txtv_linkman);
				viewHolder.txtv_phone = (TextView)convertView.findViewById(R.id.txtv_phone);
				viewHolder.txtv_address = (TextView)convertView.findViewById(R.id.txtv_address);
				viewHolder.txtv_taketime = (TextView)convertView.findViewById(R.id.txtv_taketime);
				viewHolder.txtv_orderfreight = (TextView)convertView.findViewById(R.id.txtv_orderfreight);
				viewHolder.txtv_ordertotal = (TextView)convertView.findViewById(R.id.txtv_ordertotal);
				viewHolder.layout_operate = (LinearLayout)convertView.findViewById(R.id.layout_operate);
				
				viewHolder.btn_receive = (Button)convertView.findViewById(R.id.btn_receive);
				viewHolder.listviewpro = (NonScrollListView)convertView.findViewById(R.id.listviewpro);								
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ODViewHolder) convertView.getTag();
			}
			viewHolder.txtv_orderdate.setText(listorderDetails.get(position).getPaymentDate());				
			viewHolder.txtv_orderno.setText(listorderDetails.get(position).getOrderNumber());
			viewHolder.txtv_linkman.setText(listorderDetails.get(position).getContactPerson());
			viewHolder.txtv_phone.setText(listorderDetails.get(position).getContactNumber());
			viewHolder.txtv_address.setText(listorderDetails.get(position).getAddress());
			// Concatenation turns a null date into the text null, which is then passed to the
			// parser.
			String strtakestartdate = listorderDetails.get(position).getStartDate()+"";
			String strtakeenddate = listorderDetails.get(position).getEndDate()+"";
			viewHolder.txtv_taketime.setText(turnDateString(strtakestartdate,strtakeenddate));
			
			viewHolder.txtv_orderfreight.setText(String.format(activity.getResources().getString(R.string.str_orderyuan),""+listorderDetails.get(position).getCollectionfee()));
			
			// Rounds to two places half up and converts back to double, so 7.125 shows as 7.13 and
			// 7.10 shows as 7.1, without a trailing zero.
			double _total = new BigDecimal(listorderDetails.get(position).getTotalFee()).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();			
			viewHolder.txtv_ordertotal.setText(String.format(activity.getResources().getString(R.string.str_orderyuan),""+_total));

			if(listorderDetails.get(position).getListproes()!=null && listorderDetails.get(position).getListproes().size()>0){				 
				ListAdapter _adapter = new ListAdapter(activity,listorderDetails.get(position).getListproes(),viewHolder.listviewpro);  
				viewHolder.listviewpro.setAdapter(_adapter); 
			} else {
				// Clearing the adapter keeps a recycled row from still listing the previous
				// order's products.
				viewHolder.listviewpro.setAdapter(null);
			}
			viewHolder.txtv_state.setText(R.string.str_finsh);
			// Every row shows the finished state and hides the operation area.
			viewHolder.layout_operate.setVisibility(View.GONE);
			return convertView;
		}
		/**
		 * Puts the start day, the start time and the end time into one string; any exception from
		 * parsing or formatting yields an empty string.
		 */
		private String turnDateString(String startDate,String endDate){
			String returnstr = "";
			try {
				Date _takestartdate = BXDateUtils.StrToDate(startDate);
				Date _takeenddate = BXDateUtils.StrToDate(endDate);
				returnstr = String.format(activity.getResources().getString(R.string.str_ordertaketime),BXDateUtils.DateToDayStr(_takestartdate),""+BXDateUtils.DateToTimeStr(_takestartdate),""+BXDateUtils.DateToTimeStr(_takeenddate));
			} catch (Exception e) {
				// unparsable dates leave the text empty
			}
			return returnstr;			
		}
	 	public final class ODViewHolder {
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
		 * Null whenever no countdown runs; every countdown gets a new Timer.
		 */
		private Timer timer = null;
		private TextView txtv_showmesg;
		/**
		 * Ticks elapsed in the current countdown, from 0 to 10.
		 */
		private int sencond = 0;
		/**
		 * Message code sent with each tick; -1 while idle.
		 */
		private int showType = -1;
		/**
		 * Resets the count and cancels any running countdown before starting a new one, so a
		 * second call restarts from ten. Ticks fire at once and then every 1000 ms.
		 */
		public synchronized void startCallTimer() {
			sencond = 0;
			stopCallTimer();
			if (timer == null) {
				timer = new Timer();
			}
			// Captured so a tick can tell whether its timer is still the current one. Without
			// this, a tick already waiting on the lock when the timer is cancelled or replaced
			// would keep counting.
			final Timer thisTimer = timer;
			timer.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					synchronized (ACSalesFinishOrderActivity.this) {
						// A tick of a timer already stopped or replaced changes nothing.
						if (timer != thisTimer) {
							return;
						}
						sencond++;
						// The tenth tick comes about nine seconds after the start. It caps the
						// count, cancels the timer and queues message 5 ahead of its own tick
						// message.
						if (sencond >= 10) {
							sencond = 10;
							stopCallTimer();
							mUiHandler.sendEmptyMessage(5);
						}
						Message m = new Message();
						m.what = showType;
						m.obj = sencond;
						mUiHandler.sendMessage(m);
					}
				}
			}, 0, 1000);
		}

		/**
		 * Cancel stops future ticks but not one already running; that tick sees the nulled field
		 * in its identity check.
		 */
		public synchronized void stopCallTimer() {
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
		}
}
