/*
 * A thin wrapper that binds the AndroidX permission helpers to one activity, so callers need only
 * a permission name and a request code.
 */
package app.main;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Checks and requests runtime permissions for an activity; the result comes to its
 * onRequestPermissionsResult.
 */
public class PermissionChecker {
  private final Activity activity;

  public PermissionChecker(Activity activityIn) {
    activity = activityIn;
  }

  public boolean hasPermission(String permission) {
    return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
  }

  public void requestPermission(String permission, int requestCode) {
    // Requests a single permission. The code comes back unchanged in the result callback, which
    // lets the caller tell requests apart.
    ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
  }
}
