/*
 * Shows a list of orders, each with payment date, number, contact, pickup time window, collection
 * fee, rounded total and its own product list, and gives every row a button that acts on that one
 * order. The orders sit in a static list that launch assigns and refreshThisData replaces, and the
 * adapter reads that list on every bind, so the screen shows whatever was assigned last. The
 * refresh button and a "SUCCESS" result passed to receiveOrder both reload by handing the saved
 * account name to BUS_GetSalesOrderInfoListBySalesAccountDialog. A row button hands the account
 * name and that order's id to BUS_SalesManOrderConsigneeDialog.
 */
package com.lornetra.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.almezo.activity.dialog.BUS_GetSalesOrderInfoListBySalesAccountDialog;
import com.almezo.activity.dialog.BUS_SalesManOrderConsigneeDialog;
import com.almezo.custom.widget.ListAdapter;
import com.almezo.entity.OrderDetail;
import com.almezo.utils.BXDateUtils;
import com.dratalix.service.autoupdate.internal.NetworkUtil;
import com.almezo.utils.NonScrollListView;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

/**
 * 已完成订单
 */
public class ACFinishOrderActivity extends Activity {

	/**
	 * Static, so it is shared by every instance of this screen and outlives any one of them; null
	 * is treated as an empty list by getCount.
	 */
	private static List<OrderDetail> listorderDetails;
	private ListView alistView;
	private AdminProAdapter adapter;
	SharedPreferences userinfo;

	/**
	 * The list is assigned only after startActivity returns, and the adapter reads the field
	 * lazily, so the new screen still sees it. FLAG_ACTIVITY_CLEAR_TOP removes any activities
	 * stacked above an existing instance of this screen in the task.
	 */
	public static void launch(Activity context, List<OrderDetail> orderDetails) {
		Intent intent = new Intent(context, ACFinishOrderActivity.class);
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
		setContentView(R.layout.activity_macfinishorder);
		// Runs after setContentView because every lookup in findview searches that layout.
		findview();
	}

	private void findview() {
		// 显示标题
		((TextView) findViewById(R.id.txtv_TopTitle)).setText(R.string.madmin_finishorder);
		// A missing "AccountName" reads as an empty string, and that empty name is still sent with
		// the request.
		userinfo = getSharedPreferences("userinfo", MODE_PRIVATE);

		Button btn_refresh = (Button) findViewById(R.id.btn_refresh);
		btn_refresh.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// When offline, only a toast is shown and no request is made.
				if (NetworkUtil.getNetworkType(getApplicationContext()) == NetworkUtil.NOCONNECTION) {
					Toast.makeText(getApplication(), R.string.net_error,
							Toast.LENGTH_LONG).show();
				} else {
					String _AccountName = userinfo.getString("AccountName", "");
					new BUS_GetSalesOrderInfoListBySalesAccountDialog(ACFinishOrderActivity.this, R.string.loading, R.string.loading_profail).execute(_AccountName);
				}
			}
		});

		alistView = (ListView) findViewById(R.id.alistView1);
		// Created once per screen; refreshThisData calls notifyDataSetChanged on it, so that
		// method can only be used after onCreate has run.
		adapter = new AdminProAdapter(this);
		alistView.setAdapter(adapter);
	}

	class AdminProAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Activity activity;

		public AdminProAdapter(Activity activity) {
			this.activity = activity;
			this.mInflater = LayoutInflater.from(activity);
		}

		public int getCount() {
			// A null list gives zero rows, so getView is never asked for a position until a list
			// has been assigned.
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
			// A fresh row is inflated only when the ListView has none to recycle; the holder
			// caches its child views in the tag so a recycled row skips the findViewById calls.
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

			// Every bind reads the order again from the static list at this position, so after
			// refreshThisData a recycled row shows the new data.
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
			// The "" + concatenation turns a null start or end date into the text "null" before it
			// reaches turnDateString.
			holder.txtv_taketime.setText(turnDateString(""
					+ listorderDetails.get(position).getStartDate(), ""
					+ listorderDetails.get(position).getEndDate()));
			holder.txtv_orderfreight.setText(String
					.format(activity.getResources().getString(
							R.string.str_orderyuan), ""
							+ listorderDetails.get(position)
									.getCollectionfee()));
			// Rounds half up to two decimals and then goes back to double, so trailing zeros
			// disappear: a total of 12.3 rounds to 12.30 and is shown as "12.3", and 8 is shown as
			// "8.0".
			double _total = new BigDecimal(listorderDetails.get(position)
					.getTotalFee()).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
			holder.txtv_ordertotal.setText(String.format(activity
					.getResources().getString(R.string.str_orderyuan), ""
					+ _total));

			// Clearing the adapter when the order has no products keeps a recycled row from still
			// showing the previous order's products.
			if (listorderDetails.get(position).getListproes() != null
					&& listorderDetails.get(position).getListproes().size() > 0) {
				ListAdapter proAdapter = new ListAdapter(activity,
						listorderDetails.get(position).getListproes(),
						holder.listviewpro);
				holder.listviewpro.setAdapter(proAdapter);
			} else {
				holder.listviewpro.setAdapter(null);
			}

			// The position is fixed for this bind; each bind sets a new listener, replacing the
			// one a recycled row had for its earlier order.
			final int curposition = position;
			holder.txtv_state.setText(R.string.str_waitcolloction);
			holder.layout_operate.setVisibility(View.VISIBLE);
			holder.btn_receive.setText(R.string.str_acwaitcolloction);
			holder.btn_receive.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (NetworkUtil.getNetworkType(getApplicationContext()) == NetworkUtil.NOCONNECTION) {
						Toast.makeText(getApplication(), R.string.net_error,
								Toast.LENGTH_LONG).show();
					} else {
						String _AccountName = userinfo.getString("AccountName",
								"");
						// The order id is read when the button is clicked, from whatever list the
						// static field holds at that moment.
						String _OrderGuid = listorderDetails.get(curposition)
								.getOrderGuid();
						Log.i(getResources().getString(R.string.app_name),
								_AccountName + " " + _OrderGuid);
						new BUS_SalesManOrderConsigneeDialog(
								ACFinishOrderActivity.this, R.string.loading,
								R.string.loading_profail).execute(_AccountName,
								_OrderGuid);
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
		 * Builds the time line from DateToDayStr of the start plus DateToTimeStr of the start and of
		 * the end. Any exception while parsing or formatting yields "".
		 */
		private String turnDateString(String startDate, String endDate) {
			// Stays "" when StrToDate or either formatter throws, so a bad date leaves the time
			// line blank rather than failing the row.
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
	 * Swaps in the new list and redraws; notifyDataSetChanged has to be called on the main thread
	 * like any adapter update.
	 */
	public void refreshThisData(List<OrderDetail> orderDetails) {
		listorderDetails = orderDetails;
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press finishes the screen; repeat events from a held key go to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void receiveOrder(String returnmeg) {
		// Only the exact, case-sensitive text "SUCCESS" triggers a reload; returnmeg must not be
		// null because equals is called on it.
		if (returnmeg.equals("SUCCESS")) {
			String _AccountName = userinfo.getString("AccountName", "");
			if (NetworkUtil.getNetworkType(getApplicationContext()) == NetworkUtil.NOCONNECTION) {
				Toast.makeText(getApplication(), R.string.net_error,
						Toast.LENGTH_LONG).show();
			} else {
				new BUS_GetSalesOrderInfoListBySalesAccountDialog(this,
						R.string.loading, R.string.loading_profail)
						.execute(_AccountName);
			}
		}
	}

}
