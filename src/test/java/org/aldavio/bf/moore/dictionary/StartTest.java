/*
 * Drives the intro screen in Robolectric at a fixed 360x640dp xhdpi size, checks that it hands off
 * to the main activity and finishes, then checks the main screen's action bar title and drawer
 * menu. Both screens are drawn to PNG files through shot. A second intro that is finished and
 * destroyed early must start nothing once its delay would have passed.
 */
package org.aldavio.bf.moore.dictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The app's start; it saves target/screen-intro.png and target/screen-main.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest {
  @Test
  public void titlePageGoesOnToMainScreenWithDrawer() throws Exception {
    // setup() runs create, start and resume, so the window is laid out before shot reads its size;
    // a zero width or height would make createBitmap throw.
    ActivityController<AppIntroActivity> intro = Robolectric.buildActivity(AppIntroActivity.class).setup();
    shot(intro.get(), "target/screen-intro.png");
    // Two seconds of fake main-looper time lets the intro's delayed hand-off run, so
    // getNextStartedActivity below can see it.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

    Intent next = shadowOf(intro.get()).getNextStartedActivity();
    assertEquals(AppMainActivity.class.getName(), next.getComponent().getClassName());
    assertTrue(intro.get().isFinishing());

    // Building from the captured intent gives the main activity the same extras the intro sent.
    AppMainActivity main = Robolectric.buildActivity(AppMainActivity.class, next).setup().get();
    Fixtures.idle();
    assertEquals("Mooré Dictionary", main.getSupportActionBar().getTitle().toString());
    assertTrue(main.getSupportActionBar().isShowing());
    NavigationView navigation = main.findViewById(R.id.nav_view);
    assertEquals(6, navigation.getMenu().size());
    // Index 4 is the fifth of the six items.
    assertEquals("Settings", navigation.getMenu().getItem(4).getTitle().toString());

    DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
    // false skips the opening animation, so the drawer is fully open when the screenshot is taken.
    drawer.openDrawer(GravityCompat.START, false);
    Fixtures.idle();
    shot(main, "target/screen-main.png");

    // This intro is finished before its delay runs out, and the assertion below needs the pending
    // hand-off to start nothing.
    ActivityController<AppIntroActivity> left = Robolectric.buildActivity(AppIntroActivity.class).setup();
    left.get().finish();
    left.pause().stop().destroy();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    assertNull(shadowOf(left.get()).getNextStartedActivity());
  }

  /**
   * Draws the decor view into an ARGB_8888 bitmap and writes it as a lossless PNG, where the
   * quality of 100 has no effect; the relative path resolves against the working directory, and
   * FileOutputStream throws if target does not exist.
   */
  private static void shot(Activity activity, String file) throws Exception {
    View root = activity.getWindow().getDecorView();
    Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(bitmap));
    try (FileOutputStream out = new FileOutputStream(file)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
  }
}
