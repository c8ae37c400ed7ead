/*
 * Runs a two-page tutorial that swaps between an info view and an example view: the previous
 * button brings back the info page, and the next button shows the example page and turns itself
 * into a red finish button, which closes the activity on its next press.
 */
package it.lanvaro.smartTasks;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class InfoActivity extends Activity{
	
	private Button prev, next;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acivity_info);
		
		prev = (Button) findViewById(R.id.tut_prev_btn);
		next = (Button) findViewById(R.id.tut_next_btn);
		
		
		// Each listener is attached only if its button was found in the inflated layout.
		if(prev != null)
			prev.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					View toShow = findViewById(R.id.tut_info);
					View toRem = findViewById(R.id.tutorial_example);
					if(toShow != null)
					{
						toRem.setVisibility(View.GONE);
						toShow.setVisibility(View.VISIBLE);
						// The previous button is hidden, not removed, so the layout keeps its
						// place while on the first page.
						prev.setVisibility(View.INVISIBLE);
						next.setBackgroundResource(R.drawable.selector_tutorial_blue);
						next.setText(getString(R.string.next));
					}
				}
			});
		
		if(next != null)
			next.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					View toRem = findViewById(R.id.tut_info);
					View toShow = findViewById(R.id.tutorial_example);
					// A press while the example page is already showing means finish; finish()
					// only schedules the close, so the view changes below still run on that press.
					if(toShow.getVisibility() == View.VISIBLE)
						finish();
					if(toShow != null)
					{
						toRem.setVisibility(View.GONE);
						toShow.setVisibility(View.VISIBLE);
						prev.setVisibility(View.VISIBLE);
						next.setBackgroundResource(R.drawable.selector_red);
						next.setText(getString(R.string.finish));
					}	
				}
			});
	}
	
	

}
