/*
 * Fragment that shows one task list from StaticClass, chosen by its index argument, as a grid.
 * Tapping a note opens it in the big view fragment when that fragment is in the layout, or else in
 * PostItViewActivity through intent extras. A long press offers delete, move through FlagDialog,
 * and share. Other screens change the shared lists and then call changedData to redraw. Deletes
 * trigger a Dropbox upload when Dropbox use is on.
 */
package it.lanvaro.smartTasks;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

public class GridFragment extends Fragment {

	private GridView gw;
	/**
	 * Key into StaticClass.selectedList, read from the arguments in onCreate; the fragment must be
	 * created with an arguments Bundle holding INDEX_KEY.
	 */
	private int index;
	
	public MyList getTasks()
	{
		return StaticClass.selectedList(index);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle frg = getArguments();
		index=frg.getInt(INDEX_KEY);
	}
	
	@Override
	public void onResume () {
		super.onResume();
		
		if(gw==null)
			gw = (GridView) getView().findViewById(R.id.gridview);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.grid_layout, container, false);
		gw = (GridView) v.findViewById(R.id.gridview);
		initializeGw();
		
		return v;
	}
	private void initializeGw()
	{
		// The adapter gets the shared list from StaticClass; changedData notifies it after edits.
		gw.setAdapter(new TaskAdapter(getActivity(),StaticClass.selectedList(index)));
		gw.setSelector(R.drawable.selectable_background_smartask);
		
		gw.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			
			public void onItemClick(AdapterView<?> parent, View arg1, int position, long id) {
				launchView(position);
			}

		});
		gw.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,final int arg2, long arg3) {
				final CharSequence[] items=	{getResources().getString(R.string.del),
											 getResources().getString(R.string.move),
											 getResources().getString(R.string.share)};
				// The position comes from the clicked view's id rather than arg2; delete and move
				// both use it as the index into the list.
				final int pos=arg1.getId();
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				
				builder.setTitle(getResources().getString(R.string.option_label));
				builder.setItems(items, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int item) {
						// The task is looked up when an option is chosen, not when the menu opens.
						Task t = StaticClass.selectedList(index).get(pos);
						Intent mShareIntent;
						String s;
					    switch(item) {
					    	case 0: //delete
					    		if(StaticClass.curr_db==null)
									StaticClass.curr_db = new Database(getActivity());
					    		// The database row goes first, then removeTask drops the list
					    		// entry and may upload.
					    		StaticClass.curr_db.removeTask(t.getId());
								removeTask(pos);
					    		break;
					    	case 1: //move
					    		PostItViewFragment viewer = (PostItViewFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.big_view_fragment);
					    		// The viewer is null on layouts without the big view; FlagDialog
					    		// accepts that.
					    		new FlagDialog(t,viewer,pos).show(getFragmentManager(), "flagdialog");
					    		break;
					    	case 2: //share
					    		
								mShareIntent = new Intent();
								mShareIntent.setAction(Intent.ACTION_SEND);
								mShareIntent.setType("text/plain");
								// The shared format string takes the title, then the description.
								s = String.format(getResources().getString(R.string.shared),t.getTitle(),t.getDescription());
								mShareIntent.putExtra(Intent.EXTRA_TEXT, s);
								startActivity(mShareIntent);
							
					    		break;
					    }
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
				return true;
			}
		});

	}
	
	/**
	 * Removes position i from the shared list, redraws the grid, and uploads the database when
	 * Dropbox use is on; deleting the database row is left to the caller.
	 */
	public void removeTask(int i)
	{
		MyList tasks = StaticClass.selectedList(index);
		tasks.remove(i);
		changedData();
		
		if(PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean(DropBoxPrefs.DB_USAGE, false))
		{
			if(StaticClass.curr_db==null)
				StaticClass.curr_db = new Database(getActivity());
			(new UploadDB(getActivity())).execute(StaticClass.curr_db.getReadableDatabase());
		}
	}

	public void changedData()
	{
		if(gw != null)
		{
			((TaskAdapter)gw.getAdapter()).notifyDataSetChanged();
		}
	}
	
	/**
	 * Only redraws the grid; unlike changedData it does not tell the adapter that the data
	 * changed.
	 */
	public void refresh()
	{
		if(gw != null)
		{
			gw.invalidate();
		}
	}
	
	/**
	 * The defaults describe a blank note with id -1, in the current profile and with this list's
	 * status, and are used when position i holds null.
	 */
	private void launchView(int i)
	{		

		PostItViewFragment viewer = (PostItViewFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.big_view_fragment);
    	Intent it = new Intent(getActivity().getApplicationContext(),PostItViewActivity.class);
    	String tasktitle="";
    	String taskdesc="";
    	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
    	String curr_prof = sp.getString("curr_profile", getResources().getString(R.string.personal_profile_lable));
    	String profile = curr_prof;
    	int taskid = -1;
    	MyList tasks = StaticClass.selectedList(index);
		int taskstatus = tasks.getType().getType();
    	boolean reminder = false;
    	char color = 'y';

		if(tasks.get(i)!=null)
		{
			tasktitle=tasks.get(i).getTitle();
			taskdesc=tasks.get(i).getDescription();
			taskid = tasks.get(i).getId();
			taskstatus= tasks.get(i).getStatus();
			reminder= tasks.get(i).getEvent();
			profile = tasks.get(i).getProfile();
			color = tasks.get(i).getColor();
		}    	
    	
    	// Without an in-layout viewer, every field travels as an extra to PostItViewActivity;
    	// otherwise the tablet viewer is updated directly.
    	if(viewer == null || !viewer.isInLayout() )
    	{			
			it.putExtra("title", tasktitle);
			it.putExtra("desc", taskdesc);
			it.putExtra("id", taskid);
			it.putExtra("reminder", reminder);
			it.putExtra("profile", profile);		
			it.putExtra("status", taskstatus);
			it.putExtra("index", i);
			it.putExtra("color", color);
			startActivity(it);
    	}else if(viewer != null && viewer.isInLayout())
    	{
    		StaticClass.showViewForTablet(getActivity());

			// The status is split back into important and urgent flags because the Task
			// constructor takes those rather than the code.
			Task ts = new Task(tasktitle, taskdesc, profile,reminder,Task.getImportantFromStatus(taskstatus),Task.getUrgentFromStatus(taskstatus),color);
    		viewer.updateView(ts,taskid,i);
    	}
	}
	public static final String INDEX_KEY = "index";

}
