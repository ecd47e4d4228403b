/*
 * Maps text ids to Translation objects built from the values of a JSON object; a null object gives
 * an empty map.
 */
package app.core.model;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Texts by id, each in several languages.
 */
public class Translations extends HashMap<String, Translation> {
  public Translations(JSONObject json) {
    for (Iterator<String> keys = json != null ? json.keys() : null; keys != null && keys.hasNext(); ) {
      String key = keys.next();
      put(key, new Translation(json.opt(key)));
    }
  }

  public String getDefaultText(String id) {
    Translation translation = get(id);
    // An unknown id gives "" here, while Localizer.getString gives null for it.
    return translation != null ? translation.getDefaultText() : "";
  }
}
