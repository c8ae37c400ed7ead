/*
 * Sends a license code to a server with an HTTP POST off the UI thread, and checks the JSON reply
 * against MD5 hashes built from that code. On a match it stores the "upgraded" preference and sets
 * StaticClass.proversion. A progress dialog is opened in onPreExecute and closed in onPostExecute
 * through the context, which must implement CreateDialogListener. An exception thrown during the
 * request is kept in a field and reported once the task returns to the UI thread.
 */
package it.lanvaro.smartTasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Async task for checking license. It reports if there are any exceptions or if it is successful,
 * and if it is needed it shows a dialog that blocks the interface.
 * 
 * @category UI
 */
public class LicenseAsyncTask extends AsyncTask<String, Void, Boolean> {
	
	private SharedPreferences sp;
	
	/**
	 * Whether the dialog is currently open; toggleDialog flips it, so opening and closing calls
	 * must alternate.
	 */
	private boolean dialogVisibility;
	
	private Context ctx;
	
	/**
	 * A reply counts as valid if it equals the MD5 of the code followed by "success" and any one
	 * of these words.
	 */
	private final String[] OK_WORDS = {"yes", "ok", "valid", "success"};
	
	/**
	 * Filled in by doInBackground and read in onPostExecute; it is cleared before each run.
	 */
	private Exception ex;
	
	public LicenseAsyncTask(Context ctx)
	{
		this.ctx = ctx;
		// Fails at construction time, because toggleDialog later casts the context to
		// CreateDialogListener.
		if(!(this.ctx instanceof CreateDialogListener))
			throw new IllegalStateException("Context must implements CreateDialogListener ");
		sp = PreferenceManager.getDefaultSharedPreferences(ctx);
		dialogVisibility = false;
	}
	
	@Override
	protected void onPreExecute() {
		
		super.onPreExecute();
		ex = null;
		try{
			// The first toggle turns the flag from false to true, which opens the download dialog.
			this.toggleDialog(null);
		}catch(Exception e)
		{
			Log.e("error", e.toString());
		}
	}
	
	@Override
	protected Boolean doInBackground(String... args) {
		
		HttpPost httppost;
		
		HttpParams clientParams = new BasicHttpParams();
		// The connection gets 5 seconds to open, and each socket read gets 6 seconds.
		int timeoutConnection = 5000;
		HttpConnectionParams.setConnectionTimeout(clientParams, timeoutConnection);
		int timeoutSocket = 6000;
		HttpConnectionParams.setSoTimeout(clientParams, timeoutSocket);
		
		HttpClient client = new DefaultHttpClient(clientParams);
		httppost = new HttpPost("http://license.example/check_license.php");
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("operation", "activate"));

        // execute must be given the code as its first argument; it is read before the try block,
        // so a missing argument is not stored in ex.
        params.add(new BasicNameValuePair("code", args[0]));
        
        try {
        	
            httppost.setEntity(new UrlEncodedFormEntity(params));
            HttpResponse response = client.execute(httppost);
            String roba = EntityUtils.toString(response.getEntity());
            JSONObject res = new JSONObject(roba);
            // A reply missing "operation" or "response" throws JSONException, which is caught and
            // stored like any other failure.
            if(res.getString("operation").equals("success"))
            {
        		String response2 = res.getString("response");
        		// For code "AB12" the candidates are md5("AB12successyes"), md5("AB12successok")
        		// and so on, each compared with the "response" value.
        		for(String s : OK_WORDS)
            	{
            		String md5 = this.md5(args[0] + "success" + s);
            		if(md5 != null && md5.equals(response2))
            		{
            			return true;
            		}
            	}
        	}        		
        } catch (Exception e) {
        	ex = e;
        }
        return false;
    }
	
	@Override
	protected void onPostExecute(Boolean result) {
		
		super.onPostExecute(result);
		if(ex != null)
		{
			Log.e(LicenseAsyncTask.class.getName(), ex.toString());
			// Closing with a null message only dismisses the dialog and shows no result text.
			this.toggleDialog(null);
		}
		else if(ex == null)
		{
			if(result)
			{
				SharedPreferences.Editor edit = sp.edit();
				edit.putBoolean("upgraded", true);
				// commit writes the flag synchronously before the in-memory pro flag is set.
				edit.commit();
				StaticClass.proversion = true;
				this.toggleDialog(ctx.getString(R.string.code_success));
			}
			else
			{
				this.toggleDialog(ctx.getString(R.string.code_failed));
			}
		}
	}
	
	public String md5(String s) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes(),0,s.length());
            // BigInteger.toString(16) drops leading zeros, so a digest whose first byte is below
            // 0x10 gives fewer than 32 hex characters.
            return new BigInteger(1,digest.digest()).toString(16);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }
	
	/**
	 * Shows the progress dialog. When it is already there
	 * it closes the dialog, passing the given message.
	 */
	private void toggleDialog(String s)
	{
		// The first call of a run opens the dialog; the second call closes it and passes s on.
		dialogVisibility = !dialogVisibility;
		if(dialogVisibility)
			((CreateDialogListener) ctx).createDownloadDialog();
		else
			((CreateDialogListener) ctx).dismissDialog(s);
	}

}
