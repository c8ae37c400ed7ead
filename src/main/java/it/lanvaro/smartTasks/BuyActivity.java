package it.lanvaro.smartTasks;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;

public class BuyActivity extends SherlockActivity implements CreateDialogListener
{
	private Dialog d;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buy);

		// getPackageName() puts this app's own package in the URI, so this opens its own listing.
		Button rate=(Button)this.findViewById(R.id.rate_btn);
		rate.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				//open google play app
				Intent marketIntent=new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id="+getPackageName()));
				/* make it so that it leaves its own activity on the back stack, so if you hit back from Market it will show your app again */
				marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
				startActivity(marketIntent);
				
			}});
		
		Button buy=(Button)this.findViewById(R.id.buy_btn);
		buy.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				//open google play app
				Intent marketIntent=new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id=it.lanvaro.smartasksPro"));
				/* make it so that it leaves its own activity on the back stack, so if you hit back from Market it will show your app again */
				marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
				startActivity(marketIntent);				
			}});
		
		Button license=(Button)this.findViewById(R.id.license_btn);
		license.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) 
			{
				// A new code dialog is built on each tap and stored in d, replacing any earlier
				// reference.
				d=createCodeDialog();
				d.show();
			}
			
		});


	}
	
	private Dialog createCodeDialog()
    {
    	AlertDialog.Builder build=new AlertDialog.Builder(this);
    	build.setTitle(R.string.use_code);
    	final EditText code_et=new EditText(this);
    	code_et.setHint(R.string.code_hint);
    	build.setView(code_et);
    	
    	build.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The task receives the raw text of the field, which may be empty; the code dialog
				// is already dismissed, but d keeps pointing at it until createDownloadDialog
				// replaces it.
				LicenseAsyncTask task=new LicenseAsyncTask(BuyActivity.this);
				task.execute(code_et.getText().toString());
			}
    		
    	});
    	
    	build.setNeutralButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			    // Clearing d makes a later dismissDialog skip the dismiss and only show its toast.
			    d=null;			
			}});
    	
    	return build.create();
    	
    }
	
	private Dialog createProgressDialog()
    {
    	ProgressDialog pd=new ProgressDialog(this);
    	pd.setMessage(getString(R.string.code_wait));
    	// Not cancelable: back does not close it, so it stays until dismissDialog runs.
    	pd.setCancelable(false);
    	
    	return pd;
    }


	@Override
	public void createDownloadDialog() 
	{
		d=createProgressDialog();
		d.show();
		
	}


	@Override
	public void dismissDialog(String s) {
		// d may be null after the cancel button; the toast with s is shown either way.
		if(d!=null)
			d.dismiss();
		
		Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT).show();
	}
	
}
