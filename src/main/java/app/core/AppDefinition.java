/*
 * Parses the definition's top-level JSON into the parts the app reads at run time, and holds two
 * run flags that other code sets. The constructor reads every part once: "languages", "security"
 * and "expiry" are read with the get methods, so org.json throws JSONException when one is absent,
 * while the optional parts fall back to empty or default objects. Afterwards the getters hand out
 * the same instances, so a change a caller makes is seen by everyone. getInterfaceLanguage and
 * isUpdateCheckEnabled read the shared Properties on every call, so a later property change takes
 * effect at once.
 */
package app.core;

import app.core.language.Language;
import app.core.model.ExpirySettings;
import app.core.model.LayoutDirectionMode;
import app.core.model.Properties;
import app.core.model.RenderingSettings;
import app.core.model.SecuritySettings;
import app.core.model.Translations;
import app.core.model.menu.MenuEntry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The definition's parts that drive the app: languages, interface texts, styles, menu, access,
 * expiry and rendering settings, and the properties ("interface-language", "keep-screen-on",
 * "update-check", "update-url", the settings' values).
 */
public class AppDefinition {
  /**
   * Kept in definition order, and index 0 is the fallback interface language, so the definition
   * must list at least one language.
   */
  private final List<Language> languages = new ArrayList<>();
  private final List<MenuEntry> menuEntries = new ArrayList<>();
  private final Properties properties;
  private final JSONObject styles;
  private final Translations translations;
  private final SecuritySettings securitySettings;
  private final ExpirySettings expirySettings;
  private final RenderingSettings renderingSettings;
  private final LayoutDirectionMode layoutDirectionMode;
  /**
   * These flags are not read from JSON; both start false for each parsed definition and change
   * only through their setters.
   */
  private boolean expiryMessageShown = false;
  private boolean graphiteLoaded = false;

  public AppDefinition(JSONObject json) throws JSONException {
    JSONArray items = json.getJSONArray("languages");
    for (int i = 0; i < items.length(); i++) {
      languages.add(new Language(items.getJSONObject(i)));
    }

    // optJSONArray gives null for a missing "menu", and the loop condition turns that into an
    // empty menu.
    items = json.optJSONArray("menu");
    for (int i = 0; items != null && i < items.length(); i++) {
      menuEntries.add(new MenuEntry(items.getJSONObject(i)));
    }

    // Properties, Translations and RenderingSettings accept null, so these parts may be absent.
    // Security and expiry use getJSONObject and must be present.
    properties = new Properties(json.optJSONObject("properties"));
    styles = json.optJSONObject("styles");
    translations = new Translations(json.optJSONObject("translations"));
    securitySettings = new SecuritySettings(json.getJSONObject("security"));
    expirySettings = new ExpirySettings(json.getJSONObject("expiry"));
    renderingSettings = new RenderingSettings(json.optJSONObject("rendering"));
    // valueOf needs the exact enum name, such as "RIGHT_TO_LEFT"; any other string throws
    // IllegalArgumentException.
    layoutDirectionMode = LayoutDirectionMode.valueOf(json.optString("layout-direction", "FROM_INTERFACE_LANGUAGE"));
  }

  /**
   * The language whose code the "interface-language" property holds, else the first one.
   */
  public Language getInterfaceLanguage() {
    // An unset property gives "", which matches no language unless one has an empty code, so the
    // first language is used.
    String code = properties.getValue("interface-language");

    for (Language language : languages) {
      if (language.getCode().equals(code)) {
        return language;
      }
    }

    return languages.get(0);
  }

  /**
   * The value of a property of the style for a selector such as "ui.drawer", or "" when unset.
   */
  public String getStylePropertyValue(String selector, String property) {
    // A missing "styles" object, a missing selector and a missing property all end in "".
    JSONObject style = styles != null ? styles.optJSONObject(selector) : null;
    return style != null ? style.optString(property, "") : "";
  }

  public List<MenuEntry> getMenuEntries() {
    return menuEntries;
  }

  public Properties getProperties() {
    return properties;
  }

  public Translations getTranslations() {
    return translations;
  }

  public SecuritySettings getSecuritySettings() {
    return securitySettings;
  }

  public ExpirySettings getExpirySettings() {
    return expirySettings;
  }

  public RenderingSettings getRenderingSettings() {
    return renderingSettings;
  }

  public LayoutDirectionMode getLayoutDirectionMode() {
    return layoutDirectionMode;
  }

  public boolean isUpdateCheckEnabled() {
    // getBoolean uses Boolean.parseBoolean, so only "true" in any case enables the check; an
    // absent property gives false.
    return properties.getBoolean("update-check", false);
  }

  public boolean isExpiryMessageShown() {
    return expiryMessageShown;
  }

  public void setExpiryMessageShown(boolean shown) {
    expiryMessageShown = shown;
  }

  public boolean isGraphiteLoaded() {
    return graphiteLoaded;
  }

  public void setGraphiteLoaded(boolean loaded) {
    graphiteLoaded = loaded;
  }
}
