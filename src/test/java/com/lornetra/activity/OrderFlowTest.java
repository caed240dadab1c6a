/*
 * Exercises ordering, from filling the basket on the main screen through settlement to placing or
 * paying the order, against the fake server, then checks both the screens and the server's stored
 * orders and balance. basket and settlement are the two ways in: basket clicks through the real
 * screens, while settlement feeds products straight to the address-list task that the basket's
 * Settle also uses. next picks the wanted screen from everything the application started and
 * discards the rest, so each test reads only fresh intents. Some tests change the default time
 * zone to control the hour, and restoreZone puts it back after each test.
 */
package com.lornetra.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.view.View;

import com.almezo.activity.conf.USR_AddressListFunction;
import com.almezo.activity.conf.USR_GetOrderInfoListFunction;
import com.almezo.activity.dialog.USR_AddressList_YEDialog;
import com.almezo.activity.server.AlmeZoServerImpl;
import com.almezo.custom.widget.TopButtonBar;
import com.almezo.entity.OrderDetail;
import com.almezo.entity.Product;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import payment.PaymentProvider;

/** The laundry basket, settlement and paying an order; the settlement rules. */
public class OrderFlowTest extends AppTestBase {

	/**
	 * Captured when the test object is built, before any setHour replaces the default.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	@After
	public void restoreZone() {
		// Without this, a zone set by timeSlotsByHour would leak into later tests that format
		// dates or read the hour.
		TimeZone.setDefault(zone);
	}

	/** Opens the next screen of that class the app started; drops the rest. */
	private static <T extends Activity> T next(Class<T> type) {
		// A one-element array lets the lambda hand back the match, since a lambda may only capture
		// effectively final locals.
		Intent[] found = new Intent[1];
		waitFor(() -> {
			// Intents of other classes are consumed and dropped while searching; when the queue is
			// empty the lambda returns false and waitFor tries again.
			for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
				if (i.getComponent().getClassName().equals(type.getName())) {
					found[0] = i;
					return true;
				}
			}
			return false;
		});
		// Anything started after the match is drained too, so a later next or startedOnce sees
		// only new screens.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
		}
		return open(found[0]);
	}

	private static View row(Activity a, int pos) {
		ListView l = (ListView) a.findViewById(R.id.listView);
		// The list fills asynchronously; waiting for more than pos children avoids reading a row
		// not yet laid out, and getChildAt counts visible rows only.
		waitFor(() -> l.getChildCount() > pos);
		return l.getChildAt(pos);
	}

	private static View find(Object in, int id) {
		// Accepts an activity or a row view, so the same helpers read both the screen and list
		// items.
		return in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
	}

	private static String text(Object in, int id) {
		return ((TextView) find(in, id)).getText().toString();
	}

	private static void click(Object in, int id) {
		find(in, id).performClick();
	}

	private static void check(Activity a, int group, int index) {
		RadioGroup g = (RadioGroup) a.findViewById(group);
		g.check(g.getChildAt(index).getId());
		waitFor(() -> true);
	}

	/** On the main screen: two 衬衫 (12) in category 1, one 被罩 (20) in category 2; then the basket button. */
	private static LaundryBasketActivity basket() {
		loginCustomer(MOBILE);
		MainActivity main = startApp();
		// ms_01 shows category 1, whose first row is 衬衫 at 12; the two adds put two of them in the
		// basket.
		click(main, R.id.ms_01);
		click(row(main, 0), R.id.btn_add);
		click(row(main, 0), R.id.btn_add);
		((TopButtonBar) main.findViewById(R.id.topButtonBar)).buttons[1].performClick();
		// The second top button switches to category 2; waiting for 被罩 to head the list confirms
		// it has replaced category 1 before one is added at 20, so the basket totals 2 × 12 + 20 =
		// 44.
		waitFor(() -> text(row(main, 0), R.id.txtv_proname).equals("被罩"));
		click(row(main, 0), R.id.btn_add);
		click(main, R.id.btn_qjs);
		return next(LaundryBasketActivity.class);
	}

	/** Settlement for the logged-in customer, loaded the way the basket's Settle loads it. */
	private static SettlementActivity settlement(Object... idPriceCount) {
		// The customer logs in first because the task reads MOBILE's addresses, balance and
		// coupons.
		loginCustomer(MOBILE);
		List<Product> list = new ArrayList<Product>();
		// Arguments come in triples of id, price and count; a wrong type fails its cast, and a
		// length not divisible by three throws an index error.
		for (int i = 0; i < idPriceCount.length; i += 3) {
			Product p = new Product();
			p.setId((String) idPriceCount[i]);
			p.setPrice((Double) idPriceCount[i + 1]);
			p.setNumber((Integer) idPriceCount[i + 2]);
			list.add(p);
		}
		// A bare host activity runs the task, which starts SettlementActivity just as Settle
		// would.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		new USR_AddressList_YEDialog(host, R.string.loading, R.string.loading_fail1).execute(list);
		return next(SettlementActivity.class);
	}

	private List<OrderDetail> orders() throws Throwable {
		// Reads the orders through the same server call and parser the app uses, so assertions see
		// what was stored.
		return USR_GetOrderInfoListFunction.getManager(new AlmeZoServerImpl().USR_GetOrderInfoList(context(), MOBILE));
	}

	private double balance() throws Throwable {
		// The balance comes from the address-list reply's Yue field, the value the settlement
		// screen shows.
		return USR_AddressListFunction.getManager(new AlmeZoServerImpl().USR_AddressList(context(), MOBILE)).getYue();
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void basketChangesCountsAndSettles() throws Throwable {
		// Exchanging coupon YH10A first gives the account the 10.0 coupon that settlement lists.
		new AlmeZoServerImpl().USR_CouponExchange(context(), "YH10A", MOBILE);
		LaundryBasketActivity b = basket();
		assertEquals("衬衫", text(row(b, 0), R.id.txtv_proname));
		assertEquals("2", text(row(b, 0), R.id.txtv_number));
		assertEquals("被罩", text(row(b, 1), R.id.txtv_proname));
		assertEquals("44.0元", text(b, R.id.txtv_ordertotal));
		// One more 被罩 raises the total by its price: 44 + 20 = 64.
		click(row(b, 1), R.id.btn_add);
		assertEquals("2", text(row(b, 1), R.id.txtv_number));
		assertEquals("64.0元", text(b, R.id.txtv_ordertotal));
		// Two minuses take 被罩 from 2 to 0, which removes its row and leaves 2 × 12 = 24.
		click(row(b, 1), R.id.btn_minus);
		click(row(b, 1), R.id.btn_minus);
		ListView list = (ListView) b.findViewById(R.id.listView);
		waitFor(() -> list.getChildCount() == 1);
		assertEquals("24.0元", text(b, R.id.txtv_ordertotal));

		click(b, R.id.order_btn_settlement);
		SettlementActivity s = next(SettlementActivity.class);
		assertEquals("张三", text(s, R.id.txtv_linkman));
		RadioGroup yeyhq = (RadioGroup) s.findViewById(R.id.radioGroup2);
		// The balance option shows the account's 100.0, and the coupon option is enabled because
		// the account has a coupon.
		assertEquals("账户余额(￥100.0)", ((TextView) yeyhq.getChildAt(0)).getText().toString());
		assertTrue(yeyhq.getChildAt(1).isEnabled());
		assertEquals("10.0元优惠券", ((Spinner) s.findViewById(R.id.spinner3)).getItemAtPosition(0));
		assertEquals("24.0元", text(s, R.id.txtv_prototal));
	}

	@Test
	public void settleRefusedWhenLoggedOutOrEmpty() {
		// Logged out, Settle leads to login instead of settlement; logged in with an empty basket,
		// it raises the empty-basket dialog.
		MainActivity main = startApp();
		click(main, R.id.btn_qjs);
		LaundryBasketActivity b = next(LaundryBasketActivity.class);
		click(b, R.id.order_btn_settlement);
		next(UserRegistLoginActivity.class);
		loginCustomer(MOBILE);
		click(b, R.id.order_btn_settlement);
		assertEquals(b.getString(R.string.alertdialog_message_lbasket),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	/** The one screen the app started next, checking that it was started only once. */
	private static Intent startedOnce() {
		// Waits for the first started intent, then asserts nothing followed it, so a screen
		// started twice fails here.
		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		return started[0];
	}

	@Test
	public void basketAndSettlementStartEachScreenOnce() {
		MainActivity main = startApp();
		// Clears whatever startApp launched so the first startedOnce sees the basket.
		shadowOf(main).clearNextStartedActivities();
		click(main, R.id.btn_qjs);
		LaundryBasketActivity b = open(startedOnce());
		click(b, R.id.order_btn_settlement); // not logged in
		assertEquals(UserRegistLoginActivity.class.getName(), startedOnce().getComponent().getClassName());
		List<Product> list = new ArrayList<Product>();
		// A blank Product is enough, since only which screens start is checked, not totals.
		list.add(new Product());
		loginCustomer(MOBILE);
		new USR_AddressList_YEDialog(b, R.string.loading, R.string.loading_fail1).execute(list);
		SettlementActivity s = open(startedOnce());
		click(s, R.id.btn_addAddress);
		assertEquals(AddressManageAddActivity.class.getName(), startedOnce().getComponent().getClassName());
	}

	@Test
	public void balanceOrderEndsInOrderList() throws Throwable {
		// A second address, for 李四, is stored so settlement offers it as the second address
		// option.
		new AlmeZoServerImpl().USR_AddressAdd(context(), "<Address><MobileID>" + MOBILE + "</MobileID><ContactPerson>李四</ContactPerson>"
				+ "<ContactNumber>13900000000</ContactNumber><ContactAddress>人民路1号</ContactAddress></Address>");
		LaundryBasketActivity b = basket();
		click(b, R.id.order_btn_settlement);
		SettlementActivity s = next(SettlementActivity.class);
		// Option 1 of the address group picks 李四's address; then option 1 of the payment group is
		// WeChat pay, and option 0 of radioGroup2 pays from the balance.
		check(s, R.id.radioGroup, 1);
		assertEquals("李四", text(s, R.id.txtv_linkman));
		assertEquals("人民路1号", text(s, R.id.txtv_address));
		check(s, R.id.radioGroup1, 1);
		assertEquals("微信支付", text(s, R.id.txtv_payway));
		check(s, R.id.radioGroup2, 0);
		// The 44.0 basket plus a 10.0 fee makes 54.0; paying from the 100.0 balance leaves 46.0,
		// checked below.
		assertEquals("54.0元", text(s, R.id.txtv_ordertotal));
		click(s, R.id.btn_orderOK);
		next(OrderDetailAvtivity.class);
		assertEquals(s.getString(R.string.zf_success), toast());
		assertEquals(0, MainActivity.StateNum); // the main screen empties the ordered basket
		OrderDetail o = orders().get(0);
		assertEquals("PAY_FINISH", o.getPayStatus());
		assertEquals("李四", o.getContactPerson());
		assertEquals(54.0, o.getTotalFee(), 0.001);
		assertEquals(46.0, balance(), 0.001);
	}

	@Test
	public void unpaidOrderStaysUnpaid() throws Throwable {
		LaundryBasketActivity b = basket();
		click(b, R.id.order_btn_settlement);
		SettlementActivity s = next(SettlementActivity.class);
		// With the defaults (first address, Alipay), placing the order leads to the confirm-pay
		// screen with the order unpaid.
		click(s, R.id.btn_orderOK);
		ConfirmPayActivity c = next(ConfirmPayActivity.class);
		OrderDetail o = orders().get(0);
		assertEquals(o.getOrderNumber(), text(c, R.id.txtv_orderNumber));
		assertEquals("支付宝", text(c, R.id.txtv_payway));
		assertEquals("44.00元", text(c, R.id.txtv_prototal));
		// The confirm screen shows two decimals: 44.00 plus the 10.00 collection fee makes 54.00.
		assertEquals("10.00元", text(c, R.id.txtv_collectionfee));
		assertEquals("54.00元", text(c, R.id.txtv_totalFee));
		click(c, R.id.btn_confirmpay);
		// Confirming only hands PaymentProvider a request of order number, pay type and amount;
		// the order stays PAY_WAIT and the balance stays 100.0.
		assertEquals(c.getString(R.string.cp_title5), toast());
		assertEquals(o.getOrderNumber() + ";PAY_ALI;54.0", PaymentProvider.lastRequest);
		assertEquals("PAY_WAIT", orders().get(0).getPayStatus());
		assertEquals(100.0, balance(), 0.001);
	}

	@Test
	public void settlementTotals() throws Throwable {
		new AlmeZoServerImpl().USR_CouponExchange(context(), "YH10A", MOBILE);
		// Two coupons are exchanged so the coupon spinner has two entries to choose from.
		new AlmeZoServerImpl().USR_CouponExchange(context(), "YH20A", MOBILE);
		// 25 + 2 × 12 = 49 carries no fee, so the order total equals the product total.
		SettlementActivity free = settlement("301", 25.0, 1, "101", 12.0, 2);
		assertEquals("49.0元", text(free, R.id.txtv_prototal));
		assertEquals("0.0元", text(free, R.id.txtv_orderfee));
		assertEquals("49.0元", text(free, R.id.txtv_ordertotal));

		// A single 12.0 item carries the 10.0 fee: 12 + 10 = 22.
		SettlementActivity s = settlement("101", 12.0, 1);
		assertEquals("10.0元", text(s, R.id.txtv_orderfee));
		assertEquals("22.0元", text(s, R.id.txtv_ordertotal));
		// Choosing the coupon option applies the first coupon: 22 − 10 = 12.
		check(s, R.id.radioGroup2, 1);
		assertEquals("-10.0元", text(s, R.id.txtv_yh));
		assertEquals("12.0元", text(s, R.id.txtv_ordertotal));
		((Spinner) s.findViewById(R.id.spinner3)).setSelection(1);
		// The second coupon shows as −12.0, bringing 22 down to 10; the confirm screen repeats
		// both figures with two decimals.
		waitFor(() -> text(s, R.id.txtv_yh).equals("-12.0元"));
		assertEquals("10.0元", text(s, R.id.txtv_ordertotal));
		click(s, R.id.btn_orderOK);
		ConfirmPayActivity c = next(ConfirmPayActivity.class);
		assertEquals("-12.00元", text(c, R.id.txtv_yhye));
		assertEquals("10.00元", text(c, R.id.txtv_totalFee));
	}

	@Test
	public void settlementRefusesShortBalanceAndEmptyContact() throws Throwable {
		// 2 × 88 = 176 is more than the 100.0 balance, so paying by balance is refused with
		// loading_fail2 and the order button comes back enabled.
		SettlementActivity s = settlement("501", 88.0, 2);
		check(s, R.id.radioGroup2, 0);
		click(s, R.id.btn_orderOK);
		waitFor(() -> s.btn_orderOK.isEnabled());
		assertEquals(s.getString(R.string.loading_fail2), toast());

		// Deleting address "1" leaves no contact; the screen shows an empty name and refuses with
		// settlement_title4, keeping the button enabled, storing no order and leaving the balance
		// at 100.0.
		new AlmeZoServerImpl().USR_AddressDel(context(), "1");
		SettlementActivity e = settlement("101", 12.0, 1);
		assertEquals("", text(e, R.id.txtv_linkman));
		click(e, R.id.btn_orderOK);
		assertEquals(e.getString(R.string.settlement_title4), toast());
		assertTrue(e.btn_orderOK.isEnabled());
		assertTrue(orders().isEmpty());
		assertEquals(100.0, balance(), 0.001);
	}

	@Test
	public void refusedOrderLeavesOrderButtonUsable() throws Throwable {
		SettlementActivity s = settlement("101", 12.0, 1);
		// The original NetworkInfo is saved and the active network removed, so the first attempt
		// fails with net_error; restoring it lets the retry go through.
		ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo net = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		click(s, R.id.btn_orderOK);
		assertEquals(s.getString(R.string.net_error), toast());
		shadowOf(cm).setActiveNetworkInfo(net);
		// The button must be usable again after the refusal, and the second click must create
		// exactly one order.
		assertTrue(s.btn_orderOK.isEnabled());
		click(s, R.id.btn_orderOK);
		next(ConfirmPayActivity.class);
		assertEquals(1, orders().size());
	}

	/**
	 * SettlementActivity reads the hour with new Date().getHours(), in the default time zone: a zone
	 * in which the clock now reads hour:30 gives that hour without waiting for it.
	 */
	private static void setHour(int hour) {
		long day = 86400000L;
		// Worked example: at 05:10 UTC (18,600,000 ms into the day) and hour 7, offset =
		// 25,200,000 + 1,800,000 − 18,600,000 = 8,400,000 ms, or +2:20, so the local clock reads
		// 07:30. Java's % keeps the sign, so the result lies strictly between −day and +day.
		long offset = (hour * 3600000L + 1800000L - System.currentTimeMillis() % day) % day;
		// Folds the offset into [−12 h, +12 h): +20 h becomes −4 h, which shows the same hour with
		// the date one day earlier.
		offset += offset >= day / 2 ? -day : offset < -day / 2 ? day : 0;
		// SimpleTimeZone takes the offset as int milliseconds, and the folded value fits.
		TimeZone.setDefault(new SimpleTimeZone((int) offset, "T"));
	}

	@Test
	public void timeSlotsByHour() throws Throwable {
		String[] slots = context().getResources().getStringArray(R.array.settlement_time);
		// One settlement intent is reused; each open builds a fresh screen from it, which reads
		// the hour again.
		Intent intent = settlement("101", 12.0, 1).getIntent();
		// hour now -> first slot offered today (from 20:00 the dates start tomorrow)
		for (int[] c : new int[][] { { 7, 0 }, { 9, 1 }, { 13, 3 }, { 19, 6 }, { 21, 0 } }) {
			setHour(c[0]);
			SettlementActivity s = open(intent);
			// Formatted in the shifted default zone, so it is the date the screen sees, plus one
			// day from hour 20.
			String first = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + (c[0] >= 20 ? 86400000L : 0)));
			assertEquals(first, ((Spinner) s.findViewById(R.id.spinner1)).getItemAtPosition(0));
			Spinner times = (Spinner) s.findViewById(R.id.spinner2);
			// There are seven slots and the screen drops those already begun, so hour 13 leaves 7
			// − 3 = 4, starting at slots[3].
			assertEquals(7 - c[1], times.getCount());
			assertEquals(slots[c[1]], times.getItemAtPosition(0));
		}
		// At 11:30 the first slot is 12:00-14:00; ordering it stores today's date with those times
		// as start and end.
		setHour(11);
		SettlementActivity s = open(intent);
		Spinner times = (Spinner) s.findViewById(R.id.spinner2);
		assertEquals("12:00-14:00", times.getItemAtPosition(0));
		click(s, R.id.btn_orderOK);
		next(ConfirmPayActivity.class);
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		assertEquals(today + " 12:00:00", orders().get(0).getStartDate());
		assertEquals(today + " 14:00:00", orders().get(0).getEndDate());
		((Spinner) s.findViewById(R.id.spinner1)).setSelection(1);
		waitFor(() -> times.getCount() == 7);
	}
}
