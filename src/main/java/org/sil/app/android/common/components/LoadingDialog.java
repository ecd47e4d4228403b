/*
 * Progress dialog used as a loading spinner. show builds one, makes it impossible for the user to
 * cancel, displays it and returns it so the caller can dismiss it later.
 */
package org.sil.app.android.common.components;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A spinner shown while the app gets its page ready.
 */
public class LoadingDialog extends ProgressDialog {
  public LoadingDialog(Context context) {
    super(context);
  }

  public static LoadingDialog show(Context context) {
    LoadingDialog dialog = new LoadingDialog(context);
    dialog.setCancelable(false);
    dialog.show();
    return dialog;
  }
}
