/*
 * Robolectric tests that seed data through AlmeZoServerImpl calls and then click through the
 * account screens. Helpers place orders, read balances and list rows, and press buttons while
 * waiting for the toast that each action ends with. main logs in the seed customer and starts the
 * app, and each test walks from there to the screen under test. Assertions compare the text shown
 * with the expected amounts and states, and then check the server again through the same calls.
 */
package com.lornetra.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.almezo.activity.conf.USR_GetBalanceFunction;
import com.almezo.activity.conf.USR_GetConsumeByMobileIDFunction;
import com.almezo.activity.conf.USR_GetOrderInfoListFunction;
import com.almezo.activity.server.AlmeZoServerImpl;
import com.almezo.entity.OrderDetail;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import payment.PaymentProvider;

/** Orders, person centre, addresses, recharge, coupons. */
public class AccountTest extends AppTestBase {

	/** Places an order the way SettlementActivity builds it; balanceUsed "1" pays it from the balance. */
	private static String addOrder(String balanceUsed, int productId, int amount) throws Throwable {
		// PRICE is sent as 0 and the totals below come out at the product's price. An unpaid
		// order's reply ends in ;<total>, e.g. ;34 for two items at 12 plus a collection fee of
		// 10, while an order paid from the balance replies MSG_SUCCESS.
		return new AlmeZoServerImpl().USR_OrderAdd(context(), "<Root><MobileID>" + MOBILE + "</MobileID>"
				+ "<PaymentType>PAY_ALI</PaymentType><PaymentDate>2026-01-05 10:00:00</PaymentDate>"
				+ "<ContactPerson>张三</ContactPerson><ContactNumber>13812345678</ContactNumber>"
				+ "<StartDate>2026-01-06 08:00:00</StartDate><EndDate>2026-01-06 10:00:00</EndDate><couponid></couponid>"
				+ "<BalanceUsed>" + balanceUsed + "</BalanceUsed><Address>幸福路8号</Address><Products><Product><ID>"
				+ productId + "</ID><PRICE>0</PRICE><AMOUNT>" + amount + "</AMOUNT></Product></Products></Root>");
	}

	/** The customer's open orders, newest first. */
	private static List<OrderDetail> orders() throws Throwable {
		return USR_GetOrderInfoListFunction.getManager(new AlmeZoServerImpl().USR_GetOrderInfoList(context(), MOBILE));
	}

	private static double balance() throws Throwable {
		return USR_GetBalanceFunction.getManager(new AlmeZoServerImpl().USR_GetBalance(context(), MOBILE));
	}

	private static View row(ListView list, int i) {
		// Builds a fresh row through the adapter with no recycled view, so each call reflects the
		// adapter's current data.
		return list.getAdapter().getView(i, null, list);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static void click(View v, int id) {
		v.findViewById(id).performClick();
	}

	/** Clicks the view, waits for the toast that follows and checks that it says the string resource. */
	private static void press(View v, int id) {
		// The count is read before the click so a toast already on screen is not taken for the new
		// one; waitFor covers replies that arrive from background work.
		int before = ShadowToast.shownToastCount();
		v.performClick();
		waitFor(() -> ShadowToast.shownToastCount() > before);
		assertEquals(context().getString(id), ShadowToast.getTextOfLatestToast());
	}

	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	/** The main screen reached from the launcher by the logged-in seed customer. */
	private static MainActivity main() {
		loginCustomer(MOBILE);
		MainActivity main = startApp();
		return main;
	}

	private static OrderDetailAvtivity openOrders(Activity from) {
		// The bottom tab starts the orders screen, whose intent waitForStarted returns and open
		// turns into the running screen.
		from.findViewById(R.id.cb_downtab_orderdetail).performClick();
		return open(waitForStarted(from));
	}

	@Test
	public void ordersTabShowsOrdersAndPayNowEndsUnpaid() throws Throwable {
		assertTrue(addOrder("0", 101, 2).endsWith(";34")); // 2 x 12 + 10 collection
		assertEquals("MSG_SUCCESS", addOrder("1", 501, 1)); // 88, from the balance
		OrderDetailAvtivity screen = openOrders(main());
		ListView list = screen.findViewById(R.id.listView);
		// Two orders, newest first, so row 0 is the one paid from the balance.
		assertEquals(2, list.getAdapter().getCount());
		View paid = row(list, 0);
		assertEquals("已付款-待接单", text(paid, R.id.txtv_state));
		// The order paid from the balance shows no collection fee and totals 88.
		assertEquals("0.0元", text(paid, R.id.txtv_orderfreight));
		assertEquals("88.0元", text(paid, R.id.txtv_ordertotal));
		View unpaid = row(list, 1);
		// The trailing space is part of the state text this screen shows.
		assertEquals("等待付款 ", text(unpaid, R.id.txtv_state));
		assertEquals("10.0元", text(unpaid, R.id.txtv_orderfreight));
		assertEquals("34.0元", text(unpaid, R.id.txtv_ordertotal));
		ListView products = unpaid.findViewById(R.id.listviewpro);
		View product = row(products, 0);
		assertEquals("衬衫", text(product, R.id.txtv_lbproname));
		assertEquals("×2", text(product, R.id.txtv_lbordernumber));

		// The pay button starts ConfirmPayActivity for the unpaid order, and its confirm button
		// must end with the not-paid toast.
		click(unpaid, R.id.btn_payment);
		ConfirmPayActivity pay = open(shadowOf(screen).getNextStartedActivity());
		press(pay.findViewById(R.id.btn_confirmpay), R.string.cp_title5);
		// The request ends with the payment type and the 34 total, written as a double.
		assertTrue(PaymentProvider.lastRequest, PaymentProvider.lastRequest.endsWith(";PAY_ALI;34.0"));
		// Index 1 is the unpaid order, which stays PAY_WAIT after the payment fails.
		assertEquals("PAY_WAIT", orders().get(1).getPayStatus());
	}

	@Test
	public void orderStatesDecidePayCancelAndRefund() throws Throwable {
		// Orders are listed newest first, so this unpaid order becomes row 3.
		addOrder("0", 101, 1); // unpaid, 22
		for (int i = 0; i < 3; i++) {
			addOrder("1", 101, 1); // paid, 22 each: balance 34
		}
		List<OrderDetail> o = orders();
		// Receiving and consigning as a salesman moves the orders on: order 1 is taken, order 0 is
		// taken and collected, and order 2 still waits to be taken.
		new AlmeZoServerImpl().BUS_SalesManOrderReceive(context(), "testaccount", o.get(1).getOrderGuid());
		new AlmeZoServerImpl().BUS_SalesManOrderReceive(context(), "testaccount", o.get(0).getOrderGuid());
		new AlmeZoServerImpl().BUS_SalesManOrderConsignee(context(), "testaccount", o.get(0).getOrderGuid());
		OrderDetailAvtivity screen = openOrders(main());
		ListView list = screen.findViewById(R.id.listView);
		// Expected state per row, and which action rows are shown: only the unpaid order offers
		// pay and cancel, and the two paid orders not yet collected offer a refund.
		String[] states = { "已付款-已收件", "已付款", "已付款-待接单", "等待付款 " };
		boolean[] payCancel = { false, false, false, true };
		boolean[] refund = { false, true, true, false };
		View[] rows = new View[4];
		for (int i = 0; i < 4; i++) {
			rows[i] = row(list, i);
			assertEquals(states[i], text(rows[i], R.id.txtv_state));
			assertEquals(payCancel[i], rows[i].findViewById(R.id.layout_operate).getVisibility() == View.VISIBLE);
			assertEquals(refund[i], rows[i].findViewById(R.id.layout_operate1).getVisibility() == View.VISIBLE);
		}

		press(rows[1].findViewById(R.id.btn_refund), R.string.ol_refund_success); // taken, not yet collected
		// The refund puts that order's 22 back onto the 34 that was left, giving 56.
		assertEquals(56.0, balance(), 0.001);
		ActivityController<OrderDetailAvtivity> reopened = Robolectric.buildActivity(OrderDetailAvtivity.class,
				waitForStarted(screen)).create(); // reopens with the list the refund fetched, before it could fetch one
		list = reopened.get().findViewById(R.id.listView);
		// The refunded order has left the list, so three remain.
		assertEquals(3, list.getAdapter().getCount());
		screen = reopened.start().resume().visible().get();
		// Row 2 is now the unpaid order; its remove button cancels it, leaving the collected order
		// and the waiting one.
		press(row(list, 2).findViewById(R.id.btn_removeorder), R.string.orderlist_success);
		screen = open(waitForStarted(screen));
		list = screen.findViewById(R.id.listView);
		assertEquals(2, list.getAdapter().getCount());
		// The server agrees with the count on screen.
		assertEquals(2, orders().size());
		// the list on screen is stale: the waiting order has been collected meanwhile
		new AlmeZoServerImpl().BUS_SalesManOrderReceive(context(), "testaccount", o.get(2).getOrderGuid());
		new AlmeZoServerImpl().BUS_SalesManOrderConsignee(context(), "testaccount", o.get(2).getOrderGuid());
		// Row 1 still offers a refund, but the server refuses it for an order that has been
		// collected, and the balance stays the same.
		press(row(list, 1).findViewById(R.id.btn_refund), R.string.ol_refund_fail);
		assertEquals(56.0, balance(), 0.001);
	}

	@Test
	public void recycledOrderRowShowsOnlyItsOwnOrder() throws Throwable {
		addOrder("0", 101, 2);
		OrderDetail other = new OrderDetail(); // no products, and neither waiting for payment nor paid
		other.setPayStatus("PAY_REFUND");
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		OrderDetailAvtivity.launch(host, java.util.Arrays.asList(orders().get(0), other));
		OrderDetailAvtivity screen = open(shadowOf(host).getNextStartedActivity());
		ListView list = screen.findViewById(R.id.listView);
		// Passing row 0's view as convertView reuses a row that already shows products and a
		// state, so anything not reset for the second order would still appear.
		View recycled = list.getAdapter().getView(1, row(list, 0), list);
		ListView products = recycled.findViewById(R.id.listviewpro);
		// An adapter that was never set counts as an empty product list.
		assertEquals(0, products.getAdapter() == null ? 0 : products.getAdapter().getCount());
		// PAY_REFUND gets no state text and no pay or cancel buttons.
		assertEquals("", text(recycled, R.id.txtv_state));
		assertEquals(View.GONE, recycled.findViewById(R.id.layout_operate).getVisibility());
	}

	private static PersonCenterActivity openPersonCentre() {
		MainActivity main = main();
		main.findViewById(R.id.cb_downtab_person).performClick();
		return open(waitForStarted(main));
	}

	@Test
	public void personCentreShowsMoneyAndOpensItsScreens() throws Throwable {
		// One order of 88 paid from the balance leaves 12 and brings total spending to 88.
		addOrder("1", 501, 1);
		PersonCenterActivity pc = openPersonCentre();
		View v = pc.getWindow().getDecorView();
		// Waits because the balance arrives after the screen opens.
		waitFor(() -> text(v, R.id.txtv_remainingsum1).equals("￥12.0元"));
		assertEquals("已消费总金额:88.0元", text(v, R.id.txtv_totalmoney));
		assertEquals("尊敬的" + MOBILE, text(v, R.id.txtv_Mobile));
		int[] buttons = { R.id.pc_recharge_btn, R.id.pc_coupon_btn, R.id.pc_addressmanage_btn };
		Class<?>[] screens = { PCRechargeActivity.class, PCCouponListActivity.class, AddressManageListActivity.class };
		for (int i = 0; i < 3; i++) {
			// Cleared so that waitForStarted sees only the screen this click starts.
			shadowOf(pc).clearNextStartedActivities();
			pc.findViewById(buttons[i]).performClick();
			assertEquals(screens[i].getName(), waitForStarted(pc).getComponent().getClassName());
		}
		pc.findViewById(R.id.pc_exit_btn).performClick();
		assertTrue(pc.isFinishing());
		// Exiting closes the screen and removes every stored login value.
		assertTrue(context().getSharedPreferences("user_info", Context.MODE_PRIVATE).getAll().isEmpty());
	}

	/** A balance or spending reply without its element reads as 0, not a crash. */
	@Test
	public void emptyMoneyRepliesReadAsZero() {
		assertEquals(0.0, USR_GetBalanceFunction.getManager("<ROOT/>"), 0);
		assertEquals(0.0, USR_GetConsumeByMobileIDFunction.getManager("<ROOT/>"), 0);
		// A root with a different name also reads as 0.
		assertEquals(0.0, USR_GetBalanceFunction.getManager("<Table/>"), 0);
	}

	@Test
	public void addressesAddUpdateDeleteAndEmptyFieldsRefused() throws Throwable {
		PersonCenterActivity pc = openPersonCentre();
		shadowOf(pc).clearNextStartedActivities();
		pc.findViewById(R.id.pc_addressmanage_btn).performClick();
		// setup runs the whole lifecycle so the list is loaded before it is read; the controller
		// is kept so the screen can be paused and resumed later.
		ActivityController<AddressManageListActivity> c = Robolectric
				.buildActivity(AddressManageListActivity.class, waitForStarted(pc)).setup();
		AddressManageListActivity screen = c.get();
		ListView list = screen.findViewById(R.id.listView);
		// One seeded address before any change.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("幸福路8号3单元201", text(row(list, 0), R.id.txtv_contactAddress));

		screen.findViewById(R.id.btn_add).performClick();
		AddressManageAddActivity add = open(shadowOf(screen).getNextStartedActivity());
		View ok = add.findViewById(R.id.btn_addressOK);
		// Each press with a field still empty must name that field, in order: contact, then phone,
		// then address, where an address of spaces alone counts as empty.
		press(ok, R.string.settlement_title4);
		type(add, R.id.etxt_setlinkman, "李四");
		press(ok, R.string.settlement_title5);
		type(add, R.id.etxt_setphone, "13900000000");
		type(add, R.id.etxt_setaddress, "  ");
		press(ok, R.string.settlement_title6);
		type(add, R.id.etxt_setaddress, "和平街1号");
		press(ok, R.string.addressmanagesucess);
		assertTrue(add.isFinishing());
		// Resuming the list screen is what makes it show the new address.
		c.pause().resume();
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("李四", text(row(list, 1), R.id.txtv_contactPerson));

		click(row(list, 1), R.id.btn_addressupdate);
		AddressManageAddActivity update = open(shadowOf(screen).getNextStartedActivity());
		// The edit screen opens with the chosen address already filled in.
		assertEquals("和平街1号", ((EditText) update.findViewById(R.id.etxt_setaddress)).getText().toString());
		type(update, R.id.etxt_setaddress, "和平街2号");
		press(update.findViewById(R.id.btn_addressOK), R.string.addressmanageusucess);
		c.pause().resume();
		waitFor(() -> list.getAdapter().getCount() == 2 && text(row(list, 1), R.id.txtv_contactAddress).equals("和平街2号"));

		click(row(list, 0), R.id.btn_recharge); // delete
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("李四", text(row(list, 0), R.id.txtv_contactPerson));
		// The address left on the server is the edited one.
		assertTrue(new AlmeZoServerImpl().USR_AddressList(context(), MOBILE).contains("和平街2号"));
	}

	private static PCRechargeActivity openRecharge() {
		MainActivity main = main();
		// ms_05 on the main screen opens the recharge screen.
		main.findViewById(R.id.ms_05).performClick();
		return open(waitForStarted(main));
	}

	@Test
	public void rechargePaysThroughStandInAndStaysUnpaid() throws Throwable {
		PCRechargeActivity screen = openRecharge();
		// With no amount chosen, recharge stops before any request is sent.
		press(screen.findViewById(R.id.btn_recharge), R.string.recharge_empty1);
		RadioGroup amounts = screen.findViewById(R.id.radioGroup1);
		amounts.check(amounts.getChildAt(1).getId()); // 100元
		RadioGroup ways = screen.findViewById(R.id.rechargeWay);
		// Index 1 of the payment group selects PAY_WX.
		ways.check(ways.getChildAt(1).getId());
		press(screen.findViewById(R.id.btn_recharge), R.string.cp_title5);
		// The server's recharge id starts with R and is followed by the payment code and the
		// amount written as a double.
		assertTrue(PaymentProvider.lastRequest, PaymentProvider.lastRequest.matches("R\\d+;PAY_WX;100.0"));
		// The unpaid recharge leaves the starting balance of 100 unchanged.
		assertEquals(100.0, balance(), 0.001);
	}

	@Test
	public void rechargeCardExchange() throws Throwable {
		PCRechargeActivity screen = openRecharge();
		View ok = screen.findViewById(R.id.btn_recharge_ok);
		press(ok, R.string.recharge_empty3);
		// Two cards are accepted and add 150 to the starting 100, giving 250. The first card is
		// refused on its second use, and the last card is not found.
		String[] cards = { "CZ100A", "CZ050A", "CZ100A", "CZ999X" };
		int[] replies = { R.string.recharge_success, R.string.recharge_success, R.string.recharge_used,
				R.string.recharge_nonexist };
		for (int i = 0; i < cards.length; i++) {
			type(screen, R.id.etxt_recharge_czcard, cards[i]);
			press(ok, replies[i]);
		}
		assertEquals(250.0, balance(), 0.001);
	}

	/** One server object sends each call its own arguments, not the first call's. */
	@Test
	public void oneServerObjectSendsEachCallsOwnArguments() throws Throwable {
		AlmeZoServerImpl server = new AlmeZoServerImpl();
		assertEquals("MSG_SUCCESS", server.USR_CouponExchange(context(), "YH10A", MOBILE));
		assertEquals("MSG_SUCCESS", server.USR_CouponExchange(context(), "YH20A", MOBILE));
		// The listing includes the coupon type that is shown for YH20A below, so the second call
		// sent its own code.
		assertTrue(server.USR_GetCouponListByMobileID(context(), MOBILE).contains("满减优惠券"));
	}

	@Test
	public void couponsListedAndExchanged() throws Throwable {
		new AlmeZoServerImpl().USR_CouponExchange(context(), "YH10A", MOBILE);
		MainActivity main = main();
		main.findViewById(R.id.ms_06).performClick();
		PCCouponListActivity screen = open(waitForStarted(main));
		View ok = screen.findViewById(R.id.btn_exchange);
		// An empty code field gets pccoupon_title2 before any request is sent.
		press(ok, R.string.pccoupon_title2);
		// yh20a is accepted in lower case, YH10A was already exchanged at the start, and YH99Z
		// does not exist.
		String[] codes = { "yh20a", "YH10A", "YH99Z" };
		int[] replies = { R.string.pccoupon_success, R.string.pccoupon_used, R.string.pccoupon_nonexist };
		for (int i = 0; i < codes.length; i++) {
			type(screen, R.id.etxt_coupon, codes[i]);
			press(ok, replies[i]);
		}
		ListView list = screen.findViewById(R.id.listView);
		// Two coupons once the list refreshes: the one exchanged at the start and the one accepted
		// above.
		waitFor(() -> list.getAdapter().getCount() == 2);
		View second = row(list, 1);
		assertEquals("满减优惠券", text(second, R.id.txtv_name));
		assertEquals("20.0元", text(second, R.id.txtv_amount));
		// Validity joins the start and end dates with 到.
		assertEquals("2024-01-01到2030-12-31", text(second, R.id.txtv_validity));
		// The back key finishes the coupon screen.
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(screen.isFinishing());
	}
}
