/*
 * Reads the optional "rendering" object into a set of API levels, which callers test with
 * includes. With no object or no array the set stays empty, and includes is then always false.
 */
package app.core.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

/**
 * How text is rendered: the API levels on which the Graphite font renderer is needed.
 */
public class RenderingSettings {
  /** A set of Android API levels. */
  public static class ApiLevels {
    private final Set<Integer> levels = new HashSet<>();

    public boolean includes(int level) {
      return levels.contains(level);
    }
  }

  private final ApiLevels graphiteApiLevels = new ApiLevels();

  public RenderingSettings(JSONObject json) {
    JSONArray items = json != null ? json.optJSONArray("graphite-api-levels") : null;
    for (int i = 0; items != null && i < items.length(); i++) {
      // An item that cannot be read as a number adds level 0; duplicates collapse in the set.
      graphiteApiLevels.levels.add(items.optInt(i));
    }
  }

  public ApiLevels getGraphiteApiLevels() {
    return graphiteApiLevels;
  }
}
