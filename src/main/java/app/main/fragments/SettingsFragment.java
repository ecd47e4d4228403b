/*
 * Lists every project setting as a clickable two-line row of title and current display value, and
 * hands a click to the drawer activity, which opens the time or list dialog according to the
 * setting's type. showSettings empties the page and rebuilds every row, so it serves both the
 * first draw and each update.
 */
package app.main.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core.model.settings.Setting;
import app.main.BaseDrawerActivity;

/**
 * The settings page: each setting's title and value. A list setting opens SettingsListDialog, a
 * time setting SettingsTimeDialog.
 */
public class SettingsFragment extends BaseFragment {
  private LinearLayout page;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    page = createPage();
    showSettings();
    return page;
  }

  /**
   * Shows the new value; all rows are redrawn, so a new interface language reaches every title.
   */
  public void updateSetting(Setting setting) {
    // The setting argument is not used; the full rebuild also refreshes every other row.
    showSettings();
  }

  private void showSettings() {
    // Read once per rebuild, so all rows use the same language.
    String languageCode = getLanguageCode();
    page.removeAllViews();

    for (final Setting setting : getProject().getSettings()) {
      TextView row = new TextView(getActivity());
      row.setText(setting.getTitle(languageCode) + "\n" + setting.getDisplayValue(languageCode));
      row.setTextSize(18);
      row.setPadding(0, 16, 0, 16);
      row.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          BaseDrawerActivity activity = getDrawerActivity();
          if (setting.getType() == Setting.Type.TIME) {
            activity.showTimeSettings(setting, activity);
          } else {
            activity.showSettingsList(setting, activity);
          }
        }
      });
      page.addView(row);
    }
  }
}
