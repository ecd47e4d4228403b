/*
 * One entry of a menu entry's "icons" array. Missing fields read as "" or 0, so a size-less image
 * never meets a nonzero requested size.
 */
package app.core.model;

import org.json.JSONObject;

/**
 * An image file in the app's assets and its size in pixels.
 */
public class ImageInfo {
  private final String filename;
  private final int width;
  private final int height;

  public ImageInfo(JSONObject json) {
    filename = json.optString("filename");
    width = json.optInt("width");
    height = json.optInt("height");
  }

  public String getFilename() {
    return filename;
  }

  public int getWidth() {
    return width;
  }

  public int getHeight() {
    return height;
  }
}
