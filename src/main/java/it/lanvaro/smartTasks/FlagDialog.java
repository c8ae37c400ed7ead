/*
 * Dialog that lets the user flag a task as important and/or urgent, with both boxes preset from a
 * status code. When a task is given and OK changes its status, the task moves from its old list to
 * the list for the new status and the database row is updated. Both grid fragments are then
 * refreshed, a Dropbox upload follows when fixed sync is on, and the pager turns to the new page.
 * Without a task, OK only passes the checked boxes back to the editor fragment.
 */
package it.lanvaro.smartTasks;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.util.SparseBooleanArray;
import android.widget.Toast;

@SuppressLint("ValidFragment")
public class FlagDialog extends DialogFragment {
	
	/**
	 * Packed status code that the two boxes start from.
	 */
	private int status;
	private PostItViewFragment pivf;
	private Task ts;
	/**
	 * Index of ts in the list for its current status, used to remove it from that list.
	 */
	private int pos;
	
	/**
	 * Used when the system re-creates the dialog. With no task and no editor, OK changes nothing.
	 */
	public FlagDialog() {}
	/**
	 * Used with no task: OK only hands the checked boxes to pivf.
	 */
	public FlagDialog(int status, PostItViewFragment pivf)
	{			
		this.status=status;
		this.pivf=pivf;
		this.ts=null;
	}
	public FlagDialog(Task ts, PostItViewFragment pivf, int pos)
	{			
		status = ts.getStatus();
		this.ts=ts;
		this.pivf=pivf;
		this.pos=pos;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final CharSequence[] items={getResources().getString(R.string.important_label),getResources().getString(R.string.urgent_label)};
		final boolean ret[] =  {Task.getImportantFromStatus(status),Task.getUrgentFromStatus(status)};
		
		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.flag_as).setMultiChoiceItems(items, ret, new DialogInterface.OnMultiChoiceClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which,boolean isChecked) {}})
		
			   .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				   public void onClick(DialogInterface dialog, int which) {
					AlertDialog alert=(AlertDialog) dialog;
					// Positions 0 and 1 match the important and urgent items; a position never
					// touched reads as false.
					SparseBooleanArray sba=alert.getListView().getCheckedItemPositions();
					int status = Task.getStatus(sba.get(0), sba.get(1));
					Task tmp;
					if(StaticClass.curr_db==null)
						StaticClass.curr_db = new Database(getActivity());
					
					if(ts!=null && ts.getStatus()!=status)
					{
						// The copy keeps the title, description, profile, event and colour, and
						// takes only the new flags.
						tmp = new Task(ts.getTitle(),ts.getDescription(),ts.getProfile(),ts.getEvent(),sba.get(0), sba.get(1), ts.getColor());
						
						// Removal uses the old status so the task leaves the list it was shown in
						// before it is inserted into its new one.
						StaticClass.removeTaskFromList(ts.getStatus(),pos);
						StaticClass.curr_db.updateTask(ts.getId(), tmp);				
						StaticClass.insertTaskinList(tmp);
						
						// Fragments are looked up by status, so both the source and the target
						// grid redraw.
						StaticClass.fragments.get(status).changedData();
						StaticClass.fragments.get(ts.getStatus()).changedData();
						Toast.makeText(getActivity(),getResources().getString(R.string.moved),Toast.LENGTH_SHORT).show();
						if(PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean(DropBoxPrefs.DB_FIXED_SYNC, false))
							(new UploadDB(getActivity())).execute(StaticClass.curr_db.getReadableDatabase());
						// With a pager the view switches now; otherwise the target page is stored
						// in StaticClass.mViewPage.
						if(StaticClass.mViewPager!=null)
							StaticClass.mViewPager.setCurrentItem(tmp.getStatus());
						else
							StaticClass.mViewPage=tmp.getStatus();
					}
					// A visible editor that holds a task is told the task moved; any other editor
					// only gets the new checkbox state.
					if(pivf!=null && pivf.isVisible() && ts!=null)
						pivf.moved(sba);
					else if(pivf!=null)
						pivf.setCheckBox(sba);

					dialog.dismiss();
			}})
			;
		 return builder.create();
	}
}
