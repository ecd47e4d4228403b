/*
 * Shows a list setting's labels as single-choice items with the current value checked, and saves
 * the value at the picked position.
 */
package app.main.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import app.core.model.settings.Setting;

/**
 * The choices of a list setting.
 */
public class SettingsListDialog extends SettingDialog {
  public static SettingsListDialog newInstance(int index) {
    return withIndex(new SettingsListDialog(), index);
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    final Setting setting = getSetting();
    String languageCode = getApp().getProject().getAppDefinition().getInterfaceLanguage().getCode();

    return new AlertDialog.Builder(getActivity())
        .setTitle(setting.getTitle(languageCode))
        .setSingleChoiceItems(setting.getLabels(languageCode), setting.getValues().indexOf(setting.getValue()),
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                // Dismissed before choose, so the dialog is already gone when the listener reacts.
                dismiss();
                choose(setting, setting.getValues().get(which));
              }
            })
        .create();
  }
}
