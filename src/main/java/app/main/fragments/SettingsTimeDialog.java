package app.main.fragments;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

import app.core.model.settings.Setting;
import app.main.AppInstance;

import org.sil.app.android.common.components.SettingChangeListener;

import java.util.Locale;

/**
 * A time picker for a time setting (HH:mm); the time set is kept as its value and the listener is
 * told.
 */
public class SettingsTimeDialog extends DialogFragment {
  private SettingChangeListener listener;

  /**
   * For the setting at this index of the project's settings.
   */
  public static SettingsTimeDialog newInstance(int index) {
    SettingsTimeDialog dialog = new SettingsTimeDialog();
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
    String[] time = (setting.getValue() + ":0:0").split(":");

    return new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
      @Override
      public void onTimeSet(TimePicker view, int hour, int minute) {
        app.saveSetting(setting, String.format(Locale.ROOT, "%02d:%02d", hour, minute));
        listener.onSettingChanged(setting);
      }
    }, parse(time[0]), parse(time[1]), true);
  }

  private static int parse(String number) {
    return number.isEmpty() ? 0 : Integer.parseInt(number);
  }
}
