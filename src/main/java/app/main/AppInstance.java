/*
 * Process-wide state of the app, shared by all activities through getApplication(). The project is
 * read lazily from assets and then overlaid with the settings values the user saved in the "app"
 * preferences. setProject also points Localizer at the new definition. The access store and update
 * checker are created on first request and reused after that.
 */
package app.main;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import app.core.Project;
import app.core.ProjectReader;
import app.core.model.settings.Setting;
import app.core.util.Localizer;
import app.main.update.UpdateChecker;

import java.io.IOException;
import java.io.InputStream;

/**
 * The application: reads the app definition once, and keeps what outlives an activity (session,
 * visibility, a permission result that arrived while no activity was visible).
 */
public class AppInstance extends Application {
  /** The user of this run of the app. */
  public static class Session {
    private String userName = "";

    public String getUserName() {
      return userName;
    }

    public void setUserName(String name) {
      userName = name;
    }
  }

  private final Session session = new Session();
  private Project project;
  private AccessStore accessStore;
  private UpdateChecker updateChecker;
  private boolean activityVisible = false;
  /**
   * 0 means no request is waiting, so a real request code must be nonzero to be told apart.
   */
  private int pendingPermissionRequest = 0;

  /**
   * The project of assets/app-definition.json, read on first use.
   */
  public Project getProject() {
    // Only a successful first call stores the project. A failure is wrapped in
    // IllegalStateException, and because project stays null the next call reads the asset again.
    if (project == null) {
      try (InputStream in = getAssets().open("app-definition.json")) {
        setProject(ProjectReader.read(in));
      } catch (IOException | org.json.JSONException e) {
        throw new IllegalStateException("The app definition cannot be read", e);
      }
    }

    return project;
  }

  /**
   * Uses the project, with the settings' values that the user saved.
   */
  public void setProject(Project projectIn) {
    project = projectIn;
    for (Setting setting : project.getSettings()) {
      // The definition's value is the fallback, so a setting the user never saved keeps it; a
      // saved value replaces it in the shared Properties.
      setting.setValue(getPreferences().getString(setting.getId(), setting.getValue()));
    }
    // Localizer keeps only the last definition set, so setting a new project switches every text.
    Localizer.INSTANCE.setAppDefinition(project.getAppDefinition());
  }

  public void saveSetting(Setting setting, String value) {
    // The in-memory value changes first, and apply() then saves it in the background under the
    // setting's id, the key that setProject reads back.
    setting.setValue(value);
    getPreferences().edit().putString(setting.getId(), value).apply();
  }

  public SharedPreferences getPreferences() {
    return getSharedPreferences("app", Context.MODE_PRIVATE);
  }

  public Session getSession() {
    return session;
  }

  public AccessStore getAccessStore() {
    if (accessStore == null) {
      accessStore = new AccessStore(this);
    }
    return accessStore;
  }

  public UpdateChecker getUpdateChecker() {
    if (updateChecker == null) {
      updateChecker = new UpdateChecker();
    }
    return updateChecker;
  }

  /**
   * The app's activity class App&lt;name&gt;Activity in the app's package.
   */
  public Class<?> getActivityClass(String name) {
    try {
      // For example, "Main" in package p gives p.AppMainActivity.
      return Class.forName(getPackageName() + ".App" + name + "Activity");
    } catch (ClassNotFoundException e) {
      throw new IllegalStateException(e);
    }
  }

  public Class<?> getMainActivityClass() {
    return getActivityClass("Main");
  }

  public boolean isActivityVisible() {
    return activityVisible;
  }

  public void onActivityResumed() {
    activityVisible = true;
  }

  public void onActivityPaused() {
    activityVisible = false;
  }

  public boolean hasPendingPermissionRequest() {
    return pendingPermissionRequest != 0;
  }

  public int getPendingPermissionRequest() {
    return pendingPermissionRequest;
  }

  public void setPendingPermissionRequest(int requestCode) {
    pendingPermissionRequest = requestCode;
  }

  public void clearPendingPermissionRequest() {
    pendingPermissionRequest = 0;
  }
}
