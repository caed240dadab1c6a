/*
 * Reads the stored Mobile value from the user_info preferences, fetches the coupons for it in the
 * background and parses the reply into Coupon objects. doStuffWithResult opens
 * PCCouponListActivity with any non-null list, even an empty one, and otherwise shows a fixed
 * failure toast.
 */
package com.almezo.activity.dialog;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.almezo.activity.conf.CouponListFunction;
import com.almezo.activity.server.AlmeZoServerImpl;
import com.almezo.activity.server.WSError;
import com.almezo.entity.Coupon;
import com.lornetra.activity.PCCouponListActivity;

import java.util.List;

public class CouponListDialog extends LoadingDialog<Object,List<Coupon>> {

private List<Coupon> lCoupons;
    public CouponListDialog(Activity activity, int loadingMsg, int failMsg) {
        super(activity, loadingMsg, failMsg);
    }

    @Override
    protected List<Coupon> doInBackground(Object... params) {
        lCoupons = null;
        // This preferences file is user_info, not the userinfo file the salesman login writes; a
        // missing Mobile key gives an empty string, which is still sent to the server.
        String Mobile = mActivity.getSharedPreferences("user_info", Context.MODE_PRIVATE)
                .getString("Mobile", "");
        String returnstr = null;
        try {
            AlmeZoServerImpl server = new AlmeZoServerImpl();
             returnstr = server.USR_GetCouponListByMobileID(mActivity, Mobile);
            // A null or empty reply, or a WSError, leaves null, so the failure toast shows instead
            // of an empty list screen.
            if (returnstr != null && returnstr.length() > 0) {
                lCoupons = CouponListFunction.getManager(returnstr);

            }
        } catch (WSError e) {
        }
        return lCoupons;
    }

    @Override
    public void doStuffWithResult(List<Coupon> result) {
        if (result != null) {
            PCCouponListActivity.launch(mActivity, result);
        } else {
            // The failure text is an inline literal rather than a string resource like the other
            // dialogs use.
            Toast.makeText(mActivity, "失败", Toast.LENGTH_LONG).show();
        }
    }
}
