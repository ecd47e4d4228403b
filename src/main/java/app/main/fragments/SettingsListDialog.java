package app.main.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import app.core.model.settings.Setting;
import app.main.AppInstance;

import org.sil.app.android.common.components.SettingChangeListener;

/**
 * The choices of a list setting; a choice is kept as the setting's value and the listener is told.
 */
public class SettingsListDialog extends DialogFragment {
  private SettingChangeListener listener;

  /**
   * For the setting at this index of the project's settings.
   */
  public static SettingsListDialog newInstance(int index) {
    SettingsListDialog dialog = new SettingsListDialog();
    Bundle args = new Bundle();
    args.putInt("index", index);
    dialog.setArguments(args);
    return dialog;
  }

  public void setListener(SettingChangeListener listenerIn) {
    listener = listenerIn;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    final AppInstance app = (AppInstance) requireActivity().getApplication();
    final Setting setting = app.getProject().getSettings().get(getArguments().getInt("index"));
    String languageCode = app.getProject().getAppDefinition().getInterfaceLanguage().getCode();

    return new AlertDialog.Builder(getActivity())
        .setTitle(setting.getTitle(languageCode))
        .setSingleChoiceItems(setting.getLabels(languageCode), setting.getValues().indexOf(setting.getValue()),
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                app.saveSetting(setting, setting.getValues().get(which));
                dismiss();
                listener.onSettingChanged(setting);
              }
            })
        .create();
  }
}
