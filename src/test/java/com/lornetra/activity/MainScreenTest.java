/*
 * Exercises the launch path and both main screens, MainActivity and MainActivity_bak1, against the
 * seeded laundry service. It covers the category grid and its product list, shown as children 0
 * and 1 of a ViewAnimator, along with product counts, per-category and total badges, adverts, the
 * bottom tab bar and the back-key dialog. Some tests keep an ActivityController so they can push
 * the screen through stop and restart after setting MainActivity.StateNum, then check the effect.
 * The helpers at the end wait for the list, re-fetch rows after idling the looper, and capture the
 * one intent a click starts.
 */
package com.lornetra.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.almezo.activity.conf.CategoryConfiguration;
import com.almezo.activity.server.AlmeZoServerImpl;
import com.almezo.custom.widget.AutoPlayGallery;
import com.almezo.custom.widget.TopButtonBar;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import laundryservice.LaundryService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

/** Start, main screen, products and basket counts, adverts, bottom bar, old main screen. */
public class MainScreenTest extends AppTestBase {

	// ---- start

	@Test
	public void startReachesMainScreenWithSeededCategories() {
		MainActivity main = startApp();
		TopButtonBar bar = main.findViewById(R.id.topButtonBar);
		// The top bar holds one button per seeded category, in the service's order; flipper child
		// 0 is the tile grid.
		assertEquals(5, bar.buttons.length);
		assertEquals("日常洗衣", bar.buttons[0].getText().toString());
		assertEquals("奢侈品护理", bar.buttons[4].getText().toString());
		assertEquals(0, ((ViewAnimator) main.findViewById(R.id.viewFlipper)).getDisplayedChild());
	}

	@Test
	public void startFailureSaysSoAndRetries() throws Exception {
		// The real network info is kept so it can be put back after simulating no connection.
		ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo net = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		FirstPageActivity first = Robolectric.buildActivity(FirstPageActivity.class).setup().get();
		TextView msg = first.findViewById(R.id.txtv_showmesg);
		View retry = first.findViewById(R.id.btn_refresh);
		// With no active network, the first screen shows its no-network message and a retry button
		// instead of starting the main one.
		assertEquals(first.getString(R.string.nonet_fail), msg.getText().toString());
		assertEquals(View.VISIBLE, retry.getVisibility());

		// Network back, but the service is down: the call fails.
		shadowOf(cm).setActiveNetworkInfo(net);
		((Runnable) System.getProperties().get("laundryservice.stop." + LaundryService.PORT)).run();
		// The service exposes its stop action as a Runnable in the system properties, keyed by its
		// port; it has just run, so the retry's call fails.
		try {
			retry.performClick();
			waitFor(() -> retry.getVisibility() == View.VISIBLE);
			assertEquals(first.getString(R.string.connection_fail), msg.getText().toString());
			assertNull(shadowOf(first).getNextStartedActivity());
		} finally {
			// The finally block brings the service back even if an assertion fails; the static
			// instance is cleared first so that start builds a fresh one.
			Field instance = LaundryService.class.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
			LaundryService.start();
		}
		// With both network and service back, retry starts MainActivity and the first screen
		// finishes.
		retry.performClick();
		assertEquals(MainActivity.class.getName(), waitForStarted(first).getComponent().getClassName());
		assertTrue(first.isFinishing());
	}

	@Test
	public void recreatedWithoutLaunchReturnsToFirstScreen() throws Exception {
		// A process recreated by the system builds the screen without launch: its static configuration is null.
		for (Class<? extends Activity> type : java.util.Arrays.asList(MainActivity.class, MainActivity_bak1.class)) {
			// Reflection nulls the static for each screen class in turn; each screen must then
			// finish itself and start the first screen instead.
			Field conf = type.getDeclaredField("categoryConfiguration");
			conf.setAccessible(true);
			conf.set(null, null);
			Activity main = Robolectric.buildActivity(type).setup().get();
			assertTrue(main.isFinishing());
			assertEquals(FirstPageActivity.class.getName(), waitForStarted(main).getComponent().getClassName());
		}
	}

	// ---- main screen

	@Test
	public void gridTilesOpenCategoriesAndLoginGuardedScreens() {
		MainActivity main = startApp();
		// The four category tiles map, in order, to these titles and first products; each opens
		// the list, and back returns to the grid.
		int[] tiles = { R.id.ms_01, R.id.ms_02, R.id.ms_03, R.id.ms_04 };
		String[] titles = { "日常洗衣", "家纺", "鞋靴", "奢侈品护理" };
		String[] first = { "衬衫", "被罩", "运动鞋", "羊绒大衣" };
		for (int i = 0; i < tiles.length; i++) {
			main.findViewById(tiles[i]).performClick();
			ListView list = showList(main);
			assertEquals(titles[i], ((TextView) main.findViewById(R.id.txtv_TopTitle)).getText().toString());
			assertEquals(first[i], ((TextView) row(list, 0).findViewById(R.id.txtv_proname)).getText().toString());
			back(main);
			assertEquals(0, ((ViewAnimator) main.findViewById(R.id.viewFlipper)).getDisplayedChild());
		}
		// Recharge and coupons need a login: before logging in they start the login screen,
		// afterwards their own screens; the company introduction never needs a login.
		assertEquals(UserRegistLoginActivity.class, started(main, R.id.ms_05));
		assertEquals(UserRegistLoginActivity.class, started(main, R.id.ms_06));
		assertEquals(CompanyIntroductionActivity.class, started(main, R.id.ms_07));
		loginCustomer(MOBILE);
		assertEquals(PCRechargeActivity.class, started(main, R.id.ms_05));
		assertEquals(PCCouponListActivity.class, started(main, R.id.ms_06));
		assertEquals(-1, MainActivity.categoryid1);
	}

	@Test
	public void mainScreenStartsEachScreenOnce() {
		MainActivity main = startApp();
		// startApp already took the launch's start of this screen, so null here means it happened
		// once.
		assertNull(shadowOf(main).getNextStartedActivity()); // launch started it once
		for (int tile : new int[] { R.id.ms_05, R.id.ms_06, R.id.ms_07 }) {
			// Each tile click must start exactly one screen: once intentOf has taken that intent,
			// nothing remains.
			intentOf(main, tile);
			assertNull(shadowOf(main).getNextStartedActivity());
		}
		main.findViewById(R.id.ms_01).performClick();
		ListView list = showList(main);
		for (int button : new int[] { R.id.btn_add, R.id.btn_minus }) {
			// While logged out, both plus and minus on a product start the login screen once and
			// nothing else.
			row(list, 0).findViewById(button).performClick(); // not logged in: login
			assertEquals(UserRegistLoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
			assertNull(shadowOf(main).getNextStartedActivity());
		}
	}

	@Test
	public void backOnGridAsksBeforeLeaving() {
		MainActivity main = startApp();
		// Back on the grid only asks; the negative button dismisses without finishing, while the
		// positive one finishes and kills the process.
		back(main);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.alertdialog_message_str), shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Idling lets the dismissal posted by the button click take effect before isShowing is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ask.isShowing());
		assertFalse(main.isFinishing());
		back(main);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.isFinishing());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	// ---- products and basket counts

	@Test
	public void productsShowPicturesAndCountsStayAcrossCategories() {
		MainActivity main = startApp();
		main.findViewById(R.id.ms_01).performClick();
		ListView list = showList(main);
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("￥12.0", ((TextView) row(list, 0).findViewById(R.id.txtv_price)).getText().toString());
		// Product pictures load in the background; the third row's image becomes a BitmapDrawable
		// only once its bitmap is set.
		waitFor(() -> ((ImageView) row(list, 2).findViewById(R.id.imgv_img)).getDrawable() instanceof BitmapDrawable);

		// Not logged in: + goes to login and changes nothing.
		row(list, 0).findViewById(R.id.btn_add).performClick();
		assertEquals(UserRegistLoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// The logged-out click left the count at 0.
		assertEquals("0", count(list, 0));

		loginCustomer(MOBILE);
		TopButtonBar bar = main.findViewById(R.id.topButtonBar);
		click(list, 0, R.id.btn_add, 2);
		click(list, 1, R.id.btn_add, 1);
		// Counts are now row 0 at 2 and row 1 at 1; row 2 stays at 0 because minus does not go
		// below zero.
		click(list, 2, R.id.btn_minus, 1);
		assertEquals("2", count(list, 0));
		assertEquals("0", count(list, 2));
		bar.buttons[1].performClick();
		// The title is waited for first, because showList alone would pass on the old category's
		// rows still being shown.
		waitFor(() -> "家纺".equals(((TextView) main.findViewById(R.id.txtv_TopTitle)).getText().toString()));
		showList(main);
		// Row 1 here ends at 4 − 1 = 3, so the total badge is 2 + 1 + 3 = 6 and this category's
		// badge is 3.
		click(list, 1, R.id.btn_add, 4);
		click(list, 1, R.id.btn_minus, 1);
		assertEquals("6", badge(main.findViewById(R.id.btn_qjs).getParent()));
		assertEquals("3", badge(bar.buttons[1].getParent()));

		// Back to the first category: its counts and badge are kept.
		bar.buttons[0].performClick();
		// Back on the first category, its rows show the kept counts 2 and 1, its badge 2 + 1 = 3,
		// and the total is still 6.
		showList(main);
		assertEquals("2", count(list, 0));
		assertEquals("1", count(list, 1));
		assertEquals("3", badge(bar.buttons[0].getParent()));
		assertEquals("6", badge(main.findViewById(R.id.btn_qjs).getParent()));

		LaundryBasketActivity basket = open(intentOf(main, R.id.btn_qjs));
		// The basket total covers all six items from both categories.
		assertEquals("114.0元", ((TextView) basket.findViewById(R.id.txtv_ordertotal)).getText().toString());
	}

	@Test
	public void failedTabSwitchKeepsCountsWithTheListShown() throws Throwable {
		loginCustomer(MOBILE);
		ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo net = cm.getActiveNetworkInfo();
		// Runs once on each main screen; openOld throws Throwable, hence the method's throws
		// clause.
		for (boolean old : new boolean[] { false, true }) {
			Activity main = old ? openOld() : startApp();
			main.findViewById(R.id.ms_01).performClick();
			ListView list = showList(main);
			// With the network off, the switch to the second category can't fetch, so the first
			// category's list stays shown.
			shadowOf(cm).setActiveNetworkInfo(null);
			((TopButtonBar) main.findViewById(R.id.topButtonBar)).buttons[1].performClick(); // 家纺 can't be fetched
			shadowOf(cm).setActiveNetworkInfo(net);
			// One item of the first product at 12.0 must be the basket's only content, so the
			// failed switch neither lost counts nor filed them under the other category.
			click(list, 0, R.id.btn_add, 1);
			LaundryBasketActivity basket = open(intentOf(main, R.id.btn_qjs));
			assertEquals("12.0元", ((TextView) basket.findViewById(R.id.txtv_ordertotal)).getText().toString());
		}
	}

	@Test
	public void emptiedBasketZeroesEveryCategory() {
		loginCustomer(MOBILE);
		FirstPageActivity first = Robolectric.buildActivity(FirstPageActivity.class).setup().get();
		// Built from FirstPageActivity's intent through a controller so the test can drive stop
		// and restart itself; the customer logs in before launch.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, waitForStarted(first)).setup();
		MainActivity main = c.get();
		MainActivity.StateNum = 0; // as placing an order does, here before any list was loaded
		// The restart must cope with an emptied basket when no category list has loaded yet.
		c.pause().stop().restart().start().resume();
		main.findViewById(R.id.ms_01).performClick();
		ListView list = showList(main);
		click(list, 0, R.id.btn_add, 2);
		TopButtonBar bar = main.findViewById(R.id.topButtonBar);
		bar.buttons[1].performClick();
		waitFor(() -> "家纺".equals(((TextView) main.findViewById(R.id.txtv_TopTitle)).getText().toString()));
		click(list, 0, R.id.btn_add, 1);
		// The basket now holds 2 items in the first category and 1 in the second; this restart
		// must zero both.
		MainActivity.StateNum = 0;
		c.pause().stop().restart().start().resume();
		bar.buttons[0].performClick();
		showList(main);
		assertEquals("0", count(list, 0));
		// The total badge reads 1 after one new item, which shows that the second category's
		// earlier 1 was cleared too.
		click(list, 1, R.id.btn_add, 1);
		assertEquals("1", badge(main.findViewById(R.id.btn_qjs).getParent()));
	}

	@Test
	public void placedOrderClearsTheCategoryBadge() {
		FirstPageActivity first = Robolectric.buildActivity(FirstPageActivity.class).setup().get();
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, waitForStarted(first)).setup();
		MainActivity main = c.get();
		loginCustomer(MOBILE);
		main.findViewById(R.id.ms_01).performClick();
		click(showList(main), 0, R.id.btn_add, 2);
		TopButtonBar bar = main.findViewById(R.id.topButtonBar);
		assertEquals("2", badge(bar.buttons[0].getParent()));

		MainActivity.StateNum = 0; // as ConfirmPayDialog leaves it once the order is placed
		c.pause().stop().restart().start().resume();
		// After the restart, the total badge over the basket button and the category badge are
		// both hidden, so badge returns null.
		assertNull(badge(main.findViewById(R.id.btn_qjs).getParent()));
		assertNull(badge(bar.buttons[0].getParent()));
	}

	// ---- adverts

	@Test
	public void advertsShowServicePicturesAndTurnByThemselves() throws InterruptedException {
		MainActivity main = startApp();
		// Every task queued so far (this screen's advert request among them) has handed over its result.
		CountDownLatch done = new CountDownLatch(1);
		// SERIAL_EXECUTOR runs tasks one at a time in submission order, so this latch opens only
		// after every earlier task's background work has ended; their results still need the
		// looper idles that waitFor gives.
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		assertTrue(done.await(15, TimeUnit.SECONDS));
		// The pager's first child holds one page per advert, with one indicator dot per page.
		ViewAnimator ads = (ViewAnimator) ((ViewGroup) main.findViewById(R.id.view_pager)).getChildAt(0);
		ViewGroup dots = main.findViewById(R.id.indicator);
		waitFor(() -> ads.getChildCount() == 3);
		waitFor(() -> ((ImageView) ads.getChildAt(2)).getDrawable() instanceof BitmapDrawable);
		assertEquals(3, dots.getChildCount());
		assertEquals(0, ads.getDisplayedChild());
		// Each 4 s of looper time turns one page, 0 to 1 to 2 and then wrapping to 0, and the
		// pressed dot moves along with it.
		for (int shown : new int[] { 1, 2, 0 }) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
			assertEquals(shown, ads.getDisplayedChild());
			assertEquals(R.drawable.ad_point_pressed, shadowOf(((ImageView) dots.getChildAt(shown)).getDrawable()).getCreatedFromResId());
		}
	}

	// ---- bottom bar

	@Test
	public void bottomBarSwitchesScreensAndMindsLogin() {
		FirstPageActivity first = Robolectric.buildActivity(FirstPageActivity.class).setup().get();
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, waitForStarted(first)).setup();
		MainActivity main = c.get();
		View person = main.findViewById(R.id.cb_downtab_person);
		// The person tab's background shows the login state: the login selector while logged out,
		// and the person-centre selector after login and a restart.
		assertEquals(R.drawable.bottom_personlogin_selector, shadowOf(person.getBackground()).getCreatedFromResId());
		assertEquals(UserRegistLoginActivity.class, started(main, R.id.cb_downtab_orderdetail));
		assertEquals(UserRegistLoginActivity.class, started(main, R.id.cb_downtab_person));
		Activity more = open(intentOf(main, R.id.cb_downtab_more));
		// Only one screen, MoreActivity, was started; its main tab just finishes it, returning
		// here.
		assertNull("started once", shadowOf(main).getNextStartedActivity());
		assertEquals(MoreActivity.class, more.getClass());
		more.findViewById(R.id.cb_downtab_main).performClick();
		assertTrue(more.isFinishing());

		loginCustomer(MOBILE);
		c.pause().stop().restart().start().resume();
		assertEquals(R.drawable.bottom_personcenter_selector, shadowOf(person.getBackground()).getCreatedFromResId());
		Activity centre = open(intentOf(main, R.id.cb_downtab_person));
		assertEquals(PersonCenterActivity.class, centre.getClass());
		// From the person centre, the order tab starts the order screen and finishes the centre;
		// from the main screen, it leaves main open.
		assertEquals(OrderDetailAvtivity.class, started(centre, R.id.cb_downtab_orderdetail));
		assertTrue(centre.isFinishing());
		assertEquals(OrderDetailAvtivity.class, started(main, R.id.cb_downtab_orderdetail));
		assertFalse(main.isFinishing());
	}

	// ---- old main screen

	/** MainActivity_bak1 launched from the first screen with the service's categories. */
	private static MainActivity_bak1 openOld() throws Throwable {
		FirstPageActivity first = Robolectric.buildActivity(FirstPageActivity.class).setup().get();
		// Fetches the categories synchronously, with the first screen as context, to hand to
		// launch.
		CategoryConfiguration conf = CategoryConfiguration.getManager(new AlmeZoServerImpl().PDT_GetProductCategory(first));
		// The first screen also starts MainActivity on its own; taking and then clearing that
		// intent keeps it from being opened in place of the old screen.
		waitForStarted(first); // its own start of MainActivity
		shadowOf(first).clearNextStartedActivities();
		MainActivity_bak1.launch(first, conf);
		return open(shadowOf(first).getNextStartedActivity());
	}

	@Test
	public void oldMainScreenOpensWithGalleryAndWorksLikeTheMainOne() throws Throwable {
		FirstPageActivity first = Robolectric.buildActivity(FirstPageActivity.class).setup().get();
		CategoryConfiguration conf = CategoryConfiguration.getManager(new AlmeZoServerImpl().PDT_GetProductCategory(first));
		MainActivity_bak1.launch(first, conf);
		MainActivity_bak1 old = open(shadowOf(first).getNextStartedActivity());
		AutoPlayGallery gallery = old.findViewById(R.id.autoGallery);
		// The gallery holds four items and advances by itself: after 3 s of looper time, position
		// 1 is selected.
		assertEquals(4, gallery.getCount());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(1, gallery.getSelectedItemPosition());

		old.findViewById(R.id.ms_04).performClick();
		waitFor(() -> "奢侈品护理".equals(((TextView) old.findViewById(R.id.txtv_TopTitle)).getText().toString()));
		TopButtonBar bar = old.findViewById(R.id.topButtonBar);
		// From the fourth tile's category, the third top-bar button switches to the third
		// category, whose three rows must be present before clicking.
		bar.buttons[2].performClick();
		waitFor(() -> "鞋靴".equals(((TextView) old.findViewById(R.id.txtv_TopTitle)).getText().toString()));
		ListView list = old.findViewById(R.id.listView);
		waitFor(() -> list.getChildCount() == 3);
		loginCustomer(MOBILE);
		click(list, 0, R.id.btn_add, 2);
		assertEquals("2", count(list, 0));
		assertEquals("2", badge(old.findViewById(R.id.btn_qjs).getParent()));
		assertEquals("2", badge(bar.buttons[2].getParent()));
		LaundryBasketActivity basket = open(intentOf(old, R.id.btn_qjs));
		// Two of row 0 total 50.0, so that product costs 25.0; both badges read 2.
		assertEquals("50.0元", ((TextView) basket.findViewById(R.id.txtv_ordertotal)).getText().toString());
	}

	// ---- helpers

	private static ListView showList(Activity main) {
		ListView list = main.findViewById(R.id.listView);
		// Waits for the list page and at least one row; rows still left from a previous category
		// also satisfy this.
		waitFor(() -> ((ViewAnimator) main.findViewById(R.id.viewFlipper)).getDisplayedChild() == 1 && list.getChildCount() > 0);
		return list;
	}

	private static View row(ListView list, int i) {
		// Idling first lets pending adapter updates lay out; getChildAt counts visible rows, which
		// match adapter positions only while the list is unscrolled.
		shadowOf(Looper.getMainLooper()).idle();
		return list.getChildAt(i);
	}

	private static String count(ListView list, int i) {
		return ((TextView) row(list, i).findViewById(R.id.txtv_number)).getText().toString();
	}

	private static void click(ListView list, int i, int button, int times) {
		for (int k = 0; k < times; k++) {
			// The row is fetched again for each click, after an idle, so every click lands on the
			// current row view.
			row(list, i).findViewById(button).performClick();
		}
	}

	/** The badge's text over a view (the badge is the second child of the view's frame), null when hidden. */
	private static String badge(Object frame) {
		// The cast requires the parent to be a ViewGroup whose child at index 1 is a TextView.
		TextView b = (TextView) ((ViewGroup) frame).getChildAt(1);
		return b.getVisibility() == View.VISIBLE ? b.getText().toString() : null;
	}

	private static void back(Activity a) {
		// Calls the activity's key handler directly rather than dispatching through the window.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	private static Intent intentOf(Activity a, int view) {
		// The queue is cleared first so the returned intent is the one this click started, not an
		// older one.
		shadowOf(a).clearNextStartedActivities();
		a.findViewById(view).performClick();
		return waitForStarted(a);
	}

	private static Class<?> started(Activity a, int view) {
		try {
			return Class.forName(intentOf(a, view).getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}
}
