/*
 * Binds one entry of the "settings" array to the shared Properties map. The setting owns its title
 * and choices, while its current value lives in that map under the setting's id. Reads and writes
 * go through those properties, so AppInstance's saved values and any other reader of the same key
 * see one value.
 */
package app.core.model.settings;

import app.core.model.Properties;
import app.core.model.Translation;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A setting the user may change on the settings page: a list of choices or a time (HH:mm). Its
 * value is the definition's property of the same id.
 */
public class Setting {
  /** How a setting's value is chosen. */
  public enum Type {
    LIST, TIME
  }

  private final String id;
  private final Type type;
  private final Translation title;
  /**
   * These are parallel lists: index i of values is a stored value, and index i of labels is the
   * text shown for it.
   */
  private final List<String> values = new ArrayList<>();
  private final List<Translation> labels = new ArrayList<>();
  private final Properties properties;

  public Setting(JSONObject json, Properties propertiesIn) {
    id = json.optString("id");
    type = Type.valueOf(json.optString("type", "LIST"));
    title = new Translation(json.opt("title"));
    JSONArray items = json.optJSONArray("choices");
    for (int i = 0; items != null && i < items.length(); i++) {
      // Each choice adds to both lists at once, so their indexes stay aligned.
      values.add(items.optJSONObject(i).optString("value"));
      labels.add(new Translation(items.optJSONObject(i).opt("label")));
    }
    properties = propertiesIn;
  }

  public String getId() {
    return id;
  }

  public Type getType() {
    return type;
  }

  public String getTitle(String languageCode) {
    return title.getText(languageCode);
  }

  public List<String> getValues() {
    return values;
  }

  /**
   * The labels of the choices in the language.
   */
  public String[] getLabels(String languageCode) {
    String[] result = new String[labels.size()];
    for (int i = 0; i < result.length; i++) {
      result[i] = labels.get(i).getText(languageCode);
    }
    return result;
  }

  public String getValue() {
    // A value absent from the properties gives "".
    return properties.getValue(id);
  }

  public void setValue(String value) {
    properties.setString(id, value);
  }

  /**
   * The value as shown: a choice's label, or the value itself.
   */
  public String getDisplayValue(String languageCode) {
    int index = values.indexOf(getValue());
    // indexOf uses equals, so matching is exact and case-sensitive. For example, with values ["a",
    // "b"], the value "b" shows label 1 and "c" is shown as "c". With an empty choice list the
    // stored text itself is shown.
    return index >= 0 ? labels.get(index).getText(languageCode) : getValue();
  }
}
