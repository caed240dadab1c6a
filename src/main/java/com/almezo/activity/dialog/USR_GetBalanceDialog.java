package com.almezo.activity.dialog;

import android.app.Activity;

import com.almezo.activity.conf.USR_GetBalanceFunction;
import com.almezo.activity.server.AlmeZoServerImpl;
import com.almezo.activity.server.WSError;
import com.lornetra.activity.PersonCenterActivity;

/**
 * 获取余额
 */
public class USR_GetBalanceDialog extends LoadingDialog<String, Double>{
	private String[] parameters;
	/**
	 * null is returned when the reply is missing or empty or a WSError occurs, so the screen keeps
	 * its balance rather than showing zero.
	 */
	private Double yue = null;
	public USR_GetBalanceDialog(Activity activity, int loadingMsg,
			int failMsg) {
		super(activity, loadingMsg, failMsg);
	}

	@Override
	protected Double doInBackground(String... params) {
		this.parameters = params;
		
		AlmeZoServerImpl server = new AlmeZoServerImpl();
		try {
			String returnstr = server.USR_GetBalance(mActivity, parameters[0]);
			if(returnstr != null && returnstr.length() > 0){
				yue = USR_GetBalanceFunction.getManager(returnstr);
			}
		} catch (WSError e) {
		}
		
		return yue;
	}

	@Override
	public void doStuffWithResult(Double result) {
		
		if (result != null) {
			// Only PersonCenterActivity is updated. The second array element is always 0.0 here.
			if(mActivity instanceof PersonCenterActivity){
				PersonCenterActivity thisActivity = (PersonCenterActivity) mActivity;				
				thisActivity.setRemainingsum(new Double[]{result,0.0});
			}
		} 
	}
	

}
