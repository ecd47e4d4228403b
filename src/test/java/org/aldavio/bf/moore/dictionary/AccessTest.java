/*
 * Robolectric tests that start the main activity under each access mode of the definition's
 * security section and check what the user gets: the open main page, a refusal that finishes the
 * activity, the access-code dialog, the register page or the calculator page. Each test first
 * edits a fresh definition through security(). start() then loads that definition into the app and
 * sets the secure Android ID before building the activity. The helpers find fragments by tag,
 * press dialog buttons and click buttons by label, and they drain the main looper after each step
 * so that posted fragment work has run before the asserts.
 */
package org.aldavio.bf.moore.dictionary;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import app.main.BaseDrawerActivity;
import app.main.fragments.MessageFragment;

import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** The access gate from the app's start in each mode, the device-id permission, and messages. */
@RunWith(RobolectricTestRunner.class)
public class AccessTest {
  /**
   * Id that security() lists under the name Awa; OTHER is an id not in that list.
   */
  private static final String LISTED = "0123456789abcdef";
  private static final String OTHER = "ab12cd34e";
  /**
   * Tags of the message dialog and the three gate pages; assertOpen requires that none of them is
   * present.
   */
  private static final String MESSAGE = "Fragment-Message";
  private static final String CODE = "Fragment-Users-Input-Access-Code";
  private static final String REGISTER = "Fragment-Users-Register";
  private static final String CALCULATOR = "Fragment-Calculator";
  private static final String PHONE = Manifest.permission.READ_PHONE_STATE;
  /**
   * Definition being edited by the current test. security() replaces it and start() loads it, so
   * security must be called before start.
   */
  private JSONObject definition;

  @Test
  public void restrictedDevices() throws Exception {
    security("RESTRICTED_DEVICES");
    assertOpen(start(LISTED));
    assertEquals("Awa", Fixtures.app().getSession().getUserName());

    AppMainActivity activity = start(OTHER);
    // The refusal shows the id split into groups of two characters, so the 9-character id leaves a
    // single last character, "e".
    assertEquals("This device (ab 12 cd 34 e) may not use this app.", messageText(activity));
    // Accepting the refusal closes the app instead of opening it.
    ok(activity);
    assertTrue(activity.isFinishing());
  }

  @Test
  public void codeRequired() throws Exception {
    security("CODE_REQUIRED");
    assertOpen(start(LISTED));
    // A null Android ID is reported as not found, and OK then finishes the activity.
    AppMainActivity activity = start(null);
    assertEquals("Device ID not found", messageText(activity));
    ok(activity);
    assertTrue(activity.isFinishing());
    start(OTHER);
    // re-created, as on rotation: the dialog shows again and still answers
    ActivityController<AppMainActivity> controller = Robolectric.buildActivity(AppMainActivity.class).setup();
    Fixtures.idle();
    activity = controller.recreate().get();
    Fixtures.idle();
    press(dialog(activity, CODE), AlertDialog.BUTTON_NEGATIVE);
    assertTrue(activity.isFinishing());

    // computeAccessCode is private, so reflection fetches it to get the code the dialog will
    // accept for OTHER.
    Method compute = BaseDrawerActivity.class.getDeclaredMethod("computeAccessCode", String.class);
    compute.setAccessible(true);
    // In the first round the empty entry is tried as the wrong code. In the second round the code
    // from algorithm A is tried, and algorithm B must refuse it.
    String wrong = "";
    for (String algorithm : new String[] {"A", "B"}) {
      security("CODE_REQUIRED").getJSONObject("properties").put("access-code-algorithm", algorithm);
      // Clearing the preferences drops the code stored in the previous round, so the dialog asks
      // again.
      Fixtures.app().getPreferences().edit().clear().commit();
      activity = start(OTHER);
      String code = (String) compute.invoke(activity, OTHER);
      // The code must differ from the wrong entry, or the refusal check below would prove nothing.
      assertNotEquals(wrong, code);
      AlertDialog dialog = dialog(activity, CODE);
      EditText field = (EditText) find(dialog.getWindow().getDecorView(), v -> v instanceof EditText);
      field.setText(wrong);
      press(dialog, AlertDialog.BUTTON_POSITIVE);
      // A wrong entry sets an error on the field and leaves the dialog open for another try.
      assertEquals("Wrong code", "" + field.getError());
      assertTrue(dialog.isShowing());
      field.setText(code);
      press(dialog, AlertDialog.BUTTON_POSITIVE);
      assertOpen(activity);
      // The accepted code is stored under access-code, and the next start of the same device opens
      // without asking.
      assertEquals(code, Fixtures.app().getPreferences().getString("access-code", ""));
      assertOpen(start(OTHER));
      wrong = code;
    }
  }

  @Test
  public void register() throws Exception {
    security("REGISTER");
    AppMainActivity activity = start(OTHER);
    View page = page(activity, REGISTER);
    EditText name = (EditText) find(page, v -> v instanceof EditText);
    // OK with an empty name puts Required on the field and keeps the register page.
    click(page, "OK");
    assertEquals("Required", "" + name.getError());
    assertNotNull(page(activity, REGISTER));
    name.setText("Awa");
    click(page, "OK");
    // The entered name is stored as registered-user-id, and a later start skips the page.
    assertEquals("Awa", Fixtures.app().getPreferences().getString("registered-user-id", ""));
    assertOpen(activity);
    assertOpen(start(OTHER));
  }

  @Test
  public void calculator() throws Exception {
    security("CALCULATOR");
    AppMainActivity activity = start(OTHER);
    View page = page(activity, CALCULATOR);
    TextView display = (TextView) ((ViewGroup) page).getChildAt(0);
    // Splitting on the empty pattern gives one key label per character, and each label is clicked
    // in turn; 12+3= must show 15.
    click(page, "12+3=".split(""));
    assertEquals("15", display.getText().toString());
    // After 2024= the calculator is still there at 399 ms, and one more millisecond opens the main
    // page, so the switch happens 400 ms after the entry.
    click(page, "2024=".split(""));
    ShadowLooper.idleMainLooper(399, TimeUnit.MILLISECONDS);
    assertNotNull(page(activity, CALCULATOR));
    ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
    assertOpen(activity);

    activity = start(OTHER);
    // The Exit button finishes the activity.
    click(page(activity, CALCULATOR), "Exit");
    assertTrue(activity.isFinishing());
  }

  @Test
  public void deviceIdPermission() throws Exception {
    // With device-id-permission set, the app explains why it needs READ_PHONE_STATE and asks for
    // it before checking the listed device.
    security("RESTRICTED_DEVICES").put("device-id-permission", true);
    AppMainActivity activity = start(LISTED);
    assertEquals("The app needs to read this device's id to check access.", messageText(activity));
    ok(activity);
    var request = shadowOf(activity).getLastRequestedPermission();
    // Request code 200 is the same code that grant() passes back to onRequestPermissionsResult.
    assertEquals(200, request.requestCode);
    assertEquals(PHONE, request.requestedPermissions[0]);
    grant(activity);
    assertOpen(activity);
    assertEquals("Awa", Fixtures.app().getSession().getUserName());

    // With the permission denied again, a grant that arrives while the activity is paused must not
    // build the main page until the activity resumes.
    shadowOf(Fixtures.app()).denyPermissions(PHONE);
    ActivityController<AppMainActivity> controller = Robolectric.buildActivity(AppMainActivity.class).setup();
    Fixtures.idle();
    activity = controller.get();
    ok(activity);
    controller.pause();
    grant(activity);
    assertNull(activity.findViewById(R.id.drawer_layout));
    controller.resume();
    Fixtures.idle();
    assertOpen(activity);
  }

  @Test
  public void messages() throws Exception {
    AppMainActivity activity = Fixtures.start();
    activity.showInfo("Info");
    Fixtures.idle();
    activity.showWarning("Title", "Warning");
    Fixtures.idle();
    activity.showError("Title", "Error");
    Fixtures.idle();
    // Each new message replaces the last, so after info, warning and error only one fragment
    // remains, and it shows the error.
    assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
    assertEquals("Error", messageText(activity));
    activity.dismissMessage();
    Fixtures.idle();
    assertFalse(activity.isMessageShown());

    boolean[] ran = {false};
    activity.showDialog("Title", "Dialog", () -> ran[0] = true, false);
    Fixtures.idle();
    assertTrue(activity.isMessageShown());
    // The progress is read back from the MessageFragment currently shown.
    activity.setMessageProgress(40);
    assertEquals(40, ((MessageFragment) tag(activity, MESSAGE)).getProgress());
    ok(activity);
    // The runnable passed to showDialog runs when OK is pressed, and the message then closes.
    assertTrue(ran[0]);
    assertFalse(activity.isMessageShown());
  }

  /**
   * Reloads the shipped definition, sets the access mode and lists LISTED as Awa. It returns the
   * security object so that callers can edit its properties further.
   */
  private JSONObject security(String mode) throws Exception {
    definition = Fixtures.definition();
    return Fixtures.security(definition).put("access-mode", mode)
        .put("devices", new JSONArray().put(new JSONObject().put("id", LISTED).put("name", "Awa")));
  }

  private AppMainActivity start(String deviceId) throws Exception {
    // The definition is loaded before the ID is set and the activity is built, so every start sees
    // the latest edits.
    Fixtures.use(definition);
    Settings.Secure.putString(Fixtures.app().getContentResolver(), Settings.Secure.ANDROID_ID, deviceId);
    return Fixtures.start();
  }

  /**
   * Grants the permission to the application, delivers a granted result with request code 200,
   * then drains the looper.
   */
  private static void grant(AppMainActivity activity) {
    shadowOf(Fixtures.app()).grantPermissions(PHONE);
    activity.onRequestPermissionsResult(200, new String[] {PHONE},
        new int[] {PackageManager.PERMISSION_GRANTED});
    Fixtures.idle();
  }

  /** The main page: content, drawer unlocked, action bar, no gate page, message or exit. */
  private static void assertOpen(AppMainActivity activity) {
    DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
    assertNotNull(drawer);
    assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(GravityCompat.START));
    assertTrue(activity.getSupportActionBar().isShowing());
    for (String tag : new String[] {MESSAGE, CODE, REGISTER, CALCULATOR}) {
      // The tag serves as the failure message, naming the gate fragment still present.
      assertNull(tag, tag(activity, tag));
    }
    assertFalse(activity.isFinishing());
  }

  private static void ok(AppMainActivity activity) {
    press(dialog(activity, MESSAGE), AlertDialog.BUTTON_POSITIVE);
  }

  private static void press(AlertDialog dialog, int button) {
    dialog.getButton(button).performClick();
    Fixtures.idle();
  }

  private static AlertDialog dialog(AppMainActivity activity, String tag) {
    return (AlertDialog) ((DialogFragment) tag(activity, tag)).getDialog();
  }

  private static String messageText(AppMainActivity activity) {
    // The message text is in the platform's android.R.id.message view inside the dialog.
    return ((TextView) dialog(activity, MESSAGE).findViewById(android.R.id.message)).getText().toString();
  }

  private static View page(AppMainActivity activity, String tag) {
    return tag(activity, tag).getView();
  }

  private static Fragment tag(AppMainActivity activity, String tag) {
    return activity.getSupportFragmentManager().findFragmentByTag(tag);
  }

  /**
   * Each key is the label of a button found anywhere under the page. The looper is drained after
   * every click, so the next key sees the updated page.
   */
  private static void click(View page, String... keys) {
    for (String key : keys) {
      find(page, v -> v instanceof Button && ((Button) v).getText().toString().equals(key)).performClick();
      Fixtures.idle();
    }
  }

  /**
   * Depth-first search that returns the first matching view, the root included, or null when none
   * matches.
   */
  private static View find(View view, Predicate<View> match) {
    if (match.test(view)) {
      return view;
    }
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
      View found = find(((ViewGroup) view).getChildAt(i), match);
      if (found != null) {
        return found;
      }
    }
    return null;
  }
}
