/*
 * Lets background work show a progress dialog, then dismiss it with a message.
 */
package it.lanvaro.smartTasks;

public interface CreateDialogListener 
{
	public void createDownloadDialog();
	public void dismissDialog(String s);
}
