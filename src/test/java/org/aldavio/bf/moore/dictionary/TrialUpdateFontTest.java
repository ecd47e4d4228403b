/*
 * Tests the trial period, the update check, the drawer item font and the warning on devices
 * without the font renderer. Each test edits a JSON definition, installs it with Fixtures.use and
 * opens the main activity with Fixtures.start, then reads any shown dialog through message().
 * Shared preferences carry over between starts in one test, so start-date and trial-expired
 * written by one step shape the next. The order of steps is therefore part of each test.
 */
package org.aldavio.bf.moore.dictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.MenuItem;

import app.core.model.ExpirySettings;
import app.main.fragments.MessageFragment;

import com.google.android.material.navigation.NavigationView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.sil.app.android.common.components.CustomTypefaceSpan;

/** The trial period, the update check, the drawer's font and the old-device font renderer. */
@RunWith(RobolectricTestRunner.class)
public class TrialUpdateFontTest {
  @Test
  public void trialStartsThenExpiresWithOneMessage() throws Exception {
    JSONObject definition = Fixtures.definition();
    // The expiry object is kept so a later put on it changes the same definition that is installed
    // again.
    JSONObject expiry = definition.getJSONObject("expiry").put("enabled", true).put("days", 30);
    Fixtures.use(definition);
    SharedPreferences preferences = Fixtures.app().getPreferences();
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);

    AppMainActivity first = Fixtures.start();
    // The first start stores today's date as yyyy-MM-dd under start-date, and no message is shown
    // yet.
    assertEquals(format.format(Calendar.getInstance().getTime()), preferences.getString("start-date", ""));
    assertNull(message(first));

    // A start-date that cannot be parsed shows no message and does not close the app.
    preferences.edit().putString("start-date", "not a date").apply();
    assertNull(message(Fixtures.start()));

    Calendar start = Calendar.getInstance();
    // 31 days back is past the 30-day trial, so this start shows the expiry message and sets
    // trial-expired.
    start.add(Calendar.DAY_OF_YEAR, -31);
    preferences.edit().putString("start-date", format.format(start.getTime())).apply();
    AppMainActivity expired = Fixtures.start();
    assertEquals("The trial period has ended.", message(expired).getMessage().getText());
    assertTrue(preferences.getBoolean("trial-expired", false));
    ok(expired);
    assertTrue(expired.isFinishing());
    // start-date is still 31 days back, so a fresh start also finishes.
    assertTrue(Fixtures.start().isFinishing());

    // With close-app false, confirming the message leaves the activity running. Because
    // trial-expired is already stored, the next start shows no message at all.
    expiry.put("close-app", false);
    Fixtures.use(definition);
    AppMainActivity stays = Fixtures.start();
    ok(stays);
    assertFalse(stays.isFinishing());
    AppMainActivity again = Fixtures.start();
    assertNull(message(again));
    assertFalse(again.isFinishing());
  }

  @Test
  public void trialEndsOnItsLastDay() throws Exception {
    ExpirySettings expiry = new ExpirySettings(new JSONObject("{enabled: true, days: 30}"));
    Calendar start = Calendar.getInstance();
    Calendar now = (Calendar) start.clone();
    now.add(Calendar.DAY_OF_YEAR, 29);
    // 29 days after the start is still inside a 30-day trial, and day 30 counts as expired, so
    // expiry begins once the gap reaches days.
    assertFalse(expiry.hasExpired(start, now));
    now.add(Calendar.DAY_OF_YEAR, 1);
    assertTrue(expiry.hasExpired(start, now));
  }

  @Test
  public void newerVersionIsAnnounced() throws Exception {
    // The installed version lies between these two: "1.10" is announced and "1.0" gives no
    // message.
    assertEquals("Version 1.10 is available.", updateMessage("1.10"));
    assertNull(updateMessage("1.0"));
  }

  @Test
  public void drawerItemsUseTheStyleFontAndLanguageSize() throws Exception {
    JSONObject definition = Fixtures.definition();
    // 120 percent of 14sp gives the 16.8sp that is checked below, converted to pixels with the
    // display metrics.
    definition.getJSONArray("languages").getJSONObject(0).put("font-size-percent", 120);
    Fixtures.use(definition);
    AppMainActivity activity = Fixtures.start();

    MenuItem item = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().getItem(0);
    // Reads the span on the first character of the first drawer item's title.
    CustomTypefaceSpan span = ((Spanned) item.getTitle()).getSpans(0, 1, CustomTypefaceSpan.class)[0];
    assertNotNull(span.getTypeface());
    float expected = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16.8f, activity.getResources().getDisplayMetrics());
    assertEquals(expected, span.getTextSizePx(), 0.01);
  }

  @Test
  public void oldDeviceWithoutGraphiteIsWarnedAndNotOpened() throws Exception {
    // The real level is saved so the finally block can restore it after this test changes it.
    int sdk = Build.VERSION.SDK_INT;
    try {
      // Level 18 makes the app treat the device as old.
      ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 18);
      JSONObject definition = Fixtures.definition();
      // the trial check, which stores start-date, runs only once the main page shows
      definition.getJSONObject("expiry").put("enabled", true).put("days", 30);
      Fixtures.use(definition);
      AppMainActivity activity = Fixtures.start();
      assertEquals("The font renderer could not be loaded on this device.", message(activity).getMessage().getText());
      // No start-date means the trial never started, because the warning stopped the main page
      // from showing.
      assertFalse(Fixtures.app().getPreferences().contains("start-date"));

      // With graphite-api-levels set to [16], the same level-18 device gets no warning, and the
      // trial starts.
      definition.getJSONObject("rendering").put("graphite-api-levels", new JSONArray().put(16));
      Fixtures.use(definition);
      activity = Fixtures.start();
      assertNull(message(activity));
      assertTrue(Fixtures.app().getPreferences().contains("start-date"));
    } finally {
      ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
    }
  }

  /**
   * Writes the given version to a temp file and uses its file: URI as update-url, then returns the
   * shown message text, or null if none appears.
   */
  private static String updateMessage(String latest) throws Exception {
    File file = File.createTempFile("version", ".txt");
    Files.write(file.toPath(), latest.getBytes(StandardCharsets.UTF_8));
    JSONObject definition = Fixtures.definition();
    definition.getJSONObject("properties").put("update-check", "true").put("update-url", file.toURI().toString());
    Fixtures.use(definition);
    AppMainActivity activity = Fixtures.start();

    // The check may finish after start returns, so this polls up to 20 times at 100ms, about two
    // seconds in all, idling between tries.
    for (int i = 0; i < 20 && message(activity) == null; i++) {
      Thread.sleep(100);
      Fixtures.idle();
    }
    return message(activity) != null ? message(activity).getMessage().getText() : null;
  }

  private static void ok(AppMainActivity activity) {
    ((AlertDialog) message(activity).getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    Fixtures.idle();
  }

  private static MessageFragment message(AppMainActivity activity) {
    // Idling first commits pending fragment transactions; the lookup returns null when no message
    // is shown.
    Fixtures.idle();
    return (MessageFragment) activity.getSupportFragmentManager().findFragmentByTag("Fragment-Message");
  }
}
