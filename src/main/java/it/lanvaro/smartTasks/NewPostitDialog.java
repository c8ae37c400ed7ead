/*
 * Asks whether a new postit is important and urgent, with both boxes first set from the status of
 * the current page in StaticClass.mViewPage. On OK the two choices are joined into one status. In
 * a two-pane layout the embedded PostItViewFragment is reset to an empty task; otherwise
 * PostItViewActivity is started with the current profile and that status as extras.
 */
package it.lanvaro.smartTasks;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.SparseBooleanArray;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockDialogFragment;

/**
 * Implements postits creation dialog. It only shows a fragment in master detail interface 
 * (instead should be pushed an intent) 
 * 
 * @category UI  
 */
public class NewPostitDialog extends SherlockDialogFragment {
	
	public static NewPostitDialog newIstance()
	{
		return new NewPostitDialog();
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		CharSequence[] items = {getResources().getString(R.string.important_label),
				getResources().getString(R.string.urgent_label)};
	    // The page status is split into its two flags, so the dialog opens matching the page the
	    // user is on.
	    boolean[] checked = {Task.getImportantFromStatus(StaticClass.mViewPage),
	    		Task.getUrgentFromStatus(StaticClass.mViewPage)};
	    AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
	    builder.setTitle(R.string.flag_as)
	    	   .setMultiChoiceItems(items, checked, new DialogInterface.OnMultiChoiceClickListener() {
			// Nothing happens on each tick; the list view keeps the check state, which is read
			// when OK is pressed.
			@Override
			public void onClick(DialogInterface dialog, int which, boolean isChecked) {}
		   })    	    	
           .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
           @Override
           public void onClick(DialogInterface dialog, int id) {
        	   PostItViewFragment viewer = (PostItViewFragment) getFragmentManager().findFragmentById(R.id.big_view_fragment);
        	   SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        	   String curr_prof = sp.getString("curr_profile", getResources().getString(R.string.personal_profile_lable));
        	   
        	   ListView lw = ((AlertDialog) dialog).getListView();
        	   SparseBooleanArray sba = lw.getCheckedItemPositions();
        	   // Position 0 is important and position 1 is urgent; SparseBooleanArray.get returns
        	   // false for a position with no recorded state.
        	   int status = Task.getStatus(sba.get(0), sba.get(1));
        	   // isInLayout is true only when the viewer fragment is declared in the activity
        	   // layout, as in the tablet two-pane view.
        	   if(viewer != null && viewer.isInLayout())
        	   {        		   
        		   StaticClass.showViewForTablet(getSherlockActivity());
        		   refreshFragment(viewer, curr_prof, status);
        	   }
        	   else
        	   {
        		   Intent i = new Intent(getSherlockActivity(), PostItViewActivity.class);
                   i.putExtra("profile", curr_prof);
                   i.putExtra("status", status);
                   // The dialog is dismissed before the editor activity starts.
                   dialog.dismiss();
                   startActivity(i);  
        	   }                                    
           }
       }
       );    
	    
	    return builder.create();
	}

	/**
	 * Refresh the given fragment, showing only a new empty big postit.
	 * 
	 * @param viewer The fragment to be refreshed.
	 * @param curr_prof The profile of the new postit
	 * @param status An integer to specify important/urgent
	 */
	private void refreshFragment(PostItViewFragment viewer, String curr_prof, int status)
	{
		// The new task has empty title and text, belongs to curr_prof, and is not marked done; its
		// two flags are decoded from status.
		Task ts = new Task("", "", curr_prof, false
			, Task.getImportantFromStatus(status), Task.getUrgentFromStatus(status), null);
		viewer.updateView(ts, -1, -1);
	}
	
}
