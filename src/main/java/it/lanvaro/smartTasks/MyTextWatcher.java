package it.lanvaro.smartTasks;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps the share intent of a PostItViewFragment in step with the text typed in its fields.
 */
public class MyTextWatcher implements TextWatcher {

	private PostItViewFragment pivf;

	public MyTextWatcher(PostItViewFragment pivf) {
		this.pivf = pivf;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {}

	@Override
	public void afterTextChanged(Editable s) {
		pivf.setShareIntent();
	}
}
