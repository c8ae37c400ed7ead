/*
 * Shows a single-choice list of the profile names stored in preferences, followed by a final "new
 * profile" entry. Choosing that last entry opens NewProfileDialog with the same mode, fragment and
 * menu item. In SELECT mode, choosing a different profile stores it as current, reloads the task
 * lists through StaticClass.refresh and puts its name on the menu item. In CHOOSE mode with a
 * fragment, the choice only sets that fragment's profile.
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

import com.actionbarsherlock.view.MenuItem;

/**
 * alert for the choosed profile
 * 
 *
 */
@SuppressLint("ValidFragment")
public class ProfileDialog extends DialogFragment {
	private ProfDialogType tipo=null;
	private PostItViewFragment pivf=null;
	private MenuItem mitem=null;
	private CharSequence[] items;
	public ProfileDialog(ProfDialogType tipo, PostItViewFragment pivf, MenuItem item){
		this.tipo=tipo;
		this.pivf=pivf;
		this.mitem=item;
		
	}
	/**
	 * When the dialog is re-created through this constructor all three references are null, and
	 * onCreateDialog returns a plain empty Dialog.
	 */
	public ProfileDialog() {}

	private int id;
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog result = null;
		if(tipo==null&& pivf==null&& mitem==null){
			result=new Dialog(getActivity());
		} else {
			final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
			final String curr_prof = sp.getString(StaticClass.CURRENT_PROFILE_PREFERENCE_KEY, getResources().getString(R.string.personal_profile_lable));
			// Profiles are stored as one ";"-terminated string, and the new-profile label is
			// appended so that split puts it last. For example "Personal;Work;" gives Personal,
			// Work, then the label. With no stored list the current profile alone is used.
			items = (sp.getString(StaticClass.PROFILES_PREFERENCE_KEY, curr_prof+";")+getResources().getString(R.string.new_profile)).split(";");
			int curr_prof_pos=getCurrProfPos(curr_prof);
			// The fragment's own profile is preselected. Without a fragment, the tablet viewer is
			// hidden. A position of -1 means no item is checked.
			if(pivf!=null)
				curr_prof_pos=getCurrProfPos(pivf.getProfile());
			else
				StaticClass.closePostitViewFragment(getActivity());
			AlertDialog.Builder bld = new AlertDialog.Builder(getActivity());
			bld.setTitle(getResources().getString(R.string.profile_label));
			bld.setSingleChoiceItems(items,curr_prof_pos,new DialogInterface.OnClickListener(){
			    public void onClick(DialogInterface dialog, int item) {
			    	if(item==items.length-1){
			    		dialog.dismiss();
			    		NewProfileDialog alert = new NewProfileDialog(pivf, tipo, mitem);
						alert.show(getFragmentManager(), "newprofiledialog");
			    	} 
			    	else if(pivf!=null&&tipo==ProfDialogType.CHOOSE)
			    		pivf.setProfile(items[item].toString());
			    	else if(tipo == ProfDialogType.SELECT&&item!=items.length-1 && !items[item].equals(curr_prof)) {
			    		SharedPreferences.Editor edit = sp.edit();
	    				edit.putString(StaticClass.CURRENT_PROFILE_PREFERENCE_KEY, items[item].toString());
	    				edit.commit();
	    				StaticClass.refresh(getActivity());   
	    				mitem.setTitle(items[item].toString());
	    			}
			        dialog.dismiss();
			    }
			});
			result=bld.create();
		}
		
		return result;
	}

	/**
	 * Linear search by exact string match, returning -1 when the name is absent.
	 */
	private int getCurrProfPos(final String curr_prof) {
		for(int i=0; i<items.length;i++){
			if(items[i].equals(curr_prof))return i;
		}
		return -1;
	}
	public enum ProfDialogType{
		SELECT,
		CHOOSE
	}
}
