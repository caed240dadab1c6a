/*
 * Logs a salesman in with two string execute arguments and turns the server reply into an
 * AdminUser in the background. On a non-null user, doStuffWithResult records the admin session in
 * the userinfo preferences, starts PushSmsService unless it is already running, opens
 * AdminCenterActivity and closes the current screen. A null user, including after a WSError, only
 * shows the failure toast, and the stored login state is left untouched.
 */
package com.almezo.activity.dialog;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.almezo.activity.conf.AdminUserFunction;
import com.almezo.activity.server.AlmeZoServerImpl;
import com.almezo.activity.server.WSError;
import com.almezo.entity.AdminUser;
import com.almezo.service.PushSmsService;
import com.lornetra.activity.AdminCenterActivity;
import com.lornetra.activity.R;

public class BUS_SalesManLoginDialog extends LoadingDialog<String, AdminUser> {
    private String[] args;

    public BUS_SalesManLoginDialog(Activity activity, int loadingMsg, int failMsg) {
        super(activity, loadingMsg, failMsg);
    }

    @Override
    protected AdminUser doInBackground(String... params) {
        AdminUser adminUser = null;
        args = params;
        AlmeZoServerImpl server = new AlmeZoServerImpl();
        try {
            // Both args[0] and args[1] are read, so execute needs at least two strings; a WSError
            // leaves adminUser null.
            adminUser = AdminUserFunction.getManager(server.BUS_SalesManLogin(mActivity, args[0], args[1]));
        } catch (WSError e) {
        }
        return adminUser;
    }

    @Override
    public void doStuffWithResult(AdminUser result) {
        Log.i(mActivity.getResources().getString(R.string.app_name), result + "");
        if (result != null) {
            //登录成功
                    SharedPreferences userinfo = mActivity.getSharedPreferences("userinfo",
                            Context.MODE_PRIVATE);
                    // Three separate synchronous commits store the login flag and the user and
                    // account names taken from the server reply.
                    userinfo.edit().putBoolean("isadminlogin", true).commit();
                    userinfo.edit().putString("UserName", result.getUserName())
                            .commit();
                    userinfo.edit().putString("AccountName", result.getAccountName())
                            .commit();
                    // The service is found by its full class name string, so renaming or moving
                    // PushSmsService means changing this literal too, or a second start request is
                    // sent on each login.
                    boolean isServiceRunning = false;
                    ActivityManager manager = (ActivityManager) mActivity.getSystemService(Context.ACTIVITY_SERVICE);
                    // Integer.MAX_VALUE asks for every running service rather than a capped
                    // number.
                    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                        if ("com.almezo.service.PushSmsService".equals(service.service.getClassName())) {
                            isServiceRunning = true;
                        }
                    }
                    if (!isServiceRunning) {
                        Intent serviceIntent = new Intent(mActivity.getApplicationContext(),
                                PushSmsService.class);
                        mActivity.startService(serviceIntent);
                    }

                    Intent intent = new Intent(mActivity,
                            AdminCenterActivity.class);
                    // FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing
                    // AdminCenterActivity in the task instead of stacking another copy on top.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    mActivity.startActivity(intent);

                    // The transition override comes straight after startActivity and before finish
                    // so that it applies to this screen change.
                    mActivity.overridePendingTransition(R.anim.slide_in_right,
                            R.anim.slide_out_left);
                    mActivity.finish();

        } else {
            //登录失败，提示用户
            Toast.makeText(mActivity, R.string.loading_fail, Toast.LENGTH_LONG).show();
        }
    }
}
