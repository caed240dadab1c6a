/*
 * Shows a list of orders, each with its date, number, fee, total, products and a state line, and
 * offers pay, cancel or refund actions depending on pay and order status. The orders come in
 * through launch, which stores them in a static list shared by the activity and its adapter. If
 * that list is still null when the screen resumes, an order fetch is started with the mobile ID
 * saved in the "user_info" preferences. The adapter reads the static list on every call, so
 * replacing it changes what the next bind shows. Button clicks, after a network check, hand the
 * chosen order to the payment screen or to the cancel and refund request tasks.
 */
package com.lornetra.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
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

import com.almezo.activity.dialog.OrderCancelDialog;
import com.almezo.activity.dialog.USR_GetOrderInfoListDialog;
import com.almezo.activity.dialog.USR_OrderRefundDialog;
import com.almezo.custom.widget.DownRGTabBar;
import com.almezo.custom.widget.ListAdapter;
import com.almezo.entity.OrderDetail;
import com.dratalix.service.autoupdate.internal.NetworkUtil;
import com.almezo.utils.NonScrollListView;

import java.math.BigDecimal;
import java.util.List;

//订单详情
public class OrderDetailAvtivity extends Activity {
	private ListView listView;
	private OrderDetailAdapter adapter;
	/**
	 * Static, so it outlives the instance and is shared by launch, onResume and the adapter;
	 * nothing here clears it, so a later visit still sees the last list handed in.
	 */
	private static List<OrderDetail> listorderDetails;
    
	/**
	 * CLEAR_TOP brings an instance already on the back stack forward and closes those above it.
	 * The list goes through the static field, not the Intent; it is assigned after startActivity
	 * but still lands before onResume reads it, because the new screen's lifecycle callbacks run
	 * on the main thread after this method returns.
	 */
	public static void launch(Activity activity,List<OrderDetail> listorderDetails1) {
		Intent intent = new Intent(activity, OrderDetailAvtivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		//传值
		listorderDetails=listorderDetails1;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since asking for a window feature after content is
		// added throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_orderdetail);
		findview();
	}
	/**
	 * The adapter can be attached before any data exists because getCount treats a null list as
	 * zero rows.
	 */
	private void findview(){
		((TextView)findViewById(R.id.txtv_TopTitle)).setText(R.string.title_orderlist); 
		
	    listView= (ListView)findViewById(R.id.listView);
	    adapter = new OrderDetailAdapter(this);
	    listView.setAdapter(adapter);
	    
	    DownRGTabBar downTabBar=(DownRGTabBar) findViewById(R.id.downTabBar);
	    downTabBar.setActivity(this);
	    downTabBar.setcheck();
	}
	//返回键拦截
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press closes the screen; held-key repeats fall through to the default
		// handling.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onResume() {
		// Orders are fetched only when none were handed in; a list passed through launch is shown
		// as is and not refreshed here.
		if (listorderDetails==null) {
			//恢复当前保存的对象
			SharedPreferences settings = getSharedPreferences("user_info", MODE_PRIVATE);   
			String mobileID = settings.getString("Mobile", "");
			//获取订单详情
			new USR_GetOrderInfoListDialog(OrderDetailAvtivity.this, R.string.loading,R.string.loading_fail1).execute(mobileID);  
		}
		super.onResume();
	}
	public class OrderDetailAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Activity activity;

		public OrderDetailAdapter(Activity activity) {
			this.activity=activity;
			mInflater = LayoutInflater.from(activity);
		}
		@Override
		public int getCount() {
			return listorderDetails==null?0:listorderDetails.size();
		}

		@Override
		public Object getItem(int position) {
			return listorderDetails!=null?listorderDetails.get(position):0;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			   ODViewHolder   holder = null;
			   // A recycled row keeps its holder in the view tag, so the findViewById lookups run
			   // once per inflated row.
			   if (convertView == null) {
				   convertView=mInflater.inflate(R.layout.list_orderdetail_item, null);
				   holder = new ODViewHolder();
				   //状态
				   holder.txtv_state=((TextView)convertView.findViewById(R.id.txtv_state));
				   //下单日期
				   holder.txtv_orderdate=((TextView)convertView.findViewById(R.id.txtv_orderdate));
				   //订单号
				   holder.txtv_orderno=((TextView)convertView.findViewById(R.id.txtv_orderno));
				   //快递费
				   holder.txtv_orderfreight=((TextView)convertView.findViewById(R.id.txtv_orderfreight));
			       //合计
				   holder.txtv_ordertotal=((TextView)convertView.findViewById(R.id.txtv_ordertotal));
				   //操作
				   holder.layout_operate=(LinearLayout)convertView.findViewById(R.id.layout_operate);
			       //--立即付款
				   holder.btn_payment=(Button)convertView.findViewById(R.id.btn_payment);
				   //--取消订单
				   holder.btn_removeorder=(Button)convertView.findViewById(R.id.btn_removeorder); 
				   //产品
				   holder.listviewpro=(NonScrollListView)convertView.findViewById(R.id.listviewpro);
				   //操作
				   holder.layout_operate1=(LinearLayout)convertView.findViewById(R.id.layout_operate1);
			       //--申请退款
				   holder.btn_refund=(Button)convertView.findViewById(R.id.btn_refund);
				   convertView.setTag(holder);
			   } else {
				   holder = (ODViewHolder) convertView.getTag();
			   }
			   holder.txtv_orderdate.setText(listorderDetails.get(position).getPaymentDate());
			   holder.txtv_orderno.setText(listorderDetails.get(position).getOrderNumber());
			   // Rounds half up to two places, then turns the value back into a double for
			   // display, so 8.456 shows as "8.46元" and 8.50 as "8.5元", because double text drops
			   // the trailing zero.
			   double _collectionfee = new BigDecimal(listorderDetails.get(position).getCollectionfee()).setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue();
			   holder.txtv_orderfreight.setText(_collectionfee+"元");
			   double _totalFee = new BigDecimal(listorderDetails.get(position).getTotalFee()).setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue();
			   holder.txtv_ordertotal.setText(_totalFee+"元"); 
			   //列表
			   if (listorderDetails.get(position).getListproes()!=null && listorderDetails.get(position).getListproes().size()>0) {
				   ListAdapter _proAdapter = new ListAdapter(activity,listorderDetails.get(position).getListproes(),holder.listviewpro);        
				   holder.listviewpro.setAdapter(_proAdapter);
			   } else {
				   holder.listviewpro.setAdapter(null);
			   }
			   
			   String payStatus=listorderDetails.get(position).getPayStatus();
			   // Cleared first, so a pay status other than the two below shows no earlier order's state.
			   holder.txtv_state.setText("");
			   holder.layout_operate.setVisibility(View.GONE);
			   //1、前台订单状态:付款状态=待付款 显示操作:立即付款、取消订单
			   if ("PAY_WAIT".equals(payStatus)) {
				    holder.txtv_state.setText("等待付款 ");
				    holder.layout_operate.setVisibility(View.VISIBLE);
				    // Listeners are set again on every bind because the row may be recycled; the
				    // final copy of position makes each click act on the order this row shows now,
				    // read from the list at click time.
				    final int curposition = position;
					holder.btn_payment.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							//跳转
							ConfirmPayActivity.launch(OrderDetailAvtivity.this,listorderDetails.get(curposition));
						}
					});
					//取消订单
					holder.btn_removeorder.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// With no network the request is not sent.
							if(NetworkUtil.getNetworkType(getApplicationContext()) == NetworkUtil.NOCONNECTION){
								Toast.makeText(getApplication(), R.string.net_error, Toast.LENGTH_LONG).show();
							} else {
								//请求取消订单
								new OrderCancelDialog(OrderDetailAvtivity.this, R.string.orderlist_loading,R.string.orderlist_fail2).execute(listorderDetails.get(curposition).getOrderGuid()); 
							}
							
						}
					});
			   }
			   //2、前台订单状态:付款状态=已付款，显示状态
			   if ("PAY_FINISH".equals(payStatus)) {
				   // A suffix is added only for the three known order statuses; any other status
				   // leaves the plain paid label.
				   String _showstrstatus="已付款";
				   String status=listorderDetails.get(position).getStatus(); 
				   //待接单
				   if ("MSG_WAIT".equals(status)) {
					   _showstrstatus+="-待接单";
				   }
				   //已收件
				   if ("MSG_PROCESS".equals(status)) {
					   _showstrstatus+="-已收件";
				   }
				   //已完成（订单）
				   if ("MSG_FINISH".equals(status)) {
					   _showstrstatus+="-完成订单";
				   }
				   holder.txtv_state.setText(_showstrstatus);
				   holder.layout_operate.setVisibility(View.GONE);
			   }
               //显示：申请退款 条件：付款状态=已付款，且订单状态=待接单或订单状态=已收件
			   String status=listorderDetails.get(position).getStatus(); 
			   // Refund is offered only for paid orders whose status is MSG_WAIT or MSG_RECEIVED;
			   // every other row hides this block, which also clears it on recycled rows.
			   if (("PAY_FINISH".equals(payStatus)&&"MSG_WAIT".equals(status)) || ("PAY_FINISH".equals(payStatus)&&"MSG_RECEIVED".equals(status)) ) {
				   holder.layout_operate1.setVisibility(View.VISIBLE);
				    final int curposition = position;
				    //申请退款
					holder.btn_refund.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(NetworkUtil.getNetworkType(getApplicationContext()) == NetworkUtil.NOCONNECTION){
								Toast.makeText(getApplication(), R.string.net_error, Toast.LENGTH_LONG).show();
							} else {
								//请求申请退款
								new USR_OrderRefundDialog(OrderDetailAvtivity.this, R.string.od_btn_refunding,R.string.ol_refund_fail).execute(listorderDetails.get(curposition).getOrderGuid()); 
							}
							
						}
					});
				 
			   } else {
				   holder.layout_operate1.setVisibility(View.GONE);
			   }

			   return convertView;
		}
		/**
		 * layout_operate groups the pay and cancel buttons and is shown only for orders waiting
		 * for payment; layout_operate1 holds the refund button.
		 */
		public final class ODViewHolder {
			public TextView txtv_state;
			public TextView txtv_orderdate;
			public TextView txtv_orderno;
			public TextView txtv_orderfreight;
			public TextView txtv_ordertotal;
			
			//待付款操作
			public LinearLayout layout_operate;
			public Button btn_payment;
			public Button btn_removeorder;
			
			//产品
			public NonScrollListView listviewpro;
			
			//退款操作
			public LinearLayout layout_operate1;
			public Button btn_refund;

		}
	}

	

}
