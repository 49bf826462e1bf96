/*
 * Drives AppActivity under Robolectric and checks what each message and public method leaves
 * behind: view visibility, started intents, toasts, vibration, saved preferences and log output.
 * Views, the tracker and message codes sit in AppActivity's static fields, which get reads by
 * reflection. For that reason close destroys the activity after every test before launch builds
 * the next. Analytics hits and attribution calls are checked by searching ShadowLog, the hits by
 * polling since another thread logs them.
 */
package com.ralrebex.jumppenguin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.lorritia.game.common.FeedbackUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Each test launches the app as Android does (MyApplication, then the manifest's launcher
 * activity) and calls it as the native game does: onJniCall and the public methods.
 */
@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
	/**
	 * Request code the share chooser is started with; tests pass it back to onActivityResult to
	 * end a pending share.
	 */
	private static final int SHARE_REQUEST = 3038;

	private ActivityController<AppActivity> controller;
	private AppActivity activity;
	private Intent launchIntent;

	@Before
	public void launch() {
		Context app = RuntimeEnvironment.getApplication();
		// Hits are logged instead of sent.
		GoogleAnalytics.getInstance(app).setDryRun(true);
		// Built from the manifest's launcher entry, so the first test can check that it names
		// AppActivity.
		launchIntent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// setup runs create, start, post-create, resume and visible, so the views, banner and
		// interstitial exist before any test body runs.
		controller = Robolectric.buildActivity(AppActivity.class, launchIntent).setup();
		activity = controller.get();
	}

	@After
	public void close() {
		// Runs the rest of the lifecycle so pause and destroy work, such as clearing imageView,
		// happens before the next launch.
		controller.pause().stop().destroy();
	}

	private static <T> T get(String field) {
		// The return type is inferred from the caller's assignment, so reading a field into the
		// wrong type fails with ClassCastException at the call site.
		return ReflectionHelpers.getStaticField(AppActivity.class, field);
	}

	private static void idle() {
		// Runs the tasks queued on the main looper so posted work is done before the asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void jniCall(int msg) {
		AppActivity.onJniCall(msg);
		idle();
	}

	private static void jniCall(String msgField) {
		// Resolves a message constant from its field name, as in "MSG_HIDE_ADMOB", and sends its
		// value.
		jniCall((Integer) get(msgField));
	}

	private Object interstitial() {
		// Returns the field's current object, so tests use assertSame and assertNotSame to tell
		// whether a new interstitial was made.
		return ReflectionHelpers.getField(activity, "interstitial");
	}

	/** Waits for the Analytics hit, which its own thread logs in dry run, holding every part. */
	private static boolean hitSent(String... parts) throws InterruptedException {
		// Polls up to 50 times at 100 ms, about five seconds, rescanning every GAv4 entry on each
		// pass.
		for (int i = 0; i < 50; i++) {
			for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GAv4")) {
				String msg = item.msg;
				if (msg.contains("Would have sent hit")
						&& Arrays.stream(parts).allMatch(p -> msg.contains(", " + p + ","))) {
					return true;
				}
			}
			Thread.sleep(100);
		}
		return false;
	}

	private static long appsFlyerLogs(String start) {
		// Counts the matching lines rather than testing for one, so a test can tell how many times
		// a call was made.
		return ShadowLog.getLogsForTag("AppsFlyerLib").stream()
				.filter(item -> item.msg.startsWith(start)).count();
	}

	private Intent nextChooser(String title) {
		// The shadow's queue hands out each started intent once, so successive calls see
		// successive launches.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(title, chooser.getStringExtra(Intent.EXTRA_TITLE));
		// Returns the wrapped intent so callers check the real action rather than the chooser.
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	@Test
	public void launch_setsUpTrackingLaunchImageBannerAndInterstitial() {
		assertEquals(AppActivity.class.getName(), launchIntent.getComponent().getClassName());
		// Exactly one of each shows that the key is set and tracking is sent only once during
		// launch.
		assertEquals(1, appsFlyerLogs("key set: YOUR_APPSFLYER_KEY"));
		assertEquals(1, appsFlyerLogs("tracking sent for " + activity.getPackageName()));
		// The activity must hold the application's lazily made tracker, not a second one.
		assertSame(((MyApplication) activity.getApplication()).getDefaultTracker(), get("mTracker"));

		ViewGroup content = activity.findViewById(android.R.id.content);
		ImageView image = get("imageView");
		assertSame(content, image.getParent());
		assertEquals(View.VISIBLE, image.getVisibility());
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, image.getLayoutParams().width);
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, image.getLayoutParams().height);
		assertEquals(R.drawable.launch_image, shadowOf(image.getDrawable()).getCreatedFromResId());

		AdView banner = get("adView");
		assertSame(content, banner.getParent());
		// A higher child index means the banner is drawn over the launch image.
		assertTrue(content.indexOfChild(banner) > content.indexOfChild(image));
		assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
		// The banner stays hidden while the launch image is up.
		assertEquals(View.GONE, banner.getVisibility());

		assertNotNull(AppActivity.handler);
		assertNotNull(interstitial());
	}

	@Test
	public void removeLaunchView_hidesImageAndShowsBanner() {
		jniCall(AppActivity.MSG_REMOVE_LAUNCH_VIEW);
		assertEquals(View.GONE, ((View) get("imageView")).getVisibility());
		assertEquals(View.VISIBLE, ((View) get("adView")).getVisibility());
	}

	@Test
	public void showAndHideBanner() {
		jniCall(AppActivity.MSG_REMOVE_LAUNCH_VIEW);
		View banner = get("adView");
		jniCall("MSG_HIDE_ADMOB");
		assertEquals(View.GONE, banner.getVisibility());
		jniCall("MSG_SHOW_ADMOB");
		assertEquals(View.VISIBLE, banner.getVisibility());
	}

	@Test
	public void removeBanner_hidesItForGoodStopsInterstitialsAndSavesTheFlag() {
		jniCall(AppActivity.MSG_REMOVE_LAUNCH_VIEW);
		View banner = get("adView");
		jniCall("MSG_REMOVE_BANNER");
		assertEquals(View.GONE, banner.getVisibility());
		jniCall("MSG_SHOW_ADMOB");
		assertEquals(View.GONE, banner.getVisibility());
		// The flag is written to shared preferences, so it outlives the activity.
		assertTrue(activity.getSharedPreferences("defaultFileSaver", Context.MODE_PRIVATE)
				.getBoolean("removeads", false));

		Object interstitial = interstitial();
		// Four calls pass the three-call reload point shown by the next test, yet no new
		// interstitial is made.
		for (int i = 0; i < 4; i++) {
			activity.showBigAd();
		}
		assertSame(interstitial, interstitial());
	}

	@Test
	public void showBigAd_reloadsOnEveryThirdCallWhileNothingLoaded_countingFromLaunch() {
		activity.showBigAd();
		activity.showBigAd();
		// If the count survived a relaunch, the first call below would be the third and reload;
		// the unchanged instance after two calls shows it restarts at zero.
		close();
		launch();

		Object first = interstitial();
		activity.showBigAd();
		activity.showBigAd();
		assertSame(first, interstitial());
		// Third call since launch with nothing loaded, so a new interstitial replaces the first.
		activity.showBigAd();
		Object second = interstitial();
		assertNotSame(first, second);
		// The count is kept until an ad shows, so the next call tries again.
		activity.showBigAd();
		assertNotSame(second, interstitial());
	}

	@Test
	public void bannerHeight_is200UntilTheBannerIsOnScreen() {
		// Before the banner is on screen, the reported height is the fixed 200.
		assertEquals(200, AppActivity.getBannerHeight());
		jniCall(AppActivity.MSG_REMOVE_LAUNCH_VIEW);
		View banner = get("adView");
		// Once visible and laid out, the banner has a positive height, which getBannerHeight then
		// reports.
		assertTrue(banner.getHeight() > 0);
		assertEquals(banner.getHeight(), AppActivity.getBannerHeight());
	}

	@Test
	public void rating_opensTheStorePageAndLogsTheEvent() throws Exception {
		jniCall(AppActivity.MSG_RATING);
		Intent view = nextChooser(activity.getString(R.string.msg_google_rating));
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse("market://details?id=com.ralrebex.jumppenguin"), view.getData());
		// The rating also sends an Analytics event labelled event_rating.
		assertTrue(hitSent("el=event_rating"));
	}

	@Test
	public void share_opensOneChooserUntilItsResultArrives() throws Exception {
		jniCall(AppActivity.MSG_SHARE);
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(SHARE_REQUEST, started.requestCode);
		Intent chooser = started.intent;
		assertEquals("Share via:", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals(activity.getString(R.string.share_string) + "com.ralrebex.jumppenguin",
				send.getStringExtra(Intent.EXTRA_TEXT));
		assertTrue(hitSent("el=event_share"));

		// A second share while the first chooser is still pending starts nothing.
		jniCall(AppActivity.MSG_SHARE);
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		// The result with SHARE_REQUEST ends the pending share, so the next request opens a
		// chooser again.
		activity.onActivityResult(SHARE_REQUEST, Activity.RESULT_OK, null);
		jniCall(AppActivity.MSG_SHARE);
		assertNotNull(shadowOf(activity).getNextStartedActivityForResult());
		// Leaves the activity with no share pending at the end of the test.
		activity.onActivityResult(SHARE_REQUEST, Activity.RESULT_OK, null);
	}

	@Test
	public void shareImage_sharesTheImageWhenTheFileExistsElseTheText() throws Exception {
		String text = activity.getString(R.string.share_string) + activity.getPackageName();
		// A path to a file that does not exist falls back to a text-only share.
		activity.share(new File(activity.getCacheDir(), "missing.png").getPath());
		Intent send = nextChooser("Share via:");
		assertEquals("text/plain", send.getType());
		assertEquals(text, send.getStringExtra(Intent.EXTRA_TEXT));
		assertNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
		// Each share is closed with its result before the next, since a pending one blocks later
		// shares.
		activity.onActivityResult(SHARE_REQUEST, Activity.RESULT_OK, null);

		File shot = new File(activity.getCacheDir(), "shot.png");
		try (FileOutputStream out = new FileOutputStream(shot)) {
			// Writes a real 4x4 PNG so the path exists for the image branch.
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		activity.share(shot.getPath());
		send = nextChooser("Share via:");
		assertEquals("image/*", send.getType());
		assertEquals(text, send.getStringExtra(Intent.EXTRA_TEXT));
		Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// The image is passed as a content Uri with the media authority, not as the file path.
		assertEquals("media", image.getAuthority());
		activity.onActivityResult(SHARE_REQUEST, Activity.RESULT_OK, null);
	}

	@Test
	public void feedBack_mailsTheDeviceReport() {
		jniCall("MSG_FEED_BACK");
		Intent mail = nextChooser(activity.getString(R.string.msg_google_feedback));
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals(Uri.parse("mailto:" + FeedbackUtils.TO_EMAIL), mail.getData());
		assertEquals(activity.getString(R.string.app_name), mail.getStringExtra(Intent.EXTRA_SUBJECT));
		String body = mail.getStringExtra(Intent.EXTRA_TEXT);
		// Each report line ends in \r\n, so the checks include the separators to pin the exact
		// format.
		assertTrue(body, body.contains("ID: com.ralrebex.jumppenguin\r\n"));
		assertTrue(body, body.contains("App version: 1.0\r\nBuild version: 1\r\n"));
	}

	@Test
	public void recommendToFriends_sharesTheText() {
		FeedbackUtils.recommendToFriends(activity, "come and play");
		Intent send = nextChooser(activity.getString(R.string.msg_google_recommend));
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("come and play", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void shake_playsThePatternOnce() {
		jniCall(AppActivity.MSG_SHAKE);
		Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		// Eight 100 ms steps alternating off and on, starting with a 100 ms delay, 800 ms in all.
		assertTrue(Arrays.equals(new long[] {100, 100, 100, 100, 100, 100, 100, 100},
				shadowOf(vibrator).getPattern()));
		// A repeat index of -1 plays the pattern once.
		assertEquals(-1, shadowOf(vibrator).getRepeat());
	}

	@Test
	public void analyticsEvents_goThroughTheApplicationTracker() throws Exception {
		// Every hit must carry the tracking ID that MyApplication gives its tracker, proving
		// events go through it.
		String tracker = "tid=YOUR_GA_TRACKING_ID";
		jniCall(AppActivity.MSG_EVENT_SETTING);
		assertTrue(hitSent(tracker, "ec=ui_action", "ea=btn_press", "el=event_setting"));
		jniCall(AppActivity.MSG_EVENT_HOW_TO_PLAY);
		assertTrue(hitSent(tracker, "el=event_how_to_paly"));
		AppActivity.logEvent("level_up");
		// Idles after logEvent as after onJniCall, so any posted work has run before the hit is
		// awaited.
		idle();
		assertTrue(hitSent(tracker, "el=level_up"));
		// The extra key and value set custom dimension 1, which appears as cd1=42 in the hit.
		AppActivity.logEvent("score", "&cd1", "42");
		idle();
		assertTrue(hitSent(tracker, "cd1=42", "el=score"));
		// The value stays set on the shared tracker after the hit is sent.
		assertEquals("42", ((Tracker) get("mTracker")).get("&cd1"));
	}

	@Test
	public void toastExit() {
		jniCall(AppActivity.MSG_TOAST_EXIT);
		assertEquals(activity.getString(R.string.press_back_game), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void currentLanguage() {
		// The default locale is process-wide, so it is restored in finally even when an assert
		// fails.
		Locale saved = Locale.getDefault();
		try {
			Locale[] locales = {Locale.US, Locale.SIMPLIFIED_CHINESE, Locale.TRADITIONAL_CHINESE,
					Locale.JAPAN, Locale.FRANCE};
			int[] expected = {AppActivity.LANGUAGE_ENGLISH, AppActivity.LANGUAGE_CHINESE_SIMPLE,
					AppActivity.LANGUAGE_CHINESE_TRADI, AppActivity.LANGUAGE_JAPANESE,
					AppActivity.LANGUAGE_ENGLISH};
			for (int i = 0; i < locales.length; i++) {
				Locale.setDefault(locales[i]);
				assertEquals(locales[i].toString(), expected[i], AppActivity.getCurrentLanguage());
			}
		} finally {
			Locale.setDefault(saved);
		}
	}

	@Test
	public void localizationString_byWordId() {
		// A word ID is the index into this order, so IDs 0 to 19 each map to one string.
		int[] ids = {R.string.language, R.string.share_string, R.string.classical, R.string.baby,
				R.string.rocker, R.string.qbean, R.string.unclepiggie, R.string.crocodiles,
				R.string.doumyouji, R.string.jello, R.string.nessie, R.string.pinklady,
				R.string.babyduck, R.string.composerb, R.string.cashewjr, R.string.rebelious,
				R.string.taro, R.string.sound, R.string.ver, R.string.version};
		for (int i = 0; i < ids.length; i++) {
			assertEquals(activity.getString(ids[i]), AppActivity.getLocalizationString(i));
		}
		// IDs outside 0 to 19, on either side, give an empty string.
		assertEquals("", AppActivity.getLocalizationString(20));
		assertEquals("", AppActivity.getLocalizationString(-1));
	}

	@Test
	public void getActivity_isTheRunningActivity() {
		assertSame(activity, AppActivity.getActivity());
	}

	@Test
	public void lifecycle_tellsAppsFlyerAndDropsTheLaunchImage() {
		controller.pause().stop();
		// Each cycle logs two lines of each kind: two pause lines from this one stop, and four
		// resume lines in all, two from launch and two from the restart.
		assertEquals(2, appsFlyerLogs("pause: AppActivity"));
		controller.start().resume();
		assertEquals(4, appsFlyerLogs("resume: AppActivity"));

		View image = get("imageView");
		controller.pause().stop().destroy();
		// Destroying the activity clears the static image reference, and the next launch makes a
		// new view.
		assertNull(get("imageView"));
		launch();
		assertNotSame(image, get("imageView"));
	}
}
