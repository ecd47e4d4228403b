package common.app.android.base.ui;

import app.main.AppInstance;

/**
 * The application class that apps extend; AppInstance holds its behaviour.
 */
public class BaseApplication extends AppInstance {
}
