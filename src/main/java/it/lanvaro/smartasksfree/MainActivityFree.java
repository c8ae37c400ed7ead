/*
 * Extends the shared main activity so that after its setup it reads the stored "upgraded" flag and
 * appends " FREE" to the splash name label unless that flag is true.
 */
package it.lanvaro.smartasksfree;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.TextView;

import it.lanvaro.smartTasks.MainActivity;
import it.lanvaro.smartTasks.StaticClass;

public class MainActivityFree extends MainActivity
{

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

    // Defaults to false when the preference was never written, so the free suffix shows on first
    // launch.
    StaticClass.proversion = prefs.getBoolean("upgraded", false);
    TextView tv = (TextView) findViewById(R.id.splash_app_name_tv);
    if (!StaticClass.proversion)
      tv.setText(tv.getText() + " FREE");
  }
}
