/*
 * A value object for one entry of the "languages" array; it is read once and never changed.
 */
package app.core.language;

import org.json.JSONObject;

/**
 * A language of the interface: its code, text direction and font size in percent.
 */
public class Language {
  /** The direction of a language's text. */
  public enum Direction {
    LTR, RTL;

    public boolean isRightToLeft() {
      return this == RTL;
    }
  }

  private final String code;
  private final Direction direction;
  private final int fontSizePercent;

  public Language(JSONObject json) {
    code = json.optString("code");
    // valueOf accepts only "LTR" or "RTL"; an absent value gives LTR and any other string throws
    // IllegalArgumentException.
    direction = Direction.valueOf(json.optString("direction", "LTR"));
    // An absent value gives 100, the size left unchanged.
    fontSizePercent = json.optInt("font-size-percent", 100);
  }

  public String getCode() {
    return code;
  }

  public Direction getDirection() {
    return direction;
  }

  public int getFontSizePercent() {
    return fontSizePercent;
  }
}
