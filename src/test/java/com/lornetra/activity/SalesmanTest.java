/*
 * Drives the salesman side of the app under Robolectric: orders are placed straight through
 * AlmeZoServerImpl.USR_OrderAdd, then taken, collected and finished from the admin centre's four
 * lists, and after each step the customer's own order list is reread to check the state text it
 * shows. The helpers chain screens: a click starts an activity, and next takes that intent, clears
 * any other queued starts and opens it, so each helper returns the screen the click led to. Rows
 * are looked up by order number through rows, which asks the list's adapter to draw every
 * position. Push tests start PushSmsService through ServiceControllers kept in services, which
 * stopServices destroys after each test.
 */
package com.lornetra.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.almezo.activity.conf.USR_GetOrderInfoListFunction;
import com.almezo.activity.server.AlmeZoServerImpl;
import com.almezo.entity.OrderDetail;
import com.almezo.entity.Product;
import com.almezo.service.PushSmsService;
import com.almezo.test.TestFunction;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import laundryservice.LaundryService;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The salesman's login, centre and order lists, the push notices, and TestFunction. */
public class SalesmanTest extends AppTestBase {

	/**
	 * Every push service a test starts, in start order; a test that destroys one early removes it
	 * first, so stopServices only destroys the ones still listed and none twice.
	 */
	private final List<ServiceController<PushSmsService>> services = new ArrayList<>();

	@After
	public void stopServices() {
		services.forEach(ServiceController::destroy);
	}

	/** Places an order for the seeded customer with the <Root> SettlementActivity builds. */
	private static String order(int product, int amount, boolean byBalance) throws Throwable {
		// Builds the order XML by hand with one product line at price 1, and BalanceUsed 1 when
		// byBalance, so order(101, 2, true) sends AMOUNT 2 paid from balance. The tests take
		// MSG_SUCCESS as a paid order and a reply containing a semicolon as an unpaid one.
		return new AlmeZoServerImpl().USR_OrderAdd(context(), "<Root><MobileID>" + MOBILE + "</MobileID><PaymentType>PAY_ALI</PaymentType>"
				+ "<PaymentDate>2030-01-01 09:00:00</PaymentDate><ContactPerson>张三</ContactPerson><ContactNumber>" + MOBILE
				+ "</ContactNumber><StartDate>2030-01-02 08:00:00</StartDate><EndDate>2030-01-02 10:00:00</EndDate>"
				+ "<couponid></couponid><BalanceUsed>" + (byBalance ? 1 : 0) + "</BalanceUsed><Address>幸福路8号</Address>"
				+ "<Products><Product><ID>" + product + "</ID><PRICE>1</PRICE><AMOUNT>" + amount + "</AMOUNT></Product></Products></Root>");
	}

	private static SharedPreferences salesman() {
		// The preference file that holds the salesman's login; tests read AccountName and
		// isadminlogin from it and expect it to be empty after the centre's exit.
		return context().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
	}

	/** Opens the screen an activity started, leaving nothing else of it queued. */
	private static <T extends Activity> T next(Activity from) {
		Intent intent = waitForStarted(from);
		// Without clearing, a later next on the same activity could return a start left over from
		// an earlier click.
		shadowOf(from).clearNextStartedActivities();
		return open(intent);
	}

	/** Clicks More's salesman entry and opens the screen it leads to. */
	private static Activity salesmanEntry(MoreActivity more) {
		// With no salesman logged in this leads to AdminLoginActivity, and with one logged in
		// straight to AdminCenterActivity.
		more.findViewById(R.id.more_administratorlogin_btn).performClick();
		return next(more);
	}

	/**
	 * Fills both fields before the click, so one call covers each refusal case; the text goes in
	 * as given, so a blank account can be a single space.
	 */
	private static void typeLogin(Activity login, String account, String pwd) {
		((EditText) login.findViewById(R.id.etxt_username)).setText(account);
		((EditText) login.findViewById(R.id.etxt_pwd)).setText(pwd);
		login.findViewById(R.id.btn_adminlogin).performClick();
	}

	/** Logs the seeded salesman in from More and returns the admin centre it opens. */
	private static Activity loginFromMore(MoreActivity more) {
		Activity login = salesmanEntry(more);
		typeLogin(login, "testaccount", "123456");
		// The centre is the screen the login screen starts after the seeded account's login
		// succeeds.
		return next(login);
	}

	/** Clicks an entry of the admin centre and opens the list screen it loads. */
	private static Activity list(Activity centre, int entry) {
		centre.findViewById(entry).performClick();
		return next(centre);
	}

	/** The rows of a screen's list by order number, each drawn by the screen's adapter. */
	private static Map<String, View> rows(Activity a, int listId) {
		ListView lv = a.findViewById(listId);
		Map<String, View> rows = new LinkedHashMap<>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// Each row is drawn fresh with a null convertView, so the map follows the adapter's
			// current data and not what is on screen.
			View row = lv.getAdapter().getView(i, null, lv);
			// Keys are the order-number text, so two rows with the same number leave only the
			// later one; LinkedHashMap keeps adapter order, so the first key is position 0.
			rows.put(text(row, R.id.txtv_orderno), row);
		}
		return rows;
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Clicks the action of an order's row and waits until the screen has reloaded its list. */
	private static void act(Activity a, String orderNo, int rowsAfter) {
		// The row is drawn again before the click, so the button belongs to the current data.
		// rowsAfter is the count once the list is reloaded, e.g. 1 after taking one of two offered
		// orders.
		rows(a, R.id.alistView1).get(orderNo).findViewById(R.id.btn_receive).performClick();
		waitFor(() -> ((ListView) a.findViewById(R.id.alistView1)).getAdapter().getCount() == rowsAfter);
	}

	/** The customer's order list, opened from the main screen's orders tab: state by order number. */
	private static Map<String, String> customerStates(MainActivity main) {
		// The orders tab starts the customer's list screen; next consumes that start, so the same
		// main screen can be used for later calls.
		main.findViewById(R.id.cb_downtab_orderdetail).performClick();
		Map<String, String> states = new LinkedHashMap<>();
		rows(next(main), R.id.listView).forEach((no, row) -> states.put(no, text(row, R.id.txtv_state)));
		return states;
	}

	@Test
	public void salesmanTakesCollectsAndFinishesAnOrder() throws Throwable {
		loginCustomer(MOBILE);
		// Two paid orders and one unpaid, so the salesman should see two and the customer three.
		assertEquals("MSG_SUCCESS", order(101, 2, true));
		assertEquals("MSG_SUCCESS", order(202, 1, true));
		assertTrue(order(301, 1, false).contains(";")); // unpaid: offered to nobody
		MainActivity main = startApp();
		main.findViewById(R.id.cb_downtab_more).performClick();
		// More is reached through the main screen's tab, and the login then starts the centre.
		Activity centre = loginFromMore(next(main));
		assertTrue(centre instanceof AdminCenterActivity);
		assertEquals("testaccount", salesman().getString("AccountName", ""));

		Activity waiting = list(centre, R.id.ac_waitorder_btn);
		Map<String, View> offered = rows(waiting, R.id.alistView1);
		// Only the two paid orders are offered; the unpaid one is absent.
		assertEquals(2, offered.size());
		String taken = offered.keySet().iterator().next();
		assertEquals("待接单", text(offered.get(taken), R.id.txtv_state));
		assertEquals("已付款-待接单", customerStates(main).get(taken));
		// One of the two offered orders remains once the taken one leaves the list.
		act(waiting, taken, 1);
		assertEquals("已付款", customerStates(main).get(taken));

		Activity toCollect = list(centre, R.id.ac_finishorder_btn);
		// Only the taken order waits for collection; the order not taken stays out of this list.
		assertEquals("[" + taken + "]", rows(toCollect, R.id.alistView1).keySet().toString());
		act(toCollect, taken, 0);
		assertEquals("已付款-已收件", customerStates(main).get(taken));

		Activity inProgress = list(centre, R.id.ac_salesreceive_btn);
		assertEquals("洗涤中", text(rows(inProgress, R.id.alistView1).get(taken), R.id.txtv_state));
		act(inProgress, taken, 0);
		Map<String, String> states = customerStates(main);
		assertEquals("已付款-完成订单", states.get(taken));
		// The customer still sees all three orders, the unpaid one included.
		assertEquals(3, states.size());

		Map<String, View> finished = rows(list(centre, R.id.ac_salesfinish_btn), R.id.alistView1);
		assertEquals("[" + taken + "]", finished.keySet().toString());
		assertEquals("已完成", text(finished.get(taken), R.id.txtv_state));
		// A finished row hides its operate layout, so it offers no further action.
		assertEquals(View.GONE, finished.get(taken).findViewById(R.id.layout_operate).getVisibility());

		centre.findViewById(R.id.btn_exit).performClick();
		assertTrue(centre.isFinishing());
		// Exit finishes the centre and leaves the whole preference file empty, not just the login
		// flag.
		assertTrue(salesman().getAll().isEmpty());
	}

	/** With the service down, each list of the admin centre says so instead of opening empty. */
	@Test
	public void orderListsSayWhenTheServiceFails() {
		loginSalesman("testaccount", "王师傅");
		Activity centre = Robolectric.buildActivity(AdminCenterActivity.class).setup().get();
		((Runnable) System.getProperties().get("laundryservice.stop." + LaundryService.PORT)).run();
		System.getProperties().remove("laundryservice.server." + LaundryService.PORT); // the next test's start binds anew
		for (int entry : new int[] { R.id.ac_waitorder_btn, R.id.ac_finishorder_btn, R.id.ac_salesreceive_btn, R.id.ac_salesfinish_btn }) {
			// Counting toasts before each click tells the new failure toast apart from the
			// previous entry's toast with the same text.
			int before = ShadowToast.shownToastCount();
			centre.findViewById(entry).performClick();
			waitFor(() -> ShadowToast.shownToastCount() > before);
			assertEquals("加载失败，请稍后重试", ShadowToast.getTextOfLatestToast());
		}
		// None of the four clicks may have started a list screen.
		assertNull(shadowOf(centre).getNextStartedActivity());
	}

	@Test
	public void theFinishedOrdersOpenOnce() {
		loginSalesman("testaccount", "王师傅");
		Activity centre = Robolectric.buildActivity(AdminCenterActivity.class).setup().get();
		centre.findViewById(R.id.ac_salesfinish_btn).performClick();
		// One click must start exactly one list screen: after waitForStarted takes one start,
		// nothing further may be queued.
		waitForStarted(centre);
		assertNull(shadowOf(centre).getNextStartedActivity());
	}

	/** Draws the first order's row, then binds the second order, which has no products, into that row. */
	private static void assertRecycledRowShowsNoProducts(Activity screen) {
		ListView list = screen.findViewById(R.id.alistView1);
		// Position 0 is order 1000, the one with a product.
		View row = list.getAdapter().getView(0, null, list);
		ListView products = row.findViewById(R.id.listviewpro);
		assertEquals(1, products.getAdapter().getCount());
		// Passing row as convertView asks the adapter to reuse position 0's view for order 1001,
		// which has no product list set. Its nested product list must then show nothing rather
		// than the shirt, and a null adapter counts as empty.
		list.getAdapter().getView(1, row, list);
		assertTrue(products.getAdapter() == null || products.getAdapter().getCount() == 0);
	}

	@Test
	public void aRecycledRowShowsNoProductsOfTheOrderBefore() {
		Product shirt = new Product();
		shirt.setProductname("衬衫");
		List<OrderDetail> orders = new ArrayList<>();
		for (int i = 0; i < 2; i++) {
			orders.add(new OrderDetail());
			orders.get(i).setOrderNumber("100" + i);
		}
		orders.get(0).setListproes(new ArrayList<>(List.of(shirt)));
		ACWaitOrderActivity waiting = Robolectric.buildActivity(ACWaitOrderActivity.class).setup().get();
		// refreshThisData is fed directly, so each screen's adapter is tested without the server.
		waiting.refreshThisData(orders);
		assertRecycledRowShowsNoProducts(waiting);
		ACFinishOrderActivity toCollect = Robolectric.buildActivity(ACFinishOrderActivity.class).setup().get();
		toCollect.refreshThisData(orders);
		assertRecycledRowShowsNoProducts(toCollect);
		ACReceiveOrderActivity inProgress = Robolectric.buildActivity(ACReceiveOrderActivity.class).setup().get();
		inProgress.refreshThisData(orders);
		assertRecycledRowShowsNoProducts(inProgress);
		ACSalesFinishOrderActivity finished = Robolectric.buildActivity(ACSalesFinishOrderActivity.class).setup().get();
		finished.refreshThisData(orders);
		assertRecycledRowShowsNoProducts(finished);
	}

	/** Starts a screen's countdown, leaves the screen with back: the countdown's timer thread ends with it. */
	private static <T extends Activity> void assertCountdownEndsWithScreen(Class<T> type, Consumer<T> countdown) throws InterruptedException {
		ActivityController<T> screen = Robolectric.buildActivity(type).setup();
		// The timer thread is found as the thread that appears during countdown with the Timer-
		// name prefix java.util.Timer gives its threads.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		countdown.accept(screen.get());
		Thread timer = Thread.getAllStackTraces().keySet().stream()
				.filter(t -> !before.contains(t) && t.getName().startsWith("Timer-")).findFirst().get();
		// Back must be handled by the screen, so onKeyDown must return true before the lifecycle
		// is torn down.
		assertTrue(screen.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		screen.pause().stop().destroy();
		// join waits at most two seconds, so a timer that is still running fails the assertion
		// instead of hanging the test.
		timer.join(2000);
		assertFalse(timer.isAlive());
	}

	@Test
	public void countdownsStopWhenTheScreenIsLeft() throws InterruptedException {
		loginSalesman("testaccount", "王师傅");
		assertCountdownEndsWithScreen(ACWaitOrderActivity.class, ACWaitOrderActivity::startCallTimer);
		assertCountdownEndsWithScreen(ACReceiveOrderActivity.class, ACReceiveOrderActivity::startCallTimer);
		// The finished list's countdown starts from a successful receiveOrder reply rather than
		// from startCallTimer.
		assertCountdownEndsWithScreen(ACSalesFinishOrderActivity.class, finished -> finished.receiveOrder("SUCCESS"));
	}

	@Test
	public void loginRefusesEmptyFieldsAndWrongPassword() {
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		Activity login = salesmanEntry(more);
		assertTrue(login instanceof AdminLoginActivity);
		// A one-space account is refused the same as an empty one.
		typeLogin(login, " ", "123456");
		assertEquals("账号不能为空", ShadowToast.getTextOfLatestToast());
		typeLogin(login, "testaccount", "");
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		// A wrong password is refused only after the server call, hence the wait for the failure
		// toast.
		typeLogin(login, "testaccount", "654321");
		waitFor(() -> "加载失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(login).getNextStartedActivity());
		assertNull(shadowOf(login).getNextStartedService());
		// The refused login starts no screen, no push service and sets no login flag.
		assertFalse(salesman().getBoolean("isadminlogin", false));

		loginSalesman("testaccount", "王师傅"); // logged in: More's entry leads straight to the centre
		assertTrue(salesmanEntry(more) instanceof AdminCenterActivity);
	}

	@Test
	public void loginOpensTheAdminCentreOnce() {
		Activity login = salesmanEntry(Robolectric.buildActivity(MoreActivity.class).setup().get());
		typeLogin(login, "testaccount", "123456");
		assertEquals(AdminCenterActivity.class.getName(), waitForStarted(login).getComponent().getClassName());
		assertNull(shadowOf(login).getNextStartedActivity());
		// The login screen finishes itself once it has started the centre.
		assertTrue(login.isFinishing());
	}

	@Test
	public void collectingAnOrderRefundedMeanwhileIsRefused() throws Throwable {
		loginCustomer(MOBILE);
		order(101, 2, true);
		Activity centre = loginFromMore(Robolectric.buildActivity(MoreActivity.class).setup().get());
		Activity waiting = list(centre, R.id.ac_waitorder_btn);
		String no = rows(waiting, R.id.alistView1).keySet().iterator().next();
		// Taking the only order moves it to the list that waits for collection.
		act(waiting, no, 0);
		Activity toCollect = list(centre, R.id.ac_finishorder_btn);
		// The row is drawn before the refund, so its button still offers collection.
		View row = rows(toCollect, R.id.alistView1).get(no);

		// getManager parses the customer's order list reply; with only one order placed, index 0
		// is the order that was taken.
		String guid = USR_GetOrderInfoListFunction.getManager(new AlmeZoServerImpl().USR_GetOrderInfoList(context(), MOBILE))
				.get(0).getOrderGuid();
		assertEquals("MSG_SUCCESS", new AlmeZoServerImpl().USR_OrderRefund(context(), guid)); // the customer, while it waits for collection
		row.findViewById(R.id.btn_receive).performClick();
		waitFor(() -> "加载失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
		toCollect.findViewById(R.id.btn_refresh).performClick();
		// After the refused click, a refresh drops the refunded order from the collection list.
		waitFor(() -> rows(toCollect, R.id.alistView1).isEmpty());
	}

	/** Creates and starts the push service as the system does on a start request. */
	private PushSmsService startPush(Intent intent) {
		// The controller is kept in services so that a test or stopServices can destroy it later.
		ServiceController<PushSmsService> service = Robolectric.buildService(PushSmsService.class, intent).create().startCommand(0, 1);
		services.add(service);
		return service.get();
	}

	private static List<Notification> shown() {
		return shadowOf((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	/** The text of each notification shown, read from its layout_notification_status view. */
	private static List<String> notices() {
		List<String> texts = new ArrayList<>();
		for (Notification n : shown()) {
			// Every notice must use the custom layout; apply inflates the RemoteViews so
			// status_content's text can be read.
			assertEquals(R.layout.layout_notification_status, n.contentView.getLayoutId());
			texts.add(text(n.contentView.apply(context(), null), R.id.status_content));
		}
		return texts;
	}

	/**
	 * One line of a new-order notice, with \\d+ matching any order number.
	 */
	private static final String NEW_ORDER = "新订单\\d+待接单：幸福路8号";

	@Test
	public void pushNoticesFollowTheOrdersUntilNobodyIsLoggedIn() throws Throwable {
		loginCustomer(MOBILE);
		order(101, 2, true);
		order(202, 1, true);
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		Activity login = salesmanEntry(more);
		typeLogin(login, "testaccount", "123456");
		Activity centre = next(login);
		// Robolectric records a startService without running the service, so the test starts the
		// recorded intent by hand.
		Intent started = shadowOf(login).getNextStartedService();
		assertEquals(PushSmsService.class.getName(), started.getComponent().getClassName());
		startPush(started); // the timer's first tick polls at once
		waitFor(() -> notices().size() == 1);
		// Both new orders arrive in a single notice, their lines joined by a newline.
		assertTrue(notices().get(0).matches(NEW_ORDER + "\n" + NEW_ORDER)); // nothing yet for the customer
		assertEquals(FirstPageActivity.class.getName(),
				shadowOf(shown().get(0).contentIntent).getSavedIntent().getComponent().getClassName());

		Activity waiting = list(centre, R.id.ac_waitorder_btn);
		String taken = rows(waiting, R.id.alistView1).keySet().iterator().next();
		act(waiting, taken, 1);
		order(301, 1, true);
		// The service's java.util.Timer ticks again only after 30 s of real time. Instead the system
		// restarts the sticky service, as after its process was killed: the new timer polls at once.
		services.remove(0).destroy();
		startPush(null);
		String received = "您的订单" + taken + "已被业务员接单，将按约定时间上门取件";
		// Waits for the taken order's notice, and until no notice still holds two joined lines.
		waitFor(() -> notices().contains(received) && notices().stream().noneMatch(t -> t.contains("\n")));
		List<String> texts = notices();
		assertEquals(2, texts.size());
		// With exactly two notices, index ^ 1 picks the other one: 0 ^ 1 = 1 and 1 ^ 1 = 0.
		assertTrue(texts.get(texts.indexOf(received) ^ 1).matches(NEW_ORDER)); // the third order's

		centre.findViewById(R.id.btn_exit).performClick();
		more.findViewById(R.id.cb_downtab_person).performClick();
		// The customer logs out from the person screen, so by now neither salesman nor customer is
		// logged in.
		next(more).findViewById(R.id.pc_exit_btn).performClick();
		services.remove(0).destroy();
		PushSmsService last = startPush(null);
		waitFor(() -> shadowOf(last).isStoppedBySelf());
		// The service started with nobody logged in stops itself and adds no notification.
		assertEquals(texts, notices());
	}

	@Test
	public void pushServiceStartedAgainKeepsRunning() {
		loginCustomer(MOBILE);
		startPush(null);
		ServiceController<PushSmsService> service = services.get(0);
		// A second start command, startId 2, must not make the running service stop itself.
		service.startCommand(0, 2); // e.g. after the next order
		assertFalse(shadowOf(service.get()).isStoppedBySelf());
	}

	/** TestFunction run as an instrumentation runner runs it: its context set, then each test method. */
	@Test
	public void testFunctionLogsTheSalesmansNoticesAndTheTakeTime() throws Throwable {
		order(101, 2, true);
		for (String method : new String[] { "testpush", "TestString" }) {
			TestFunction test = new TestFunction();
			test.setName(method);
			test.setContext(context());
			// runBare runs setUp, then the method named by setName, then tearDown, as JUnit 3
			// does.
			test.runBare();
		}
		List<String> logs = new ArrayList<>(); // what TestFunction logged, without the service calls' own lines
		ShadowLog.getLogsForTag(context().getString(R.string.app_name)).stream().map(l -> l.msg)
				.filter(m -> !m.startsWith("版本返回数据：")).forEach(logs::add);
		assertEquals(3, logs.size());
		// testpush logs the raw reply XML, two spaces, then the parsed message, a single new-order
		// line for the one order placed.
		assertTrue(logs.get(0).matches("<ROOT><Messages><Message>" + NEW_ORDER + "</Message></Messages></ROOT>  " + NEW_ORDER));
		assertEquals("  ", logs.get(1)); // no notices for that customer
		// The third line is the fixed take time that TestFunction logs.
		assertEquals("2014/12/15 16:00:00-19:00:00", logs.get(2));
	}
}
