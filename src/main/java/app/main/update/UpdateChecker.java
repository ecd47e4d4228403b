/*
 * Fetches a version string over the network on a background thread and compares it with the
 * installed versionName; only when the fetched one is newer does the main thread show a localized
 * message. init must be called first to supply the activity and the project. Failures of any kind
 * are logged, and the user sees nothing.
 */
package app.main.update;

import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.core.Project;
import app.core.util.Localizer;
import app.main.BaseDrawerActivity;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

/**
 * Reads the latest version from the address in the definition's "update-url" property and tells
 * the user when it is newer than the installed one.
 */
public class UpdateChecker {
  private BaseDrawerActivity activity;
  private Project project;

  public void init(BaseDrawerActivity activityIn, Project projectIn) {
    activity = activityIn;
    project = projectIn;
  }

  /**
   * Reads off the main thread; the message is shown on it.
   */
  public void checkForUpdates() {
    // Copied into finals before the thread starts, so a later init does not change a check already
    // running.
    final BaseDrawerActivity target = activity;
    final String address = project.getAppDefinition().getProperties().getValue("update-url");

    new Thread(new Runnable() {
      @Override
      public void run() {
        try (InputStream in = new URL(address).openStream()) {
          // Only the first whitespace-separated token is used; an empty response makes next throw,
          // which ends in the log.
          final String latest = new Scanner(in, "UTF-8").next().trim();
          String installed = target.getPackageManager().getPackageInfo(target.getPackageName(), 0).versionName;

          if (isNewer(latest, installed)) {
            // showInfo touches views, so it is posted to the main looper.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
              @Override
              public void run() {
                target.showInfo(Localizer.INSTANCE.getString("Update_Available").replace("%version%", latest));
              }
            });
          }
        } catch (Exception e) {
          Log.w("UpdateChecker", "No version read from " + address, e);
        }
      }
    }).start();
  }

  /**
   * Compares dotted version numbers part by part, e.g. 1.10 is newer than 1.9.
   */
  static boolean isNewer(String version, String installed) {
    String[] parts = version.split("\\.");
    String[] installedParts = installed.split("\\.");

    for (int i = 0; i < Math.max(parts.length, installedParts.length); i++) {
      // A missing part counts as 0, so 1.0 and 1 are equal; a part that is not a number throws
      // NumberFormatException, which checkForUpdates logs.
      int part = i < parts.length ? Integer.parseInt(parts[i]) : 0;
      int installedPart = i < installedParts.length ? Integer.parseInt(installedParts[i]) : 0;
      if (part != installedPart) {
        return part > installedPart;
      }
    }

    return false;
  }
}
