/*
 * Prepares the settlement screen for a list of products. doInBackground reads the stored mobile
 * number and calls the address service and then the coupon service. It parses both replies into
 * one OrderdetailConfiguration and attaches the products. Either reply being empty, or a WSError
 * from either call, returns null. doStuffWithResult then shows a failure toast instead of
 * launching SettlementActivity.
 */
package com.almezo.activity.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.almezo.activity.conf.CouponListFunction;
import com.almezo.activity.conf.OrderdetailConfiguration;
import com.almezo.activity.conf.USR_AddressListFunction;
import com.almezo.activity.server.AlmeZoServerImpl;
import com.almezo.activity.server.WSError;
import com.almezo.entity.Product;
import com.lornetra.activity.SettlementActivity;

import java.util.List;

public class USR_AddressList_YEDialog extends LoadingDialog<Object, OrderdetailConfiguration> {

	private String[] parameters;
	private OrderdetailConfiguration orderdetailConfiguration;
	private List<Product> lProducts;
	public USR_AddressList_YEDialog(Activity activity, int loadingMsg,
			int failMsg) {
		super(activity, loadingMsg, failMsg);
	}


	@Override
	protected OrderdetailConfiguration doInBackground(Object... params) {
		orderdetailConfiguration = new OrderdetailConfiguration() ;
		// params[0] must be the product list; the cast to List<Product> does not check the element
		// type.
		lProducts  = (List<Product>) params[0];
		orderdetailConfiguration.setlProducts(lProducts);
		SharedPreferences userInfo = mActivity.getSharedPreferences(
				"user_info", Context.MODE_PRIVATE);
		String mobileID = userInfo.getString("Mobile", "");
		try {
			AlmeZoServerImpl server = new AlmeZoServerImpl();
			String  returnstr = server.USR_AddressList(mActivity, mobileID);//查地址
			if(returnstr != null && returnstr.length() > 0){
				// This replaces the configuration built above with the one parsed from the address
				// reply, which drops the products set earlier; they are attached again after the
				// coupon step.
				orderdetailConfiguration = USR_AddressListFunction.getManager(returnstr);
		    }else{
				// A missing or empty address reply is a failure: null shows the failure toast.
				return null;
			}
			
			// The same server object is reused for the coupon query, and an empty coupon reply
			// fails the whole step just like an empty address reply.
			returnstr = server.USR_GetCouponListByMobileID(mActivity, mobileID);//查优惠券
			if(returnstr != null && returnstr.length() > 0){
				orderdetailConfiguration.setlCoupons(CouponListFunction.getManager(returnstr));
		    }else{
				return null;
			}
		} catch (WSError e) {
			return null;
		}
		// Guards against getManager having returned null before the products are attached again.
		if(orderdetailConfiguration !=null){ 
		orderdetailConfiguration.setlProducts(lProducts);}
		
		
		return orderdetailConfiguration;
	}

	@Override
	public void doStuffWithResult(OrderdetailConfiguration result) {

		if (result != null) {
			SettlementActivity.launch(mActivity, result);
		}else {
			Toast.makeText(mActivity, "失败", Toast.LENGTH_LONG).show();
		}
		
	}
	

}
