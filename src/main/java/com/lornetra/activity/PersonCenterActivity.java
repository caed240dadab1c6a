/*
 * Shows the signed-in user's page: a greeting built from the stored mobile number, a balance and a
 * total spent amount fetched from the server, and buttons that open other screens or sign out. The
 * "user_info" preferences are the shared state: findview reads the number for the greeting, the
 * address dialog and NewsTask send it to the server, and the exit button clears the store. onStart
 * and the balance button both run NewsTask, which makes two server calls off the UI thread and
 * hands a two-slot array to setRemainingsum on the UI thread.
 */
package com.lornetra.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.almezo.activity.conf.USR_GetBalanceFunction;
import com.almezo.activity.conf.USR_GetConsumeByMobileIDFunction;
import com.almezo.activity.dialog.USR_AddressListDialog;
import com.almezo.activity.server.AlmeZoServerImpl;
import com.almezo.activity.server.WSError;
import com.almezo.custom.widget.DownRGTabBar;
import com.dratalix.service.autoupdate.internal.NetworkUtil;
import com.lornetra.activity.R;

/**
 * 个人首页
 */
public class PersonCenterActivity extends Activity {

    /**
     * Set in findview and used by the exit button, so it is valid only after onCreate has run.
     */
    private SharedPreferences user_info;
    private TextView txtv_Mobile, txtv_remainingsum1,txtv_totalmoney;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; Android rejects window features requested after content
        // is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_personcenter);
        // Runs after setContentView because findViewById only finds views in the inflated layout.
        findview();
    }

    private void findview() {
        ((TextView) findViewById(R.id.txtv_TopTitle))
                .setText(R.string.personcenter_title);

        user_info = getSharedPreferences("user_info", MODE_PRIVATE);

        txtv_Mobile = (TextView) findViewById(R.id.txtv_Mobile);
        // With no number stored, the greeting shows only its prefix.
        txtv_Mobile.setText("尊敬的" + user_info.getString("Mobile", ""));

        txtv_remainingsum1 = (TextView) findViewById(R.id.txtv_remainingsum1);

        txtv_totalmoney=(TextView)findViewById(R.id.txtv_totalmoney);

        DownRGTabBar downTabBar = (DownRGTabBar) findViewById(R.id.downTabBar);
        downTabBar.setActivity(PersonCenterActivity.this);
        downTabBar.setcheck();

    }

    /**
     * Expects both slots to be non-null: slot 0 is the balance and slot 1 the total spent;
     * concatenation uses Double.toString, so 12.5 shows as "￥12.5元" and 100 as "100.0元".
     */
    public void setRemainingsum(Double[] jes) {
        txtv_remainingsum1.setText("￥" + jes[0]+ "元");
        txtv_totalmoney.setText("已消费总金额:"+jes[1]+"元");
    }

    public void onClickRelativeLayout(View v) {
        switch (v.getId()) {
            case R.id.pc_addressmanage_btn:
                // With no connection the toast is shown and nothing is started.
                if (NetworkUtil.getNetworkType(getApplicationContext()) == NetworkUtil.NOCONNECTION) {
                    Toast.makeText(getApplication(), R.string.net_error,
                            Toast.LENGTH_LONG).show();
                    return;
                }
                // This local shadows the field but reads the same preferences store.
                SharedPreferences user_info = getSharedPreferences("user_info", MODE_PRIVATE);
                String Mobile = user_info.getString("Mobile", "");

                // The number goes in as the task's execute argument and may be an empty string if
                // none is stored.
                new USR_AddressListDialog(PersonCenterActivity.this,
                        R.string.loading, R.string.loading_fail).execute(Mobile);

                break;
            case R.id.pc_remainingsum_btn:

                if (NetworkUtil.getNetworkType(getApplicationContext()) == NetworkUtil.NOCONNECTION) {
                    Toast.makeText(getApplication(), R.string.net_error,
                            Toast.LENGTH_LONG).show();
                    return;
                }

                // Manual refresh; same task that onStart runs.
                new NewsTask().execute();

                break;
            case R.id.pc_recharge_btn:

                Intent rechargeIntent = new Intent(PersonCenterActivity.this,
                        PCRechargeActivity.class);
                rechargeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);// 跳转后在此堆栈里不记录跳转过程中的activity
                startActivity(rechargeIntent);
                // Applies only to the transition just started, so it must follow startActivity.
                overridePendingTransition(R.anim.slide_in_right,
                        R.anim.slide_out_left);

                break;
            case R.id.pc_coupon_btn:

                Intent couponIntent = new Intent(PersonCenterActivity.this,
                        PCCouponListActivity.class);
                couponIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);// 跳转后在此堆栈里不记录跳转过程中的activity
                startActivity(couponIntent);
                overridePendingTransition(R.anim.slide_in_right,
                        R.anim.slide_out_left);

                break;
            case R.id.pc_exit_btn:
                // Removes every key in the store, not just the number; commit writes synchronously
                // and its result is not checked.
                this.user_info.edit().clear().commit();
                finish();

                break;
        }

    }

    @Override
    protected void onStart() {
        super.onStart();

        // onStart runs each time the screen becomes visible, so the amounts refresh on return from
        // recharge or coupons; offline it returns silently, unlike the balance button, which shows
        // a toast.
        if (NetworkUtil.getNetworkType(getApplicationContext()) == NetworkUtil.NOCONNECTION) {
            return;
        }

        new NewsTask().execute();
    }

    private class NewsTask extends AsyncTask<Void, Void, Double[]> {
        private Double yue = 0.0;
        /**
         * Holds each raw server response in turn; reused for both calls.
         */
        String returnstr = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Double[] doInBackground(Void... params) {
            // Both slots start null; a slot is filled only when its response is non-empty.
            Double [] amounts=new Double[2];

            AlmeZoServerImpl server = new AlmeZoServerImpl();

            try {
                // Preferences are read here on the background thread.
                String Mobile = getSharedPreferences("user_info", MODE_PRIVATE)
                        .getString("Mobile", "");

                returnstr = server.USR_GetBalance(PersonCenterActivity.this,
                        Mobile);

                Log.i(PersonCenterActivity.this.getResources().getString(
                        R.string.app_name), "" + returnstr);

                // A null or empty response leaves the balance slot null.
                if (returnstr != null && returnstr.length() > 0) {
                    amounts[0]= USR_GetBalanceFunction
                            .getManager(returnstr);
                }

                // Reset so the check below sees only the second response.
                returnstr=null;
                returnstr=server.USR_GetConsumeByMobileID(PersonCenterActivity.this,
                        Mobile);
                if (returnstr != null && returnstr.length() > 0) {
                    amounts[1]= USR_GetConsumeByMobileIDFunction
                            .getManager(returnstr);
                }

            } catch (WSError e) {
            }

            // Always returns the array, never null; a WSError from the first call skips the
            // second, leaving both slots null and triggering the failure toast.
            return amounts;
        }

        @Override
        protected void onPostExecute(Double[] result) {
            // A failed call leaves its slot null: the shown amounts stay and the failure is told.
            if (result[0] == null || result[1] == null) {
                Toast.makeText(PersonCenterActivity.this, R.string.loading_fail,
                        Toast.LENGTH_LONG).show();
                return;
            }
            setRemainingsum(result);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of zero ignores the auto-repeat events sent while the back key is held.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && event.getRepeatCount() == 0) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
