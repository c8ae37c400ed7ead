/*
 * The README's start: the app under its host, Robolectric, as Android would start it. The launcher
 * intent opens the splash, the splash hands over to the board after 3 s, and the screens are
 * printed. Not a test: it runs only from the README's start command.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.Window;
import android.widget.GridView;
import android.widget.TextView;

import it.lanvaro.smartTasks.R;
import it.lanvaro.smartTasks.StaticClass;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLooper;

/**
 * Runs under the Robolectric runner, so the Android framework and the app's resources are
 * available to start() on a plain JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	/**
	 * Runs start() through JUnit, prints the stack trace of each failure, and exits with 0 on
	 * success or 1 otherwise, so the start command reports the result in its exit status.
	 */
	public static void main(String[] args) {
		Result r = JUnitCore.runClasses(StartApp.class);
		r.getFailures().forEach(f -> System.out.println(f.getTrace()));
		System.exit(r.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		// Started before any activity is built, so it is already running when the launcher
		// activity is created.
		stub.LicenseServer.start();
		// The package manager resolves the launcher intent of the app's own package, so this
		// builds the activity Android itself would open first.
		Activity splash = launch(RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
		System.out.println("== splash: " + ((TextView) splash.findViewById(R.id.splash_app_name_tv)).getText());
		// Moves the paused main looper's clock forward by 3 seconds so the splash's delayed
		// hand-over runs; getNextStartedActivity then returns the intent it started.
		ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
		Activity board = launch(shadowOf(splash).getNextStartedActivity());
		System.out.println("== " + board.getTitle() + " (" + board.getClass().getSimpleName() + ")");
		StringBuilder tabs = new StringBuilder();
		// Brackets the selected tab: with index 1 selected among three tabs the line reads " A [B]
		// C".
		for (int i = 0; i < board.getActionBar().getTabCount(); i++)
			tabs.append(i == board.getActionBar().getSelectedNavigationIndex() ? " [" : " ")
					.append(board.getActionBar().getTabAt(i).getText())
					.append(i == board.getActionBar().getSelectedNavigationIndex() ? "]" : "");
		System.out.println("tabs:" + tabs);
		// The grid of the page the pager currently shows, reached through the fragment list held
		// in StaticClass.
		GridView grid = (GridView) StaticClass.fragments.get(StaticClass.mViewPage).getView().findViewById(R.id.gridview);
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			System.out.println("  post-it: " + ((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.tasktxt)).getText());
		// The options menu is built by hand: onCreatePanelMenu adds the items and onPreparePanel
		// may hide some, so only visible items are printed.
		Menu menu = new RoboMenu(board);
		board.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		board.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
		StringBuilder items = new StringBuilder();
		for (int i = 0; i < menu.size(); i++)
			if (menu.getItem(i).isVisible())
				items.append(" | ").append(menu.getItem(i).getTitle());
		System.out.println("menu:" + items);
	}

	/**
	 * Precondition: the intent names an explicit component, whose class is loaded by name; setup()
	 * then takes the activity through create, start and resume.
	 */
	private static Activity launch(Intent intent) throws ClassNotFoundException {
		@SuppressWarnings("unchecked")
		Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(c, intent).setup().get();
	}
}
