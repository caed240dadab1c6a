package com.almezo.activity.dialog;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.almezo.activity.conf.USR_GetOrderInfoListFunction;
import com.almezo.activity.server.AlmeZoServerImpl;
import com.almezo.activity.server.WSError;
import com.almezo.entity.OrderDetail;
import com.lornetra.activity.OrderDetailAvtivity;
import com.lornetra.activity.R;

import java.util.List;

/**
 * 订单退款
 */
public class USR_OrderRefundDialog extends LoadingDialog<String, String> {

	private String[] parameters;
	private List<OrderDetail> listOrderDetail = null;

	public USR_OrderRefundDialog(Activity activity, int loadingMsg,
			int failMsg) {
		super(activity, loadingMsg, failMsg);
	}

	@Override
	protected String doInBackground(String... params) {
		// Starts as "" so a WSError gives a non-null reply that fails the "MSG_SUCCESS" check.
		String returnstr = "";;
		this.parameters = params;
		
		AlmeZoServerImpl server = new AlmeZoServerImpl();

		try {
			returnstr = server.USR_OrderRefund(mActivity, parameters[0]);
			if("MSG_SUCCESS".equals(returnstr)){
				// The list reloaded for the order screen; on a failed reload it stays null and that
				// screen fetches it itself.
				String orderListStr = server.USR_GetOrderInfoList(mActivity,
						mActivity.getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("Mobile", ""));
				if(orderListStr != null && orderListStr.length() > 0){
					listOrderDetail = USR_GetOrderInfoListFunction.getManager(orderListStr);
				}
			}
		} catch (WSError e) {
		}
		
		return returnstr;
	}

	@Override
	public void doStuffWithResult(String result) {
		// Only the exact reply "MSG_SUCCESS" counts. The order list opens with the reloaded list
		// and this activity closes.
		if("MSG_SUCCESS".equals(result)){
			Toast.makeText(mActivity, R.string.ol_refund_success,
					Toast.LENGTH_LONG).show();
			OrderDetailAvtivity.launch(mActivity,listOrderDetail);
			mActivity.finish();
		}else{
			Toast.makeText(mActivity, R.string.ol_refund_fail,
					Toast.LENGTH_LONG).show();
		}
	}

}
