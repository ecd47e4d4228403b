/*
 * Intro activity that adds no members and inherits everything from BaseIntroActivity.
 */
package org.aldavio.bf.moore.dictionary;

import common.app.android.base.ui.BaseIntroActivity;

public class AppIntroActivity extends BaseIntroActivity {
}
