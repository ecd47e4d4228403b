/*
 * Builds the top-level model from the whole definition object. The name and package are required
 * strings, the AppDefinition reads the same object, and each setting is bound to the
 * AppDefinition's Properties. The AppDefinition must be built first, because the settings read and
 * write their values through its properties.
 */
package app.core;

import app.core.model.settings.Setting;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The app as its definition describes it: name, package id, the settings the user may change and
 * the app definition itself.
 */
public class Project {
  private final String appName;
  private final String packageId;
  private final AppDefinition appDefinition;
  private final List<Setting> settings = new ArrayList<>();

  public Project(JSONObject json) throws JSONException {
    appName = json.getString("name");
    packageId = json.getString("package");
    appDefinition = new AppDefinition(json);

    // A missing "settings" gives an empty list, and every setting shares the one Properties
    // instance.
    JSONArray items = json.optJSONArray("settings");
    for (int i = 0; items != null && i < items.length(); i++) {
      settings.add(new Setting(items.getJSONObject(i), appDefinition.getProperties()));
    }
  }

  public String getAppName() {
    return appName;
  }

  public String getPackageId() {
    return packageId;
  }

  public AppDefinition getAppDefinition() {
    return appDefinition;
  }

  public List<Setting> getSettings() {
    return settings;
  }
}
