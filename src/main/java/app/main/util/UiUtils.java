/*
 * Static helpers that turn asset files, colour strings and dp values into what Android views need,
 * falling back to null or a default instead of throwing.
 */
package app.main.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import java.io.IOException;
import java.io.InputStream;

/**
 * Colours, sizes and images for the interface.
 */
public final class UiUtils {
  private UiUtils() {
  }

  /**
   * The image in the app's assets, or null when it cannot be read.
   */
  public static Bitmap loadBitmap(AssetManager assets, String filename) {
    try (InputStream in = assets.open(filename)) {
      // decodeStream also returns null when the file is not a decodable image.
      return BitmapFactory.decodeStream(in);
    } catch (IOException e) {
      return null;
    }
  }

  /**
   * A colour such as "#3E2723", or the default when the value is empty or not a colour.
   */
  public static int parseColor(String value, int defaultColor) {
    try {
      return Color.parseColor(value);
    } catch (RuntimeException e) {
      return defaultColor;
    }
  }

  public static ColorDrawable toColorDrawable(String value, int defaultColor) {
    return new ColorDrawable(parseColor(value, defaultColor));
  }

  public static int dpToPx(Context context, int dp) {
    // For example, 10 dp at density 2.75 is 27.5, rounded to 28 pixels.
    return Math.round(dp * context.getResources().getDisplayMetrics().density);
  }
}
