/*
 * Hosts the paged task board with one action-bar tab per page, and keeps the pager, the tabs and
 * any tab spinner on the page index held in StaticClass.mViewPage. When the view is created it may
 * start a Dropbox download or upload requested through intent extras, then publishes the pager as
 * StaticClass.mViewPager. The options menu and a long press on the pager lead to settings, profile
 * choice, forced sync, info, about and new notes. A new note opens a dialog, the tablet side pane
 * or a separate activity, depending on the "noask" preference and the layout.
 */
package it.lanvaro.smartTasks;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Spinner;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

public class ViewPagerFragment extends SherlockFragment implements ActionBar.TabListener {
	
	private BoardPagerAdapter pagerAdapter;
	private SharedPreferences sp;
	/**
	 * Holds the most recent download task so cancelDownload can stop it; forced uploads are not
	 * kept here.
	 */
	private AsyncTask at;
	private ActionBar actionBar;
	
	/**
	 * The side pane, present only in a layout that contains big_view_fragment and null otherwise.
	 */
	private PostItViewFragment viewer;
	
	private View rootView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		actionBar = getSherlockActivity().getSupportActionBar();
		// Tab navigation is set here, before onCreateView adds the tabs.
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		
		pagerAdapter = new BoardPagerAdapter(
                getActivity(), getFragmentManager());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		
		rootView = inflater.inflate(R.layout.viewpager, container, false);
		
		sp = PreferenceManager.getDefaultSharedPreferences(getSherlockActivity());
		
		// Sync on start runs only when "fixedsync" is on, using the stored Dropbox key and secret.
		boolean fixedSync = sp.getBoolean("fixedsync", false);
		if(fixedSync){
			String k = sp.getString("dbkey", "");
			String s = sp.getString("dbsecret", "");
			
			DropBoxPrefs.initializeDropBox(k, s);
			
			// The shared database is created lazily here and again in onOptionsItemSelected, so
			// either path can run first.
			if(StaticClass.curr_db == null)
				StaticClass.curr_db = new Database(getActivity().getApplicationContext());
			
			// "down" takes precedence over "up". Each extra is reset to false after use, so the
			// same intent does not start the transfer again when the view is rebuilt.
			if(getSherlockActivity().getIntent().getBooleanExtra("down", false)){
				at = new DownloadDB(getSherlockActivity()).execute(StaticClass.curr_db.getWritableDatabase());
				getSherlockActivity().getIntent().putExtra("down", false);
			} else if(getSherlockActivity().getIntent().getBooleanExtra("up", false)){
				at = new UploadDB(getSherlockActivity()).execute(StaticClass.curr_db.getReadableDatabase());
				getSherlockActivity().getIntent().putExtra("up", false);
				
				SharedPreferences.Editor edit = sp.edit();
				// Clears the failure flag before the new upload; UploadDB may set it again when it
				// finishes.
				edit.putBoolean("upload_failed", false);
				edit.commit();
			}
		}
		
		// This must be set before inizializeView and updateCurrentViewPage, which both go through
		// this static reference.
		StaticClass.mViewPager = (ViewPager)rootView.findViewById(R.id.viewpager);
		inizializeView();
		
		// Adds one tab per adapter page in the same order, so tab positions and page indexes
		// match.
		for(int i = 0; i < pagerAdapter.getCount(); i++) {
			actionBar.addTab(
					actionBar.newTab()
							.setText(pagerAdapter.getPageTitle(i))
							.setTabListener(this));
        }
		
		return rootView;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// Restores the page stored in StaticClass.mViewPage each time the fragment resumes.
		updateCurrentViewPage();
	}
	
	private void inizializeView(){
		StaticClass.mViewPager.setAdapter(pagerAdapter);
		StaticClass.mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
			
			// Keeps the selected tab in step when the user swipes, fetching the action bar again
			// if it is not set yet.
			public void onPageSelected(int position) {
				if(actionBar == null)
					actionBar = getSherlockActivity().getSupportActionBar();
				actionBar.setSelectedNavigationItem(position);
			}
			
			public void onPageScrollStateChanged(int state) {}
		});
		StaticClass.mViewPager.setPageTransformer(true, new ViewPager.PageTransformer() {
			// Starts the grow_in animation on a page each time the pager transforms it.
			public void transformPage(View view, float position) {
				Animation a1 = AnimationUtils.loadAnimation(getSherlockActivity(), R.anim.grow_in);
				view.startAnimation(a1);
			}
		});
		StaticClass.mViewPager.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				Log.i("pager", "onlongtap");
				// The current profile falls back to the personal profile label when none is
				// stored.
				String curr_prof = sp.getString("curr_profile", getResources().getString(R.string.personal_profile_lable));
				createNewNote(curr_prof);
				return true;
			}
		});
		
		// tablet mode
		viewer = (PostItViewFragment)getFragmentManager().findFragmentById(R.id.big_view_fragment);
		// viewer is looked up just before this and stays null when the layout has no side pane.
		StaticClass.closePostitViewFragment(getSherlockActivity());
	}
	
	public void updateCurrentViewPage(){
		// Moves the pager, the tab and any tab spinner to StaticClass.mViewPage, then calls
		// StaticClass.refresh.
		StaticClass.mViewPager.setCurrentItem(StaticClass.mViewPage);
		
		getSherlockActivity().getSupportActionBar().getTabAt(StaticClass.mViewPage).select();
		
		// Searches from the parent of the content view for a spinner the action bar may show in
		// place of tabs.
		ViewParent view = getSherlockActivity().findViewById(android.R.id.content).getParent();
		findAndUpdateSpinner(view, StaticClass.mViewPage);
        
		StaticClass.refresh(getSherlockActivity().getApplicationContext());
	}
	
	/**
	 * Runs a depth-first search that selects the first Spinner found and returns true. The content
	 * subtree is skipped, and any view that is not a group ends its branch with false.
	 */
	private boolean findAndUpdateSpinner(Object root, int selection){
        if(root instanceof Spinner){
            Spinner spinner = (Spinner)root;
            spinner.setSelection(selection);
            return true;
        } else if (!(root instanceof ViewGroup)){
            return false;
        } else {
            ViewGroup group = (ViewGroup)root;
            if(group.getId() == android.R.id.content) {
                return false;
            }
            for(int i = 0; i < group.getChildCount(); i++){
                if(findAndUpdateSpinner(group.getChildAt(i), selection)){
                    return true;
                }
            }
            return false;
        }
	}
	
	private void refreshFragment(){
		String curr_prof = sp.getString("curr_profile", getResources().getString(R.string.personal_profile_lable));
		// Builds an empty task for the current page. For example, page 1 gives important true and
		// urgent false, and the null color becomes yellow.
		Task t = new Task("", "", curr_prof, false, Task.getImportantFromStatus(StaticClass.mViewPage), Task.getUrgentFromStatus(StaticClass.mViewPage), null);
		viewer.updateView(t, -1, -1);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.main_base, menu);
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		sp = PreferenceManager.getDefaultSharedPreferences(getSherlockActivity());
		// Items at indexes 2 and 3 are shown only when "advanced_menu" is on and the menu has more
		// than one item.
		if(sp.getBoolean("advanced_menu", false) && menu.size() > 1){
			menu.getItem(2).setVisible(true);
			menu.getItem(3).setVisible(true);
		} else {
			menu.getItem(2).setVisible(false);
			menu.getItem(3).setVisible(false);
		}
		
		// show the current profile name on the profile item
		menu.getItem(0).setTitle(sp.getString("curr_profile", getResources().getString(R.string.personal_profile_lable)));
	}
	
	public boolean onOptionsItemSelected(MenuItem item){
		String curr_prof = sp.getString("curr_profile", getResources().getString(R.string.personal_profile_lable));
		
		// Ensures the database exists before the forced upload or download uses it.
		if(StaticClass.curr_db == null)
			StaticClass.curr_db = new Database(getActivity().getApplicationContext());

		if(item.getItemId() == R.id.menu_settings){
			startActivity(new Intent(getSherlockActivity(), DropBoxPrefs.class));
			return true;
		} else if(item.getItemId() == R.id.menu_profile){
			ProfileDialog pd = new ProfileDialog(ProfileDialog.ProfDialogType.SELECT, null, item);
			pd.show(getFragmentManager(), "profiledialog");
			return true;
		} else if(item.getItemId() == R.id.force_upload){
			new UploadDB(getSherlockActivity()).execute(StaticClass.curr_db.getReadableDatabase());
			return true;
		} else if(item.getItemId() == R.id.force_download){
			at = new DownloadDB(getSherlockActivity()).execute(StaticClass.curr_db.getWritableDatabase());
			return true;
		} else if(item.getItemId() == R.id.menu_info){
			startActivity(new Intent(getActivity(), InfoActivity.class));
			return true;
		} else if(item.getItemId() == R.id.menu_about){
			AboutDialog ad = new AboutDialog();
			ad.show(getFragmentManager(), "aboutdialog");
			return true;
		} else if(item.getItemId() == R.id.menu_add){
			createNewNote(curr_prof);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	private void createNewNote(String curr_prof){
		// Unless "noask" is on, a dialog is shown first; otherwise the note opens directly.
		if (!sp.getBoolean("noask", false)) {
			NewPostitDialog.newIstance().show(getFragmentManager(), "newpostitflagdialog");
		} else {
			viewer = (PostItViewFragment)getFragmentManager().findFragmentById(R.id.big_view_fragment);
			// With the side pane in the layout, the blank task is shown there. Otherwise a
			// separate activity starts, with the profile passed as the "profile" extra.
			if(viewer != null && viewer.isInLayout() ){
				StaticClass.showViewForTablet(getSherlockActivity());
				refreshFragment();
			} else {
				Intent i = new Intent(getSherlockActivity(), PostItViewActivity.class);
				i.putExtra("profile", curr_prof);
				startActivity(i);
			}
		}
	}
	
	public void cancelDownload(){
		if(at != null)
			at.cancel(true);
		// After cancelling, replaces the shared database with a new Database instance and
		// refreshes.
		StaticClass.curr_db = new Database(getActivity().getApplicationContext());
		StaticClass.refresh(getSherlockActivity());
	}

	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// Storing the index first lets updateCurrentViewPage move the pager to the tab just
		// picked.
		StaticClass.mViewPage = tab.getPosition();
		updateCurrentViewPage();
	}

	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {}

	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {}
}
