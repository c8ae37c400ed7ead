package it.lanvaro.smartTasks;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;

/**
 * Editor screen for one task. It hosts a single PostItViewFragment, which reads this activity's
 * intent: an existing task, a new one (profile, status), a quick note or a voice note.
 */
public class PostItViewActivity extends SherlockFragmentActivity {

	private PostItViewFragment viewer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(savedInstanceState == null) {
			viewer = new PostItViewFragment();
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, viewer).commit();
		} else
			viewer = (PostItViewFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
	}

	@Override
	public void onBackPressed() {
		// The fragment saves the task when "saveonback" is on.
		viewer.onBackPressed();
		super.onBackPressed();
	}
}
