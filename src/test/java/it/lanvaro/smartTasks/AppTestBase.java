/*
 * Base for Robolectric tests that drive the app through its real screens. Before each test,
 * resetApp clears the static state in StaticClass and sets the dropbox.stub.dir property to a
 * fresh temporary folder, so one test's lists, pages and uploads cannot leak into the next.
 * Subclasses call startApp to go from the launcher intent through the splash to the board, then
 * use the helpers to build options menus, pick items, answer dialogs, type into the editor and
 * read the status lists and the task table. Helpers that click end with idle(), so work posted to
 * the main looper has run before a test checks results.
 */
package it.lanvaro.smartTasks;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.Window;
import android.widget.EditText;
import android.widget.GridView;

import com.android.internal.view.menu.MenuBuilder;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.session.AccessTokenPair;

import it.lanvaro.smartasksfree.MainActivityFree;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Starts the app as a user would and drives its screens; the app's static state is reset per test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	/**
	 * A new folder for each test, removed by the rule when the test ends.
	 */
	@Rule
	public TemporaryFolder remote = new TemporaryFolder();

	protected Application app;
	protected SharedPreferences sp;

	@Before
	public void resetApp() {
		// These static fields outlive any one activity; without this reset a test would start with
		// the previous test's database, lists and page.
		StaticClass.fragments = null;
		StaticClass.curr_db = null;
		StaticClass.mDBApi = null;
		StaticClass.mViewPager = null;
		StaticClass.mViewPage = 0;
		StaticClass.paused = false;
		StaticClass.proversion = false;
		// One list per status, 0 to 3.
		for (int i = 0; i < 4; i++)
			StaticClass.selectedList(i).clear();
		System.setProperty("dropbox.stub.dir", remote.getRoot().getPath());
		// AsyncTask work now runs inline on the test thread when execute() is called; tests still
		// call idle() afterwards to run what was posted to the main looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		app = RuntimeEnvironment.getApplication();
		sp = PreferenceManager.getDefaultSharedPreferences(app);
	}

	/** Launcher intent → splash → the board it opens after 3 s. */
	protected MainViewActivity startApp() {
		Activity splash = Robolectric.buildActivity(MainActivityFree.class,
				app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
		// Three seconds of looper time let the splash's delayed start fire.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		// Precondition: the splash has started MainViewActivity; any other class fails the cast.
		return (MainViewActivity) start(shadowOf(splash).getNextStartedActivity());
	}

	/**
	 * The ClassNotFoundException becomes an AssertionError, so the test fails without every caller
	 * declaring a checked exception.
	 */
	protected static Activity start(Intent intent) {
		try {
			@SuppressWarnings("unchecked")
			Class<Activity> c = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(c, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Takes the next intent started through the application; each intent is returned once, and
	 * null means nothing was started.
	 */
	protected Intent nextStarted() {
		return shadowOf(app).getNextStartedActivity();
	}

	protected static Menu menu(Activity a) {
		// A real MenuBuilder is used so that findItem, getIcon and visibility behave as in the
		// app; preparing after creating lets the activity update items for its current state.
		Menu m = new MenuBuilder(a);
		a.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, m);
		a.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, m);
		return m;
	}

	protected static void choose(Activity a, int itemId) {
		// The item is looked up in a freshly built menu, so it reflects the activity's state at
		// this moment.
		a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu(a).findItem(itemId));
		idle();
	}

	protected static void idle() {
		ShadowLooper.idleMainLooper();
	}

	protected static AlertDialog dialog() {
		// The most recently shown dialog in the whole test; the cast assumes it is an AlertDialog.
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	protected static void ok(AlertDialog d) {
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Profile item → "New profile" (the last item) → the name → OK. */
	protected static void newProfile(Activity a, Menu m, String name) {
		a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, m.findItem(R.id.menu_profile));
		idle();
		// The profile list ends with the "New profile" entry, so count - 1 picks it; the following
		// dialog() call, after idle, returns the name dialog it opens.
		shadowOf(dialog()).clickOnItem(dialog().getListView().getCount() - 1);
		idle();
		AlertDialog d = dialog();
		((EditText) ((android.view.ViewGroup) shadowOf(d).getView()).getChildAt(0)).setText(name);
		ok(d);
	}

	/** A tap on the item at this position of a list, a grid or a dialog's or the settings' list. */
	protected static void tap(android.widget.AbsListView list, int position) {
		// The adapter builds a fresh view for the position, and the position is also passed as the
		// row id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		idle();
	}

	/**
	 * Fields are looked up on the activity, so this works both for the editor screen and for a
	 * board that shows the editor beside its pager.
	 */
	protected static void type(Activity a, String title, String desc) {
		((EditText) a.findViewById(R.id.postit_title)).setText(title);
		((EditText) a.findViewById(R.id.postit_description)).setText(desc);
	}

	protected static PostItViewFragment editorOf(FragmentActivity a, int id) {
		return (PostItViewFragment) a.getSupportFragmentManager().findFragmentById(id);
	}

	/**
	 * The page's fragment must already have its view, so this is called only after the board has
	 * been set up.
	 */
	protected static GridView grid(int page) {
		return (GridView) StaticClass.fragments.get(page).getView().findViewById(R.id.gridview);
	}

	protected static List<String> titles(int status) {
		List<String> out = new ArrayList<String>();
		for (Task t : StaticClass.selectedList(status))
			out.add(t.getTitle());
		return out;
	}

	protected static List<Task> rows(String where) {
		List<Task> out = new ArrayList<Task>();
		// The argument is appended after "select * from task ", e.g. "where id=3" or "" for every
		// row.
		for (Iterator<Task> it = StaticClass.curr_db.query("select * from task " + where); it.hasNext();)
			out.add(it.next());
		return out;
	}

	/** Another device puts its database with these tasks (important and urgent) into the app folder. */
	protected void remoteDb(String profile, String... titles) throws Exception {
		File f = new File(remote.getRoot(), "device.db");
		// Deleting first means each call starts from an empty database instead of adding to the
		// last one.
		f.delete();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(f, null);
		// The table includes the color column; each given title becomes one task in the given
		// profile, with event off and colour 'b'.
		db.execSQL("create table task (id integer primary key autoincrement, title text not null, description text,"
				+ " profile text, event integer, important integer not null, urgent integer not null, color text)");
		for (String t : titles)
			db.insert("task", null, new Task(t, "remote", profile, false, true, true, 'b').toContentValues());
		db.close();
		try (FileInputStream in = new FileInputStream(f)) {
			// Uploaded as /task.sqlite, overwriting any earlier upload, with the session returned
			// by remote().
			remote().putFileOverwrite("/task.sqlite", in, f.length(), null);
		}
	}

	protected static DropboxAPI<AndroidAuthSession> remote() {
		// A separate session with its own token pair, so the upload is made as a device other than
		// the app's own.
		DropboxAPI<AndroidAuthSession> other = new DropboxAPI<AndroidAuthSession>(new AndroidAuthSession(null, null));
		other.getSession().setAccessTokenPair(new AccessTokenPair("other", "device"));
		return other;
	}

}
