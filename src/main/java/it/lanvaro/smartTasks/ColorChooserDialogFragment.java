/*
 * Dialog that shows colour swatches and passes the chosen colour, as a one-letter code, to the
 * PostItViewFragment given to its constructor. The layout is inflated in onCreateView, and the
 * click listeners are wired in onStart, once the view exists.
 */
package it.lanvaro.smartTasks;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

@SuppressLint("ValidFragment")
public class ColorChooserDialogFragment extends DialogFragment implements android.view.View.OnClickListener{
	
	private static final String ID_KEY="idPostit";
	private View blue,red,green,yellow,white;
	private PostItViewFragment pivf;
	
	/**
	 * Used when the system re-creates the dialog. With no fragment to pass it to, a colour changes
	 * nothing.
	 */
	public ColorChooserDialogFragment() {}
	
	public ColorChooserDialogFragment(PostItViewFragment p)
	{
		this.pivf=p;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
	{
		return inflater.inflate(R.layout.color_chooser, container, false);
    }
	
	@Override
	public void onStart()
	{
		super.onStart();
		this.getDialog().setTitle(this.getResources().getString(R.string.change_color));
		
		blue=this.getView().findViewById(R.id.color_blue);
		blue.setOnClickListener(this);
		
		green=this.getView().findViewById(R.id.color_green);
		green.setOnClickListener(this);
		
		yellow=this.getView().findViewById(R.id.color_post);
		yellow.setOnClickListener(this);
		
		red=this.getView().findViewById(R.id.color_red);
		red.setOnClickListener(this);
		
		white=this.getView().findViewById(R.id.color_white);
		white.setOnClickListener(this);
		

	}
	
	public void colorSelected(View v)
	{
		// Mapping: green 'g', blue 'b', red 'r', white 'w'; the color_post view and any other id
		// keep the default 'y'. For example, tapping color_red yields 'r'.
		char color='y';
		if(v.getId()==R.id.color_green)
			color='g';
		if(v.getId()==R.id.color_blue)
			color='b';
		if(v.getId()==R.id.color_red)
			color='r';
		if(v.getId()==R.id.color_white)
			color='w';
		
		if(pivf!=null)
			pivf.setColor(color);
	}

	@Override
	public void onClick(View v) 
	{
		// The dialog stays open after a choice; nothing here dismisses it.
		this.colorSelected(v);
		
	}
    
}
