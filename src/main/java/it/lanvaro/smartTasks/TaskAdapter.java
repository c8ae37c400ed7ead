/*
 * Supplies tasks to a list widget as post-it views, reusing a recycled view when one is given and
 * filling in title, font and color. The last applied color letter is cached in the view tag, so
 * background and text color are reset only when the letter changes.
 */
package it.lanvaro.smartTasks;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class TaskAdapter extends BaseAdapter {

	private Context mContext;
	private MyList items;

	public TaskAdapter(Context c, MyList items) {
		mContext = c;
		this.items = items;
	}

	public int getCount() {
		// A null list shows as an empty list.
		return items != null ? items.size() : 0;
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return position;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		Task task = items.get(position);
		LayoutInflater li = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (view == null) {
			view = li.inflate(R.layout.post_it, null);
		}
		
		updateView(li, view, position, task);
		
		return view;
	}
	
	private void updateView(LayoutInflater li, View view, int position, Task task){
		TextView tv = (TextView) view.findViewById(R.id.tasktxt);
		
		Typeface tf = StaticClass.getFont(mContext);			
		
		if(tf != null)
			tv.setTypeface(tf);
		
		tv.setText(task.getTitle());
		
		// A fresh view has no tag, and a reused view may carry a different letter; either case
		// triggers updateColor.
		if(view.getTag() == null || task.getColor() != view.getTag().toString().charAt(0) ){
			updateColor(view, task, tv);
			view.setTag(task.getColor());
		}
		
		// The row position is stored as the view id.
		view.setId(position);
	}
	
	void updateColor(View view, Task task, TextView tv){
		view.findViewById(R.id.task_ll).setBackgroundResource(Task.getBacgroundResurce(task.getColor()));
		
		// Yellow and white backgrounds get black text, and every other color gets white.
		if(task.getColor() == 'y' || task.getColor() == 'w')
			tv.setTextColor(Color.BLACK);
		else tv.setTextColor(Color.WHITE);
	}
	
	public MyList getItems(){
		return items;
	}
	
	public void setItems(MyList items){
		this.items = items;
	}
}
