/*
 * Runs a background service that, once started, repeatedly runs CheckRevisionRunnable on a
 * one-thread scheduler. The period is the "checkinterval" preference in seconds, 1800 by default,
 * and the first check also waits one full period. The service is sticky, and destroying it shuts
 * the scheduler down.
 */
package it.lanvaro.smartTasks;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class DropBoxPollingService  extends Service {
	private NotificationManager mNM;
	private ScheduledExecutorService mSES;
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
	    mNM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		
	    // One worker thread means a check that runs longer than the period delays the next one
	    // instead of overlapping it; a non-numeric interval string makes Integer.parseInt throw
	    // before anything is scheduled.
	    mSES = Executors.newScheduledThreadPool(1);
	    Log.e("lol", sp.getString("checkinterval", "1800"));
	    // Check for a new revision at the interval (in seconds) chosen in the preferences.
	    mSES.scheduleAtFixedRate(new CheckRevisionRunnable(mNM,this), Integer.parseInt(sp.getString("checkinterval", "1800")), Integer.parseInt(sp.getString("checkinterval", "1800")), TimeUnit.SECONDS);

	    return START_STICKY;
	}
	
	@Override
	public void onDestroy() {
		mSES.shutdown();
		mSES = null;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Not used
		return null;
	}

}
