/*
 * Editor tests, in the PostItViewActivity screen and, on large screens, in the editor fragment
 * beside the board's pager. They cover adding a task with its important and urgent flags, editing
 * and moving tasks between pages, colours, calendar events, sharing, the long-press actions, the
 * home-screen widget, saving on back, and keeping the flag and colour dialogs across recreate.
 * Each test starts the app through AppTestBase and checks both the status lists in StaticClass and
 * the rows of the task table.
 */
package it.lanvaro.smartTasks;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.speech.RecognizerIntent;
import android.view.Menu;
import android.view.Window;
import android.widget.EditText;
import android.widget.GridView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

public class EditorTest extends AppTestBase {

	@Test
	public void addAsksFlagsThenSavesTheNewTaskOnItsPage() {
		MainViewActivity board = startApp();
		// With page 1 selected, a new task defaults to status 1.
		board.getActionBar().getTabAt(1).select();
		choose(board, R.id.menu_add);
		AlertDialog flags = dialog();
		// Status 1 means important but not urgent, so the flag dialog opens with item 0 checked
		// and item 1 unchecked.
		assertTrue(flags.getListView().isItemChecked(0));
		assertFalse(flags.getListView().isItemChecked(1));
		ok(flags);
		Intent i = nextStarted();
		assertEquals(1, i.getIntExtra("status", -1));
		Activity editor = start(i);
		type(editor, "", "something");
		choose(editor, R.id.menu_save);
		assertEquals("The title is empty", ShadowToast.getTextOfLatestToast());
		type(editor, "Call Bob", "");
		choose(editor, R.id.menu_save);
		assertEquals("The description is empty", ShadowToast.getTextOfLatestToast());
		// Both refused saves left the database untouched: still the six seeded rows.
		assertEquals(6, rows("").size());
		type(editor, "Call Bob", "about the car");
		choose(editor, R.id.menu_save);
		assertEquals("Task saved", ShadowToast.getTextOfLatestToast());
		assertTrue(editor.isFinishing());
		// The saved task is appended to the end of the status 1 list.
		assertEquals(Arrays.asList("Plan it", "Call Bob"), titles(1));
		assertEquals(1, rows("where title='Call Bob' and important=1 and urgent=0").size());

		sp.edit().putBoolean("noask", true).commit();
		// With "noask" set, add skips the flag dialog: the latest dialog is still the earlier one
		// and the editor starts straight away.
		AlertDialog before = dialog();
		choose(board, R.id.menu_add);
		assertSame(before, dialog());
		assertEquals(PostItViewActivity.class.getName(), nextStarted().getComponent().getClassName());
		// A long click on the pager also opens the editor, for the current profile.
		assertTrue(StaticClass.mViewPager.performLongClick());
		assertEquals("Personal", nextStarted().getStringExtra("profile"));
	}

	@Test
	public void tapOpensTheTaskAndSaveUpdatesOrMovesIt() {
		startApp();
		Activity editor = open(0);
		assertEquals("Do it now", ((android.widget.EditText) editor.findViewById(R.id.postit_title)).getText().toString());
		// The id is kept to check that saving updates this row instead of inserting a new one.
		int id = StaticClass.selectedList(0).get(0).getId();
		type(editor, "Do it today", "changed");
		choose(editor, R.id.menu_save);
		assertEquals("Do it today", titles(0).get(0));
		assertEquals("changed", rows("where id=" + id).get(0).getDescription());

		editor = open(1);
		// "Tap a note" starts as status 0; tapping item 1 clears urgent, leaving important only,
		// so the save moves it to the end of the status 1 list.
		choose(editor, R.id.menu_flag);
		tap(dialog().getListView(), 1);
		ok(dialog());
		choose(editor, R.id.menu_save);
		assertEquals(Arrays.asList("Plan it", "Tap a note"), titles(1));
		assertEquals(Arrays.asList("Do it today", "Add a note"), titles(0));
		editor = open(0);
		choose(editor, R.id.menu_flag);
		// After recreate the flag dialog is shown again, so an open choice survives a
		// configuration change.
		editor.recreate();
		idle();
		assertTrue(dialog().isShowing());
	}

	@Test
	public void colourChooserRecoloursTheEditorAndIsSaved() {
		startApp();
		Activity editor = open(0);
		choose(editor, R.id.menu_color);
		// The colour chooser is a DialogFragment found by its "colorchooser" tag.
		android.support.v4.app.DialogFragment chooser = (android.support.v4.app.DialogFragment)
				((SherlockFragmentActivity) editor).getSupportFragmentManager().findFragmentByTag("colorchooser");
		chooser.getDialog().findViewById(R.id.color_green).performClick();
		View layout = editor.findViewById(R.id.view_postit_layout);
		assertEquals(R.drawable.selector_green, shadowOf(layout.getBackground()).getCreatedFromResId());
		assertEquals(android.graphics.Color.WHITE, ((android.widget.EditText) editor.findViewById(R.id.postit_title)).getCurrentTextColor());
		choose(editor, R.id.menu_save);
		// The colour is kept as the char 'g' both in the in-memory list and in the table.
		assertEquals('g', StaticClass.selectedList(0).get(0).getColor());
		assertEquals('g', rows("where title='Do it now'").get(0).getColor());
		editor = open(0);
		choose(editor, R.id.menu_color);
		// After recreate the chooser comes back, and the test expects its dialog to still be
		// showing after red is clicked.
		editor.recreate();
		idle();
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.color_red).performClick();
		assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void calendarItemTogglesAndANewTaskOpensTheEventEditor() {
		sp.edit().putBoolean("noask", true).commit();
		choose(startApp(), R.id.menu_add);
		Activity editor = start(nextStarted());
		Menu m = menu(editor);
		editor.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, m.findItem(R.id.menu_event));
		// Turning on the calendar item switches it to the active icon and shows a toast.
		assertEquals(R.drawable.ic_action_cal_active, shadowOf(m.findItem(R.id.menu_event).getIcon()).getCreatedFromResId());
		assertEquals("A calendar event will be created when you save", ShadowToast.getTextOfLatestToast());
		type(editor, "Dentist", "at 5");
		choose(editor, R.id.menu_save);
		// With the calendar item on, saving starts an ACTION_EDIT intent that carries the task's
		// title and description.
		Intent event = nextStarted();
		assertEquals(Intent.ACTION_EDIT, event.getAction());
		assertEquals("Dentist", event.getStringExtra("title"));
		assertEquals("at 5", event.getStringExtra("description"));
	}

	@Test
	public void shareFollowsTypingAndLongPressSharesTheTask() throws Exception {
		startApp();
		longPress(0, 0);
		// In the long-press dialog, item 0 deletes, item 1 moves and item 2 shares; the shared
		// text is "title: description".
		shadowOf(dialog()).clickOnItem(2);
		Intent send = nextStarted();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("Do it now: Important and urgent: tasks here come first.", send.getStringExtra(Intent.EXTRA_TEXT));

		// An editor started with no extras, so nothing is preloaded.
		Activity editor = start(new Intent(app, PostItViewActivity.class));
		// Building the menu sets up the share provider that typing then updates.
		menu(editor);
		type(editor, "Milk", "two litres");
		// The ShareActionProvider's model class is not public, so reflection reads the intent held
		// for the default share history file; the test expects it to follow the typed fields as
		// "Milk: two litres".
		Class<?> model = Class.forName("com.actionbarsherlock.widget.ActivityChooserModel");
		Method get = model.getMethod("get", Context.class, String.class);
		get.setAccessible(true);
		Object shared = get.invoke(null, editor, ShareActionProvider.DEFAULT_SHARE_HISTORY_FILE_NAME);
		Method intent = model.getMethod("getIntent");
		intent.setAccessible(true);
		assertEquals("Milk: two litres", ((Intent) intent.invoke(shared)).getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void longPressDeletesOrMovesATask() {
		startApp();
		// The id of "Do it now" is kept to check that its row is gone after the delete.
		int id = StaticClass.selectedList(0).get(0).getId();
		longPress(0, 0);
		shadowOf(dialog()).clickOnItem(0);
		assertEquals(Arrays.asList("Tap a note", "Add a note"), titles(0));
		assertEquals(0, rows("where id=" + id).size());
		// After the delete, position 1 is "Add a note".
		longPress(0, 1);
		shadowOf(dialog()).clickOnItem(1);
		idle();
		// "Add a note" is status 0; tapping item 0 clears important, leaving urgent only, so it
		// moves to status 2 and the pager follows to page 2.
		tap(dialog().getListView(), 0);
		ok(dialog());
		assertEquals("Task moved", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("Delegate it", "Add a note"), titles(2));
		assertEquals(1, rows("where title='Add a note' and important=0 and urgent=1").size());
		assertEquals(2, StaticClass.mViewPager.getCurrentItem());
	}

	@Test
	public void widgetButtonsOpenTheAppAQuickNoteAndVoiceInput() throws Exception {
		startApp();
		// A home-screen widget is created through the shadow manager so its buttons can be
		// clicked.
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		View widget = widgets.getViewFor(widgets.createWidget(FastAddWidget.class, R.layout.fast_add_widget));
		widget.findViewById(R.id.logo_addwidg_imgv1).performClick();
		assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
		widget.findViewById(R.id.mic_addwidg_imgv).performClick();
		// With no speech recognizer present, the mic button opens a store page instead.
		assertEquals("market://details?id=com.google.android.voicesearch", nextStarted().getDataString());
		widget.findViewById(R.id.add_addwidg_imgv).performClick();
		Activity quick = start(nextStarted());
		assertEquals("Quick note", ((EditText) quick.findViewById(R.id.postit_title)).getText().toString());
		type(quick, "Quick note", "buy bread");
		choose(quick, R.id.menu_save);
		// The quick note is saved as important and urgent, that is status 0.
		assertEquals(1, rows("where description='buy bread' and important=1 and urgent=1").size());

		ResolveInfo recognizer = new ResolveInfo();
		recognizer.activityInfo = new ActivityInfo();
		recognizer.activityInfo.packageName = "recognizer";
		recognizer.activityInfo.name = "Recognizer";
		// Registers an activity for the speech-recognition intent; the widget is created again
		// afterwards, and its mic button now starts recognition.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), recognizer);
		widget = widgets.getViewFor(widgets.createWidget(FastAddWidget.class, R.layout.fast_add_widget));
		widget.findViewById(R.id.mic_addwidg_imgv).performClick();
		Intent listen = nextStarted();
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, listen.getAction());
		PendingIntent results = listen.getParcelableExtra(RecognizerIntent.EXTRA_RESULTS_PENDINGINTENT);
		// The results PendingIntent wraps an intent without the "quick" extra; sending it with
		// "call mum" as the result opens the editor prefilled as a voice note.
		assertFalse(shadowOf(results).getSavedIntent().hasExtra("quick"));
		results.send(app, Activity.RESULT_OK, new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
				new ArrayList<String>(Arrays.asList("call mum"))));
		Activity voice = start(nextStarted());
		assertEquals("Voice note", ((EditText) voice.findViewById(R.id.postit_title)).getText().toString());
		assertEquals("call mum", ((EditText) voice.findViewById(R.id.postit_description)).getText().toString());
	}

	@Test
	public void backSavesInTheEditorAndFinishesTheBoard() {
		MainViewActivity board = startApp();
		// An editor for a new status 3 task in Personal; back saves it, so it is appended after
		// "Drop it".
		Activity editor = start(new Intent(app, PostItViewActivity.class).putExtra("profile", "Personal").putExtra("status", 3));
		type(editor, "Back", "saved on back");
		editor.onBackPressed();
		assertTrue(editor.isFinishing());
		assertEquals(Arrays.asList("Drop it", "Back"), titles(3));
		// Back on the board finishes it, since no side editor is open.
		board.onBackPressed();
		assertTrue(board.isFinishing());
	}

	@Test
	@Config(qualifiers = "large")
	public void largeScreenEditsBesideThePager() {
		sp.edit().putBoolean("noask", true).commit();
		MainViewActivity board = startApp();
		PostItViewFragment side = editorOf(board, R.id.big_view_fragment);
		assertTrue(side.isHidden());
		choose(board, R.id.menu_add);
		assertTrue(side.isVisible());
		// The editor's fields belong to the board's layout here, so typing goes through the board.
		type(board, "Side", "beside the pager");
		choose(board, R.id.menu_save);
		assertEquals(1, rows("where title='Side' and important=1 and urgent=1").size());
		assertFalse(board.isFinishing());
		tap(grid(0), 1);
		// A tap on a post-it starts no activity; the task is loaded into the side editor.
		assertNull(nextStarted());
		assertEquals("Tap a note", ((EditText) board.findViewById(R.id.postit_title)).getText().toString());
		// The test expects the add item to have no icon in this state.
		assertNull(menu(board).findItem(R.id.menu_add).getIcon());
		board.getActionBar().getTabAt(1).select();
		// "Plan it" is status 1; tapping item 1 sets urgent as well, moving it to status 0.
		tap(grid(1), 0);
		choose(board, R.id.menu_flag);
		tap(dialog().getListView(), 1);
		ok(dialog());
		choose(board, R.id.menu_save);
		// Saving twice leaves a single "Plan it" in the list, with no duplicate.
		choose(board, R.id.menu_save);
		assertEquals(Arrays.asList("Do it now", "Plan it", "Tap a note", "Add a note", "Side"), titles(0));
		// Back first hides the side editor and leaves the board running.
		board.onBackPressed();
		idle();
		assertTrue(side.isHidden());
		assertFalse(board.isFinishing());
	}

	/** A tap on a post-it of the first page opens the editor. */
	private Activity open(int position) {
		tap(grid(0), position);
		return start(nextStarted());
	}

	private void longPress(int page, int position) {
		GridView grid = grid(page);
		// The long-click listener is called directly with an item view built by the adapter, since
		// the grid has no laid-out child to press.
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getAdapter().getView(position, null, grid), position, position);
		idle();
	}
}
