/*
 * Robolectric tests drive the app's sync features through its screens: the free app's settings and
 * buy screen, Dropbox sign-in, fixed sync on start and save, and timed polling with notifications.
 * Each test first writes preferences through sp and puts remote data with remoteDb, then acts
 * through menu items, list taps and dialogs. It checks the results in preferences, task titles,
 * toasts and started intents. The Dropbox calls reach the DropboxAPI class under stubs, which
 * throws DropboxUnlinkedException when the key or secret is null or empty.
 */
package it.lanvaro.smartTasks;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceActivity;
import android.widget.EditText;
import android.widget.TextView;


import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

public class SyncTest extends AppTestBase {

	/**
	 * Preference keys the settings screen must hold; each key is also the assert message, so a
	 * missing one names itself.
	 */
	private static final String[] KEYS = {"dropbox", "fixedsync", "autosync", "checkinterval", "notify_upload",
			"saveonback", "noask", "verbose", "advanced_menu"};

	@Test
	public void settingsInTheFreeAppSendTheDropboxBoxToBuy() {
		MainViewActivity board = startApp();
		choose(board, R.id.menu_settings);
		PreferenceActivity prefs = (PreferenceActivity) start(nextStarted());
		for (String key : KEYS)
			assertNotNull(key, prefs.findPreference(key));
		// In the free app, row 0 starts BuyActivity and leaves "dropbox" false.
		tap(prefs.getListView(), 0);
		assertEquals(BuyActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertFalse(sp.getBoolean("dropbox", false));
		assertFalse(menu(board).findItem(R.id.force_upload).isVisible());
		// Tapping row 8 makes the force upload and force download items visible in the board's
		// menu.
		tap(prefs.getListView(), 8);
		assertTrue(menu(board).findItem(R.id.force_upload).isVisible());
		assertTrue(menu(board).findItem(R.id.force_download).isVisible());
	}

	@Test
	public void buyScreenOpensTheStoreAndALicenceCodeFails() throws Exception {
		// The licence server answers every "activate" with "refused", so each code in the loop
		// below ends in "Code failed".
		stub.LicenseServer.start();
		Activity buy = Robolectric.buildActivity(BuyActivity.class).setup().get();
		buy.findViewById(R.id.rate_btn).performClick();
		assertEquals("market://details?id=it.lanvaro.smartasksfree", nextStarted().getDataString());
		buy.findViewById(R.id.buy_btn).performClick();
		assertEquals("market://details?id=it.lanvaro.smartasksPro", nextStarted().getDataString());
		// A well-formed code and an empty one must each close the progress dialog and toast the
		// same failure.
		for (String code : new String[] {"1234-5678", ""}) {
			buy.findViewById(R.id.license_btn).performClick();
			AlertDialog entry = dialog();
			((EditText) shadowOf(entry).getView()).setText(code);
			ok(entry);
			assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			assertEquals("Code failed", ShadowToast.getTextOfLatestToast());
		}
		assertFalse(sp.getBoolean("upgraded", false));
		assertFalse(StaticClass.proversion);
		// With "upgraded" still false, the free splash screen shows the FREE name.
		Activity splash = Robolectric.buildActivity(it.lanvaro.smartasksfree.MainActivityFree.class).setup().get();
		assertEquals("smartTasks FREE", ((TextView) splash.findViewById(R.id.splash_app_name_tv)).getText().toString());
	}

	@Test
	public void dropboxSignInStoresKeysDownloadsAndTicksTheBoxes() throws Exception {
		// With "upgraded" true, the settings item starts DropBoxPrefs, which the next line builds
		// from that intent.
		sp.edit().putBoolean("upgraded", true).commit();
		remoteDb("Office", "From laptop", "From phone");
		choose(startApp(), R.id.menu_settings);
		ActivityController<DropBoxPrefs> prefs = Robolectric.buildActivity(DropBoxPrefs.class, nextStarted()).setup();
		tap(prefs.get().getListView(), 0);
		// The pause and resume cycle lets sign-in finish. AndroidAuthSession under stubs approves
		// as soon as it starts, so finishing stores a random key and secret, and idle() runs the
		// download.
		prefs.pause().resume();
		idle();
		assertFalse(sp.getString("dbkey", "").isEmpty());
		assertFalse(sp.getString("dbsecret", "").isEmpty());
		assertTrue(sp.getBoolean("dropbox", false) && sp.getBoolean("fixedsync", false));
		assertEquals(Arrays.asList("From laptop", "From phone"), titles(0));
		// Each remote profile name is stored followed by a semicolon; one profile "Office" gives
		// "Office;".
		assertEquals("Office;", sp.getString("profiles", null));

		// A session with no token pair makes DropBoxPrefs untick "dropbox" and toast that Dropbox
		// is not linked.
		StaticClass.mDBApi = DropBoxPrefs.initializeDropBox(null, null);
		sp.edit().putBoolean("dropbox", true).commit();
		DropBoxPrefs unfinished = Robolectric.buildActivity(DropBoxPrefs.class).setup().get();
		assertFalse(((android.preference.CheckBoxPreference) unfinished.findPreference("dropbox")).isChecked());
		assertEquals("Dropbox is not linked", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void fixedSyncUploadsOnSaveAndDownloadsOnStart() throws Exception {
		// "advanced_menu" is set so that the force upload and force download items exist on the
		// board.
		sp.edit().putBoolean("upgraded", true).putBoolean("dropbox", true).putBoolean("fixedsync", true)
				.putString("dbkey", "k").putString("dbsecret", "s").putBoolean("advanced_menu", true).commit();
		remoteDb("Office", "Remote one", "Remote two");
		MainViewActivity board = startApp();
		// A start with fixed sync shows a cancelable progress dialog; idle() lets the download
		// finish.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		assertTrue(shadowOf(ShadowDialog.getLatestDialog()).isCancelable());
		idle();
		assertEquals(Arrays.asList("Remote one", "Remote two"), titles(0));
		assertEquals("Office", sp.getString("curr_profile", null));

		String downloaded = sp.getString("dbrev", null);
		// Removing a task uploads at once, so the stored revision moves away from the downloaded
		// one.
		StaticClass.fragments.get(0).removeTask(0);
		assertEquals(Arrays.asList("Remote two"), titles(0));
		assertNotEquals(downloaded, sp.getString("dbrev", null));
		choose(board, R.id.menu_add);
		ok(dialog());
		Activity editor = start(nextStarted());
		type(editor, "Synced", "uploaded on save");
		choose(editor, R.id.menu_save);
		String rev = sp.getString("dbrev", null);
		// After saving, "dbrev" equals the remote file's revision; each putFileOverwrite under
		// stubs raises the hex counter in task.sqlite.rev by one, e.g. 1 then 2.
		assertEquals(remote().metadata("task.sqlite", 1, null, false, null).rev, rev);
		StaticClass.curr_db.removeAllTasks();
		// The remote revision still equals "dbrev" here, and force download leaves the cleared
		// list empty.
		choose(board, R.id.force_download);
		assertEquals(Arrays.asList(), titles(0));
		remoteDb("Office", "Pushed elsewhere");
		// Async tasks are queued rather than run, so the dialog can be cancelled first; running
		// them afterwards must not bring in "Pushed elsewhere".
		java.util.List<Runnable> running = new java.util.ArrayList<Runnable>();
		ShadowPausedAsyncTask.overrideExecutor(running::add);
		choose(board, R.id.force_download);
		ShadowDialog.getLatestDialog().cancel();
		idle();
		running.forEach(Runnable::run);
		idle();
		assertEquals(Arrays.asList(), titles(0));
		// Tasks run at once again, so later force actions finish inside choose.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		choose(board, R.id.force_download);
		assertEquals(Arrays.asList("Pushed elsewhere"), titles(0));
		choose(board, R.id.force_upload);
		assertNotEquals(rev, sp.getString("dbrev", null));

		// An empty key and no API object make the next force download toast "not linked" and clear
		// "dropbox".
		sp.edit().putString("dbkey", "").commit();
		StaticClass.mDBApi = null;
		choose(board, R.id.force_download);
		assertEquals("Dropbox is not linked", ShadowToast.getTextOfLatestToast());
		assertFalse(sp.getBoolean("dropbox", true));
	}

	@Test
	public void autoSyncPollsAndNotifiesNewNotes() throws Exception {
		// Autosync with an interval of "1" and stored keys makes startApp start
		// DropBoxPollingService.
		sp.edit().putBoolean("autosync", true).putString("checkinterval", "1")
				.putString("dbkey", "k").putString("dbsecret", "s").commit();
		startApp();
		assertEquals(DropBoxPollingService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		remoteDb("Office", "New elsewhere");
		ServiceController<DropBoxPollingService> service = Robolectric.buildService(DropBoxPollingService.class).create().startCommand(0, 1);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The loop waits for the service's notification for at most 50 × 100 ms = 5 s and stops
		// early once one is posted.
		for (int i = 0; i < 50 && shadowOf(nm).size() == 0; i++)
			Thread.sleep(100);
		service.destroy();
		assertEquals(1, shadowOf(nm).size());
		Intent open = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
		assertEquals(MainViewActivity.class.getName(), open.getComponent().getClassName());
		assertTrue(open.getBooleanExtra("down", false));
		DropBoxPrefs prefs = Robolectric.buildActivity(DropBoxPrefs.class).setup().get();
		// The first tap on row 1 turns on autosync and fixedsync together; the second turns
		// autosync off and stops the polling service.
		tap(prefs.getListView(), 1);
		assertTrue(sp.getBoolean("fixedsync", false) && sp.getBoolean("autosync", false));
		tap(prefs.getListView(), 1);
		assertFalse(sp.getBoolean("autosync", true));
		assertEquals(DropBoxPollingService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}
}
