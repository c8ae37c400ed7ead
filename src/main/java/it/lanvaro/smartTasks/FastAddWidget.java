/*
 * Home-screen widget provider that wires three buttons each time it updates. The logo opens
 * MainActivity, and the add button opens PostItViewActivity with the "quick" extra. The microphone
 * starts speech recognition, whose results go to PostItViewActivity, or it opens the voice search
 * market listing when no recognizer is installed. The same RemoteViews is pushed to every widget
 * id passed in.
 */
package it.lanvaro.smartTasks;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.speech.RecognizerIntent;
import android.widget.RemoteViews;

import java.util.List;

public class FastAddWidget extends AppWidgetProvider{

	 @Override
	    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
	        super.onUpdate(context, appWidgetManager, appWidgetIds);
	        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.fast_add_widget);

	        // Register an onClickListener
	        Intent open = new Intent(context, MainActivity.class);

	        PendingIntent openPendingIntent = PendingIntent.getActivity(context, 0, open, 0);
	        rv.setOnClickPendingIntent(R.id.logo_addwidg_imgv1, openPendingIntent);
	        
	        Intent newPostit = new Intent(context, PostItViewActivity.class);
	        newPostit.putExtra("quick", true);
            // This shares request code 0 with the logo intent, but the target class differs, so
            // the system keeps the two PendingIntents apart.
            PendingIntent postitPendingIntent = PendingIntent.getActivity(context, 0, newPostit, 0);
            rv.setOnClickPendingIntent(R.id.add_addwidg_imgv, postitPendingIntent);
            
            Intent activityIntent = new Intent(context, PostItViewActivity.class);
            // Request code 1 keeps this apart from the add-button PendingIntent: both intents
            // target the same class and differ only by an extra, and extras are ignored when
            // PendingIntents are matched.
            PendingIntent resultsPendingIntent = PendingIntent.getActivity(context, 1, activityIntent, 0);
	        
            Intent voiceIntent;
            if (isSpeechRecognitionActivityPresented(context)){
                voiceIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                voiceIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,  RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                voiceIntent.putExtra(RecognizerIntent.EXTRA_PROMPT, context.getString(R.string.speech_prompt));
                // NEW_TASK is set because the launch comes from the widget, outside any activity.
                voiceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                voiceIntent.putExtra(RecognizerIntent.EXTRA_RESULTS_PENDINGINTENT,  resultsPendingIntent);
            }else{
                voiceIntent = new Intent(Intent.ACTION_VIEW);
                voiceIntent.setData(Uri.parse("market://details?id=com.google.android.voicesearch"));
            }
	        // Request code 0 again; this intent differs from the others by its action, so it stays
	        // distinct.
	        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, voiceIntent, 0);
	        rv.setOnClickPendingIntent(R.id.mic_addwidg_imgv, pendingIntent);
	        
	        // Push update for this widget to the home screen
	        appWidgetManager.updateAppWidget(appWidgetIds, rv);
	    }
	 
	 /**
	  * Asks the package manager for any activity that handles the speech action; an empty result
	  * or any exception counts as absent.
	  */
	 private static boolean isSpeechRecognitionActivityPresented(Context ctx) { 
	        try {
	            PackageManager pm = ctx.getPackageManager();
	            List<ResolveInfo> activities = pm.queryIntentActivities(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
	            if (activities.size() == 0) {
	                return false;
	            }
	            return true;
	        } catch (Exception e) {
	            return false;
	        }
	    }
	 
}
