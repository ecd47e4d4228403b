/*
 * Gives shared code fixed names for two string ids of the app's generated resource class.
 */
package app.main;

import org.aldavio.bf.moore.dictionary.R;

/**
 * String resource ids used by the app's code.
 */
public final class StringRes {
  public static final int drawer_open = R.string.drawer_open;
  public static final int drawer_close = R.string.drawer_close;

  private StringRes() {
  }
}
