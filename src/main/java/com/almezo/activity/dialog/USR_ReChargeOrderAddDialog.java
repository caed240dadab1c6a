/*
 * Asks the server to create a recharge order and hands the reply to the recharge screen for
 * payment. The reply only counts when it is non-null and contains a ';', and the caller must be a
 * PCRechargeActivity. In that case the whole reply goes to payRecharge. Every other outcome shows
 * the recharge failure toast.
 */
package com.almezo.activity.dialog;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.almezo.activity.server.AlmeZoServerImpl;
import com.almezo.activity.server.WSError;
import com.lornetra.activity.PCRechargeActivity;
import com.lornetra.activity.R;

/**
 * 充值
 */
public class USR_ReChargeOrderAddDialog extends LoadingDialog<String, String> {

	private String[] parameters;

	public USR_ReChargeOrderAddDialog(Activity activity, int loadingMsg,
			int failMsg) {
		super(activity, loadingMsg, failMsg);
	}

	@Override
	protected String doInBackground(String... params) {
		String returnstr = null;
		this.parameters = params;
		
		AlmeZoServerImpl server = new AlmeZoServerImpl();
		
	    try {
			// A WSError leaves returnstr null, which fails the ';' check below.
			returnstr = server.USR_ReChargeOrderAdd(mActivity, parameters[0]);
			
		}catch (WSError e) {
			
		}
		return returnstr;
	}

	@Override
	public void doStuffWithResult(String result) {
		// Concatenating with "" logs "null" instead of failing when the call returned nothing.
		Log.i(mActivity.getResources().getString(R.string.app_name), result + "");
		// A reply with ';' from any activity other than PCRechargeActivity still takes the failure
		// branch.
		if(result != null && result.contains(";") && mActivity instanceof PCRechargeActivity){ // 充值订单已生成，去支付
				PCRechargeActivity pcRechargeActivity = ((PCRechargeActivity) mActivity);
				pcRechargeActivity.payRecharge(result);
				
		}else {
			Toast.makeText(mActivity, R.string.loading_rechargefail,
					Toast.LENGTH_LONG).show();
		}
	
	}
	
}
