/*
 * Builds the About dialog as an AlertDialog whose custom view is inflated from a layout and filled
 * with the about text, the app version and two link lines. The HTML strings go through
 * Html.fromHtml and get LinkMovementMethod so their anchors open when tapped.
 */
package it.lanvaro.smartTasks;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

public class AboutDialog extends DialogFragment
{
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Use the Builder class for convenient dialog construction
    	super.onCreate(savedInstanceState);
    	AlertDialog.Builder out=new AlertDialog.Builder(getActivity());
    	LayoutInflater inflater=getActivity().getLayoutInflater();
    	View v=inflater.inflate(R.layout.about_dialog, null);
    	TextView message_tv=(TextView)v.findViewById(R.id.about_info_tv);
    	TextView version_tv=(TextView)v.findViewById(R.id.version_tv);
    	TextView url_tv=(TextView)v.findViewById(R.id.app_url_tv);
    	TextView twitter_tv=(TextView)v.findViewById(R.id.twitter_url_tv);
    	String message=getResources().getString(R.string.about_info);
    	
    	// Fallback shown when the package manager cannot find this app's own package; that error
    	// is only logged.
    	String app_ver_name="1.0";
        try {
			app_ver_name = getActivity().getPackageManager().
					getPackageInfo(getActivity().getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("ok", e.toString());
		}
        // The version_label resource is used as a format string, with the version name as its
        // argument.
        String ver_text=String.format(getResources().getString(R.string.version_label),app_ver_name);

    	// LinkMovementMethod is what makes the spans produced by fromHtml react to taps; without
    	// it the links render but do nothing.
    	message_tv.setText(Html.fromHtml(message));
    	message_tv.setMovementMethod(LinkMovementMethod.getInstance());
    	version_tv.setText(ver_text);
    	url_tv.setText(Html.fromHtml(getResources().getString(R.string.app_url)));
    	url_tv.setMovementMethod(LinkMovementMethod.getInstance());
    	twitter_tv.setText(Html.fromHtml(getResources().getString(R.string.twitter_url)));
    	twitter_tv.setMovementMethod(LinkMovementMethod.getInstance());
    	message_tv.setLinksClickable(true);
    	out.setTitle(getResources().getString(R.string.about_menu));
    	out.setIcon(getResources().getDrawable(R.drawable.ic_launcher));
    	out.setView(v);

        return out.create();
    }

}
