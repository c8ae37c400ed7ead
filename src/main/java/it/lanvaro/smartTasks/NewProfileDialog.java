/*
 * Asks the user for a profile name. A non-blank name on OK is given to the viewer fragment if one
 * exists, and is appended to the semicolon-separated "profiles" preference unless already listed.
 * With SELECT it also becomes "curr_profile" and the menu item's title. Cancel resets the viewer
 * to the saved current profile. The no-argument constructor leaves the fragment, type and item
 * null, so then the name is only added to the list.
 */
package it.lanvaro.smartTasks;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;

/**
 * Implements a dialog for creating a new profile. 
 * 
 * @category UI 
 */
@SuppressLint("ValidFragment")
public class NewProfileDialog extends DialogFragment{

	private SharedPreferences sp;
	
	/**
	 * profiles mirrors the saved "profiles" string and grows as names are added; new_profile only
	 * holds the default label.
	 */
	private String profiles, new_profile;
	
	private PostItViewFragment pivf;
	
	private ProfileDialog.ProfDialogType tipo;
	
	/**
	 * Must be non-null when tipo is SELECT, because OK then sets its title.
	 */
	private MenuItem mitem;
	
	/**
	 * Used when the system re-creates the dialog: a new name is only added to the profiles.
	 */
	public NewProfileDialog() {}
	
	public NewProfileDialog(PostItViewFragment pivf, ProfileDialog.ProfDialogType tipo, MenuItem item)
	{
		this.pivf = pivf;
		this.tipo = tipo;
		mitem = item;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		sp = PreferenceManager.getDefaultSharedPreferences(this.getActivity().getApplicationContext());
		new_profile = getActivity().getResources().getString(R.string.personal_profile_lable);
		// With nothing saved yet, the list starts as just the default label followed by ";".
		profiles = sp.getString("profiles", new_profile+";");
		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
		
		alert.setTitle(getResources().getString(R.string.newproftitle));
		
		LinearLayout ll = new LinearLayout(getActivity());
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		ll.setLayoutParams(lp);
		ll.setPadding(5, 5, 5, 5);	
		final EditText input = new EditText(getActivity());
		input.setInputType(InputType.TYPE_CLASS_TEXT);
		input.setLayoutParams(lp);
		ll.addView(input);
		alert.setView(ll);
				  

		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
		  public void onClick(DialogInterface dialog, int whichButton) {
		    String value = input.getText().toString();
		    // Whitespace-only input is rejected, but the stored name keeps any surrounding spaces.
		    if(value.trim().length() > 0)
		    {
		    	if(pivf != null)
					pivf.setProfile(value);
		    	SharedPreferences.Editor edit = sp.edit();
		    	// With profiles "Personal;Work;", the value "Work" splits to a match and is not
		    	// added again, while "Home" makes it "Personal;Work;Home;".
		    	if(!alreadyInProfile(value))
		    	{
		    		profiles += value + ";";
			    	edit.putString("profiles", profiles);		    			
		    	}
		    	if(tipo == ProfileDialog.ProfDialogType.SELECT)
		    	{
		    		edit.putString("curr_profile", value);
		    		mitem.setTitle(value);
		    	}
		    	// One commit writes both the list and the current profile.
		    	edit.commit();
		    	StaticClass.refresh(getActivity());
		    }
		    else
		    {
		    	Toast.makeText(getActivity(), getString(R.string.op_not_permitted)
						, Toast.LENGTH_SHORT).show();
		    }
		  }
		 });

		alert.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
		  public void onClick(DialogInterface dialog, int whichButton) {
			  // Cancel undoes any name the viewer was showing by restoring the saved current
			  // profile, or the default label if none is saved.
			  if(pivf != null)
					pivf.setProfile(sp.getString("curr_profile", getResources().getString(R.string.personal_profile_lable)));
		      }
		 });

		return alert.create();			
	}
	
	/**
	 * Tells whether the given profile is already in the saved profiles.
	 * 
	 * @param value The profile name to look for
	 * @return true if the profile is already present
	 */
	private boolean alreadyInProfile(String value)
	{
		boolean out = false;
		String[] tmp_profiles = profiles.split(";");
		for(String tmp_profile : tmp_profiles)
			if(tmp_profile.equals(value))
			{
				out = true;
				break;
			}
		return out;
	}
	
}
