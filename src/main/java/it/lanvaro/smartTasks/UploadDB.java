/*
 * Uploads the task database file to Dropbox in the background, overwriting "task.sqlite", then
 * reports the outcome on the UI thread. doInBackground returns false on failure and keeps any
 * exception in ex. onPostExecute reads ex to choose a toast and to update preferences.
 */
package it.lanvaro.smartTasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.exception.DropboxUnlinkedException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class UploadDB extends AsyncTask<SQLiteDatabase, Void, Boolean> {

	private Context ctx;
	private Exception ex;
	
	public UploadDB(Context context){
		ctx = context;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Clears an exception left by an earlier run, so onPostExecute only sees this run's
		// failure.
		ex = null;
	}

	@Override
	protected Boolean doInBackground(SQLiteDatabase... params) {
		File file = null;
		FileInputStream inputStream = null;
		
		try {
			// Only the first database passed to execute is used, and its file path is what gets
			// uploaded.
			file = new File(params[0].getPath());
			inputStream = new FileInputStream(file);
			if (StaticClass.mDBApi != null){
				DropboxAPI.Entry e = StaticClass.mDBApi.putFileOverwrite("task.sqlite", inputStream, file.length(), null);
				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
				SharedPreferences.Editor edit = sp.edit();
				// Stores the revision returned by Dropbox under "dbrev".
				edit.putString("dbrev", e.rev);
				edit.commit();
			} else {
				Log.e("UPLOADDB", "StaticClass.mDBApi e' nullo!");
				// Without a Dropbox session nothing is sent and ex stays null.
				return false;
			}
		} catch (DropboxException e1) {
			ex = e1;
			return false;
		} catch (FileNotFoundException e) {
			ex = e;
			return false;
		} finally {
			try {
				if (inputStream != null){
					inputStream.close();
				}
			} catch (IOException e) {
				// A failed close is recorded in ex, but the result already decided is not changed.
				ex = e;
			}
		}
		
		return true;
	}
	
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
		SharedPreferences.Editor edit = sp.edit();
		
		// An unlinked account always shows the unlink message and turns the "dropbox" preference
		// off, whether or not notifications are on.
		if(ex != null && ex instanceof DropboxUnlinkedException){
			Toast.makeText(ctx, ctx.getResources().getString(R.string.unlink), Toast.LENGTH_SHORT).show();
			edit.putBoolean("dropbox", false);
		} else if(sp.getBoolean("notify_upload", false)){
			if(result)
				Toast.makeText(ctx, ctx.getResources().getString(R.string.upload_ended), Toast.LENGTH_SHORT).show();
			else{
				// With "verbose" on, which is the default, the exception text itself is shown.
				if(sp.getBoolean("verbose", true))
					Toast.makeText(ctx, String.valueOf(ex), Toast.LENGTH_SHORT).show();
				else Toast.makeText(ctx, ctx.getResources().getString(R.string.errors), Toast.LENGTH_SHORT).show();
				Log.e(UploadDB.class.toString(), String.valueOf(ex));
				edit.putBoolean("upload_failed", true);
			}
		}
		// Commits in every branch, including when nothing was put.
		edit.commit();
	}
}
