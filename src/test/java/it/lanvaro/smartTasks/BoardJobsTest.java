package it.lanvaro.smartTasks;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import it.lanvaro.smartasksfree.MainActivityFree;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

public class BoardJobsTest extends AppTestBase {

	@Test
	public void j1_startShowsFreeSplashFillsDbAndOpensBoardAfterThreeSeconds() {
		Activity splash = Robolectric.buildActivity(MainActivityFree.class,
				app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
		assertEquals("smartTasks FREE", ((TextView) splash.findViewById(R.id.splash_app_name_tv)).getText().toString());
		assertNotNull((ProgressBar) splash.findViewById(R.id.progressBar1));
		assertEquals(6, rows("where profile='Personal'").size());
		assertEquals("Personal;", sp.getString("profiles", null));
		assertNull(shadowOf(splash).getNextStartedActivity());
		ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
		assertEquals(MainViewActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void j2_boardHasFourTabsInStepWithThePagerAndColouredPostIts() {
		MainViewActivity board = startApp();
		assertEquals(4, board.getActionBar().getTabCount());
		assertEquals("Drop", board.getActionBar().getTabAt(3).getText());
		board.getActionBar().getTabAt(2).select();
		assertEquals(2, StaticClass.mViewPager.getCurrentItem());
		StaticClass.mViewPager.setCurrentItem(1);
		assertEquals(1, board.getActionBar().getSelectedNavigationIndex());
		assertEquals(Arrays.asList("Do it now", "Tap a note", "Add a note"), titles(0));
		assertEquals(Arrays.asList("Plan it"), titles(1));
		assertEquals(Arrays.asList("Delegate it"), titles(2));
		assertEquals(Arrays.asList("Drop it"), titles(3));
		assertEquals(3, grid(0).getAdapter().getCount());
		View blue = grid(1).getAdapter().getView(0, null, grid(1));
		assertEquals("Plan it", ((TextView) blue.findViewById(R.id.tasktxt)).getText().toString());
		assertEquals(R.drawable.selector_blue, shadowOf(blue.findViewById(R.id.task_ll).getBackground()).getCreatedFromResId());
		assertEquals(Color.WHITE, ((TextView) blue.findViewById(R.id.tasktxt)).getCurrentTextColor());
		assertNotNull(((TextView) blue.findViewById(R.id.tasktxt)).getTypeface());
	}
}
