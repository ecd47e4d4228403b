/*
 * Chooses among the sizes of one icon by a requested size.
 */
package app.core.model;

import java.util.ArrayList;

/**
 * The sizes of one icon.
 */
public class ImageInfoList extends ArrayList<ImageInfo> {
  /**
   * The smallest image at least as large as the given size, or null when none is.
   */
  public ImageInfo getBestMatch(int width, int height) {
    ImageInfo best = null;

    for (ImageInfo image : this) {
      // Only width ranks the candidates. For example, sizes 48x48, 96x96 and 72x72 with a request
      // of 60x60 give 72x72, and among equal widths the first one listed wins.
      if (image.getWidth() >= width && image.getHeight() >= height
          && (best == null || image.getWidth() < best.getWidth())) {
        best = image;
      }
    }

    return best;
  }

  public ImageInfo getDefault() {
    // The first size listed, whatever its dimensions.
    return isEmpty() ? null : get(0);
  }
}
