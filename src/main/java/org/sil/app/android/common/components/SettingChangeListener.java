/*
 * Callback told which setting the user has just given a new value.
 */
package org.sil.app.android.common.components;

import app.core.model.settings.Setting;

/**
 * Told when the user has given a setting a new value.
 */
public interface SettingChangeListener {
  void onSettingChanged(Setting setting);
}
