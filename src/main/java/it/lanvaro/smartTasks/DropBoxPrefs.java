/*
 * Preference screen that links or unlinks the app with a Dropbox account and sets the sync
 * switches. Checking the Dropbox box (pro only) builds a shared DropboxAPI in StaticClass and
 * starts the Dropbox authentication flow. When the user comes back, onResume finishes
 * authentication, stores the token pair in the default shared preferences and downloads the
 * database. Unchecking the box clears the stored tokens and both sync boxes and stops
 * DropBoxPollingService. The server-sync box starts or stops that polling service. As the
 * CreateDialogListener it shows the download progress dialog, and dismissDialog closes the
 * activity.
 */
package it.lanvaro.smartTasks;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;

public class DropBoxPrefs extends SherlockPreferenceActivity implements CreateDialogListener{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.pref);
		// Kept in a field because the click listener and dismissDialog both read it.
		sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		db = (CheckBoxPreference) findPreference(DB_USAGE);
		fxsynch = (CheckBoxPreference) findPreference(DB_FIXED_SYNC);
		sxsynch = (CheckBoxPreference) findPreference(DB_SERVER_SYNC);
		saveonback = (CheckBoxPreference) findPreference(SAVE_ON_BACK);
		
		// The click listener runs after the box has already toggled, so isChecked gives the new
		// state: checked means the user is turning Dropbox on.
		db.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			
			public boolean onPreferenceClick(Preference preference) {
				boolean out=false;
				CheckBoxPreference th = (CheckBoxPreference)preference;
				// Without the pro flag both boxes are reset and the buy screen opens; returning
				// false reports the click as not handled.
				if(StaticClass.proversion)
				{
					SharedPreferences.Editor edit = sp.edit();
					
					if(th.isChecked())
					{
						// A stored token pair, when both parts exist, is attached to the new
						// session; otherwise the session carries no user token.
						String key = sp.getString(DB_KEY_PREF, null);
						String secret = sp.getString(DB_SECRET_PREF, null);
						
						DropBoxPrefs.initializeDropBox(key,secret);
						// This leaves the activity for the authentication flow, which onResume
						// completes.
						StaticClass.mDBApi.getSession().startAuthentication(DropBoxPrefs.this);
					}else{
						fxsynch.setChecked(false);
						sxsynch.setChecked(false);
						stopService(new Intent(DropBoxPrefs.this,DropBoxPollingService.class));
						edit.remove(DB_KEY_PREF);
			    		edit.remove(DB_SECRET_PREF);
			    		edit.commit();
			    		th.setChecked(false);
					}
					out=true;
				}
				else
				{
					fxsynch.setChecked(false);
					th.setChecked(false);
					startActivity(new Intent(DropBoxPrefs.this,BuyActivity.class));
				}
				return out;
			}
		});
		// Turning fixed sync off also turns server sync off, since server sync depends on it.
		fxsynch.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference arg0, Object arg1) {
				
				CheckBoxPreference cbp = (CheckBoxPreference)arg0;
				// The box still shows the old value, so checked here means fixed sync is being
				// turned off; server sync goes off with it.
				if(cbp.isChecked()) {
					sxsynch.setChecked(false);
					stopService(new Intent(DropBoxPrefs.this,DropBoxPollingService.class));
				}
				
				return true;
			}
		});
		sxsynch.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference arg0, Object arg1) {
				CheckBoxPreference cbp = (CheckBoxPreference)arg0;
				// The box is flipped by hand so isChecked below gives the new value. The service
				// is always stopped, then started again only if server sync is now on, so each
				// start reads the interval again.
				cbp.setChecked(!cbp.isChecked());
				stopService(new Intent(DropBoxPrefs.this,DropBoxPollingService.class));
				if(cbp.isChecked())
					startService(new Intent(DropBoxPrefs.this,DropBoxPollingService.class));
				
				return true;
			}
		});
	}
	
	/**
	 * Builds a DropboxAPI for the app key pair with app-folder access and attaches the user's
	 * token pair only when both key and secret are non-null. It publishes the API as
	 * StaticClass.mDBApi before returning it, so the other screens share this one instance.
	 */
	public static DropboxAPI<AndroidAuthSession> initializeDropBox(String pref_db_key, String pref_db_secret)
	{
		AppKeyPair appKeys = new AppKeyPair(APP_KEY, APP_SECRET);
		AndroidAuthSession session = new AndroidAuthSession(appKeys, ACCESS_TYPE);
		DropboxAPI<AndroidAuthSession> out = new DropboxAPI<AndroidAuthSession>(session);
		
		if (pref_db_key != null && pref_db_secret != null) {
			AccessTokenPair stp = new AccessTokenPair(pref_db_key, pref_db_secret);
			out.getSession().setAccessTokenPair(stp);
		}
		StaticClass.mDBApi =out;
		return out;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		if(db==null|| fxsynch==null)
		{
			db = (CheckBoxPreference) findPreference(DB_USAGE);
			fxsynch = (CheckBoxPreference) findPreference(DB_FIXED_SYNC);
		}
		
		if (StaticClass.mDBApi != null) {
			// Authentication is finished only when the box is on, the flow reported success and no
			// token is linked yet, so a later resume after linking does not repeat it.
			if (db.isChecked() && StaticClass.mDBApi.getSession().authenticationSuccessful() && !StaticClass.mDBApi.getSession().isLinked() ) {
				try {
					// Mandatory call to complete the auth
					StaticClass.mDBApi.getSession().finishAuthentication();

					// Store it locally in our app for later use
					AccessTokenPair tokens = StaticClass.mDBApi.getSession().getAccessTokenPair();
					storeKeys(tokens.key, tokens.secret);
					
					// The Database is created lazily and shared through StaticClass.
					if(StaticClass.curr_db==null)
						StaticClass.curr_db = new Database(DropBoxPrefs.this);
					(new DownloadDB(DropBoxPrefs.this)).execute(StaticClass.curr_db.getWritableDatabase());
					
					db.setChecked(true);
					fxsynch.setChecked(true);
					
				} catch (IllegalStateException e) {
					Log.i("DbAuthLog", "Error authenticating", e);
				}
			}else if(!StaticClass.mDBApi.getSession().isLinked())
			{
				db.setChecked(false);
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.unlink),Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Writes under the same keys the click listener reads and removes, so a later
	 * initializeDropBox call restores the link from them.
	 */
	private void storeKeys(String key, String secret) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(DropBoxPrefs.DB_KEY_PREF, key);
		editor.putString(DropBoxPrefs.DB_SECRET_PREF, secret);
		editor.commit();
	}
	public static final String DB_KEY_PREF = "dbkey";
	public static final String DB_SECRET_PREF = "dbsecret";
	public static final String DB_FIXED_SYNC = "fixedsync";
	public static final String DB_SERVER_SYNC = "autosync";
	public static final String DB_USAGE = "dropbox";
	public static final String DONT_ASK = "noask";
	public static final String SAVE_ON_BACK = "saveonback";
	/**
	 * APP_FOLDER limits the session to the app's own folder in the user's Dropbox.
	 */
	public static final Session.AccessType ACCESS_TYPE = Session.AccessType.APP_FOLDER;
	private static final String APP_KEY = "YOUR_APP_KEY";
	private static final String APP_SECRET = "YOUR_APP_SECRET";
	
	private SharedPreferences sp;
	/**
	 * Holds whichever dialog is showing, first the progress dialog and then possibly the error
	 * dialog, so that dismissDialog can close it.
	 */
	private Dialog dialog;
	private CheckBoxPreference db;
	private CheckBoxPreference fxsynch;
	private CheckBoxPreference sxsynch;
	private CheckBoxPreference saveonback;
	
	public void showToast(String string) {
		Toast.makeText(this, string,  Toast.LENGTH_SHORT).show();
		
	}
	public void createUploadDialog(String msg) {}

	@Override
	public void createDownloadDialog() {
		ProgressDialog pd = new ProgressDialog(this);
		pd.setCancelable(false);
		pd.setMessage(getResources().getString(R.string.dowloading));
		dialog = pd;
		dialog.show();
	}
	@Override
	public void dismissDialog(String errorMsg) {
		if(dialog!=null)dialog.dismiss();
		if(errorMsg!=null)
		{	
			if(sp.getBoolean("verbose", false))
			{
				AlertDialog.Builder build = new AlertDialog.Builder(this);
				build.setTitle(getResources().getString(R.string.errors));
				build.setCancelable(true);
				build.setMessage(errorMsg);
				dialog = build.create();
				dialog.show();
				
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface arg0) {
						finish();					
					}
				});
			}else
			{
				Toast.makeText(this, getResources().getString(R.string.errors), Toast.LENGTH_SHORT).show();
				finish();				
			}
		}else
			finish();				
	}
	
}
