/*
 * Drives the More screen end to end under Robolectric: each test starts the app or opens More
 * directly, clicks an entry, then reads the started Intent, the latest pop-up, dialog or toast, or
 * the fake service's stored state. openMore and started form the path from the main screen's tab
 * into More and from More into each sub-screen. Each hop clears the recorded started activities,
 * so the next read sees only the new screen. Static recorders such as WXAPIFactory.lastReq,
 * ShadowToast and ShadowAlertDialog carry results from the click to the assertion, so when they
 * are reset relative to a click matters.
 */
package com.lornetra.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dratalix.service.autoupdate.internal.SimpleXMLParser;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import laundryservice.LaundryService;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The More screen, sharing, feedback, telephone complaints and the update check. */
public class MoreTest extends AppTestBase {

	/**
	 * Built from the fake service's base, so it follows whatever host LaundryService serves; the
	 * main-screen update test compares the ACTION_VIEW data against it.
	 */
	private static final String UPDATE_URL = LaundryService.BASE + "/files/laundry-2.0.apk";

	/** The main screen's More tab opens More; each entry opens its screen with its text. */
	@Test
	public void moreOpensEachScreen() throws Exception {
		MoreActivity more = openMore();
		// These screens are matched by text: shows walks every TextView under the content view, so
		// the title string must equal one of them after trimming.
		assertTrue(shows(started(more, R.id.more_washingprocess_btn, WashingProcessActivity.class),
				more.getString(R.string.more_ci_title2)));
		assertTrue(shows(started(more, R.id.more_companyintroduction_btn, CompanyIntroductionActivity.class),
				more.getString(R.string.more_ci)));
		assertTrue(shows(started(more, R.id.more_washingknowledge_btn, WashingKnowledgeActivity.class),
				more.getString(R.string.more_ci_title3)));
		// The agreement and instructions screens show a whole asset file; asset reads it as UTF-8,
		// so the expected text is exactly what ships with the app.
		assertTrue(shows(started(more, R.id.more_useragreement_btn, UserAgreementActivity.class),
				asset(more, "useragreement.txt")));
		assertTrue(shows(started(more, R.id.more_userinstructions_btn, UserInstructionsActivity.class),
				asset(more, "userinstructions.txt")));
		// For feedback, complaints and admin login, only the class of the started screen is
		// checked here.
		started(more, R.id.more_messagefeedback_btn, MessageFeedbackActivity.class);
		started(more, R.id.more_telephonecomplaints_btn, TelephoneComplaintsActivity.class);
		started(more, R.id.more_administratorlogin_btn, AdminLoginActivity.class);
		// The same login entry leads to a different screen once a salesman is logged in, so this
		// login must come after the AdminLoginActivity check.
		loginSalesman("testaccount", "王师傅");
		started(more, R.id.more_administratorlogin_btn, AdminCenterActivity.class);
	}

	/** Share: the pop-up's two buttons send the app's page to a chat and to the timeline. */
	@Test
	public void shareToWeChatChatAndTimeline() {
		MoreActivity more = openMore();
		// Share opens a PopupWindow rather than starting an activity, so the application shadow's
		// latest pop-up is read instead of started intents.
		more.findViewById(R.id.more_toshare_btn).performClick();
		PopupWindow pop = shadowOf(more.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		// By the time the pop-up shows, the WeChat API has been created with the app id, which the
		// stub factory keeps in lastAppId.
		assertEquals("YOUR_WECHAT_APP_ID", WXAPIFactory.lastAppId);

		// The chat button sends with scene 0, the app name as title, the default share text as
		// description and the share page as the web page object.
		pop.getContentView().findViewById(R.id.btn_wechat).performClick();
		SendMessageToWX.Req chat = WXAPIFactory.lastReq;
		assertEquals(0, chat.scene);
		assertEquals(more.getString(R.string.app_name), chat.message.title);
		assertEquals(more.getString(R.string.share_text_default), chat.message.description);
		assertEquals("http://203.0.113.10/share/wx_share.htm", chat.message.mediaObject.webpageUrl);
		// Only the first four bytes of the thumbnail are compared; they begin the PNG signature,
		// which proves a PNG image was attached without fixing its size.
		assertArrayEquals(new byte[] { (byte) 0x89, 'P', 'N', 'G' }, Arrays.copyOf(chat.message.thumbData, 4));

		pop.getContentView().findViewById(R.id.btn_wechat_wb).performClick();
		// lastReq is overwritten by each send, so it is read again after the second button.
		SendMessageToWX.Req timeline = WXAPIFactory.lastReq;
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, timeline.scene);
		assertEquals(more.getString(R.string.share_text_default), timeline.message.title);
		// Unlike the chat request, the timeline one uses the share text as its title and a
		// transaction id starting with text.
		assertTrue(timeline.transaction.startsWith("text"));
		assertTrue(timeline.message.thumbData.length > 0);
	}

	/** Feedback is stored under the customer's number; an empty message is refused. */
	@Test
	public void feedbackSendsCommentAndRefusesEmpty() {
		// Login comes before openMore so the feedback screen has the customer's number when it
		// sends.
		loginCustomer(MOBILE);
		MessageFeedbackActivity feedback = started(openMore(), R.id.more_messagefeedback_btn,
				MessageFeedbackActivity.class);
		EditText message = feedback.findViewById(R.id.etxt_message);
		View send = feedback.findViewById(R.id.btn_messagefeedback_send);
		// Whitespace alone counts as empty: the screen must toast the empty message and stay open.
		message.setText("   ");
		send.performClick();
		assertEquals(feedback.getString(R.string.messagefeedback_empty), ShadowToast.getTextOfLatestToast());
		assertFalse(feedback.isFinishing());

		message.setText("取件很准时");
		send.performClick();
		// Sending is asynchronous; the screen finishes only after success, so the wait comes
		// before the toast and the stored comment are read.
		waitFor(feedback::isFinishing);
		assertEquals(feedback.getString(R.string.messagefeedback_success), ShadowToast.getTextOfLatestToast());
		// The stored comment is looked up by number, which proves it went out under MOBILE.
		assertEquals("取件很准时", LaundryService.lastComment(MOBILE));
	}

	/** Telephone complaints shows the number and dials it. */
	@Test
	public void telephoneComplaintsDialsTheNumber() {
		TelephoneComplaintsActivity phone = started(openMore(), R.id.more_telephonecomplaints_btn,
				TelephoneComplaintsActivity.class);
		assertEquals("400-000-0000", ((TextView) phone.findViewById(R.id.txtv_content)).getText().toString());
		phone.findViewById(R.id.btn_tccall).performClick();
		// The call button starts the dialer with the shown number as a tel: URI rather than
		// placing the call.
		Intent dial = shadowOf(phone).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:400-000-0000", dial.getDataString());
	}

	/** The main screen checks once by itself: a newer version shows its name and features and fetches TargetURL. */
	@Test
	public void mainScreenOffersNewerVersionOnce() throws Exception {
		// autoupdate is a private static flag on MainActivity; reflection sets it to true before
		// the screen starts, so the automatic check runs whatever earlier tests left.
		Field auto = MainActivity.class.getDeclaredField("autoupdate");
		auto.setAccessible(true);
		auto.set(null, true);
		MainActivity main = startApp();
		// Starting the app may already have launched other screens; clearing them makes
		// waitForStarted return the update's intent.
		shadowOf(main).clearNextStartedActivities();
		AlertDialog dialog = waitForUpdateDialog();
		// The message is the version name, a line break, then the feature text from the fake
		// service's reply.
		assertEquals("2.0\n新增订单推送；优化下单流程", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent fetch = waitForStarted(main);
		assertEquals(Intent.ACTION_VIEW, fetch.getAction());
		assertEquals(UPDATE_URL, fetch.getDataString());
		assertFalse((Boolean) auto.get(null)); // checked once per run
	}

	/** By hand from More: a newer version is offered (ignored here); no newer version says so. */
	@Test
	public void moreChecksByHand() {
		// More is opened directly, without the main screen, so the only dialog expected is the one
		// the update button raises.
		MoreActivity more = open(new Intent(context(), MoreActivity.class));
		more.findViewById(R.id.more_update_btn).performClick();
		AlertDialog dialog = waitForUpdateDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("2.0\n"));
		// The negative button must dismiss the dialog without starting a download; idling the main
		// looper lets the dismissal run before it is checked.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertNull(shadowOf(more).getNextStartedActivity());

		// Lowering the service's latest code to 1 makes the same check find no newer version.
		LaundryService.setLatestVersionCode(1);
		// Both recorders are reset so the earlier dialog and toast cannot satisfy the checks
		// below.
		ShadowAlertDialog.reset();
		ShadowToast.reset();
		more.findViewById(R.id.more_update_btn).performClick();
		// The check replies asynchronously, so the test waits for the latest-version toast and
		// then confirms no dialog was raised.
		waitFor(() -> more.getString(R.string.is_latest_version_label).equals(ShadowToast.getTextOfLatestToast()));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	/**
	 * The parser returns null when the reply's tags are separated by a line break and indentation,
	 * even though a Rows with Name and Code is present.
	 */
	@Test
	public void indentedVersionReplyIsNoVersion() {
		assertNull(new SimpleXMLParser().parser("<Table>\n  <Rows><Name>2.0</Name><Code>99</Code></Rows>\n</Table>"));
	}

	/**
	 * Goes the way a user does: starts the app, taps the More tab, waits for the intent it starts
	 * and opens it, clearing main's record so later reads on main start empty.
	 */
	private MoreActivity openMore() {
		MainActivity main = startApp();
		main.findViewById(R.id.cb_downtab_more).performClick();
		Intent toMore = waitForStarted(main);
		shadowOf(main).clearNextStartedActivities();
		return open(toMore);
	}

	/** Clicks the entry on More and opens the screen it starts, which must be the expected one. */
	private static <T extends Activity> T started(MoreActivity more, int entry, Class<T> expected) {
		more.findViewById(entry).performClick();
		// Reading then clearing keeps calls independent: an intent left from an earlier click
		// would otherwise be taken as this entry's.
		Intent next = shadowOf(more).getNextStartedActivity();
		shadowOf(more).clearNextStartedActivities();
		// Comparing the class name fails at once if the entry opens the wrong screen, before open
		// builds it.
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return open(next);
	}

	/**
	 * The update check answers off the click, so this waits until a dialog exists and is showing,
	 * then returns that latest dialog.
	 */
	private static AlertDialog waitForUpdateDialog() {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * Collects the text of every TextView in the layout, in tree order.
	 */
	private static List<String> texts(Activity activity) {
		List<String> out = new ArrayList<>();
		collect(activity.findViewById(android.R.id.content), out);
		return out;
	}

	/** Whether one of the screen's texts is the given one (line ends aside). */
	private static boolean shows(Activity activity, String text) {
		// Both sides are trimmed so a trailing line break in an asset or layout text does not
		// break the match.
		return texts(activity).stream().anyMatch(t -> t.trim().equals(text.trim()));
	}

	/**
	 * Depth-first walk: any TextView, including subclasses such as Button and EditText, is a leaf
	 * whose text is taken; other views without children add nothing.
	 */
	private static void collect(View view, List<String> out) {
		if (view instanceof TextView) {
			out.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	/**
	 * try-with-resources closes the asset stream even when reading throws; readAllBytes needs Java
	 * 9 or later.
	 */
	private static String asset(Activity activity, String name) throws Exception {
		try (InputStream in = activity.getAssets().open(name)) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
