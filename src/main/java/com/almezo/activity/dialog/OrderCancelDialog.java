/*
 * Cancels one order and then reloads the user's order list. doInBackground sends the cancel
 * request and, only if the reply is "MSG_SUCCESS", fetches the list for the stored mobile number
 * into listOrderDetail. doStuffWithResult opens the order screen with that list and closes the
 * current activity, or shows a failure toast.
 */
package com.almezo.activity.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.almezo.activity.conf.USR_GetOrderInfoListFunction;
import com.almezo.activity.server.AlmeZoServerImpl;
import com.almezo.activity.server.WSError;
import com.almezo.entity.OrderDetail;
import com.lornetra.activity.OrderDetailAvtivity;
import com.lornetra.activity.R;

import java.util.List;

/**
 * 取消订单并重新获取订单列表
 */
public class OrderCancelDialog extends LoadingDialog<String, String> {

	private String[] parameters;
	/**
	 * Carries the reloaded list from doInBackground to doStuffWithResult; it stays null unless a
	 * cancel succeeded and the reload returned text.
	 */
	private List<OrderDetail> listOrderDetail = null;

	public OrderCancelDialog(Activity activity, int loadingMsg,
			int failMsg) {
		super(activity, loadingMsg, failMsg);
	}

	/**
	 * params[0] is sent to USR_OrderCancel. Only on "MSG_SUCCESS" is the order list fetched again,
	 * for the Mobile stored in user_info. A missing or empty list reply leaves the list null, so the
	 * order screen fetches it itself.
	 */
	@Override
	protected String doInBackground(String... params) {
		// Starts as "" rather than null, so a WSError on the cancel call returns "" and
		// doStuffWithResult takes the failure branch.
		String returnstr = "";
		this.parameters = params;
		
		AlmeZoServerImpl server = new AlmeZoServerImpl();

		try {
			returnstr = server.USR_OrderCancel(mActivity, parameters[0]);
			if("MSG_SUCCESS".equals(returnstr)){
				SharedPreferences userInfo = mActivity.getSharedPreferences(
						"user_info", Context.MODE_PRIVATE);
				String mobileID = userInfo.getString("Mobile", "");
				// Runs inside the same try block. If this reload throws a WSError after a
				// successful cancel, returnstr is still "MSG_SUCCESS", so success is reported and
				// the list stays null.
				String orderListStr = new AlmeZoServerImpl().
						USR_GetOrderInfoList(mActivity, mobileID);
				
				if(orderListStr != null && orderListStr.length() > 0){
					listOrderDetail = USR_GetOrderInfoListFunction.getManager(orderListStr);
				}else{
					listOrderDetail = null;
				}
	
				}
		} catch (WSError e) {
		}
		
		return returnstr;
	}

	@Override
	public void doStuffWithResult(String result) {
		if("MSG_SUCCESS".equals(result)){
			Toast.makeText(mActivity, R.string.orderlist_success,
					Toast.LENGTH_LONG).show();
			// listOrderDetail can be null here when the reload failed or returned nothing.
			OrderDetailAvtivity.launch(mActivity,listOrderDetail);
			mActivity.finish();
		}else{
			Toast.makeText(mActivity, R.string.orderlist_fail2,
					Toast.LENGTH_LONG).show();
		}
	}

}
