/*
 * Opens a 24-hour time picker preset from the setting's value and saves the chosen time back in
 * the same form.
 */
package app.main.fragments;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.widget.TimePicker;

import app.core.model.settings.Setting;

import java.util.Locale;

/**
 * A time picker for a time setting (HH:mm).
 */
public class SettingsTimeDialog extends SettingDialog {
  public static SettingsTimeDialog newInstance(int index) {
    return withIndex(new SettingsTimeDialog(), index);
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    final Setting setting = getSetting();
    // Appending :0:0 ensures at least two parts: 07:30 gives 7 and 30, 8 gives 8 and 0, and an
    // empty value gives 0 and 0.
    String[] time = (setting.getValue() + ":0:0").split(":");

    return new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
      @Override
      public void onTimeSet(TimePicker view, int hour, int minute) {
        // Locale.ROOT keeps ASCII digits; hour 7 and minute 5 become 07:05.
        choose(setting, String.format(Locale.ROOT, "%02d:%02d", hour, minute));
      }
    }, parse(time[0]), parse(time[1]), true);
  }

  private static int parse(String number) {
    return number.isEmpty() ? 0 : Integer.parseInt(number);
  }
}
