/*
 * Redeems a recharge card with two arguments and reports the outcome as a toast. The replies
 * "MSG_SUCCESS", "MSG_USED" and "MSG_NONEXIST" each have their own message. A null or blank reply
 * shows the generic failure message. The activity is never closed.
 */
package com.almezo.activity.dialog;

import android.app.Activity;
import android.widget.Toast;

import com.almezo.activity.server.AlmeZoServerImpl;
import com.almezo.activity.server.WSError;
import com.lornetra.activity.R;

/**
 * 兑换充值卡
 */
public class USR_RechargeCardExchangeDialog extends LoadingDialog<String, String> {

	private String[] parameters;

	public USR_RechargeCardExchangeDialog(Activity activity, int loadingMsg,
			int failMsg) {
		super(activity, loadingMsg, failMsg);
	}

	@Override
	protected String doInBackground(String... params) {
		String returnstr = null;
		this.parameters = params;
		
		AlmeZoServerImpl server = new AlmeZoServerImpl();
		
	    try {
			// params needs at least two entries; null is returned if the call throws a WSError.
			returnstr = server.USR_RechargeCardExchange(mActivity, parameters[0], parameters[1]);
			
		}catch (WSError e) {
			
		}
		return returnstr;
	}

	@Override
	public void doStuffWithResult(String result) {
		
		// Blank means empty after trimming; any non-blank reply goes on to the exact code
		// comparisons.
		if(result != null && result.trim().length() > 0){
			// The codes are compared without trimming, and a reply matching none of the three
			// shows no toast.
			if(result.equals("MSG_SUCCESS")){
				Toast.makeText(mActivity, R.string.recharge_success, 
						Toast.LENGTH_LONG).show();
			}else if(result.equals("MSG_USED")){
				Toast.makeText(mActivity, R.string.recharge_used, 
						Toast.LENGTH_LONG).show();
			}else if(result.equals("MSG_NONEXIST")){
				Toast.makeText(mActivity, R.string.recharge_nonexist, 
						Toast.LENGTH_LONG).show();
			}
		}else{
			Toast.makeText(mActivity, R.string.loading_fail1, 
					Toast.LENGTH_LONG).show();
		}
	
	}
	
}
