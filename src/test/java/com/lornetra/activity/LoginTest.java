/*
 * Drives the phone-number login screen against the stub SMS service. Each test types a number and
 * asks for a code, then reads the message the service recorded for that number through
 * LaundryService.lastSms. It feeds the code back either by typing it or through a faked SMS
 * broadcast. It then checks the toast, the started activity and the saved preferences. smsIntent
 * builds the raw PDU that the screen's receiver parses.
 */
package com.lornetra.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import laundryservice.LaundryService;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Register / log in by phone with the SMS code. */
public class LoginTest extends AppTestBase {

	private static final String NEW_MOBILE = "13900001111";

	/** From the main screen's person tab: get a code, the SMS fills it in, log in, person centre opens. */
	@Test
	public void registerWithSmsCodeOpensPersonCentre() {
		MainActivity main = startApp();
		main.findViewById(R.id.cb_downtab_person).performClick();
		// Logged out, so the person tab leads to login; the queue is cleared so that the login
		// screen's own starts are not mixed with an earlier one.
		Intent toLogin = waitForStarted(main);
		shadowOf(main).clearNextStartedActivities();
		UserRegistLoginActivity login = open(toLogin);
		EditText code = login.findViewById(R.id.etxt_verificate);

		View sent = login.findViewById(R.id.tv_docs);
		assertEquals(View.GONE, sent.getVisibility());
		Button get = requestCode(login, NEW_MOBILE);
		// Matches a countdown value from 50 to 59 followed by the fixed suffix; the button stays
		// unclickable while the countdown runs.
		waitFor(() -> get.getText().toString().matches("5\\d秒后重新发送"));
		assertFalse(get.isClickable());
		assertEquals(View.VISIBLE, sent.getVisibility());

		String sms = LaundryService.lastSms(NEW_MOBILE);
		// The screen's SMS receiver fills in the code field; the assertion takes the code to be
		// the last four characters of the message.
		login.sendBroadcast(smsIntent("10690001", sms));
		waitFor(() -> code.getText().length() > 0);
		assertEquals(sms.substring(sms.length() - 4), code.getText().toString());

		login.findViewById(R.id.btn_sendrl).performClick();
		Intent next = waitForStarted(login);
		assertEquals(PersonCenterActivity.class.getName(), next.getComponent().getClassName());
		// The first start was consumed just above, so null here means login started the person
		// centre only once.
		assertNull(shadowOf(login).getNextStartedActivity()); // started once
		SharedPreferences user = login.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		assertTrue(user.getBoolean("islogin", false));
		assertEquals(NEW_MOBILE, user.getString("Mobile", null));
		assertTrue(login.isFinishing());
	}

	/** Empty number, no code asked, empty or wrong code, unticked agreement, refused number. */
	@Test
	public void refusesMissingOrWrongInput() {
		UserRegistLoginActivity login = open(new Intent(context(), UserRegistLoginActivity.class));
		Button send = login.findViewById(R.id.btn_sendrl);
		EditText code = login.findViewById(R.id.etxt_verificate);

		// Each click meets only the first missing input, in this order: asking for a code with no
		// number, logging in with no number, then logging in with a number but no code asked for.
		login.findViewById(R.id.btn_checksend).performClick();
		assertEquals(login.getString(R.string.registlogin_error), ShadowToast.getTextOfLatestToast());
		send.performClick();
		assertEquals("手机号不能为空，请输入手机号！", ShadowToast.getTextOfLatestToast());
		((EditText) login.findViewById(R.id.etxt_phonenum)).setText(NEW_MOBILE);
		send.performClick();
		assertEquals("请发送，请点击按钮获取验证码！", ShadowToast.getTextOfLatestToast());

		Button get = requestCode(login, NEW_MOBILE);
		// Waits both for the service to record the SMS and for the button to leave its initial
		// label, meaning the countdown has begun.
		waitFor(() -> LaundryService.lastSms(NEW_MOBILE) != null && !get.getText().toString()
				.equals(login.getString(R.string.registlogin_btn1)));
		send.performClick();
		assertEquals("验证码不能为空，请输入验证码！", ShadowToast.getTextOfLatestToast());
		String sms = LaundryService.lastSms(NEW_MOBILE);
		int right = Integer.parseInt(sms.substring(sms.length() - 4));
		// Builds a four-digit code sure to differ from the right one: 1234 becomes 1235, and 9999
		// wraps to 0000.
		code.setText(String.format("%04d", (right + 1) % 10000));
		send.performClick();
		assertEquals("验证码输入有误，请重新操作！", ShadowToast.getTextOfLatestToast());
		// After a wrong code, the get-code button is clickable again.
		assertTrue(get.isClickable());
		((CheckBox) login.findViewById(R.id.checkboxAgreement)).setChecked(false);
		code.setText(sms.substring(sms.length() - 4));
		// The correct code is still refused while the agreement box is unticked, and nothing is
		// saved or started.
		send.performClick();
		assertEquals("请选择e家洗衣用户协议！", ShadowToast.getTextOfLatestToast());
		assertFalse(context().getSharedPreferences("user_info", Context.MODE_PRIVATE).getBoolean("islogin", false));
		assertEquals(null, shadowOf(login).getNextStartedActivity());

		// A five-digit number is refused; the toast only appears after looper rounds, hence the
		// waitFor.
		requestCode(login, "12345");
		waitFor(() -> "请重新发送！".equals(ShadowToast.getTextOfLatestToast()));
		// Stops the countdown started by the earlier request, so it doesn't keep posting after the
		// test.
		login.stopCallTimer();
	}

	/** A code asked for one number does not register another number typed in afterwards. */
	@Test
	public void codeForOneNumberRefusedForAnother() {
		UserRegistLoginActivity login = open(new Intent(context(), UserRegistLoginActivity.class));
		Button get = requestCode(login, NEW_MOBILE);
		waitFor(() -> LaundryService.lastSms(NEW_MOBILE) != null && !get.getText().toString()
				.equals(login.getString(R.string.registlogin_btn1)));
		String sms = LaundryService.lastSms(NEW_MOBILE);
		((EditText) login.findViewById(R.id.etxt_phonenum)).setText(MOBILE);
		((EditText) login.findViewById(R.id.etxt_verificate)).setText(sms.substring(sms.length() - 4));
		// Switching to the seeded number after asking for NEW_MOBILE's code gets the same toast as
		// never asking, so a code is bound to the number it was sent to.
		login.findViewById(R.id.btn_sendrl).performClick();
		assertEquals("请发送，请点击按钮获取验证码！", ShadowToast.getTextOfLatestToast());
		login.stopCallTimer();
	}

	/** The agreement link opens the user agreement with the assets' text. */
	@Test
	public void agreementLinkOpensAgreement() {
		UserRegistLoginActivity login = open(new Intent(context(), UserRegistLoginActivity.class));
		TextView link = login.findViewById(R.id.txtv_useragreement_link);
		Spanned text = (Spanned) link.getText();
		// The first clickable span must cover exactly the agreement word; clicking it starts the
		// agreement screen.
		ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
		assertEquals("用户协议", text.subSequence(text.getSpanStart(spans[0]), text.getSpanEnd(spans[0])).toString());
		spans[0].onClick(link);
		UserAgreementActivity agreement = open(shadowOf(login).getNextStartedActivity());
		assertTrue(((TextView) agreement.findViewById(R.id.txtv_content)).getText().toString().startsWith("用户协议\n\n1. "));
	}

	private static Button requestCode(UserRegistLoginActivity login, String mobile) {
		((EditText) login.findViewById(R.id.etxt_phonenum)).setText(mobile);
		Button get = login.findViewById(R.id.btn_checksend);
		get.performClick();
		return get;
	}

	/** The broadcast a phone sends on receiving an SMS: one GSM SMS-DELIVER PDU, text in UCS-2. */
	private static Intent smsIntent(String from, String text) {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.write(0); // no service centre address
		pdu.write(0x04); // SMS-DELIVER
		// The address length counts digits, not bytes: 8 for "10690001".
		pdu.write(from.length());
		// This is the type-of-address byte; the digits follow it as swapped semi-octets.
		pdu.write(0x81);
		// An odd digit count is padded with F to fill the last byte.
		String digits = from.length() % 2 == 0 ? from : from + "F";
		for (int i = 0; i < digits.length(); i += 2) {
			// Each pair is written low digit first: "10", "69", "00", "01" become 0x01, 0x96,
			// 0x00, 0x10.
			pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
		}
		pdu.write(0); // protocol id
		pdu.write(0x08); // UCS-2
		pdu.writeBytes(new byte[] { 0x52, 0x10, 0x51, 0x21, 0x43, 0x65, 0x00 }); // time stamp
		// The UCS-2 body is big-endian UTF-16; its length goes out as a single byte, so the body
		// must stay under 256 bytes.
		byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
		pdu.write(body.length);
		pdu.writeBytes(body);
		// The 3gpp format tells the platform's parser that the PDU is GSM.
		return new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[] { pdu.toByteArray() })
				.putExtra("format", "3gpp");
	}
}
