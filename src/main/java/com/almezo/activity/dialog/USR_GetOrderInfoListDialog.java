/*
 * Fetches the order list for one argument, usually a mobile number, and opens the order screen
 * with it. doInBackground parses a non-empty reply with USR_GetOrderInfoListFunction.
 * doStuffWithResult launches OrderDetailAvtivity and closes the caller unless it is MainActivity.
 * A null list shows a failure toast.
 */
package com.almezo.activity.dialog;

import android.app.Activity;
import android.widget.Toast;

import com.almezo.activity.conf.USR_GetOrderInfoListFunction;
import com.almezo.activity.server.AlmeZoServerImpl;
import com.almezo.activity.server.WSError;
import com.almezo.entity.OrderDetail;
import com.lornetra.activity.MainActivity;
import com.lornetra.activity.OrderDetailAvtivity;
import com.lornetra.activity.R;

import java.util.List;

/**
 * 获取订单列表
 */
public class USR_GetOrderInfoListDialog extends LoadingDialog<String, List<OrderDetail>> {

	private String[] parameters;
	/**
	 * Set on every path through doInBackground, so a value from an earlier run is never returned.
	 */
	private List<OrderDetail> listOrderDetail = null;

	public USR_GetOrderInfoListDialog(Activity activity, int loadingMsg,
			int failMsg) {
		super(activity, loadingMsg, failMsg);
	}

	/**
	 * A missing or empty reply and a WSError both give null, so the failure toast shows and the
	 * order screen does not open.
	 */
	@Override
	protected List<OrderDetail> doInBackground(String... params) {
		String returnstr;
		this.parameters = params;
		
		AlmeZoServerImpl server = new AlmeZoServerImpl();

		try {
			returnstr = server.USR_GetOrderInfoList(mActivity, parameters[0]);
			
			if(returnstr != null && returnstr.length() > 0){
				listOrderDetail = USR_GetOrderInfoListFunction.getManager(returnstr);
			}else{
				listOrderDetail = null;
			}

		} catch (WSError e) {
			// A WSError ends in the same null result as an empty reply.
			listOrderDetail = null;
		}

		return listOrderDetail;		
	}

	@Override
	public void doStuffWithResult(List<OrderDetail> result) {
		
		if (result != null) {
			OrderDetailAvtivity.launch(mActivity,result);
			// MainActivity stays open under the order screen; any other caller is finished.
			if (!(mActivity instanceof MainActivity)) {
				mActivity.finish();
			}
		} else {
			Toast.makeText(mActivity, R.string.loading_fail, Toast.LENGTH_LONG).show();
		}
	}
	

}
