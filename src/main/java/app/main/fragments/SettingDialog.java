/*
 * Base for dialogs that edit one project setting: the index is stored in the fragment arguments,
 * which the framework restores, and getSetting looks it up in the project's settings list on each
 * call. Subclasses call choose, which saves the value and then notifies the listener, so
 * setListener must have been called first.
 */
package app.main.fragments;

import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import app.core.model.settings.Setting;
import app.main.AppInstance;

import org.sil.app.android.common.components.SettingChangeListener;

/**
 * A dialog for the setting at an index of the project's settings: the value chosen is kept and
 * the listener is told.
 */
public abstract class SettingDialog extends DialogFragment {
  private SettingChangeListener listener;

  protected static <T extends SettingDialog> T withIndex(T dialog, int index) {
    Bundle args = new Bundle();
    args.putInt("index", index);
    dialog.setArguments(args);
    return dialog;
  }

  public void setListener(SettingChangeListener listenerIn) {
    listener = listenerIn;
  }

  protected AppInstance getApp() {
    return (AppInstance) requireActivity().getApplication();
  }

  protected Setting getSetting() {
    // The stored index must lie within the project's settings list.
    return getApp().getProject().getSettings().get(getArguments().getInt("index"));
  }

  protected void choose(Setting setting, String value) {
    getApp().saveSetting(setting, value);
    listener.onSettingChanged(setting);
  }
}
