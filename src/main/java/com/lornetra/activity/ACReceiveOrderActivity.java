/*
 * Shows a list of orders with the same row layout and values as the finished-orders screen, but
 * each row button hands the account name and order id to BUS_SalesManOrderFinishDialog. The orders
 * sit in a static list set by launch and replaced by refreshThisData, and the adapter reads it on
 * every bind. A countdown started by startCallTimer ticks on a Timer thread and posts messages to
 * mUiHandler, which updates txtv_showmesg on the main thread. After ten ticks it hides that text
 * and reloads the list through MAC_ReceiveOrderInfoListDialog. The same reload happens on the
 * refresh button and on every call to receiveOrder. Timer state is guarded by the activity's own
 * lock, and onDestroy stops it.
 */
package com.lornetra.activity;

import android.app.Activity;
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

import com.almezo.activity.dialog.BUS_SalesManOrderFinishDialog;
import com.almezo.activity.dialog.MAC_ReceiveOrderInfoListDialog;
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

/**
 * 等待接单
 */
public class ACReceiveOrderActivity extends Activity {

	/**
	 * Static, so all instances of this screen share one list; null reads as zero rows.
	 */
	private static List<OrderDetail> listorderDetails;
	private ListView alistView;
	private AdminProAdapter adapter;
	SharedPreferences userinfo;
	private TextView txtv_showmesg;

	/**
	 * Created during field setup on the thread that builds the activity, so its messages are
	 * handled on that thread's looper and may touch views.
	 */
	private Handler mUiHandler = new Handler() {

		@Override
		public void dispatchMessage(Message msg) {
			System.out.println("MessageUI:" + msg.what);
			switch (msg.what) {
			case 2:
				// msg.obj carries the tick count, and the text shows the seconds left: a tick
				// count of 3 shows 7.
				int sencond1 = 10 - (Integer) msg.obj;
				txtv_showmesg.setText(String.format(getResources().getString(
						R.string.madmin_successmesg), ""
						+ sencond1));
				break;
			case 3:
				int sencond2 = 10 - (Integer) msg.obj;
				txtv_showmesg.setText(String.format(getResources().getString(
						R.string.madmin_failmesg), ""
						+ sencond2));
				break;
			case 5:
				// The final step of a countdown: hide the message, clear the message type, then
				// reload.
				txtv_showmesg.setVisibility(View.GONE);
				showType = -1;
				String _AccountName = userinfo.getString("AccountName", "");
				if (NetworkUtil.getNetworkType(getApplicationContext()) == NetworkUtil.NOCONNECTION) {
					Toast.makeText(getApplication(), R.string.net_error,
							Toast.LENGTH_LONG).show();
				} else {
					// Same offline rule as the refresh button: only a toast is shown.
					new MAC_ReceiveOrderInfoListDialog(
							ACReceiveOrderActivity.this, R.string.loading,
							R.string.loading_profail).execute(_AccountName);
				}
				break;
			default:

				break;
			}
		}

	};

	/**
	 * Only set while a countdown runs; a tick compares its own Timer with this field to learn
	 * whether it was stopped.
	 */
	private Timer timer = null;
	/**
	 * Ticks counted since the last start, from 0 up to 10; read and written only while holding the
	 * activity lock.
	 */
	private int sencond = 0;
	/**
	 * Picks the message a tick sends: 2 shows the success text and 3 the failure text. The handler
	 * has no case for -1, so those ticks change nothing on screen.
	 */
	private int showType = -1;

	/**
	 * The list is assigned after startActivity returns; since the adapter reads the field lazily,
	 * the new screen still sees it. FLAG_ACTIVITY_CLEAR_TOP removes activities stacked above an
	 * existing instance.
	 */
	public static void launch(Activity context, List<OrderDetail> orderDetails) {
		Intent intent = new Intent(context, ACReceiveOrderActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
        context.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		listorderDetails = orderDetails;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_macreceiveorder);
		findview();
	}

	private void findview() {
		// 显示标题
		((TextView) findViewById(R.id.txtv_TopTitle)).setText(R.string.madmin_salesreceive);
		userinfo = getSharedPreferences("userinfo", MODE_PRIVATE);

		Button btn_refresh = (Button) findViewById(R.id.btn_refresh);
		btn_refresh.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (NetworkUtil.getNetworkType(getApplicationContext()) == NetworkUtil.NOCONNECTION) {
					Toast.makeText(getApplication(), R.string.net_error,
							Toast.LENGTH_LONG).show();
				} else {
					String _AccountName = userinfo.getString("AccountName", "");
					new MAC_ReceiveOrderInfoListDialog(ACReceiveOrderActivity.this, R.string.loading, R.string.loading_profail).execute(_AccountName);
				}
			}
		});
		
		alistView = (ListView) findViewById(R.id.alistView1);
		// Created once; refreshThisData depends on it, so that method only works after onCreate.
		adapter = new AdminProAdapter(this);
		alistView.setAdapter(adapter);
		// Looked up here so the handler can update it; messages handled before onCreate would find
		// it null.
		txtv_showmesg = (TextView) findViewById(R.id.txtv_showmesg);
	}

	class AdminProAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Activity activity;

		public AdminProAdapter(Activity activity) {
			this.activity = activity;
			this.mInflater = LayoutInflater.from(activity);
		}

		public int getCount() {
			return listorderDetails == null ? 0 : listorderDetails.size();
		}

		public Object getItem(int position) {
			return listorderDetails != null ? listorderDetails.get(position)
					: 0;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ODViewHolder holder;
			// Inflates only when there is no recycled row; the holder in the tag saves the child
			// lookups when a row is reused.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.list_adminpro_item,
						null);
				holder = new ODViewHolder();
				holder.txtv_state = (TextView) convertView
						.findViewById(R.id.txtv_state);
				holder.txtv_orderdate = (TextView) convertView
						.findViewById(R.id.txtv_orderdate);
				holder.txtv_orderno = (TextView) convertView
						.findViewById(R.id.txtv_orderno);
				holder.txtv_linkman = (TextView) convertView
						.findViewById(R.id.txtv_linkman);
				holder.txtv_phone = (TextView) convertView
						.findViewById(R.id.txtv_phone);
				holder.txtv_address = (TextView) convertView
						.findViewById(R.id.txtv_address);
				holder.txtv_taketime = (TextView) convertView
						.findViewById(R.id.txtv_taketime);
				holder.txtv_orderfreight = (TextView) convertView
						.findViewById(R.id.txtv_orderfreight);
				holder.txtv_ordertotal = (TextView) convertView
						.findViewById(R.id.txtv_ordertotal);
				holder.layout_operate = (LinearLayout) convertView
						.findViewById(R.id.layout_operate);
				holder.btn_receive = (Button) convertView
						.findViewById(R.id.btn_receive);
				holder.listviewpro = (NonScrollListView) convertView
						.findViewById(R.id.listviewpro);
				convertView.setTag(holder);
			} else {
				holder = (ODViewHolder) convertView.getTag();
			}

			holder.txtv_orderdate.setText(listorderDetails.get(position)
					.getPaymentDate());
			holder.txtv_orderno.setText(listorderDetails.get(position)
					.getOrderNumber());
			holder.txtv_linkman.setText(listorderDetails.get(position)
					.getContactPerson());
			holder.txtv_phone.setText(listorderDetails.get(position)
					.getContactNumber());
			holder.txtv_address.setText(listorderDetails.get(position)
					.getAddress());
			// The "" + concatenation turns a null date into the text "null" before it is parsed.
			holder.txtv_taketime.setText(turnDateString(""
					+ listorderDetails.get(position).getStartDate(), ""
					+ listorderDetails.get(position).getEndDate()));
			holder.txtv_orderfreight.setText(String
					.format(activity.getResources().getString(
							R.string.str_orderyuan), ""
							+ listorderDetails.get(position)
									.getCollectionfee()));
			// Rounds half up to two places and converts back to double, so 12.3 shows as "12.3"
			// and 8 as "8.0".
			double _total = new BigDecimal(listorderDetails.get(position).getTotalFee()).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
			holder.txtv_ordertotal.setText(String.format(activity
					.getResources().getString(R.string.str_orderyuan), ""
					+ _total));

			// An empty product list clears the nested adapter, so a recycled row does not keep the
			// previous order's products.
			if (listorderDetails.get(position).getListproes() != null
					&& listorderDetails.get(position).getListproes().size() > 0) {
				ListAdapter proAdapter = new ListAdapter(activity, listorderDetails.get(position).getListproes(), holder.listviewpro);
				holder.listviewpro.setAdapter(proAdapter);
			} else {
				holder.listviewpro.setAdapter(null);
			}

			// Each bind replaces the listener, so a recycled row always acts on the order it
			// currently shows.
			final int curposition = position;
			holder.txtv_state.setText(R.string.str_waitfinsh);
			holder.layout_operate.setVisibility(View.VISIBLE);
			holder.btn_receive.setText(R.string.str_acwaitfinsh);
			holder.btn_receive.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (NetworkUtil.getNetworkType(getApplicationContext()) == NetworkUtil.NOCONNECTION) {
						Toast.makeText(getApplication(), R.string.net_error,
								Toast.LENGTH_LONG).show();
					} else {
						String _AccountName = userinfo.getString("AccountName",
								"");
						// The order id is taken from the static list at click time, not at bind
						// time.
						String _OrderGuid = listorderDetails.get(curposition)
								.getOrderGuid();
						Log.i(getResources().getString(R.string.app_name),
								_AccountName + " " + _OrderGuid);
						new BUS_SalesManOrderFinishDialog(ACReceiveOrderActivity.this, R.string.loading, R.string.loading_profail).execute(_AccountName, _OrderGuid);
					}
				}
			});
			return convertView;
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

		/**
		 * Formats the start day, start time and end time into str_ordertaketime; any exception
		 * from parsing or formatting leaves the result as "".
		 */
		private String turnDateString(String startDate, String endDate) {
			String returnstr = "";
			try {
				Date date1 = BXDateUtils.StrToDate(startDate);
				Date date2 = BXDateUtils.StrToDate(endDate);
				returnstr = String.format(
						activity.getResources().getString(
								R.string.str_ordertaketime),
						BXDateUtils.DateToDayStr(date1), ""
								+ BXDateUtils.DateToTimeStr(date1), ""
								+ BXDateUtils.DateToTimeStr(date2));

			} catch (Exception e) {
			}
			return returnstr;
		}
	}

	/**
	 * Swaps the list and redraws the rows; this must run on the main thread.
	 */
	public void refreshThisData(List<OrderDetail> orderDetails) {
		listorderDetails = orderDetails;
		adapter.notifyDataSetChanged();
	}

	/**
	 * returnmeg is not examined: whenever the device is online the list is reloaded.
	 */
	public void receiveOrder(String returnmeg) {
		String _AccountName = userinfo.getString("AccountName", "");
		if (NetworkUtil.getNetworkType(getApplicationContext()) == NetworkUtil.NOCONNECTION) {
			Toast.makeText(getApplication(), R.string.net_error,
					Toast.LENGTH_LONG).show();
		} else {
			new MAC_ReceiveOrderInfoListDialog(ACReceiveOrderActivity.this,
					R.string.loading, R.string.loading_profail)
					.execute(_AccountName);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only a back press with no repeats finishes the screen; held-key repeats fall through.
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

	// Ticks once a second; after ten ticks the message is hidden and the list reloaded
	public synchronized void startCallTimer() {
		// The counter is reset before any old timer is stopped, all under the same lock, so an old
		// tick cannot run in between.
		sencond = 0;
		stopCallTimer();
		if (timer == null) {
			timer = new Timer();
		}
		final Timer thisTimer = timer;
		// No delay and a 1000 ms period, so ticks land at 0, 1, …, 9 seconds and the tenth tick,
		// the last one, comes at 9 seconds.
		timer.scheduleAtFixedRate(new TimerTask() {

			@Override
			public void run() {
				// Taking the same lock as startCallTimer and stopCallTimer keeps a tick from
				// running halfway through a restart or a stop.
				synchronized (ACReceiveOrderActivity.this) {
					// A tick of a timer already stopped or replaced changes nothing.
					if (timer != thisTimer) {
						return;
					}
					sencond++;
					if (sencond >= 10) {
						sencond = 10;
						// Stopping here, with the lock held, clears timer, so no later tick of
						// this Timer counts. Message 5 is queued ahead of this tick's countdown
						// message.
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
	 * The lock is reentrant, so the tick that reaches ten can call this while it already holds it.
	 * Safe to call repeatedly; a null timer means nothing runs.
	 */
	public synchronized void stopCallTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

}
