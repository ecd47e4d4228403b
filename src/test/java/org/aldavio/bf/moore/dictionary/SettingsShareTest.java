/*
 * Robolectric tests of the settings and share pages, reached from drawer items 1 and 2. The
 * settings test reads each row's label and value, changes them through the list and time dialogs,
 * and checks the effects on the window, the interface language and a later start. The share test
 * checks the chooser intents for the store link and for the app's own package file, including the
 * storage permission that is asked for only on older Android versions. The helpers drain the main
 * looper before looking fragments up by tag, so pending transactions have run.
 */
package org.aldavio.bf.moore.dictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.Menu;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.navigation.NavigationView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The settings page and the share page, opened from the drawer. */
@RunWith(RobolectricTestRunner.class)
public class SettingsShareTest {
  private AppMainActivity activity;

  @Before
  public void startApp() throws Exception {
    Fixtures.use(Fixtures.definition());
    activity = Fixtures.start();
  }

  @Test
  public void settingsAreShownChangedAndKept() throws Exception {
    menu().performIdentifierAction(1, 0);
    assertEquals("Interface language\nEnglish", row(0));
    assertEquals("Keep the screen on\nNo", row(1));
    assertEquals("Daily reminder time\n08:00", row(2));

    // Picking the first item in row 1's list dialog sets Keep the screen on to Yes and sets the
    // window flag at once.
    click(1);
    shadowOf((AlertDialog) dialog("Fragment-Settings-List").getDialog()).clickOnItem(0);
    Fixtures.idle();
    assertEquals("Keep the screen on\nYes", row(1));
    assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    click(2);
    TimePickerDialog time = (TimePickerDialog) dialog("Fragment-Settings-Time").getDialog();
    // 21 hours and 5 minutes show as 21:05, padded like the 08:00 default.
    time.updateTime(21, 5);
    time.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
    Fixtures.idle();
    assertEquals("Daily reminder time\n21:05", row(2));

    click(0);
    // Picking the second interface language relabels both the settings page and the drawer in
    // French.
    shadowOf((AlertDialog) dialog("Fragment-Settings-List").getDialog()).clickOnItem(1);
    Fixtures.idle();
    assertEquals("Langue de l'interface\nFrançais", row(0));
    assertEquals("Paramètres", menu().findItem(1).getTitle().toString());

    // After reloading the definition and starting again, the screen flag, the reminder time and
    // the French labels all remain, so the settings outlive the loaded project.
    Fixtures.use(Fixtures.definition());
    activity = Fixtures.start();
    assertNotEquals(0, activity.getWindow().getAttributes().flags
        & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    menu().performIdentifierAction(1, 0);
    assertEquals("Heure du rappel quotidien\n21:05", row(2));
  }

  @Test
  public void shareSendsTheLinkAndTheFileAskingBelowApi29Only() throws Exception {
    menu().performIdentifierAction(2, 0);
    Fixtures.idle();
    ViewGroup page = (ViewGroup) activity.getSupportFragmentManager().findFragmentByTag("Fragment-Share").getView();
    ShadowActivity shadow = shadowOf(activity);

    // The first button shares a plain-text link ending in the app's package id.
    page.getChildAt(0).performClick();
    Intent link = shared(shadow.getNextStartedActivity());
    assertEquals("text/plain", link.getType());
    assertTrue(link.getStringExtra(Intent.EXTRA_TEXT),
        link.getStringExtra(Intent.EXTRA_TEXT).matches("https://\\S+\\?id=org\\.aldavio\\.bf\\.moore\\.dictionary"));

    File apk = new File(activity.getApplicationInfo().sourceDir);
    // When nothing exists at sourceDir, four bytes are written there so sharing has a file to
    // send.
    if (!apk.exists()) {
      apk.getParentFile().mkdirs();
      Files.write(apk.toPath(), new byte[] {'P', 'K', 3, 4});
    }
    page.getChildAt(1).performClick();
    // At the running SDK level the file is sent without any storage permission being asked.
    assertNull(shadow.getLastRequestedPermission());
    assertSentFile(shadow.getNextStartedActivity());

    int sdk = Build.VERSION.SDK_INT;
    try {
      // SDK_INT is forced to 28 to take the path for levels below 29; the finally block restores
      // it for other tests.
      ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
      page.getChildAt(1).performClick();
      ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
      assertEquals(203, request.requestCode);
      assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
      // The permission request appears as a started activity, and no share follows until the
      // result arrives.
      assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadow.getNextStartedActivity().getAction());
      assertNull(shadow.getNextStartedActivity());

      // as on a device, the public folders lie inside the external storage that the file provider serves
      ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
      shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
      // A granted result with the same code 203 completes the share.
      activity.onRequestPermissionsResult(203, request.requestedPermissions,
          new int[] {PackageManager.PERMISSION_GRANTED});
      assertSentFile(shadow.getNextStartedActivity());
    } finally {
      ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
    }
  }

  /**
   * The file must go as a content URI under the package's files authority, with an .apk name and
   * the package-archive type.
   */
  private static void assertSentFile(Intent chooser) {
    Intent file = shared(chooser);
    assertEquals(Intent.ACTION_SEND, file.getAction());
    assertEquals("application/vnd.android.package-archive", file.getType());
    Uri uri = file.getParcelableExtra(Intent.EXTRA_STREAM);
    assertEquals("content", uri.getScheme());
    assertEquals("org.aldavio.bf.moore.dictionary.files", uri.getAuthority());
    assertEquals("Mooré Dictionary.apk", uri.getLastPathSegment());
  }

  /**
   * Unwraps the intent inside a chooser, failing when the given intent is not a chooser.
   */
  private static Intent shared(Intent chooser) {
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
  }

  private Menu menu() {
    Fixtures.idle();
    return ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
  }

  private DialogFragment dialog(String tag) {
    Fixtures.idle();
    return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
  }

  private ViewGroup settings() {
    Fixtures.idle();
    return (ViewGroup) activity.getSupportFragmentManager().findFragmentByTag("Fragment-Settings").getView();
  }

  /**
   * Each settings row is a TextView whose text is the label and the current value on two lines.
   */
  private String row(int index) {
    return ((TextView) settings().getChildAt(index)).getText().toString();
  }

  private void click(int index) {
    settings().getChildAt(index).performClick();
  }
}
