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

import java.util.ArrayList;
import java.util.List;

/**
 * 获取订单列表
 */
public class USR_GetOrderInfoListDialog extends LoadingDialog<String, List<OrderDetail>> {

	private String[] parameters;
	private List<OrderDetail> listOrderDetail = null;

	public USR_GetOrderInfoListDialog(Activity activity, int strId,
			int dayId) {
		super(activity, strId, dayId);
	}

	/**
	 * Both an empty reply and a WSError produce an empty list. The order screen therefore opens
	 * even when the fetch failed.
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
				listOrderDetail = new ArrayList<OrderDetail>();
			}

		} catch (WSError e) {
			listOrderDetail = new ArrayList<OrderDetail>();
		}

		return listOrderDetail;		
	}

	@Override
	public void doStuffWithResult(List<OrderDetail> result) {
		
		if (result != null) {
			OrderDetailAvtivity.launch(mActivity,result);
			// MainActivity stays on the back stack. Any other caller is finished after the list
			// opens.
			if (!(mActivity instanceof MainActivity)) {
				mActivity.finish();
			}
		} else {
			Toast.makeText(mActivity, R.string.loading_fail, Toast.LENGTH_LONG).show();
		}
	}
	

}
