/*
 * Keeps a process-wide cache of typefaces keyed by font file name, and loads a native library,
 * storing the outcome on the AppDefinition.
 */
package app.main;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import app.core.AppDefinition;
import app.core.Project;
import app.core.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * The typefaces of the font files that the definition's styles name ("font-file", in assets), and
 * the Graphite font renderer that old devices need.
 */
public final class FontHelper {
  public static final FontHelper INSTANCE = new FontHelper();
  /**
   * Keyed by file name, not by tag, so tags that name the same file share one Typeface.
   */
  private final Map<String, Typeface> typefaces = new HashMap<>();

  private FontHelper() {
  }

  /**
   * The typeface for the style of the tag, or null when its style names no font file.
   */
  public Typeface getTypeface(Project project, String tag, Context context) {
    String fontFile = project.getAppDefinition().getStylePropertyValue(tag, "font-file");

    if (!StringUtils.isNotEmpty(fontFile)) {
      return null;
    }

    if (!typefaces.containsKey(fontFile)) {
      // Each file is loaded once; later calls read it from the map.
      typefaces.put(fontFile, Typeface.createFromAsset(context.getAssets(), fontFile));
    }

    return typefaces.get(fontFile);
  }

  /**
   * Loads the native Graphite library and says whether it is loaded.
   */
  public boolean loadGraphite(Context context, Project project) {
    AppDefinition definition = project.getAppDefinition();

    try {
      System.loadLibrary("graphite2");
      // Only a successful load sets the flag. A failure is logged and leaves the value the
      // definition already had.
      definition.setGraphiteLoaded(true);
    } catch (UnsatisfiedLinkError e) {
      Log.e("FontHelper", "Graphite not loaded", e);
    }

    return definition.isGraphiteLoaded();
  }
}
