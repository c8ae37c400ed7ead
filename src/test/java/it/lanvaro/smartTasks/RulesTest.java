/*
 * Tests of the rules the screens depend on: the mapping between status and the important and
 * urgent flags, colour fallbacks, the in-memory status lists in StaticClass, the Database class
 * including its upgrade from version 1, profile names, and the Dropbox download and upload tasks
 * with their revision check and failure handling. Each test starts from the state reset by
 * AppTestBase, and some build databases by hand so a case can be set up without the screens.
 */
package it.lanvaro.smartTasks;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import it.lanvaro.smartasksfree.MainActivityFree;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The rules and branches that the screens rest on. */
public class RulesTest extends AppTestBase {

	@Test
	public void taskStatusFlagsAndColourFallback() {
		// Status 0 is important and urgent, 1 important only, 2 urgent only, 3 neither; the loop
		// checks that each status maps to its flags and back.
		assertEquals(Arrays.asList(0, 1, 2, 3), Arrays.asList(Task.getStatus(true, true), Task.getStatus(true, false),
				Task.getStatus(false, true), Task.getStatus(false, false)));
		for (int status = 0; status < 4; status++)
			assertEquals(status, Task.getStatus(Task.getImportantFromStatus(status), Task.getUrgentFromStatus(status)));
		// A status outside 0 to 3, such as 7, maps back to 3, neither flag.
		assertEquals(3, Task.getStatus(Task.getImportantFromStatus(7), Task.getUrgentFromStatus(7)));
		// A null colour becomes 'y'.
		assertEquals('y', new Task("t", "d", "p", false, true, true, null).getColor());
		// An unknown colour char such as 'x' falls back to the yellow selector, while 'w' has its
		// own white gradient.
		assertEquals(R.drawable.selector_yellow, Task.getBacgroundResurce('x'));
		assertEquals(R.drawable.white_gradient, Task.getBacgroundResurce('w'));
	}

	@Test
	public void listsInsertRemoveUpdateAndRefreshWithoutDuplicates() {
		startApp();
		Task t = new Task("New", "d", "Personal", false, false, false, null);
		assertEquals(1, StaticClass.insertTaskinList(t));
		// Removing index 0 of status 0 drops "Do it now".
		StaticClass.removeTaskFromList(0, 0);
		assertEquals(Arrays.asList("Tap a note", "Add a note"), titles(0));
		// Position 5 is out of range for a list of two, so nothing changes.
		StaticClass.updateTaskinList(0, 5, t);
		assertEquals(Arrays.asList("Tap a note", "Add a note"), titles(0));
		StaticClass.updateTaskinList(0, 1, t);
		assertEquals(Arrays.asList("Tap a note", "New"), titles(0));
		// Calling refresh twice reloads the lists from the database with no duplicates, which
		// restores the seeded titles.
		StaticClass.refresh(app);
		StaticClass.refresh(app);
		assertEquals(Arrays.asList("Do it now", "Tap a note", "Add a note"), titles(0));
		assertEquals(Arrays.asList("Drop it"), titles(3));
		// The test expects status 9 to give a list of three, the same size as the status 0 list.
		assertEquals(3, StaticClass.selectedList(9).size());
	}

	@Test
	public void databaseUpdatesRemovesListsProfilesAndUpgradesVersionOne() {
		// A version 1 database under the app's name, with no color column and one task in profile
		// Home.
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("mytask"), null);
		old.execSQL("create table task (id integer primary key autoincrement, title text not null, description text,"
				+ " profile text, event integer, important integer not null, urgent integer not null)");
		old.execSQL("insert into task (title, description, profile, event, important, urgent) values ('Old', 'd', 'Home', 0, 1, 1)");
		old.setVersion(1);
		old.close();
		StaticClass.curr_db = new Database(app);
		// Opening it through Database upgrades the table, and the old row reads back with colour
		// 'y'.
		assertEquals('y', rows("").get(0).getColor());
		StaticClass.curr_db.firstStart(Robolectric.buildActivity(Activity.class).get());
		// firstStart adds the six seeded tasks to the existing one, and profiles come back sorted:
		// Home, then Personal.
		assertEquals(7, rows("").size());
		assertEquals(Arrays.asList("Home", "Personal"), StaticClass.curr_db.getProfiles());
		int id = rows("where title='Old'").get(0).getId();
		StaticClass.curr_db.updateTask(id, new Task("Renamed", "d", "Home", true, false, false, 'g'));
		Task t = StaticClass.curr_db.getTask(id);
		assertEquals("Renamed", t.getTitle());
		// The update set event and cleared both flags, so the task reads back as status 3.
		assertEquals(3, t.getStatus());
		assertTrue(t.getEvent());
		StaticClass.curr_db.removeTask(id);
		// Removing the only Home task removes Home from the profiles, so the profile list follows
		// the tasks in the table.
		assertEquals(Arrays.asList("Personal"), StaticClass.curr_db.getProfiles());
		SQLiteDatabase bare = SQLiteDatabase.create(null);
		bare.execSQL("create table task (id integer primary key, title text not null, description text,"
				+ " profile text, event integer, important integer not null, urgent integer not null)");
		bare.execSQL("insert into task (title, important, urgent) values ('A', 1, 1), ('B', 0, 0)");
		// For rows without a color column, query gives 'y' for each task.
		java.util.Iterator<Task> bareTasks = Database.query("select * from task", bare);
		assertEquals('y', bareTasks.next().getColor());
		assertEquals('y', bareTasks.next().getColor());
	}

	@Test
	public void downloadSkipsTheSameRevisionAndFallsBackToTheDefaultProfile() throws Exception {
		// Credentials are stored before start, so startApp has them.
		sp.edit().putString("dbkey", "k").putString("dbsecret", "s").commit();
		MainViewActivity board = startApp();
		remoteDb("Office");
		// checkRev is false while the stored revision differs from the remote one and true once
		// they match.
		assertFalse(DownloadDB.checkRev(sp));
		sp.edit().putString("dbrev", remote().metadata("/task.sqlite", 1, null, false, null).rev).commit();
		assertTrue(DownloadDB.checkRev(sp));
		new DownloadDB(board).execute(StaticClass.curr_db.getWritableDatabase());
		idle();
		// With the revision unchanged, download leaves the six local rows as they were.
		assertEquals(6, rows("").size());
		sp.edit().putString("dbrev", "old").putString("curr_profile", "Gone").commit();
		new DownloadDB(board).execute(StaticClass.curr_db.getWritableDatabase());
		idle();
		// With a different revision, the remote database, which holds no tasks, replaces the local
		// one; the current profile "Gone" falls back to Personal and the stored profile list
		// becomes empty.
		assertEquals(0, rows("").size());
		assertEquals("Personal", sp.getString("curr_profile", null));
		assertEquals("", sp.getString("profiles", null));
		byte[] notADatabase = "not a database".getBytes();
		remote().putFileOverwrite("/task.sqlite", new java.io.ByteArrayInputStream(notADatabase), notADatabase.length, null);
		new DownloadDB(board).execute(StaticClass.curr_db.getWritableDatabase());
		idle();
		// After a download of data that is not a database, checkRev is false again.
		assertFalse(DownloadDB.checkRev(sp));
	}

	@Test
	public void uploadFailuresAreToldAndMarkedForTheNextStart() {
		MainViewActivity board = startApp();
		sp.edit().putBoolean("notify_upload", true).commit();
		new UploadDB(board).execute(StaticClass.curr_db.getReadableDatabase());
		idle();
		// Without a Dropbox session the upload fails; with "notify_upload" on, a toast reads
		// "null", and "upload_failed" is stored.
		assertEquals("null", ShadowToast.getTextOfLatestToast());
		assertTrue(sp.getBoolean("upload_failed", false));
		Activity splash = Robolectric.buildActivity(MainActivityFree.class).setup().get();
		ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
		Intent next = shadowOf(splash).getNextStartedActivity();
		// The next splash passes "up" but not "down" to the board, so the failed upload is retried
		// on that start.
		assertTrue(next.getBooleanExtra("up", false) && !next.hasExtra("down"));

		sp.edit().putBoolean("verbose", false).putBoolean("dropbox", true).commit();
		// An empty key and secret give a session that is not linked; the upload reports this and
		// turns the "dropbox" setting off.
		StaticClass.mDBApi = DropBoxPrefs.initializeDropBox("", "");
		new UploadDB(board).execute(StaticClass.curr_db.getReadableDatabase());
		idle();
		assertEquals("Dropbox is not linked", ShadowToast.getTextOfLatestToast());
		assertFalse(sp.getBoolean("dropbox", true));
		// With a key and secret the upload succeeds and says so.
		StaticClass.mDBApi = DropBoxPrefs.initializeDropBox("k", "s");
		new UploadDB(board).execute(StaticClass.curr_db.getReadableDatabase());
		idle();
		assertEquals("Tasks uploaded", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anExistingProfileNameIsNotAddedTwice() {
		MainViewActivity board = startApp();
		// A profile name that already exists is not added again, and the lists stay on Personal.
		newProfile(board, menu(board), "Personal");
		assertEquals("Personal;", sp.getString("profiles", null));
		assertEquals("Personal", sp.getString("curr_profile", null));
		assertEquals(3, titles(0).size());
	}
}
