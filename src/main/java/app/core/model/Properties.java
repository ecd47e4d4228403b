/*
 * A string map filled from a JSON object, with typed reads that fall back to a default and typed
 * writes that store text. Every value is kept as a string, so numbers and booleans from the JSON
 * become text and are parsed again when read.
 */
package app.core.model;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Named string values of a definition part.
 */
public class Properties extends HashMap<String, String> {
  public Properties(JSONObject json) {
    // A null object gives an empty map. optString turns numbers, booleans and nested values into
    // text, and a JSON null into "".
    for (Iterator<String> keys = json != null ? json.keys() : null; keys != null && keys.hasNext(); ) {
      String key = keys.next();
      put(key, json.optString(key));
    }
  }

  /**
   * The value, or "" when it is not set.
   */
  public String getValue(String key) {
    return getString(key, "");
  }

  public String getString(String key, String defaultValue) {
    String value = get(key);
    return value != null ? value : defaultValue;
  }

  public boolean getBoolean(String key, boolean defaultValue) {
    String value = get(key);
    // Once a value is set, anything but "true", in any case, reads as false.
    return value != null ? Boolean.parseBoolean(value) : defaultValue;
  }

  public void setString(String key, String value) {
    put(key, value);
  }

  public void setInt(String key, int value) {
    // Stored as decimal text, so 5 becomes "5".
    put(key, Integer.toString(value));
  }
}
