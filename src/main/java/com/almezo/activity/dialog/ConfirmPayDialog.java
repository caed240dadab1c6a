package com.almezo.activity.dialog;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.almezo.activity.conf.OrderDetailFunction;
import com.almezo.activity.server.AlmeZoServerImpl;
import com.almezo.activity.server.WSError;
import com.almezo.entity.OrderDetail;
import com.almezo.service.PushSmsService;
import com.lornetra.activity.ConfirmPayActivity;
import com.lornetra.activity.MainActivity;
import com.lornetra.activity.R;
import com.lornetra.activity.SettlementActivity;

/**
 * Places an order from params[0]. params[1] is reused for the order detail and order list queries,
 * so callers must pass both.
 */
public class ConfirmPayDialog extends LoadingDialog<String, OrderDetail> {
    private String[] args;
    private OrderDetail orderDetail = null;
    private String returnstatus = "";

    public ConfirmPayDialog(Activity activity, int loadingMsg, int failMsg) {
        super(activity, loadingMsg, failMsg);
    }

    @Override
    protected OrderDetail doInBackground(String... params) {
        args = params;
        try {
            String returnstr = new AlmeZoServerImpl().USR_OrderAdd(mActivity, args[0]);
            if (returnstr != null && returnstr.length() > 0) {
                // On "MSG_SUCCESS" an empty OrderDetail is made only so the result is non-null;
                // returnstatus picks the branch later.
                if (returnstr.equals("MSG_SUCCESS")) {
                    orderDetail = new OrderDetail();
                    returnstatus = "MSG_SUCCESS";
                } else {
                    // The reply lists ';'-separated order numbers; details are fetched for the first one
                    if (returnstr.contains(";")) {
                        // The order is placed from here on, even if its details fail below.
                        returnstatus = returnstr;
                        String[] orderNumbers = returnstr.split(";");
                        // For example, the reply "A;B" fetches details for "A" only. A reply
                        // without ';' leaves orderDetail null.
                        String _orderdetailstr = new AlmeZoServerImpl().USR_GetOrderInfo(mActivity, args[1], orderNumbers[0]);
                        if (_orderdetailstr != null && _orderdetailstr.length() > 0) {
                            orderDetail = OrderDetailFunction.getManager(_orderdetailstr);
                        }
                    }
                }
            }
        } catch (WSError e) {
        }
        return orderDetail;
    }

    @Override
    public void doStuffWithResult(OrderDetail result) {
        if (result != null) {
            boolean isServiceRunning = false;
            ActivityManager manager = (ActivityManager) mActivity.getSystemService(Context.ACTIVITY_SERVICE);
            // Matching on the service class name means PushSmsService is started only when no
            // running instance is found.
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if ("com.almezo.service.PushSmsService".equals(service.service.getClassName())) {
                    isServiceRunning = true;
                }
            }
            if (!isServiceRunning) {
                Intent i = new Intent(mActivity.getApplicationContext(), PushSmsService.class);
                mActivity.startService(i);
            }
            // Either way MainActivity.StateNum resets to 0, so the main screen empties the basket.
            // On success the order list is reloaded for params[1]. Otherwise ConfirmPayActivity
            // opens and this screen closes.
            if(returnstatus.equals("MSG_SUCCESS")){
                Toast.makeText(mActivity, R.string.zf_success, Toast.LENGTH_LONG).show();
                MainActivity.StateNum = 0;
                new USR_GetOrderInfoListDialog(mActivity, R.string.loading, R.string.loading_fail1).execute(args[1]);
            }else{
                ConfirmPayActivity.launch(mActivity, result);
                MainActivity.StateNum = 0;
                mActivity.finish();
            }
        } else {
            // The cast requires this dialog to run from SettlementActivity. Re-enabling the order
            // button lets the user submit again, unless the order was placed and only its details
            // failed to load.
            SettlementActivity settlementActivity=(SettlementActivity)mActivity;
            settlementActivity.btn_orderOK.setEnabled(!returnstatus.contains(";"));
            Toast.makeText(mActivity, returnstatus.contains(";") ? R.string.loading_fail1 : R.string.loading_fail2, Toast.LENGTH_LONG).show();
        }
    }
}
