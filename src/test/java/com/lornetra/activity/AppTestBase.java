/*
 * Shared harness for the screen tests. Before each test it points the app at the SMS stub, resets
 * the laundry service's seed state and puts the app's static fields back to their starting values.
 * Its helpers drive Robolectric's main looper, fake logins by writing the preferences the app
 * reads, and follow one screen's start of another. startApp chains them: launch the first screen,
 * wait for the intent it starts, then open that intent. The qualifiers give a 360×640 dp screen at
 * xhdpi, which is 720×1280 pixels.
 */
package com.lornetra.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import laundryservice.LaundryService;
import laundryservice.SmsCodeService;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Runs the app in Robolectric against the service replacements in stubs/, started in-process with
 * their seed state for each test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppTestBase {

	/** The seeded customer, with a balance of 100 and one address. */
	protected static final String MOBILE = "13812345678";

	@Before
	public void startService() {
		System.setProperty("valravo.server", SmsCodeService.BASE);
		LaundryService.reset();
		SmsCodeService.start();
		// These statics are reset so every test starts from the same values, whatever an earlier
		// test left; MainScreenTest checks that browsing leaves categoryid1 at this -1.
		MainActivity.ordermapproes = null;
		MainActivity.categoryid1 = -1;
		MainActivity.StateNum = -1;
		AddressManageListActivity.statusAddressManageList = -1;
	}

	protected static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper until the condition holds, while background tasks do their work. */
	protected static void waitFor(BooleanSupplier condition) {
		// Sets a fifteen-second wall-clock deadline. Each round idles the looper first, then
		// checks the condition, then sleeps 20 ms so background threads can post their results.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	protected static void loginCustomer(String mobile) {
		// commit writes synchronously, so a screen built or resumed right after this already sees
		// the login.
		context().getSharedPreferences("user_info", Context.MODE_PRIVATE).edit().putBoolean("islogin", true)
				.putString("Mobile", mobile).commit();
	}

	protected static void loginSalesman(String account, String name) {
		// Writes to a different preferences file from the customer login, with its own flag and
		// keys.
		context().getSharedPreferences("userinfo", Context.MODE_PRIVATE).edit().putBoolean("isadminlogin", true)
				.putString("AccountName", account).putString("UserName", name).commit();
	}

	/** Waits until the activity has started another one and returns that intent. */
	protected static Intent waitForStarted(Activity from) {
		// A one-element array is used because a lambda can't assign a local.
		// getNextStartedActivity removes the intent it returns, so each start is seen only once.
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Opens the activity the intent names, as the system would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T open(Intent intent) {
		assertNotNull(intent);
		try {
			// The intent must name its component explicitly; setup drives the activity through
			// create, start and resume.
			Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Starts the app from its launcher and returns the main screen it reaches. */
	protected static MainActivity startApp() {
		FirstPageActivity first = Robolectric.buildActivity(FirstPageActivity.class).setup().get();
		return open(waitForStarted(first));
	}
}
