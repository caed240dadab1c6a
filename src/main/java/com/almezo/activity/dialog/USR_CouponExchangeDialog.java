/*
 * Exchanges a coupon with two arguments and reacts to the reply code. doStuffWithResult handles
 * "MSG_SUCCESS", "MSG_USED" and "MSG_NONEXIST". On success it refreshes a PCCouponListActivity in
 * place, and from any other activity it closes the activity. A null or blank reply gives the
 * generic failure toast.
 */
package com.almezo.activity.dialog;

import android.app.Activity;
import android.widget.Toast;

import com.almezo.activity.server.AlmeZoServerImpl;
import com.almezo.activity.server.WSError;
import com.lornetra.activity.PCCouponListActivity;
import com.lornetra.activity.R;

/**
 * 兑换优惠券
 */
public class USR_CouponExchangeDialog extends LoadingDialog<String, String> {

	private String[] parameters;

	public USR_CouponExchangeDialog(Activity activity, int loadingMsg,
			int failMsg) {
		super(activity, loadingMsg, failMsg);
	}

	@Override
	protected String doInBackground(String... params) {
		String returnstr = null;
		this.parameters = params;
		
		AlmeZoServerImpl server = new AlmeZoServerImpl();
		
	    try {
			// Both params[0] and params[1] are forwarded, so the array needs at least two entries.
			returnstr = server.USR_CouponExchange(mActivity, parameters[0], parameters[1]);
			
		}catch (WSError e) {
			
		}
		return returnstr;
	}

	@Override
	public void doStuffWithResult(String result) {
		
		// Null after a WSError, or an all-whitespace reply, goes to the generic failure branch.
		if(result != null && result.trim().length() > 0){
			// From the coupon list screen, success refreshes that screen instead of closing it;
			// the codes are matched exactly, without trimming, and a non-blank reply matching none
			// of the three codes shows no toast.
			if(mActivity instanceof PCCouponListActivity){
				if(result.equals("MSG_SUCCESS")){
					Toast.makeText(mActivity, R.string.pccoupon_success, 
							Toast.LENGTH_LONG).show();
					PCCouponListActivity pcCouponListActivity = (PCCouponListActivity) mActivity;
					pcCouponListActivity.refreshData();//刷新我的优惠券的状态
				}else if(result.equals("MSG_USED")){
					Toast.makeText(mActivity, R.string.pccoupon_used, 
							Toast.LENGTH_LONG).show();
				}else if(result.equals("MSG_NONEXIST")){
					Toast.makeText(mActivity, R.string.pccoupon_nonexist, 
							Toast.LENGTH_LONG).show();
				}
			}else{
				// From any other screen, success closes the activity that started the exchange.
				if(result.equals("MSG_SUCCESS")){
					Toast.makeText(mActivity, R.string.pccoupon_success, 
							Toast.LENGTH_LONG).show();
					mActivity.finish();
				}else if(result.equals("MSG_USED")){
					Toast.makeText(mActivity, R.string.pccoupon_used, 
							Toast.LENGTH_LONG).show();
				}else if(result.equals("MSG_NONEXIST")){
					Toast.makeText(mActivity, R.string.pccoupon_nonexist, 
							Toast.LENGTH_LONG).show();
				}
			}
			
		}else{
			Toast.makeText(mActivity, R.string.loading_fail1, 
					Toast.LENGTH_LONG).show();
		}
		
	}
	
}
