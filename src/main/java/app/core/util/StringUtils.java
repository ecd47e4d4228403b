/*
 * Static helpers with no state: an emptiness test, a repeat-to-length and a grouping used to show
 * device ids.
 */
package app.core.util;

/**
 * String helpers of the access gate.
 */
public final class StringUtils {
  private StringUtils() {
  }

  public static boolean isNotEmpty(String text) {
    return text != null && !text.isEmpty();
  }

  /**
   * Repeats the text until it is at least length characters long; an empty text gives zeros.
   */
  public static String extendToLength(String text, int length) {
    // The result is not truncated: "ab" with length 5 gives "ababab". The empty case appends "0"
    // so that the loop still ends.
    StringBuilder builder = new StringBuilder(text);

    while (builder.length() < length) {
      builder.append(text.isEmpty() ? "0" : text);
    }

    return builder.toString();
  }

  /**
   * Splits the text into groups of size characters joined by spaces, e.g. "a1b2c" -> "a1 b2 c".
   */
  public static String formatGroups(String text, int size) {
    StringBuilder builder = new StringBuilder();

    // size must be positive, or i never moves past the end.
    for (int i = 0; i < text.length(); i += size) {
      if (i > 0) {
        builder.append(' ');
      }
      builder.append(text, i, Math.min(i + size, text.length()));
    }

    return builder.toString();
  }
}
