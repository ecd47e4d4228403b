/*
 * A process-wide holder that resolves text ids against the AppDefinition set last.
 * AppInstance.setProject sets it, and until then every lookup returns null.
 */
package app.core.util;

import app.core.AppDefinition;
import app.core.model.Translation;

/**
 * The interface texts of the app definition in its current interface language.
 */
public final class Localizer {
  public static final Localizer INSTANCE = new Localizer();
  private AppDefinition appDefinition;

  private Localizer() {
  }

  public void setAppDefinition(AppDefinition definition) {
    appDefinition = definition;
  }

  /**
   * The text for the id, or null when the definition has none.
   */
  public String getString(String id) {
    Translation translation = appDefinition != null ? appDefinition.getTranslations().get(id) : null;
    // The interface language is looked up again on each call, so a changed "interface-language"
    // property applies to the next lookup.
    return translation != null ? translation.getText(appDefinition.getInterfaceLanguage().getCode()) : null;
  }
}
