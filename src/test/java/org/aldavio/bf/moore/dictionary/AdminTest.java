/*
 * Robolectric tests of the admin pages of a device listed in CODE_REQUIRED mode. listThisDevice
 * lists two devices, sets an admin PIN and starts the app as the first device. Drawer items 3 and
 * 4 lead through a PIN page, one to an add page that turns a typed device id into an access code
 * and the other to a list of the devices. Codes made on the add page are then typed into the
 * access-code dialog of unlisted devices, and each device must accept only its own code.
 */
package org.aldavio.bf.moore.dictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.provider.Settings;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.navigation.NavigationView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The admin pages of a listed device in CODE_REQUIRED mode; other devices have none. */
@RunWith(RobolectricTestRunner.class)
public class AdminTest {
  private AppMainActivity activity;

  @Before
  public void listThisDevice() throws Exception {
    JSONObject definition = Fixtures.definition();
    JSONObject security = Fixtures.security(definition);
    security.put("access-mode", "CODE_REQUIRED");
    security.put("devices", new JSONArray()
        .put(new JSONObject().put("id", "a1b2c3d4e5f60718").put("name", "Awa"))
        .put(new JSONObject().put("id", "0f1e2d3c4b5a6978").put("name", "Issa")));
    security.getJSONObject("properties").put("admin-pin", "4321");
    Fixtures.use(definition);
    // This device is the first listed one, so its drawer carries the admin items.
    activity = open("a1b2c3d4e5f60718");
  }

  @Test
  public void adminPagesGiveAcceptedCodesAndListTheDevices() {
    menu(activity).performIdentifierAction(3, 0);
    enterPin("4321");
    ViewGroup page = page("Fragment-Users-Add");
    String[] ids = {"9a8b7c6d5e4f3021", "9a8b7c6d5e4f3028"};
    // The two ids differ only in their last character, yet each yields a six-digit code and the
    // two codes must differ.
    String[] codes = {type(page, ids[0]), type(page, ids[1])};
    assertTrue(codes[0], codes[0].matches("\\d{6}"));
    assertNotEquals(codes[0], codes[1]);
    // A blank id adds no new code, so the last code stays shown, and it puts an error on the id
    // field.
    assertEquals(codes[1], type(page, " "));
    assertNotNull(((EditText) page.getChildAt(0)).getError());

    menu(activity).performIdentifierAction(4, 0);
    enterPin("4321");
    ViewGroup list = (ViewGroup) page("Fragment-Users-List").getChildAt(0);
    assertEquals("Awa\na1b2c3d4e5f60718", ((TextView) list.getChildAt(0)).getText().toString());
    assertEquals("Issa\n0f1e2d3c4b5a6978", ((TextView) list.getChildAt(1)).getText().toString());

    // Each unlisted device refuses the other device's code and keeps the dialog open, then accepts
    // its own code and shows the main container.
    for (int i = 0; i < 2; i++) {
      AppMainActivity other = open(ids[i]);
      assertNull(menu(other).findItem(3));
      assertNull(menu(other).findItem(4));
      AlertDialog dialog = (AlertDialog) ((DialogFragment) other.getSupportFragmentManager()
          .findFragmentByTag("Fragment-Users-Input-Access-Code")).getDialog();
      // The code field is the first child of the dialog's custom view.
      EditText field = (EditText) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0);
      field.setText(codes[1 - i]);
      dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
      Fixtures.idle();
      assertTrue(dialog.isShowing());
      field.setText(codes[i]);
      dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
      Fixtures.idle();
      assertFalse(dialog.isShowing());
      assertNotNull(other.findViewById(R.id.container));
    }
  }

  @Test
  public void wrongPinStaysOnPinPage() {
    menu(activity).performIdentifierAction(3, 0);
    enterPin("1234");
    // A wrong PIN leaves an error on the PIN field and never opens the add page.
    assertNotNull(((EditText) page("Fragment-PIN-Entry").getChildAt(0)).getError());
    assertNull(activity.getSupportFragmentManager().findFragmentByTag("Fragment-Users-Add"));
  }

  private static AppMainActivity open(String deviceId) {
    Settings.Secure.putString(Fixtures.app().getContentResolver(), Settings.Secure.ANDROID_ID, deviceId);
    return Fixtures.start();
  }

  private static Menu menu(AppMainActivity on) {
    Fixtures.idle();
    return ((NavigationView) on.createContentView().findViewById(R.id.nav_view)).getMenu();
  }

  private ViewGroup page(String tag) {
    Fixtures.idle();
    return (ViewGroup) activity.getSupportFragmentManager().findFragmentByTag(tag).getView();
  }

  private void enterPin(String pin) {
    type(page("Fragment-PIN-Entry"), pin);
  }

  /**
   * Fills the page's first child and presses its second. It returns the third child's text when
   * that child exists, and an empty string otherwise.
   */
  private static String type(ViewGroup page, String text) {
    ((EditText) page.getChildAt(0)).setText(text);
    page.getChildAt(1).performClick();
    Fixtures.idle();
    return page.getChildCount() > 2 ? ((TextView) page.getChildAt(2)).getText().toString() : "";
  }
}
