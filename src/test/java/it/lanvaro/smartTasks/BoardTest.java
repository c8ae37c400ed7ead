/*
 * Board-level tests: the splash's first start and hand-over, the four tabs kept in step with the
 * pager, the look of the seeded post-its, profile switching, the two-page info tutorial and the
 * about dialog. Each test starts from the state reset by AppTestBase, so the first start always
 * seeds the same six tasks in the Personal profile.
 */
package it.lanvaro.smartTasks;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.app.AlertDialog;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import it.lanvaro.smartasksfree.MainActivityFree;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class BoardTest extends AppTestBase {

	@Test
	public void startShowsFreeSplashFillsDbAndOpensBoardAfterThreeSeconds() {
		Activity splash = Robolectric.buildActivity(MainActivityFree.class,
				app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
		assertEquals("smartTasks FREE", ((TextView) splash.findViewById(R.id.splash_app_name_tv)).getText().toString());
		assertNotNull((ProgressBar) splash.findViewById(R.id.progressBar1));
		// The first start writes six tasks for Personal and records the profile list with a ";"
		// after each name.
		assertEquals(6, rows("where profile='Personal'").size());
		assertEquals("Personal;", sp.getString("profiles", null));
		// Nothing is started until the 3 seconds have passed.
		assertNull(shadowOf(splash).getNextStartedActivity());
		ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
		assertEquals(MainViewActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		// The splash finishes itself once it hands over, so back from the board does not return to
		// it.
		assertTrue(splash.isFinishing());
	}

	@Test
	public void boardHasFourTabsInStepWithThePagerAndColouredPostIts() {
		MainViewActivity board = startApp();
		assertEquals(4, board.getActionBar().getTabCount());
		assertEquals("Drop", board.getActionBar().getTabAt(3).getText());
		// The sync is checked both ways: selecting a tab moves the pager, and moving the pager
		// selects the tab.
		board.getActionBar().getTabAt(2).select();
		assertEquals(2, StaticClass.mViewPager.getCurrentItem());
		StaticClass.mViewPager.setCurrentItem(1);
		assertEquals(1, board.getActionBar().getSelectedNavigationIndex());
		// The seed puts three tasks in status 0 and one in each other status, six in all, matching
		// the row count checked at first start.
		assertEquals(Arrays.asList("Do it now", "Tap a note", "Add a note"), titles(0));
		assertEquals(Arrays.asList("Plan it"), titles(1));
		assertEquals(Arrays.asList("Delegate it"), titles(2));
		assertEquals(Arrays.asList("Drop it"), titles(3));
		assertEquals(3, grid(0).getAdapter().getCount());
		View blue = grid(1).getAdapter().getView(0, null, grid(1));
		assertEquals("Plan it", ((TextView) blue.findViewById(R.id.tasktxt)).getText().toString());
		// A status 1 post-it is drawn with the blue selector and white text.
		assertEquals(R.drawable.selector_blue, shadowOf(blue.findViewById(R.id.task_ll).getBackground()).getCreatedFromResId());
		assertEquals(Color.WHITE, ((TextView) blue.findViewById(R.id.tasktxt)).getCurrentTextColor());
		assertNotNull(((TextView) blue.findViewById(R.id.tasktxt)).getTypeface());
	}

	@Test
	public void profilesSwitchAndNewProfileBecomesCurrent() {
		MainViewActivity board = startApp();
		Menu m = menu(board);
		assertEquals("Personal", m.findItem(R.id.menu_profile).getTitle().toString());
		// A blank name is refused with a toast, and the current profile stays Personal.
		newProfile(board, m, " ");
		assertEquals("Operation not permitted", ShadowToast.getTextOfLatestToast());
		assertEquals("Personal", sp.getString("curr_profile", "Personal"));

		newProfile(board, m, "Work");
		assertEquals("Work", sp.getString("curr_profile", null));
		assertEquals("Work", m.findItem(R.id.menu_profile).getTitle().toString());
		assertEquals("Personal;Work;", sp.getString("profiles", null));
		// The new profile has no tasks yet, so switching to it empties the lists.
		assertTrue(titles(0).isEmpty() && titles(1).isEmpty());

		board.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, m.findItem(R.id.menu_profile));
		idle();
		// Item 0 is Personal, and choosing it reloads its three status 0 tasks.
		shadowOf(dialog()).clickOnItem(0);
		assertEquals("Personal", m.findItem(R.id.menu_profile).getTitle().toString());
		assertEquals(3, titles(0).size());
	}

	@Test
	public void infoShowsTwoPagesThenFinishes() {
		choose(startApp(), R.id.menu_info);
		Activity info = start(nextStarted());
		assertEquals(View.VISIBLE, info.findViewById(R.id.tut_info).getVisibility());
		// The first page hides the previous button.
		assertEquals(View.INVISIBLE, info.findViewById(R.id.tut_prev_btn).getVisibility());
		info.findViewById(R.id.tut_next_btn).performClick();
		assertEquals(View.VISIBLE, info.findViewById(R.id.tutorial_example).getVisibility());
		assertEquals(View.VISIBLE, info.findViewById(R.id.tut_prev_btn).getVisibility());
		info.findViewById(R.id.tut_prev_btn).performClick();
		assertEquals(View.VISIBLE, info.findViewById(R.id.tut_info).getVisibility());
		info.findViewById(R.id.tut_next_btn).performClick();
		assertFalse(info.isFinishing());
		// Next on the second page finishes the tutorial activity rather than showing a third page.
		info.findViewById(R.id.tut_next_btn).performClick();
		assertTrue(info.isFinishing());
	}

	@Test
	public void aboutShowsTextVersionAndLinks() {
		choose(startApp(), R.id.menu_about);
		AlertDialog about = dialog();
		assertTrue(about.isShowing());
		assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.version_tv)).getText().toString());
		assertTrue(((TextView) about.findViewById(R.id.about_info_tv)).getText().toString().contains("four quadrants"));
		// The app's URL view carries exactly one link.
		assertEquals(1, ((TextView) about.findViewById(R.id.app_url_tv)).getUrls().length);
		assertEquals("https://twitter.com/", ((TextView) about.findViewById(R.id.twitter_url_tv)).getUrls()[0].getURL());
	}
}
