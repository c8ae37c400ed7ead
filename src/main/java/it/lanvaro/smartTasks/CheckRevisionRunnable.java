/*
 * Compares the local database revision with the online one through DownloadDB.checkRev and posts a
 * notification when they differ, unless the "upload_failed" preference is true. Tapping it opens
 * MainViewActivity with the extra "down" set to true.
 */
package it.lanvaro.smartTasks;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

public class CheckRevisionRunnable implements Runnable
{
	private NotificationManager mNm;
	private Context mCtx;
	private SharedPreferences sp;
	
	
	public CheckRevisionRunnable(NotificationManager nm, Context ctx) {
		super();
		mNm = nm;
		mCtx = ctx;
		sp=PreferenceManager.getDefaultSharedPreferences(ctx);
	}
	
	private void showNotification() 
	{
        CharSequence text = mCtx.getText(R.string.new_notes);
        
        Notification notification = new Notification(R.drawable.ic_launcher, text,
                System.currentTimeMillis());
        // FLAG_AUTO_CANCEL removes the notification once it is tapped.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;  
        Intent intent = new Intent(mCtx,MainViewActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("down", true);
        // FLAG_CANCEL_CURRENT replaces any earlier pending intent for this request, so the newest
        // extras are delivered.
        PendingIntent contentIntent = PendingIntent.getActivity(mCtx, 0, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        notification.setLatestEventInfo(mCtx, mCtx.getText(R.string.app_name),
                text, contentIntent);
        // Using the app_name resource id as the notification id makes a later notification replace
        // the earlier one rather than stack.
        mNm.notify(R.string.app_name,notification);
    }

	@Override
	public void run() 
	{
		// Any exception from checkRev is logged and swallowed; no notification is posted in that
		// case.
		try 
		{
			boolean up=DownloadDB.checkRev(sp);
			if(!up)
			{
				//local database is different to the online storage database
				boolean failed=sp.getBoolean("upload_failed", false);
				if(!failed)
					this.showNotification();
			}
		} 
		catch (Exception e) 
		{	Log.e(CheckRevisionRunnable.class.toString(),e.toString());	}
		
	}
	

}
