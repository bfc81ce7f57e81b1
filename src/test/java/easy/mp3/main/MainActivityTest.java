/*
 * Checks the home screen under Robolectric: where each button leads and the update offer on first
 * launch. It also covers the rate, recommend and share prompts tied to the stored launch count,
 * and the exit dialog behind Back. All of it reads and writes the prefs_gml preferences, which
 * setUp opens after preparing the device stubs and StandInServer. Each test stores the preferences
 * it needs before starting MainActivity.
 */
package easy.mp3.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;

import easy.mp3.dlv6.download.DownloadActivity;
import easy.mp3.dlv6.download.DownloadService;
import easy.mp3.dlv6.editor.RingdroidSelectActivity;
import easy.mp3.dlv6.player.PlayerActivity;
import easy.mp3.dlv6.player.PlayerService;
import easy.mp3.music.library.LibraryActivity;
import easy.mp3.music.search.OuterChartActivity;
import easy.mp3.music.search.SearchActivity;
import easy.mp3.stubs.Device;
import easy.mp3.stubs.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * The app's preferences, read back to see what a click stored.
	 */
	SharedPreferences prefs;

	@Before
	public void setUp() {
		Device.setUp();
		StandInServer.start();
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences("prefs_gml", 0);
		// Skips the update check unless a test asks for it.
		prefs.edit().putLong("last_update_time", System.currentTimeMillis()).commit();
	}

	MainActivity start() {
		// setup runs create, start and resume, so any launch prompt is already showing on return.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	String clickAndStarted(MainActivity activity, int id) {
		activity.findViewById(id).performClick();
		// Explicit intents are reported by class name, implicit ones as action and data; a chooser
		// has no data and gives "android.intent.action.CHOOSER null".
		Intent started = shadowOf(activity).getNextStartedActivity();
		return started.getComponent() != null ? started.getComponent().getClassName()
				: started.getAction() + " " + started.getData();
	}

	static void click(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		// Idles so the button's handler and anything it posts run before the assertions.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void homeButtonsOpenTheirScreensAndLinks() {
		MainActivity activity = start();
		assertEquals(SearchActivity.class.getName(), clickAndStarted(activity, R.id.btn_search));
		assertEquals(OuterChartActivity.class.getName(), clickAndStarted(activity, R.id.btn_chart));
		assertEquals(DownloadActivity.class.getName(), clickAndStarted(activity, R.id.btn_download));
		assertEquals(LibraryActivity.class.getName(), clickAndStarted(activity, R.id.btn_library));
		assertEquals(RingdroidSelectActivity.class.getName(), clickAndStarted(activity, R.id.btn_editor));
		// With the first import marked done the Player button opens the player at once; ImportTest
		// covers the first tap.
		prefs.edit().putBoolean("is_first_import", false).commit();
		assertEquals(PlayerActivity.class.getName(), clickAndStarted(activity, R.id.btn_player));
		assertEquals("android.intent.action.VIEW http://play.google.com/store/apps/details?id=easy.mp3.dlv6",
				clickAndStarted(activity, R.id.btn_rate));
		// Opening the store page also records the app as rated.
		assertTrue(prefs.getBoolean("app_rated", false));
		assertEquals("android.intent.action.CHOOSER null", clickAndStarted(activity, R.id.btn_share));
		assertEquals("android.intent.action.VIEW http://www.facebook.com/sampleapp", clickAndStarted(activity, R.id.iv_fb));
		assertEquals("android.intent.action.VIEW http://twitter.com/#!/example_account", clickAndStarted(activity, R.id.iv_tw));
	}

	@Test
	public void firstLaunchOffersTheListedUpdate() throws Exception {
		// Cleared preferences mean a first launch with no update time, so the update check runs.
		prefs.edit().clear().commit();
		// The package that the update answer names, as the market link below shows.
		System.setProperty("stubs.update.newPackage", "easy.mp3.dlv7");
		MainActivity activity = start();
		try {
			// The check runs off the main thread, so the looper is polled for up to 100 × 100 ms
			// until a dialog appears.
			for (int i = 0; i < 100 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
				Thread.sleep(100);
				shadowOf(Looper.getMainLooper()).idle();
			}
		} finally {
			// Cleared in finally so a failed wait does not leave the property set for later tests.
			System.clearProperty("stubs.update.newPackage");
		}
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.dialog_update_info_title), shadowOf(dialog).getTitle().toString());
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals("market://details?id=easy.mp3.dlv7", market.getDataString());
		// Accepting the update also stores a recommended package.
		assertEquals("com.example.ringtones", prefs.getString("recom_pack", null));
	}

	@Test
	public void promptsFollowTheLaunchCountUntilAnswered() {
		// Stored counts 4, 12 and 28 bring up the rate, recommend and share prompts in turn.
		prefs.edit().putInt("app_launch_times", 4).commit();
		MainActivity activity = start();
		AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.dialog_rate_title), shadowOf(rate).getTitle().toString());
		click(rate, DialogInterface.BUTTON_POSITIVE);
		assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().contains("id=easy.mp3.dlv6"));
		assertTrue(prefs.getBoolean("app_rated", false));

		// The recommend prompt needs a recommended package to offer.
		prefs.edit().putInt("app_launch_times", 12).putString("recom_pack", "com.example.other").commit();
		// reset forgets earlier dialogs, so getLatestAlertDialog sees only this launch's.
		ShadowAlertDialog.reset();
		Robolectric.buildActivity(MainActivity.class).setup();
		AlertDialog recommend = ShadowAlertDialog.getLatestAlertDialog();
		click(recommend, DialogInterface.BUTTON_POSITIVE);
		assertTrue(prefs.getBoolean("recom_checked", false));

		prefs.edit().putInt("app_launch_times", 28).commit();
		ShadowAlertDialog.reset();
		MainActivity third = Robolectric.buildActivity(MainActivity.class).setup().get();
		AlertDialog share = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.dialog_share_msg), shadowOf(share).getMessage().toString());
		click(share, DialogInterface.BUTTON_POSITIVE);
		// The share prompt's positive button opens a chooser from the newly built activity.
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(third).getNextStartedActivity().getAction());
		assertTrue(prefs.getBoolean("app_shared", false));

		// Answered prompts stay away; 65 is a multiple of 5 and 13.
		prefs.edit().putInt("app_launch_times", 64).commit();
		ShadowAlertDialog.reset();
		Robolectric.buildActivity(MainActivity.class).setup();
		// With app_rated, recom_checked and app_shared all set, no prompt appears even at this
		// count.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void backOpensTheExitDialog() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		// onKeyDown consumes Back and shows the exit dialog.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Negative closes the dialog and leaves the activity running.
		click(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(dialog.isShowing());
		assertFalse(activity.isFinishing());

		// Each later Back press shows the same dialog object again, so the test keeps clicking it.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		// Neutral sends the task to the background without stopping any service.
		click(dialog, DialogInterface.BUTTON_NEUTRAL);
		assertTrue(shadowOf(activity).isTaskMovedToBack());
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		assertNull(app.getNextStoppedService());

		activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		// Positive stops PlayerService and then DownloadService, in that order, and finishes the
		// activity.
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals(PlayerService.class.getName(), app.getNextStoppedService().getComponent().getClassName());
		assertEquals(DownloadService.class.getName(), app.getNextStoppedService().getComponent().getClassName());
		assertTrue(activity.isFinishing());
		// The process would end 2 s later; the looper is not run that far, so the shared
		// connection manager stays open for the other tests.
	}
}
