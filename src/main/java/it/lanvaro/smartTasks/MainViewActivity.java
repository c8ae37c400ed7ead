/*
 * Main screen holding the task fragments. It implements CreateDialogListener so that a background
 * task can open a cancelable progress dialog and later close it with a result message. Every saved
 * state stores a "gb" flag, so a restored instance relaunches MainActivity to rebuild shared state
 * and finishes itself. onPause sets StaticClass.paused, and back first closes an open big postit
 * viewer before leaving.
 */
package it.lanvaro.smartTasks;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;

/**
 * Main view of the application. It also shows the download dialog and its result messages.
 * 
 * @category View
 */
public class MainViewActivity extends SherlockFragmentActivity implements CreateDialogListener{

	private Dialog dialog;

	private SharedPreferences sp;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		
		// If restoring fragments throws IndexOutOfBoundsException, the fragment lists are rebuilt
		// in StaticClass and super.onCreate is called again.
		try
		{
			super.onCreate(savedInstanceState);
		}
		catch(IndexOutOfBoundsException e)
		{
			StaticClass.setupFragmentsList();
    	    StaticClass.fillList(this);
			super.onCreate(savedInstanceState);
		}
		
		if(savedInstanceState != null)
		{
			// onSaveInstanceState always writes "gb" as true, so any restore with saved state
			// takes this path.
			if(savedInstanceState.containsKey("gb"))
			{
				if(savedInstanceState.getBoolean("gb")){
					Intent i = new Intent(this, MainActivity.class);
					startActivity(i);
					finish();
					savedInstanceState.putBoolean("gb", false);
				}
			}
		}
		setContentView(R.layout.new_view);
		StaticClass.closePostitViewFragment(this);
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		
	}
	
	@Override
	protected void onPause() {
		
		super.onPause();
		StaticClass.paused = true;
	}
	

	@Override
	public void onBackPressed() {

		PostItViewFragment viewer = (PostItViewFragment) this.getSupportFragmentManager().findFragmentById(R.id.big_view_fragment);
		// Back closes the big postit viewer when it is visible; only when there is none does it
		// finish the activity.
		if(viewer != null && viewer.isVisible())
		{
			viewer.onBackPressed();
			StaticClass.closePostitViewFragment(this);
		}
		else
			this.finish();
	}

	/**
	 * Create a dialog to establish that there is a download in progress.
	 */
	@Override
	public void createDownloadDialog() {

		ProgressDialog pd = new ProgressDialog(this);
		pd.setMessage(getResources().getString(R.string.dowloading));
		pd.setCancelable(true);
		// Cancelling the progress dialog asks the pager fragment, if present, to stop its
		// download.
		pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				ViewPagerFragment viewver = (ViewPagerFragment) 
						getSupportFragmentManager().findFragmentById(R.id.viewpager_fragment);
				if(viewver != null)
					viewver.cancelDownload();
			}
		});
		// Kept in the field so dismissDialog can close it later.
		dialog = pd;
		dialog.show();
	}
	
	/**
	 * Closes the current dialog. If a message is given, it is shown in an alert when verbose,
	 * otherwise a short error toast is shown.
	 */
	@Override
	public void dismissDialog(String msg) {

		boolean verbose = sp.getBoolean("verbose", false);
		// Dismiss is skipped when there is no dialog or it is already closed.
		if(dialog != null && dialog.isShowing())
			dialog.dismiss();
		// A null message closes the dialog silently. Otherwise the "verbose" preference chooses
		// between an alert showing msg and a short toast with the errors string.
		if(msg != null)
		{
			if(verbose)
			{
				AlertDialog.Builder build = new AlertDialog.Builder(this);
				build.setTitle(getResources().getString(android.R.string.dialog_alert_title));
				build.setCancelable(true);
				build.setMessage(msg);
				build.setNeutralButton(getResources().getString(android.R.string.cancel),
						new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface d, int which) {
								d.dismiss();
								// The field is cleared once the alert is closed.
								dialog = null;
							}
						});
				// The alert replaces the progress dialog in the field.
				dialog = build.create();
				dialog.show();
			}
			else
				Toast.makeText(this, getResources().getString(R.string.errors)
						, Toast.LENGTH_SHORT).show();
		}
		
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Written before super so the flag is part of every saved state.
		outState.putBoolean("gb", true);
		super.onSaveInstanceState(outState);
	}
	
}
