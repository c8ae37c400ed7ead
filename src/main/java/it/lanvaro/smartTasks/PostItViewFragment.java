/*
 * Shows one task as a large note and edits its title, description, background color, important and
 * urgent flags, profile and reminder. Each onStart fills the fields from the hosting activity's
 * intent extras, and updateView fills them from a Task instead. saveTask builds a Task from the
 * fields and takes one of three paths: it rewrites the task where it sits, moves it to another
 * status list, or inserts it into the database and a list. It then refreshes the pager or finishes
 * the activity. The lists, grid fragments, database and current page it changes are all static
 * fields of StaticClass.
 */
package it.lanvaro.smartTasks;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.util.ArrayList;

/**
 * the single view showed on tablets
 * 
 *
 */
public class PostItViewFragment extends SherlockFragment{

	//views
	private View v;

	private LinearLayout mPostitLayout;
	private EditText title;
	private EditText desc;	
	/**
	 * Stays null until onCreateOptionsMenu runs, so setShareIntent only hands over its intent once
	 * the menu exists.
	 */
	private ShareActionProvider mShareActionProvider;
	/**
	 * Kept so setupLayout and updateView can redraw the reminder icon. It is null until the menu
	 * is created, which resfreshCalIcon tolerates.
	 */
	private MenuItem calItem;
	
	//values
	private char color;
	/**
	 * Derived from status by setCheckBox or set by the flag dialog. saveTask passes them to the
	 * new Task, whose status then decides whether the task stays in its list or moves.
	 */
	private boolean important, urgent;
	/**
	 * Index (0 to 3) of the StaticClass list that holds the task, as mapped by
	 * StaticClass.selectedList.
	 */
	private int status;
	private boolean reminder;
	private String profile;
	private String old_profile;
	/**
	 * Database row id of the task; -1 marks a task not yet stored, so saveTask inserts it.
	 */
	private int taskId;
	/**
	 * Position of the task inside its status list, used to replace or remove it there.
	 */
	private int index;
	
	//to be called for menu creation
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.task_menu, menu);
		// Locate MenuItem with ShareActionProvider
		mShareActionProvider = (ShareActionProvider) menu.findItem(R.id.menu_share).getActionProvider();
		// Set only after the provider has been found, so the share intent picks up the text
		// already in the fields.
		setShareIntent();
		calItem = menu.findItem(R.id.menu_event);
		// The reminder may already have been read from the intent before the menu existed, so the
		// icon is brought in line here.
		resfreshCalIcon(calItem);
	} 
	
	/**
	 * set the intent of the sharing button
	 */
	public void setShareIntent() {
		Intent mShareIntent = new Intent();
		mShareIntent.setAction(Intent.ACTION_SEND);
		mShareIntent.setType("text/plain");
		// Before the views are bound the intent carries no text, only the action and the MIME
		// type.
		if(title!=null && desc!=null){
			String s = String.format(this.getResources().getString(R.string.shared), title.getText(), desc.getText());
			mShareIntent.putExtra(Intent.EXTRA_TEXT, s);
		}
		
		if (mShareActionProvider != null) {
			mShareActionProvider.setShareIntent(mShareIntent);
		}    
	}

	//calls options event messages
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == R.id.menu_save){
			saveTask();
		} else if(item.getItemId() == R.id.menu_flag){
			// The dialog receives the status computed from the current flags, together with this
			// fragment.
			FlagDialog fd = new FlagDialog(Task.getStatus(important, urgent), this);
			fd.show(getFragmentManager(), "flagdialog");
		} else if(item.getItemId() == R.id.menu_event){
			// This only flips the field. A calendar event is opened only when a new task is saved
			// with the reminder on.
			reminder=!reminder;
			resfreshCalIcon(item);
			if(reminder) {
				Toast.makeText(getSherlockActivity(), getResources().getString(R.string.promped), Toast.LENGTH_SHORT).show();
			}
		} else if(item.getItemId() == R.id.menu_color) {
			ColorChooserDialogFragment frag = new ColorChooserDialogFragment(this);
			frag.show(getFragmentManager(), "colorchooser");
		} 
		// Every branch falls through to super, so none of them consumes the event itself.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * A null item is skipped because this can run before the menu has been created.
	 */
	private void resfreshCalIcon(MenuItem item) {
		if(item!=null){
			if(reminder){
				item.setIcon(getResources().getDrawable(R.drawable.ic_action_cal_active));
			} else {
				item.setIcon(getResources().getDrawable(R.drawable.ic_action_cal));
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs on every start, so the activity's intent extras are what the fields are rebuilt
		// from.
		initializeViews(getView());
		setupLayout(getSherlockActivity().getIntent());
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Writes the current text back into the activity's intent so the next onStart restores it.
		// Only the branch without voice or quick extras reads these values back.
		Intent i = getActivity().getIntent();
		i.putExtra("title", title.getText().toString());
		i.putExtra("desc", desc.getText().toString());
	}

	private void initializeViews(View view) {
		// The children are looked up in v, the view inflated in onCreateView.
		mPostitLayout = (LinearLayout) v.findViewById(R.id.view_postit_layout);
		title = (EditText) v.findViewById(R.id.postit_title);
		desc = (EditText) v.findViewById(R.id.postit_description);
		Typeface font = StaticClass.getFont(getSherlockActivity());
		// getFont returns null when the asset can't be loaded, and the default typeface then
		// stays.
		if(font!=null){
			title.setTypeface(font);
			desc.setTypeface(font);
		}
		title.addTextChangedListener(new MyTextWatcher(this));
		desc.addTextChangedListener(new MyTextWatcher(this));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
		// Without this call onCreateOptionsMenu would never be called for this fragment.
		setHasOptionsMenu(true);
		v = inflater.inflate(R.layout.postit_big, viewGroup, false);
		v.setOnKeyListener(new View.OnKeyListener(){
	        @Override
	        public boolean onKey( View v, int keyCode, KeyEvent event ){
	        	// The back key is consumed after the optional save, and every other key is passed
	        	// on.
	        	if( keyCode == KeyEvent.KEYCODE_BACK ){
	                onBackPressed();
	                return true;
	            } else {
	                return false;
	             }
	        }
		} );    
		return v;
	}
		
	public void onBackPressed() {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// The save happens only when the "saveonback" preference is true, and it defaults to
		// false.
		boolean save = settings.getBoolean("saveonback", false);
		if(save) {
			saveTask();
		} 
	}

	private void setupLayout(Intent i) {	
		// A missing color extra gives 'y', which updateColor pairs with black text.
		color = i.getCharExtra("color", 'y');
		updateColor();
		// Voice input gives a fixed title and the first recognized string as the description. A
		// quick note gets only the fixed title. In both cases the profile is the current profile
		// preference. Otherwise title, description and profile come from the extras.
		if(i.hasExtra(RecognizerIntent.EXTRA_RESULTS)){
			ArrayList<String> results = i.getExtras().getStringArrayList(RecognizerIntent.EXTRA_RESULTS);
			title.setText(getString(R.string.voice_note_title));
			desc.setText(results.get(0));
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
			profile = sp.getString(StaticClass.CURRENT_PROFILE_PREFERENCE_KEY, getString(R.string.personal_profile_lable));
			status = 0;
		} else if(i.hasExtra("quick")){
			title.setText(getString(R.string.quick_note_title));
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
			profile = sp.getString(StaticClass.CURRENT_PROFILE_PREFERENCE_KEY, getString(R.string.personal_profile_lable));
			status = 0;
		} else {
			title.setText(i.getStringExtra("title"));
			desc.setText(i.getStringExtra("desc"));
			profile = i.getStringExtra("profile");
		}
		
		old_profile = profile;
		// With no "id" extra the task counts as new and saveTask will insert it.
		taskId = i.getIntExtra("id", -1);	
		status = i.getIntExtra("status", -1);
		// A missing status extra gives -1 and falls back to the page on show. If
		// StaticClass.mViewPage is 2, the task goes to the not important, urgent list.
		if(status<0){
			status = StaticClass.mViewPage;
		}
		
		index = i.getIntExtra("index", -1);
		reminder = i.getBooleanExtra("reminder", false);
		resfreshCalIcon(calItem);
		setCheckBox();
	}
	
	private void updateColor() {
		mPostitLayout.setBackgroundResource(Task.getBacgroundResurce(color));
		// Only the 'y' and 'w' backgrounds get black text; every other color gets white.
		if(color =='y' || color == 'w'){
			title.setTextColor(Color.BLACK);
			desc.setTextColor(Color.BLACK);
		} else {
			title.setTextColor(Color.WHITE);
			desc.setTextColor(Color.WHITE);
		}		
	}

	private void setCheckBox(){
		important = Task.getImportantFromStatus(status);
		urgent = Task.getUrgentFromStatus(status);
	}

	/**
	 * Fills the view from a Task without going through the intent. id and index name the database
	 * row and the list position that a later saveTask rewrites. The share intent is rebuilt
	 * because the text has changed.
	 */
	public void updateView(Task ts, int id, int index) {
		color = ts.getColor();
		mPostitLayout.setBackgroundResource(Task.getBacgroundResurce(color));
		if(color !='y' && color != 'w'){
			title.setTextColor(Color.WHITE);
			desc.setTextColor(Color.WHITE);
		} else {
			title.setTextColor(Color.BLACK);
			desc.setTextColor(Color.BLACK);
		}
		
		title.setText(ts.getTitle());
		desc.setText(ts.getDescription());
		profile = ts.getProfile();
		taskId = id;	
		status = ts.getStatus();
		setCheckBox();
		reminder = ts.getEvent();
		resfreshCalIcon(calItem);
		
		this.index = index;
		title.setHint(getResources().getString(R.string.ad_title));
		desc.setHint(getResources().getString(R.string.ad_text));
		setShareIntent();
	}
	
	/**
	 * similar to addTask, saves the current task calling addTask if needed
	 */
	private void saveTask() {
		String tit = title.getText().toString();
		String dsc = desc.getText().toString();
		Task ts = new Task(tit, dsc, profile, reminder, important, urgent,  color);
		Resources res = getResources();
		// Both fields must be non-empty. Otherwise a toast names the first empty field and nothing
		// is stored.
		if(tit.length()>0 && dsc.length()>0){
			// Example: taskId 7 in list 1 whose flags now give a Task status other than 1 takes
			// the move path through updateTask instead of being replaced in place.
			if(taskId > -1 && ts.getStatus() == status){
				StaticClass.updateTaskinList(status, index, ts);
				// The database is opened lazily here, in updateTask and in addTaskToDB, whichever
				// needs it first.
				if(StaticClass.curr_db==null)
					StaticClass.curr_db = new Database(getActivity());
				StaticClass.curr_db.updateTask(taskId, ts);
			} else if(taskId > -1 && ts.getStatus() != status){
				updateTask(taskId, status, index, ts);
			} else {
				addTask(ts);
				if(reminder)
					addReminder(ts);
			} 
			ViewPagerFragment pagerFragment = (ViewPagerFragment) getFragmentManager().findFragmentById(R.id.viewpager_fragment);
			// The current page is set to the saved task's status so the pager shows the list that
			// now holds it.
			StaticClass.mViewPage=ts.getStatus();
			// Without a pager fragment in this layout, the hosting activity is closed instead.
			if(pagerFragment!=null){
				pagerFragment.updateCurrentViewPage();
			} else {
				getSherlockActivity().finish();
			}
			Toast.makeText(getSherlockActivity(), getResources().getString(R.string.saved), Toast.LENGTH_SHORT).show();
		} else if(tit.length() == 0) {
			Toast.makeText(getSherlockActivity().getApplicationContext(), res.getString(R.string.post_title_left), Toast.LENGTH_SHORT).show();
		} else if(dsc.length() == 0) {
			Toast.makeText(getSherlockActivity().getApplicationContext(), res.getString(R.string.post_desc_left), Toast.LENGTH_SHORT).show();
		} 
		// Runs after every save attempt, including one rejected for an empty field.
		uploadDB();
	}
		
	/**
	 * Removes the task from its old list using the status and index fields, which still hold the
	 * old values at this point. It then rewrites the database row, appends the task to the new
	 * list and notifies both grids. status is updated last so that a later save compares against
	 * the new list.
	 */
	private void updateTask(int id, int oldStatus, int oldIndex, Task ts) {
		StaticClass.removeTaskFromList(status, index);
		if(StaticClass.curr_db==null)
			StaticClass.curr_db = new Database(getActivity());
		StaticClass.curr_db.updateTask(id, ts);
		// insertTaskinList appends, so the new index is the last position of the new list.
		index = StaticClass.insertTaskinList(ts);
		StaticClass.fragments.get(status).changedData();
		StaticClass.fragments.get(ts.getStatus()).changedData();
		status = ts.getStatus();
	}
	
	public void uploadDB(){
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getSherlockActivity());
		boolean keep_sync = settings.getBoolean("fixedsync", false);
		if(keep_sync){
			// Expects StaticClass.curr_db to have been opened, since its readable database is
			// handed to UploadDB.
			new UploadDB(getSherlockActivity()).execute(StaticClass.curr_db.getReadableDatabase());
		}
	}
	
	/**
	 * starts a new implicit intent to edit a calendar event
	 * @param ts the task used for the event title and description
	 */
	private void addReminder(Task ts) {
		// An edit intent with the event MIME type and title, description and alarm extras is
		// passed to whichever calendar app handles it.
		Intent intent = new Intent(Intent.ACTION_EDIT);
		intent.setType("vnd.android.cursor.item/event");
		intent.putExtra("title", ts.getTitle());
		intent.putExtra("description", ts.getDescription());
		intent.putExtra("hasAlarm", 1);
		startActivity(intent);
	}
	
	/**
	 * 
	 * used to add the current view task to the list and db
	 * @param ts the task to add
	 */
	private void addTask(Task ts) {
		// The database insert comes first so taskId holds the new row id before the task enters a
		// list.
		addTaskToDB(ts);

		// The row is already in the database by now. Without grid fragments there are no lists to
		// update, so the activity is closed.
		if(StaticClass.fragments!=null){
			index = StaticClass.insertTaskinList(ts);
			// Both the grid of the current status and the grid of the task's status are notified;
			// for a new task they may be the same.
			StaticClass.fragments.get(status).changedData();
			StaticClass.fragments.get(ts.getStatus()).changedData();
		} else {
			getActivity().finish();
		}
	}

	private void addTaskToDB(Task ts) {
		if(StaticClass.curr_db==null)
			StaticClass.curr_db = new Database(getActivity());
		// The returned row id is kept, so a second save of the same note updates the row instead
		// of inserting it again.
		taskId = StaticClass.curr_db.insertTask(ts.toContentValues());
	}
	
	/**
	 * updates the view task flags
	 * @param item checked positions: 0 is important, 1 is urgent
	 */
	public void setCheckBox(SparseBooleanArray item) {
		// SparseBooleanArray.get returns false for a position that is missing, so an absent entry
		// clears the flag.
		important = item.get(0);
		urgent = item.get(1);
	}

	public void moved(SparseBooleanArray item) {
		setCheckBox(item);
		// Unlike setCheckBox, this also recomputes status from the new flags right away.
		status = Task.getStatus(important, urgent);
	}

	/**
	 * sets the profile of the current view task
	 * @param prof the new profile name
	 */
	public void setProfile(String prof) {
		// Only the first change records the previous profile; later calls leave old_profile as it
		// is.
		if(old_profile==null)
			old_profile = profile;
		profile = prof;
	}

	public String getProfile() {
		return profile;
	}

	public void resfresh() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getSherlockActivity());
		// "curr_profile" is the same key as StaticClass.CURRENT_PROFILE_PREFERENCE_KEY, and
		// profile is the fallback. StaticClass.showViewForTablet calls this before showing the
		// view.
		old_profile = sp.getString("curr_profile", profile);
	}

	public void setColor(char color) {
		this.color = color;
		updateColor();
	}
}
