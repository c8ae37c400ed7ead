package it.lanvaro.smartTasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxUnlinkedException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * This AsyncTask wraps all the work of pull an updated database from online storage (Dropbox) and 
 * overwrite the local one.
 *
 */
public class DownloadDB extends AsyncTask<SQLiteDatabase, Void, Boolean> 
{
	private Context ctx;
	private boolean dialogVisibility;
	private SharedPreferences sp;
	private Exception ex;
	
	public DownloadDB(Context ctx)
	{
		this.ctx=ctx;
		// Checked early because toggleDialog casts ctx to CreateDialogListener on both show and
		// hide.
		if(!(this.ctx instanceof CreateDialogListener))
			throw new IllegalStateException("Context must implements CreateDialogListener ");
		sp=PreferenceManager.getDefaultSharedPreferences(ctx);
		// Starts hidden. onPreExecute's toggle shows the dialog, and the toggle in onPostExecute
		// hides it, so there must be exactly two toggles per run.
		this.dialogVisibility=false;
	}
	
	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		this.ex=null;
		try 
		{
			this.toggleDialog(null);
		} 
		catch (Exception e) { Log.e("error", e.toString());	}
	}
	
	@Override
	protected Boolean doInBackground(SQLiteDatabase... params) 
	{
		FileOutputStream outputStream=null;
		File outputFile=null;
		try 
		{
			File outputDir = this.ctx.getCacheDir();
			// The remote file is copied into this temp cache file. It is deleted when the run ends.
			outputFile = File.createTempFile("task", "tmp", outputDir);
			outputStream=new FileOutputStream(outputFile);
			
			//check revision
			boolean samerev=checkRev(sp);
			// When the revisions match, nothing is downloaded and the local database is left
			// untouched.
			if(!samerev) // there are updates
			{
				DropboxAPI.DropboxFileInfo info = StaticClass.mDBApi.getFile("task.sqlite", null, outputStream, null);
				//now I have the dropbox file copied into the temporary file
				this.updateLocalDB(outputFile);
				SharedPreferences.Editor edit=sp.edit();
				// The revision is saved only after the import, so a failed import is downloaded
				// again.
				edit.putString("dbrev", info.getMetadata().rev);
				edit.commit();
			}
		}
		catch (Exception e) {this.ex=e;}
		finally { if(outputFile!=null) outputFile.delete();
			if(outputStream!=null) try {outputStream.close(); return true;} catch (IOException e){this.ex=e;} }
		return false;
	}
	
	private void updateLocalDB(File dbFile)
	{
		SQLiteDatabase myDB=SQLiteDatabase.openDatabase(dbFile.getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY);
		//add all tasks to main database
		Iterator<Task> tasks=Database.query("select * from "+Database.DB_TABLE, myDB);
		if(StaticClass.curr_db==null)
			StaticClass.curr_db=new Database(this.ctx);
		
		//svuoto il database
		StaticClass.curr_db.removeAllTasks();
		while(tasks.hasNext())
			StaticClass.curr_db.insertTask(tasks.next().toContentValues());
	}
	
	/**
	 * 
	 * @param sp the default shared preferences
	 * @return true if the local revision matches the online one
	 */
	public static boolean checkRev(SharedPreferences sp) throws Exception
	{
		// Without a shared API instance, one is built from the stored "dbkey" and "dbsecret".
		DropboxAPI<AndroidAuthSession> api;
		if(StaticClass.mDBApi==null)
		{
			String key=sp.getString("dbkey", "");
			String secret=sp.getString("dbsecret", "");
			api=DropBoxPrefs.initializeDropBox(key, secret);
		}
		else 
			api=StaticClass.mDBApi;
		try 
		{
			DropboxAPI.Entry existingEntry = api.metadata("/task.sqlite", 1, null, false, null);
			String local_rev=sp.getString("dbrev", "");
			
			// True only when the stored "dbrev" equals the remote file's revision. Every error is
			// passed on to the caller.
			return local_rev.equals(existingEntry.rev);
	
		} 
		catch (Exception e){ throw e;}
	}
	
	@Override
	protected void onPostExecute(Boolean result) 
	{
		super.onPostExecute(result);
		
		// A fresh handle replaces the shared one after the import; the old one is closed.
		if(StaticClass.curr_db!=null)
			StaticClass.curr_db.close();
		StaticClass.curr_db=new Database(ctx);

		this.resfreshProfiles();
		
		if(this.ex!=null)
			Log.e(DownloadDB.class.getName(), this.ex.toString());
		
		// Success and an unlinked Dropbox account both close the dialog with no error text.
		// Unlinking also turns the "dropbox" preference off. Any other exception closes the dialog
		// with the exception text.
		if(this.ex instanceof DropboxUnlinkedException || this.ex==null) // l'exception potrebbe essere null perche e' andata tutto a buon fine!
		{
			this.toggleDialog(null);
			if(this.ex instanceof DropboxUnlinkedException) //l'utente ha sbillinkato qualcosa
			{
				Toast.makeText(this.ctx, this.ctx.getResources().getString(R.string.unlink), Toast.LENGTH_SHORT).show();
				SharedPreferences.Editor edit=sp.edit();
				edit.putBoolean("dropbox", false);
				edit.commit();	
			}
		}
		else if(this.ex!=null)
		{
			this.toggleDialog(this.ex.toString());
		}
		
		if(this.ctx!=null)
			StaticClass.refresh(this.ctx);
		
	}
	
	private void resfreshProfiles()
	{
		//refresh profiles
		if(StaticClass.curr_db==null)
			StaticClass.curr_db=new Database(this.ctx);
		ArrayList<String> profiles=StaticClass.curr_db.getProfiles();
		
		String default_prof=this.ctx.getResources().getString(R.string.personal_profile_lable);
		String curr_profile=this.sp.getString("curr_profile", default_prof);
		
		SharedPreferences.Editor edit=sp.edit();
		edit.putString("profiles", StaticClass.listToString(profiles));
		// Keeps the current profile if any task still uses it. Otherwise it switches to the first
		// profile found, or to the default label when there are none.
		if(!profiles.contains(curr_profile) && profiles.size()>0)
			edit.putString("curr_profile", profiles.get(0));
		else if(!profiles.contains(curr_profile))
			edit.putString("curr_profile",default_prof );
		edit.commit();
		
	}
	
	/**
	 * Alternates between showing and dismissing. s is only used when dismissing.
	 */
	private void toggleDialog(String s) 
	{
		this.dialogVisibility=!this.dialogVisibility;
		if(this.dialogVisibility)
			((CreateDialogListener)this.ctx).createDownloadDialog();
		else
			((CreateDialogListener)this.ctx).dismissDialog(s);
	}
}
