/*
 * Robolectric tests of the navigation drawer built from the app definition: which items show, with
 * what titles and icons, and the colours of drawer and status bar. They also cover the layout
 * direction and screen flag taken from the definition's properties, the links each item opens with
 * their web fallbacks, and the activity's full-screen, bar-height and action-bar helpers. Items
 * are chosen by calling onNavigationItemSelected directly, and the started intents are read from
 * the activity's shadow.
 */
package org.aldavio.bf.moore.dictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.drawerlayout.widget.DrawerLayout;

import app.drawable.DrawableRes;

import com.google.android.material.navigation.NavigationView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The drawer's items, look and actions, and the window helpers of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {
  @Test
  public void drawerFollowsTheDefinition() throws Exception {
    JSONObject definition = Fixtures.definition();
    // Adding an RTL language and making it the interface language must turn the whole window right
    // to left.
    definition.getJSONArray("languages").put(new JSONObject("{code: ar, name: Arabic, direction: RTL}"));
    definition.getJSONObject("properties").put("interface-language", "ar").put("keep-screen-on", "true");
    JSONArray menu = definition.getJSONArray("menu");
    // Index 3 is removed before index 2, so the second removal still hits the intended entry.
    menu.remove(3);
    menu.remove(2);
    // The Arabic title is shown because ar is the interface language.
    menu.getJSONObject(1).getJSONObject("title").put("ar", "اتصل بنا");
    Fixtures.use(definition);
    AppMainActivity activity = Fixtures.start();

    Menu items = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
    assertEquals(4, items.size());
    assertEquals("Website", items.getItem(0).getTitle().toString());
    assertNotNull(items.getItem(0).getIcon());
    assertEquals("اتصل بنا", items.getItem(1).getTitle().toString());
    assertNull(items.getItem(1).getIcon());
    assertEquals(View.LAYOUT_DIRECTION_RTL, activity.getWindow().getDecorView().getLayoutDirection());
    // keep-screen-on from the definition must set the window flag at start.
    assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

    View navigation = activity.findViewById(R.id.nav_view);
    assertEquals(0xFFFFF8E1, ((ColorDrawable) navigation.getBackground()).getColor());
    DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
    assertEquals(0xFF3E2723, ((ColorDrawable) drawer.getStatusBarBackgroundDrawable()).getColor());
  }

  @Test
  public void menuItemsOpenTheirLinks() throws Exception {
    AppMainActivity activity = Fixtures.start();
    ShadowActivity shadow = shadowOf(activity);

    // select only peeks at the started intent, so getNextStartedActivity below still returns it.
    assertEquals(Intent.ACTION_VIEW, select(activity, 1000).getAction());
    assertEquals("http://www.example.org", shadow.getNextStartedActivity().getDataString());
    select(activity, 1001);
    Intent dial = shadow.getNextStartedActivity();
    // The second item dials its number instead of viewing it.
    assertEquals(Intent.ACTION_DIAL, dial.getAction());
    assertEquals("tel:+22600000000", dial.getDataString());
    select(activity, 1002);
    // With activity checks off, the app-scheme links are started as they are.
    assertEquals("fb://page/100000000000000", shadow.getNextStartedActivity().getDataString());
    select(activity, 1003);
    assertEquals("market://details?id=org.aldavio.bf.moore.dictionary", shadow.getNextStartedActivity().getDataString());
  }

  @Test
  public void facebookAndRatingFallBackToTheWeb() throws Exception {
    AppMainActivity activity = Fixtures.start();
    String store = "http://play.google.com/store/apps/details?id=org.aldavio.bf.moore.dictionary";
    String page = "https://www.facebook.com/example";
    // With checkActivities on, starting an intent that nothing resolves fails, so only the two web
    // links registered below can start, and the app-scheme links must fall back to them.
    shadowOf(Fixtures.app()).checkActivities(true);
    for (String link : new String[]{store, page}) {
      ResolveInfo browser = new ResolveInfo();
      browser.activityInfo = new ActivityInfo();
      browser.activityInfo.packageName = "browser";
      browser.activityInfo.name = "Browser";
      shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)), browser);
    }

    select(activity, 1002);
    assertEquals(page, shadowOf(activity).getNextStartedActivity().getDataString());
    select(activity, 1003);
    assertEquals(store, shadowOf(activity).getNextStartedActivity().getDataString());
  }

  @Test
  public void windowHelpers() throws Exception {
    AppMainActivity activity = Fixtures.start();

    activity.enableFullScreen();
    assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
    activity.disableFullScreen();
    // Turning full screen off must clear the flag that enableFullScreen set.
    assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
    assertTrue(activity.getActionBarHeight() > 0);
    // The action bar must have a positive height, while the status bar height only has to be
    // non-negative.
    assertTrue(activity.getStatusBarHeight() >= 0);
    activity.hideActionBar();
    assertFalse(activity.getSupportActionBar().isShowing());

    NavigationView navigation = activity.findViewById(R.id.nav_view);
    ImageView header = navigation.getHeaderView(0).findViewById(R.id.nav_header_image);
    // The header image is identified by the resource it was created from.
    assertEquals(DrawableRes.nav_drawer, shadowOf(header.getDrawable()).getCreatedFromResId());
  }

  /**
   * Calls the selection handler directly, as a tap on the drawer item would, and peeks at the
   * intent it started.
   */
  private static Intent select(AppMainActivity activity, int itemId) {
    NavigationView navigation = activity.findViewById(R.id.nav_view);
    activity.onNavigationItemSelected(navigation.getMenu().findItem(itemId));
    return shadowOf(activity).peekNextStartedActivity();
  }
}
