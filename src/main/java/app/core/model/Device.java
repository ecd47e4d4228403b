/*
 * One entry of the "devices" array. optString turns a missing field into "", so the getters never
 * return null.
 */
package app.core.model;

import org.json.JSONObject;

/**
 * A device allowed to use the app: its id and the name of its user.
 */
public class Device {
  private final String id;
  private final String name;

  public Device(JSONObject json) {
    id = json.optString("id");
    name = json.optString("name");
  }

  public String getId() {
    return id;
  }

  public String getName() {
    return name;
  }
}
