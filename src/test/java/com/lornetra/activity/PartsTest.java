/*
 * Covers pieces outside the main flows: the WeChat registration receiver, the verification-code
 * API and its listener codes, the DownTabBar and TopTabBar widgets, CommonUtils dialogs and
 * spinners, EhwEnum lookup, NetworkUtil and the check-code XML reader. Most tests build a bare
 * host activity, attach the widget or call the helper directly, then read results from
 * Robolectric's shadows or from static recorders. The verification-code tests share Heard, which
 * queues each callback together with the thread it arrived on, so asynchronous replies can be
 * awaited in order.
 */
package com.lornetra.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.almezo.activity.conf.USRCheckCodeFunction;
import com.almezo.custom.widget.DownTabBar;
import com.almezo.custom.widget.TopTabBar;
import com.almezo.entity.EhwEnum;
import com.almezo.entity.RecordProes;
import com.almezo.entity.USRCheckCode;
import com.almezo.utils.AppShortCutUtil;
import com.almezo.utils.CommonUtils;
import com.dratalix.service.autoupdate.internal.NetworkUtil;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.valravo.api.VerificationCode;
import com.valravo.listener.UcsReason;
import com.valravo.listener.VerificationCodeListener;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** The WeChat receiver, the verification-code API, and the unused controls and helpers. */
public class PartsTest extends AppTestBase {

	// 26
	@Test
	public void appRegisterRegistersWithWeChatOnItsBroadcast() {
		// lastAppId is cleared first, so the wait below succeeds only if this broadcast registers
		// again; delivery is asynchronous, hence the wait.
		WXAPIFactory.lastAppId = null;
		context().sendBroadcast(new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
		waitFor(() -> WXAPIFactory.lastAppId != null);
		assertEquals("YOUR_WX_APP_ID", WXAPIFactory.lastAppId);
	}

	// 28
	/** What the listener heard: type, reason and message, and whether it came on the caller's thread. */
	private static class Heard implements VerificationCodeListener {
		/**
		 * A blocking queue lets the listener be called from any thread while the test waits in
		 * next.
		 */
		final LinkedBlockingQueue<Object[]> calls = new LinkedBlockingQueue<Object[]>();
		/**
		 * Captured at construction, which happens on the test thread, so each call can be checked
		 * for the thread it came on.
		 */
		final Thread caller = Thread.currentThread();

		@Override
		public void onVerificationCode(int type, UcsReason reason) {
			calls.add(new Object[] { type, reason.getReason(), reason.getMsg(), Thread.currentThread() == caller });
		}

		Object[] next() throws InterruptedException {
			// Waits up to 15 seconds; a missing callback fails with a message instead of hanging
			// the test.
			Object[] call = calls.poll(15, TimeUnit.SECONDS);
			assertTrue("listener not called", call != null);
			return call;
		}
	}

	@Test
	public void verificationCodeIssuedThenChecked() throws Exception {
		Heard heard = new Heard();
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		PrintStream out = System.out;
		Object[] issued;
		// The SMS with its code is printed to System.out, so it is swapped for a UTF-8 buffer; the
		// finally block restores it even if the wait fails.
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			VerificationCode.getVerificationCode(context(), "sign", "sid", "appId", "app", 300, 1, MOBILE, heard);
			issued = heard.next();
		} finally {
			System.setOut(out);
		}
		assertEquals(1, issued[0]);
		// Issuing reports type 1 with reason 300250 and a non-empty message.
		assertEquals(300250, issued[1]);
		assertFalse("sign", ((String) issued[2]).isEmpty());
		// The reply to a real request comes on a background thread, unlike the refusal of a bad
		// number below.
		assertFalse("called on a background thread", (Boolean) issued[3]);
		// The printed SMS holds four digits after 验证码, and group 1 captures them for checking.
		Matcher sms = Pattern.compile("SMS to " + MOBILE + ": 验证码(\\d{4})").matcher(printed.toString("UTF-8"));
		assertTrue(printed.toString("UTF-8"), sms.find());

		// Checking with that code reports 300250 too; the repeat check below reports 300252.
		VerificationCode.doVerificationCode(context(), MOBILE, sms.group(1), "sid", "appId", heard);
		Object[] checked = heard.next();
		assertEquals(300250, checked[1]);
		assertFalse("sign", ((String) checked[2]).isEmpty());
		// a code is good once
		VerificationCode.doVerificationCode(context(), MOBILE, sms.group(1), "sid", "appId", heard);
		assertEquals(300252, heard.next()[1]);
	}

	/** An application name with spaces, an ampersand and Chinese goes out whole in the request it logs. */
	@Test
	public void verificationCodeRequestCarriesAppNameWhole() throws Exception {
		Heard heard = new Heard();
		// The app name mixes spaces, an ampersand and Chinese; unless it is percent-encoded, the
		// ampersand would split the query and the parameter would come back cut short.
		VerificationCode.getVerificationCode(context(), "sign", "sid", "appId", "e家 洗衣 & 干洗", 300, 1, MOBILE, heard);
		assertEquals(300250, heard.next()[1]);
		String url = null;
		// The request URL is taken from the last log line under the VERIFICATION_CODE tag carrying
		// that prefix; Uri.parse then decodes the parameter.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("VERIFICATION_CODE")) {
			if (item.msg.startsWith("VERIFICATION_CODE_RUL:")) {
				url = item.msg.substring("VERIFICATION_CODE_RUL:".length());
			}
		}
		assertEquals("e家 洗衣 & 干洗", Uri.parse(url).getQueryParameter("appName"));
	}

	@Test
	public void verificationCodeRefusals() throws Exception {
		Heard heard = new Heard();
		VerificationCode.getVerificationCode(context(), "sign", "sid", "appId", "app", 300, 1, MOBILE, heard);
		assertEquals(300250, heard.next()[1]);
		VerificationCode.doVerificationCode(context(), MOBILE, "wrong", "sid", "appId", heard);
		Object[] wrong = heard.next();
		// A wrong code gives type −1, 300252 and that message; subList leaves the thread flag out
		// of the comparison.
		assertEquals(Arrays.asList(-1, 300252, "Verification code error"), Arrays.asList(wrong).subList(0, 3));

		// a bad number: refused before any request when asking, by the service when checking
		VerificationCode.getVerificationCode(context(), "sign", "sid", "appId", "app", 300, 1, "12345678901", heard);
		Object[] badAsk = heard.next();
		assertEquals(300253, badAsk[1]);
		assertTrue("told on the caller's thread", (Boolean) badAsk[3]);
		VerificationCode.doVerificationCode(context(), "123", "1234", "sid", "appId", heard);
		// Checking with a malformed number reaches the service, which answers 300256 with its
		// invalid-number message.
		assertEquals(Arrays.asList(300256, "Mobile phone number is invalid"), Arrays.asList(heard.next()).subList(1, 3));

		// no developer account
		VerificationCode.getVerificationCode(context(), "sign", "", "appId", "app", 300, 1, MOBILE, heard);
		// An empty sid is refused with 300251 when asking; a null sid with 300257 when checking.
		assertEquals(300251, heard.next()[1]);
		VerificationCode.doVerificationCode(context(), MOBILE, "1234", null, "appId", heard);
		assertEquals(300257, heard.next()[1]);
		// No stray callbacks remain, so each call produced exactly one answer.
		assertTrue(heard.calls.isEmpty());
	}

	// 29
	private static Intent started(Activity host) {
		// Returns the next started intent, or null if none, and clears the record so each click is
		// judged alone.
		Intent next = shadowOf(host).getNextStartedActivity();
		shadowOf(host).clearNextStartedActivities();
		return next;
	}

	@Test
	public void downTabBarOpensTabsByLogin() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		DownTabBar bar = new DownTabBar(host);
		// The bar is both the host's content view and given the host, which it starts screens from
		// and may finish.
		host.setContentView(bar);
		bar.setActivity(host);

		bar.findViewById(R.id.btn_downtab_orderdetail).performClick();
		// Logged out, the orders and person tabs both lead to login.
		assertEquals(UserRegistLoginActivity.class.getName(), started(host).getComponent().getClassName());
		assertTrue("another screen closes to go back", host.isFinishing());
		bar.findViewById(R.id.btn_downtab_person).performClick();
		assertEquals(UserRegistLoginActivity.class.getName(), started(host).getComponent().getClassName());
		loginCustomer(MOBILE);
		bar.findViewById(R.id.btn_downtab_person).performClick();
		Intent person = started(host);
		assertEquals(PersonCenterActivity.class.getName(), person.getComponent().getClassName());
		// Masking the flags with CLEAR_TOP checks that flag alone is set, whatever others the
		// intent carries.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, person.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
		bar.findViewById(R.id.btn_downtab_more).performClick();
		assertEquals(MoreActivity.class.getName(), started(host).getComponent().getClassName());

		// on its own screen a tab does nothing, and the main screen stays
		MoreActivity more = open(new Intent(context(), MoreActivity.class));
		DownTabBar moreBar = new DownTabBar(more);
		moreBar.setActivity(more);
		// On More, the More tab starts nothing and leaves it open; on main, the main tab does
		// nothing and the More tab starts More without finishing main.
		moreBar.findViewById(R.id.btn_downtab_more).performClick();
		assertNull(started(more));
		assertFalse(more.isFinishing());
		MainActivity main = startApp();
		DownTabBar mainBar = new DownTabBar(main);
		mainBar.setActivity(main);
		mainBar.findViewById(R.id.btn_downtab_main).performClick();
		mainBar.findViewById(R.id.btn_downtab_more).performClick();
		assertEquals(MoreActivity.class.getName(), started(main).getComponent().getClassName());
		assertFalse(main.isFinishing());
	}

	@Test
	public void downTabBarOpensTheOrdersAndStartsEachScreenOnce() {
		loginCustomer(MOBILE);
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		DownTabBar bar = new DownTabBar(host);
		host.setContentView(bar);
		bar.setActivity(host);

		bar.findViewById(R.id.btn_downtab_orderdetail).performClick();
		// Logged in, the orders tab opens the order list; its start is waited for rather than read
		// at once.
		assertEquals(OrderDetailAvtivity.class.getName(), waitForStarted(host).getComponent().getClassName());
		for (int tab : new int[] { R.id.btn_downtab_person, R.id.btn_downtab_more }) {
			bar.findViewById(tab).performClick();
			// Each tab must start exactly one screen: one intent, then none.
			assertNotNull(shadowOf(host).getNextStartedActivity());
			assertNull("started once", shadowOf(host).getNextStartedActivity());
		}
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void topTabBarTabsAndCountBadges() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		TopTabBar bar = new TopTabBar(host);
		host.setContentView(bar);
		// Three titles, a background and tags 1 to 3 build three radio tabs; the listener reads
		// the tag of the checked tab.
		bar.setTopBar(new String[] { "日常洗衣", "家纺", "鞋靴" }, R.drawable.bg_checkbox_menus_up, new int[] { 1, 2, 3 });
		int[] checked = { 0 };
		bar.setOnRGCheckedChangeListener((g, id) -> checked[0] = (Integer) g.findViewById(id).getTag());
		RadioGroup group = (RadioGroup) bar.getChildAt(0);
		assertEquals(3, group.getChildCount());
		assertEquals("家纺", ((TextView) group.getChildAt(1)).getText().toString());
		group.getChildAt(1).performClick();
		assertEquals(2, checked[0]);

		// counts per category: 2 + 3 pieces in category 1 (current), 1 in category 3, none in 2
		MainActivity.ordermapproes = new HashMap<Integer, java.util.List<RecordProes>>();
		MainActivity.ordermapproes.put(1, Arrays.asList(new RecordProes(0, 2, 1), new RecordProes(1, 3, 1)));
		MainActivity.ordermapproes.put(3, Arrays.asList(new RecordProes(0, 1, 3)));
		bar.setChecked(1);
		assertEquals(1, checked[0]);
		// The checked tab's badge sums its pieces, 2 + 3 = 5, on the checked background; 4 must
		// not match, so a wrong count would be noticed.
		assertTrue(badge(host, group, 0, R.drawable.bg_tab_true, "5"));
		assertFalse(badge(host, group, 0, R.drawable.bg_tab_true, "4"));
		// The third tab shows 1 on its unchecked background; a tab without pieces keeps a
		// background that is not a bitmap.
		assertTrue(badge(host, group, 2, R.drawable.cb_main2_false, "1"));
		assertFalse("no pieces, no badge", group.getChildAt(1).getBackground() instanceof BitmapDrawable);
	}

	private static boolean badge(Context c, RadioGroup group, int tab, int background, String num) {
		// Renders the expected badge with generatorNumIcon over the decoded background and
		// compares pixels with sameAs; the NATIVE graphics mode gives real pixels to compare.
		Bitmap shown = ((BitmapDrawable) group.getChildAt(tab).getBackground()).getBitmap();
		Bitmap bg = BitmapFactory.decodeResource(c.getResources(), background);
		return shown.sameAs(AppShortCutUtil.generatorNumIcon(c, bg, true, num));
	}

	@Test
	public void commonUtilsDialogsAndSpinners() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		int[] pressed = { 0 };
		// With only a positive listener the dialog has no visible cancel button.
		CommonUtils.CreateAlertDialog(host, R.string.alertdialog_message_str, (d, w) -> pressed[0] = w, null);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要退出吗？", shadowOf(alert).getMessage().toString());
		assertEquals("提示", shadowOf(alert).getTitle().toString());
		assertEquals("确定", alert.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		assertEquals("no cancel button without its listener", View.GONE, alert.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		// With only a negative listener, 取消 shows; clicking it and idling the main looper delivers
		// the button code to the listener.
		CommonUtils.CreateAlertDialog(host, R.string.alertdialog_message_str, null, (d, w) -> pressed[0] = w);
		alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("取消", alert.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(DialogInterface.BUTTON_NEGATIVE, pressed[0]);

		Spinner spinner = new Spinner(host);
		// A null second item appears as the text null, so the spinner has two entries.
		CommonUtils.addSpinnerContent(host, spinner, "08:00-10:00", null);
		assertEquals(2, spinner.getCount());
		assertEquals("null", spinner.getItemAtPosition(1));
		// addSpinnerContentNo numbers its items, so the second row reads 2、优惠券 in the
		// contentTextView layout.
		CommonUtils.addSpinnerContentNo(host, spinner, "账户余额", "优惠券");
		TextView row = (TextView) spinner.getAdapter().getView(1, null, spinner);
		assertEquals(R.id.contentTextView, row.getId());
		assertEquals("2、优惠券", row.getText().toString());

		// returnFirstActivity toasts, starts FirstPageActivity and finishes the host.
		CommonUtils.returnFirstActivity(host);
		assertEquals("数据已失效，正在返回首页重新加载", ShadowToast.getTextOfLatestToast());
		assertEquals(FirstPageActivity.class.getName(), started(host).getComponent().getClassName());
		assertTrue(host.isFinishing());
	}

	@Test
	public void ehwEnumByValue() {
		for (EhwEnum e : EhwEnum.values()) {
			// Every constant is found again by its own value, while 0 and 6 give null.
			assertSame(e, EhwEnum.valueOf(e.value()));
		}
		assertNull(EhwEnum.valueOf(0));
		assertNull(EhwEnum.valueOf(6));
	}

	@Test
	public void networkUtilTellsConnectionType() {
		ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network reads as no connection; WIFI and MOBILE network types map to the
		// matching constants.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals(NetworkUtil.NOCONNECTION, NetworkUtil.getNetworkType(context()));
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertEquals(NetworkUtil.WIFI, NetworkUtil.getNetworkType(context()));
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		assertEquals(NetworkUtil.MOBILE, NetworkUtil.getNetworkType(context()));
	}

	@Test
	public void usrCheckCodeReadsTableRows() {
		// A Table with a Rows element is read field by field; an empty Rows still gives an object,
		// while a different root, no Rows, non-XML text or null give null.
		USRCheckCode code = USRCheckCodeFunction.getManager("<Table><Rows><Mobile>" + MOBILE
				+ "</Mobile><Note>x</Note><VerifyCode>0427</VerifyCode><UniqueCode>u-1</UniqueCode></Rows></Table>");
		assertEquals(MOBILE, code.getMobile());
		assertEquals("0427", code.getVerifyCode());
		assertEquals("u-1", code.getUniqueCode());
		assertNotNull(USRCheckCodeFunction.getManager("<Table><Rows/></Table>"));
		assertNull(USRCheckCodeFunction.getManager("<Root><Rows/></Root>"));
		assertNull(USRCheckCodeFunction.getManager("<Table><Other/></Table>"));
		assertNull(USRCheckCodeFunction.getManager("{\"CODE\":\"1\"}"));
		assertNull(USRCheckCodeFunction.getManager(null));
	}
}
