/*
 * Splash screen that builds the app's shared state in StaticClass, in this order: widgets,
 * database, profile preferences, task lists, then the optional sync service. It advances a
 * progress bar after each step and posts a delayed SplashHandler message that ends the splash.
 * StaticClass.locked stays true while this setup runs.
 */
package it.lanvaro.smartTasks;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Responsible of initialization procedures and also for splashscreen.
 * 
 */
public class MainActivity extends Activity {

	private ProgressBar pb;
	
	/**
	 * Only three setup steps advance the bar, each by one.
	 */
	private final int PROGRESSBAR_MAX = 5;
	
	private int currentProgress = 0;
	
	private SharedPreferences sp;
	
	private SplashHandler splashHandler;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_main);
	    
	    splashHandler = new SplashHandler(this);
	    Message msg = new Message();
	    msg.what = SplashHandler.STOPSPLASH;
	    // The stop message arrives SPLASHTIME milliseconds later, whether or not setup has
	    // finished by then.
	    splashHandler.sendMessageDelayed(msg, SplashHandler.SPLASHTIME);
	    
	    StaticClass.locked = true;
	    // setinterface must run first because it assigns pb, which the later steps update; setDb
	    // must come before initializePreferences, which reads profiles from curr_db.
	    setinterface();
	    setDb();
	    this.initializePreferences();
	    
	    // StaticClass.paused is set by MainViewActivity.onPause; when it is true the existing
	    // lists are kept rather than rebuilt.
	    if(!StaticClass.paused)
	    	inizializeLists();
	    // The polling service is started only when autosync is on and it is not already running,
	    // so it never gets a second copy.
	    if(sp.getBoolean("autosync", false) && !StaticClass.isMyServiceRunning(MainActivity.this))
	    	startService(new Intent(MainActivity.this, DropBoxPollingService.class));
	    pb.setVisibility(View.INVISIBLE);
	    StaticClass.locked = false;
	}
	
	/**
	 * Initialize database for the application
	 */
	private void setDb(){
		
		StaticClass.curr_db = new Database(getApplicationContext());
		pb.setProgress(++currentProgress);
	}
	
	/**
	 * Initialize profiles for the application.
	 */
	private void initializePreferences()
	{
		String profiles = StaticClass.listToString(StaticClass.curr_db.getProfiles());
		String def_prof = getResources().getString(R.string.personal_profile_lable);
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor edit = sp.edit();
		// A current profile other than the default is appended as "name;", e.g. "Work" adds
		// "Work;" to the profile string.
		if(!sp.getString("curr_profile", def_prof).equals(def_prof))
			profiles += sp.getString("curr_profile", def_prof) + ";";
		// On first start, the default profile is added, the database is seeded, and saving on back
		// is turned on.
		if(sp.getBoolean("first_start", true)){
			profiles += (def_prof + ";");
			StaticClass.curr_db.firstStart(this);
			edit.putBoolean("first_start", false);
			edit.putBoolean("saveonback", true);
		}
		edit.putString("profiles", profiles);
	    edit.commit();
	    
	    pb.setProgress(++currentProgress);
	}

	/**
	 * Initialize GUI components for the activity.
	 */
	private void setinterface()
	{
		TextView tv = (TextView) this.findViewById(R.id.splash_app_name_tv);
	    Typeface tp = StaticClass.getFont(this);
	    if(tp != null)
	    	tv.setTypeface(tp, Typeface.BOLD);
	    
	    pb = (ProgressBar) findViewById(R.id.progressBar1);
	    pb.setMax(PROGRESSBAR_MAX);
	}
	
	/**
	 * Prepare the active list for the application.
	 */
	private void inizializeLists()
	{
		StaticClass.setupFragmentsList();
	    StaticClass.fillList(this);
	    pb.setProgress(++currentProgress);
	}	
	
}
