package it.lanvaro.smartTasks;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;

/**
 * On STOPSPLASH, opens MainViewActivity and finishes the splash activity.
 */
public class SplashHandler extends Handler {
	public static final int STOPSPLASH = 0;     
	/**
	 * Splash screen timeout
	 */
	public static final long SPLASHTIME=3000;
	protected Activity act;
	/**
	 * Constructor
	 * @param gls The activity associated with the splash screen
	 */
	public SplashHandler(Activity gls) {
		this.act=gls;
	}

	/**
	 * Handle an incoming message and launch the second activity
	 * @param msg The message that we have just received
	 */
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case STOPSPLASH:                               
			// Does not go on while StaticClass.locked is set.
			while(StaticClass.locked)
				;
			Intent intent = new Intent(act, MainViewActivity.class);			
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(act);
			// Exactly one of "up" or "down" is set, chosen by the upload_failed preference.
			if(sp.getBoolean(StaticClass.UPLOAD_FAILED, false))
				intent.putExtra("up", true);
			else
				intent.putExtra("down", true);
			act.startActivity(intent);
			act.finish();
			break;
		}
	}

}
