/*
 * Main activity that adds no members and inherits everything from BaseMainActivity.
 */
package org.aldavio.bf.moore.dictionary;

import common.app.android.base.ui.BaseMainActivity;

public class AppMainActivity extends BaseMainActivity {
}
