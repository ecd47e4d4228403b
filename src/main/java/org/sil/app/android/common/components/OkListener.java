/*
 * Callback run when the user accepts a message with OK.
 */
package org.sil.app.android.common.components;

/**
 * Runs when the OK button of a message is clicked.
 */
public interface OkListener {
  void onOk();
}
