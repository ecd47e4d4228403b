/*
 * Callback told whether the access check let the user in.
 */
package org.sil.app.android.common.components;

/**
 * Told the result of the access check.
 */
public interface AccessListener {
  void onAccessChecked(boolean granted);
}
