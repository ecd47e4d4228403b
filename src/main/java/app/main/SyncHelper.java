/*
 * Writes a flag into the given preferences. apply() saves it in the background, and this class
 * never clears it.
 */
package app.main;

import android.content.SharedPreferences;

/**
 * Keeps the app's state in step with events of the run: it records the end of the trial in the
 * preferences ("trial-expired").
 */
public class SyncHelper {
  private final SharedPreferences preferences;

  public SyncHelper(SharedPreferences preferencesIn) {
    preferences = preferencesIn;
  }

  public void onTrialExpired() {
    preferences.edit().putBoolean("trial-expired", true).apply();
  }
}
