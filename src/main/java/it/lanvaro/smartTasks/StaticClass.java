/*
 * Holds the app's shared static state: four task lists, one for each important and urgent pair,
 * the four grid fragments that show them, the database handle and the sync client. A status number
 * from 0 to 3 picks both the list (selectedList) and the grid (fragments.get). fillList loads each
 * list from the database for the current profile, and refresh empties the lists and loads them
 * again. setupFragmentsList must run before fillList, refresh or any list change that notifies a
 * grid.
 */
package it.lanvaro.smartTasks;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

public class StaticClass {
	/**
	 * Keys used to read and write the default SharedPreferences.
	 */
	public static final String LOCAL_DB_VERSION_PREFERENCE_KEY = "dbrev";
	public static final String CURRENT_PROFILE_PREFERENCE_KEY = "curr_profile";
	public static final String PROFILES_PREFERENCE_KEY = "profiles";
	public static final String FIRST_START_PREFERENCE_KEY = "first_start";
	public static final String ADVANCED_MENU_PREFERENCE = "advanced_menu";
	public static final String VERBOSE_PREFERENCE_KEY = "verbose";
	public static final String UPLOAD_FAILED = "upload_failed";

	/**
	 * Indexed by status, the same 0 to 3 as the lists; most methods here call get on it without
	 * checking for null.
	 */
	public static ArrayList<GridFragment> fragments;
	public static Database curr_db;
	public static DropboxAPI<AndroidAuthSession> mDBApi;
	public static ViewPager mViewPager;

	/**
	 * Status 0 is important and urgent, 1 important only, 2 urgent only, and 3 neither, matching
	 * the queries built in getSql.
	 */
	public static MyList imp_urg  = new MyList(MyList.MyListType.IMPURG);
	public static MyList imp_not_urg = new MyList(MyList.MyListType.IMP);
	public static MyList not_imp_urg = new MyList(MyList.MyListType.URG);
	public static MyList not_imp_not_urg = new MyList(MyList.MyListType.ANY);
	public static LinkedList<Task> tasks = new LinkedList<Task>();
	
	
	public static boolean proversion=false;
	/**
	 * The status of the page shown; PostItViewFragment falls back to it and sets it after a save.
	 */
	public static int mViewPage = 0;
	public static boolean paused = false;
	/**
	 * While this is true, SplashHandler does not start the main activity.
	 */
	public static boolean locked = false;

	/**
	 * Creates four grids, each with an "index" argument from 0 to 3 that matches its status.
	 */
	public static void setupFragmentsList() {
		fragments = new ArrayList<GridFragment>();
		fragments.add(createFragment(0));
		fragments.add(createFragment(1));
		fragments.add(createFragment(2));
		fragments.add(createFragment(3));
	}

	private static GridFragment createFragment(int i) {
		GridFragment gf = new GridFragment();
		Bundle b = new Bundle();
		b.putInt("index", i);
		gf.setArguments(b);
		return gf; 
	}

	/**
	 * Only appends rows, so refresh clears the lists before calling this.
	 */
	public static void fillList(Context ctx) { 
		for(int i = 0 ; i < fragments.size() ; i++){    			
			String sql = getSql(ctx, i);
			addToList(sql, i);
		}
	}

	public static Typeface getFont(Context ctx) {
		Typeface tp=null;
		try{
			tp = Typeface.createFromAsset(ctx.getAssets(), "fonts/robreg.ttf");
		}catch(Exception e){
			Log.e("LOL",e.toString());
		}
		return tp;
	}

	/**
	 * i is the list index, turned into the important and urgent values of the query.
	 */
	private static String getSql(Context ctx, int i) {
		String sql = "select * from task"; //faccio solo caso se non trovo qualcosa
		switch(i){
		case 0:
			sql = genSql(ctx, 1, 1);
			break;
		case 1:
			sql = genSql(ctx, 1, 0);
			break;
		case 2:
			sql = genSql(ctx, 0, 1);
			break;
		case 3:
			sql = genSql(ctx, 0, 0);
			break;
		default:
			Log.w("StaticClass", "list not found");
		}
		return sql;
	}

	private static String genSql(Context ctx, int i, int j) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
		String curr_prof = sp.getString(CURRENT_PROFILE_PREFERENCE_KEY, ctx.getResources().getString(R.string.personal_profile_lable));
		// quotes in the profile name are doubled so they stay inside the SQL literal
		return "select * from task where important="+i+" and profile='"+curr_prof.replace("'", "''")+"' and urgent="+j;
	}

	/**
	 * With no database open the lists stay as they are. Each row returned goes to the list for
	 * index i.
	 */
	private static void addToList(String sql, int i) {
		Iterator<Task> it = null;
		if(curr_db!=null)
			it = curr_db.query(sql);
		while(it!=null&&it.hasNext()){
			switch(i){
			case 0:
				imp_urg.add(it.next());
				break;
			case 1:
				imp_not_urg.add(it.next());
				break;
			case 2:
				not_imp_urg.add(it.next());
				break;
			case 3:
				not_imp_not_urg.add(it.next());
				break;
			default:
				Log.w("MainActivity", "any list at index: "+i);
			}
		}
	}

	/**
	 * Appends to the list for the task's status and returns size-1, which callers keep as the
	 * task's index.
	 */
	public static int insertTaskinList(Task ts) {	
		MyList l = selectedList(ts.getStatus());
		l.add(ts);
		return l.size()-1;
	}

	/**
	 * Positions after i shift down by one; the old status's grid is notified.
	 */
	public static void removeTaskFromList(int oldStatus, int i) {	
		MyList l = selectedList(oldStatus);
		l.remove(i);
		fragments.get(oldStatus).changedData();
	}

	/**
	 * An unknown status logs a warning and gives the important, urgent list.
	 */
	public static MyList selectedList(int status) {
		MyList list = null;
		switch(status){
		case 0:
			list = imp_urg;
			break;
		case 1:
			list = imp_not_urg;
			break;
		case 2:
			list = not_imp_urg;
			break;
		case 3:
			list = not_imp_not_urg;
			break;
		default:
			Log.w("StaticClass", "Task status not defined");
			list = imp_urg;
		}
		return list;
	}

	public static void updateTaskinList(int oldStatus, int i, Task ts) {
		// An index past the end replaces nothing, but the grid is still notified.
		if(i<selectedList(oldStatus).size()){
			selectedList(oldStatus).set(i, ts);
		} 
		fragments.get(oldStatus).changedData();
	}

	public static void refresh(Context ctx) {
		removeAll();
		fillList(ctx);	
	}

	private static void removeAll() {
		for(int j=0;j<fragments.size();j++){
			// Removes from the end of each list and notifies its grid once the list is empty.
			for(int i=selectedList(j).size()-1; i>=0; i--){
				selectedList(j).remove(i);
			}
			fragments.get(j).changedData();
		}
	}

	public static void closePostitViewFragment(FragmentActivity ctx) {
		PostItViewFragment viewer = (PostItViewFragment) ctx.getSupportFragmentManager().findFragmentById(R.id.big_view_fragment);
		// The viewer is hidden only when it exists and was declared in the layout.
		if(viewer!=null&&viewer.isInLayout()){
			FragmentTransaction ft = ctx.getSupportFragmentManager().beginTransaction();
			ft.hide(viewer);
			ft.commit();
		}
	}

	public static void showViewForTablet(FragmentActivity act) {
		PostItViewFragment viewer = (PostItViewFragment) act.getSupportFragmentManager().findFragmentById(R.id.big_view_fragment);
		FragmentTransaction ft = act.getSupportFragmentManager().beginTransaction();
		// Expects the viewer fragment to exist; its old profile is reloaded before the grow
		// animation shows it.
		viewer.resfresh();
		ft.setCustomAnimations(R.anim.grow_in, R.anim.grow_out);
		ft.show(viewer);
		ft.commit();
	}

	/**
	 * Each entry is followed by ";", for example [A, B] gives "A;B;", the format ProfileDialog
	 * splits.
	 */
	public static String listToString(ArrayList<String> arr) {
		String out = "";
		for (String tmp : arr) {
			out += tmp+";";
		}
		return out;
	}

	public static boolean isMyServiceRunning(Context ctx) {
	    ActivityManager manager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
	    // Compares every running service's class name with DropBoxPollingService.
	    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
	        if (DropBoxPollingService.class.getName().equals(service.service.getClassName())) {
	            return true;
	        }
	    }
	    return false;
	}

}
