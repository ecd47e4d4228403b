/*
 * Application class that adds no members and inherits everything from BaseApplication.
 */
package org.aldavio.bf.moore.dictionary;

import common.app.android.base.ui.BaseApplication;

public class AppApplication extends BaseApplication {
}
