/*
 * Lets the user top up the balance, either by paying for a chosen amount or by redeeming a card.
 * Both radio groups are filled from string arrays when the screen is built. recharge reads the
 * chosen indexes, stores the payment code in payway and sends a recharge order, written as XML, to
 * USR_ReChargeOrderAddDialog. payRecharge then pays the order the server returned using that
 * stored payway, so it relies on recharge having run first. exchangeCard sends the trimmed card
 * number and the stored mobile number to USR_RechargeCardExchangeDialog.
 */
package com.lornetra.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.almezo.activity.dialog.USR_ReChargeOrderAddDialog;
import com.almezo.activity.dialog.USR_RechargeCardExchangeDialog;
import com.dratalix.service.autoupdate.internal.NetworkUtil;

import payment.PaymentProvider;

/**
 * 充值：选择金额在线充值，或兑换充值卡
 */
public class PCRechargeActivity extends Activity {

	private RadioGroup radioGroup1;
	private RadioGroup rechargeWay;
	private EditText etxt_recharge_czcard;
	/**
	 * Amount texts in the same order as the radioGroup1 buttons, so a button's index picks its
	 * amount.
	 */
	private String[] moneys;
	/** 本次充值订单的支付方式，付款时用 */
	private String payway = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_recharge);
		findview();
	}

	private void findview() {
		((TextView) findViewById(R.id.txtv_TopTitle)).setText(R.string.recharge_qcz);

		// 充值金额：rechargemoney_theme 中的金额（元）
		moneys = getResources().getStringArray(R.array.rechargemoney_theme);
		radioGroup1 = (RadioGroup) findViewById(R.id.radioGroup1);
		for (String money : moneys) {
			// The label is wrapped in str_orderyuan, but the raw array value is what recharge
			// sends.
			addRadioButton(radioGroup1, getString(R.string.str_orderyuan, money));
		}
		// 支付方式：下标0为PAY_ALI，1为PAY_WX，默认第一个
		rechargeWay = (RadioGroup) findViewById(R.id.rechargeWay);
		for (String way : getResources().getStringArray(R.array.paymentway_theme)) {
			addRadioButton(rechargeWay, way);
		}
		// Checking the first child selects PAY_ALI by default, so this group starts with a choice.
		rechargeWay.check(rechargeWay.getChildAt(0).getId());

		Button btn_recharge = (Button) findViewById(R.id.btn_recharge);
		btn_recharge.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				recharge();
			}
		});

		etxt_recharge_czcard = (EditText) findViewById(R.id.etxt_recharge_czcard);
		Button btn_recharge_ok = (Button) findViewById(R.id.btn_recharge_ok);
		btn_recharge_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exchangeCard();
			}
		});
	}

	// RadioGroup gives each added button an id of its own.
	private void addRadioButton(RadioGroup group, String text) {
		RadioButton radioButton = new RadioButton(this);
		radioButton.setText(text);
		group.addView(radioButton);
	}

	// 下标，未选中时为 -1
	private int checkedIndex(RadioGroup group) {
		// With nothing checked the id is -1: findViewById finds no view for it, and indexOfChild
		// of null returns -1.
		return group.indexOfChild(group.findViewById(group.getCheckedRadioButtonId()));
	}

	// 生成充值订单，成功后由 USR_ReChargeOrderAddDialog 调用 payRecharge
	private void recharge() {
		int moneyindex = checkedIndex(radioGroup1);
		if (moneyindex == -1) {
			Toast.makeText(this, R.string.recharge_empty1, Toast.LENGTH_LONG).show();
			return;
		}
		if (NetworkUtil.getNetworkType(getApplicationContext()) == NetworkUtil.NOCONNECTION) {
			Toast.makeText(getApplication(), R.string.net_error, Toast.LENGTH_LONG).show();
			return;
		}
		// Index 1 means PAY_WX; any other index, including no choice, falls back to PAY_ALI.
		payway = checkedIndex(rechargeWay) == 1 ? "PAY_WX" : "PAY_ALI";
		String Mobile = getSharedPreferences("user_info", MODE_PRIVATE).getString("Mobile", "");
		StringBuilder sendXml = new StringBuilder();
		sendXml.append("<Root>");
		sendXml.append("<MobileID>" + Mobile + "</MobileID>");
		// Amount carries the array's bare number, not the formatted label shown on the button.
		sendXml.append("<Amount>" + moneys[moneyindex] + "</Amount>");
		sendXml.append("<PaymentType>" + payway + "</PaymentType>");
		sendXml.append("</Root>");
		new USR_ReChargeOrderAddDialog(this, R.string.loading_recharge, R.string.loading_rechargefail).execute(sendXml.toString());
	}

	/**
	 * Pays the recharge order of the reply "<recharge id>;<amount>". Unpaid, the order stays
	 * unpaid and the screen says so.
	 */
	public void payRecharge(String result) {
		// A reply such as R12;100 gives order id R12 and an amount of 100.0 for PaymentProvider.
		String[] _parts = result.split(";");
		if (PaymentProvider.pay(_parts[0], payway, Double.parseDouble(_parts[1]))) {
			Toast.makeText(this, R.string.zf_success, Toast.LENGTH_LONG).show();
			// On a successful payment the screen closes and the user returns to the screen that
			// opened it.
			finish();
		} else {
			Toast.makeText(this, R.string.cp_title5, Toast.LENGTH_LONG).show();
		}
	}

	// 兑换充值卡，卡号去掉首尾空格后不能为空
	private void exchangeCard() {
		String _card = etxt_recharge_czcard.getText().toString().trim();
		if (_card.length() == 0) {
			Toast.makeText(this, R.string.recharge_empty3, Toast.LENGTH_LONG).show();
			return;
		}
		if (NetworkUtil.getNetworkType(getApplicationContext()) == NetworkUtil.NOCONNECTION) {
			Toast.makeText(getApplication(), R.string.net_error, Toast.LENGTH_LONG).show();
			return;
		}
		String Mobile = getSharedPreferences("user_info", MODE_PRIVATE).getString("Mobile", "");
		// Passed as the card number first, then the mobile number.
		new USR_RechargeCardExchangeDialog(this, R.string.loading, R.string.loading_fail1).execute(_card, Mobile);
	}
}
