/*
 * Shows one order for payment and pays it. launch stores the order in a static field and starts
 * the screen. If that field is empty, for instance in a new process, onCreate sends the user back
 * to the first screen. Otherwise findview fills in the labels and the product list and wires the
 * pay button. pay passes the order number, payment type and total to PaymentProvider and, on
 * success, fetches the order list again through USR_GetOrderInfoListDialog.
 */
package com.lornetra.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.almezo.activity.dialog.USR_GetOrderInfoListDialog;
import com.almezo.custom.widget.ListAdapter;
import com.almezo.entity.OrderDetail;
import com.almezo.utils.CommonUtils;
import com.almezo.utils.NonScrollListView;

import java.math.BigDecimal;

import payment.PaymentProvider;

/**
 * 确认支付：显示待付款订单，通过支付平台付款。
 */
public class ConfirmPayActivity extends Activity {

	/**
	 * Handed over by launch, like the other screens' lists, and read by onCreate.
	 */
	private static OrderDetail orderDetail = null;

	public static void launch(Activity activity, OrderDetail orderDetail1) {
		orderDetail = orderDetail1;
		Intent intent = new Intent(activity, ConfirmPayActivity.class);
		// CLEAR_TOP clears any screens above an earlier pay screen in the task rather than
		// stacking another one on top.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_confirmpay);
		// Without an order there is nothing to show, so the user is sent back before findview can
		// read the null field.
		if (orderDetail == null) {
			CommonUtils.returnFirstActivity(this);
			return;
		}
		findview();
	}

	private void findview() {
		((TextView) findViewById(R.id.txtv_TopTitle)).setText(R.string.cp_title);
		((TextView) findViewById(R.id.txtv_orderNumber)).setText(orderDetail.getOrderNumber());
		((TextView) findViewById(R.id.txtv_paymentDate)).setText(orderDetail.getPaymentDate());
		// PAY_ALI and PAY_WX are shown as items 0 and 1 of paymentway_theme.
		String[] payways = getResources().getStringArray(R.array.paymentway_theme);
		// Payment type codes other than these two are shown as received.
		String payway = orderDetail.getPaymentType();
		if ("PAY_ALI".equals(payway)) {
			payway = payways[0];
		} else if ("PAY_WX".equals(payway)) {
			payway = payways[1];
		}
		((TextView) findViewById(R.id.txtv_payway)).setText(payway);

		NonScrollListView listviewpro = (NonScrollListView) findViewById(R.id.listviewpro);
		// NonScrollListView lets every product row show inside the scrolling page.
		listviewpro.setAdapter(new ListAdapter(this, orderDetail.getListproes(), listviewpro));

		((TextView) findViewById(R.id.txtv_prototal)).setText(yuan(orderDetail.getProductTotalFee()));
		// 使用了优惠券才显示优惠金额
		if (orderDetail.getReduceMoney() > 0) {
			((TextView) findViewById(R.id.txtv_yhye)).setText("-" + yuan(orderDetail.getReduceMoney()));
		} else {
			// Hides the whole discount row, label included, not just the amount.
			findViewById(R.id.layout_yhye).setVisibility(View.GONE);
		}
		((TextView) findViewById(R.id.txtv_collectionfee)).setText(yuan(orderDetail.getCollectionfee()));
		((TextView) findViewById(R.id.txtv_totalFee)).setText(yuan(orderDetail.getTotalFee()));
		((TextView) findViewById(R.id.txtv_linkman)).setText(orderDetail.getContactPerson());
		((TextView) findViewById(R.id.txtv_phone)).setText(orderDetail.getContactNumber());
		((TextView) findViewById(R.id.txtv_address)).setText(orderDetail.getAddress());

		Button btn_confirmpay = (Button) findViewById(R.id.btn_confirmpay);
		btn_confirmpay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pay();
			}
		});
	}

	// 两位小数，四舍五入，如 12.345 显示 12.35元
	private String yuan(double money) {
		// BigDecimal.valueOf goes through the double's shortest decimal text, so 12.345 rounds up
		// to 12.35. Its exact binary value would round down to 12.34.
		return getString(R.string.str_orderyuan, BigDecimal.valueOf(money).setScale(2, BigDecimal.ROUND_HALF_UP).toString());
	}

	// 付款：成功后打开订单列表；未付款时订单仍为待付款，提示后留在本页
	private void pay() {
		// The call is made on the UI thread, and its boolean alone decides which toast follows.
		if (PaymentProvider.pay(orderDetail.getOrderNumber(), orderDetail.getPaymentType(), orderDetail.getTotalFee())) {
			Toast.makeText(this, R.string.zf_success, Toast.LENGTH_LONG).show();
			// Falls back to an empty string when no mobile number is stored.
			String Mobile = getSharedPreferences("user_info", MODE_PRIVATE).getString("Mobile", "");
			// After a successful payment the order list is fetched again, so the next screen shows
			// the new state.
			new USR_GetOrderInfoListDialog(this, R.string.loading, R.string.loading_fail1).execute(Mobile);
		} else {
			Toast.makeText(this, R.string.cp_title5, Toast.LENGTH_LONG).show();
		}
	}
}
