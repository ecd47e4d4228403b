/*
 * Gives the app's code a single name for a theme attribute id from the AppCompat library.
 */
package app.main;

/**
 * Theme attribute ids used by the app's code.
 */
public final class AttrRes {
  public static final int actionBarSize = androidx.appcompat.R.attr.actionBarSize;

  private AttrRes() {
  }
}
