/*
 * Parses a text that may be localized; a lookup falls back to the first stored text when its
 * language is missing.
 */
package app.core.model;

import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One text in several languages, read from {"en": "...", "fr": "..."} or from a plain string. The
 * first text is the default.
 */
public class Translation {
  private final Map<String, String> texts = new LinkedHashMap<>();

  public Translation(Object json) {
    if (json instanceof JSONObject) {
      JSONObject object = (JSONObject) json;
      for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
        String key = keys.next();
        texts.put(key, object.optString(key));
      }
    } else if (json != null) {
      // A plain value is stored under the empty code. It is then the default, and so the text for
      // every language.
      texts.put("", json.toString());
    }
  }

  /**
   * The text in the language, else the default text.
   */
  public String getText(String languageCode) {
    String text = texts.get(languageCode);
    return text != null ? text : getDefaultText();
  }

  public String getDefaultText() {
    // The default is whichever key object.keys() yielded first, since the LinkedHashMap keeps that
    // order. With no texts the result is "".
    return texts.isEmpty() ? "" : texts.values().iterator().next();
  }
}
