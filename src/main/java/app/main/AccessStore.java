/*
 * Reads this device's ids and checks and requests one runtime permission. The permission calls go
 * through a PermissionChecker, so they act on the activity that checker holds, and the answer
 * arrives there with request code 200.
 */
package app.main;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import app.core.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * This device's ids (Settings.Secure.ANDROID_ID) and the runtime permission to read them.
 */
public class AccessStore {
  private final Context context;

  public AccessStore(Context contextIn) {
    context = contextIn;
  }

  public List<String> getDeviceIds() {
    List<String> ids = new ArrayList<>();
    // Settings.Secure.getString may return null or ""; both are skipped, so the list holds zero or
    // one id.
    String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

    if (StringUtils.isNotEmpty(androidId)) {
      ids.add(androidId);
    }

    return ids;
  }

  public boolean hasDeviceIds() {
    // Reads the id again on each call; nothing is cached.
    return !getDeviceIds().isEmpty();
  }

  /**
   * Permissions are granted at run time from API 23.
   */
  public boolean isPermissionRequired() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
  }

  public boolean hasPermission(PermissionChecker checker) {
    return checker.hasPermission(Manifest.permission.READ_PHONE_STATE);
  }

  public void requestPermission(PermissionChecker checker) {
    checker.requestPermission(Manifest.permission.READ_PHONE_STATE, 200);
  }
}
