/*
 * Shared test helpers. definition() reads the shipped JSON definition from the source tree, and
 * callers edit it. use() serialises the definition back through ProjectReader into the
 * application, so the next start() sees it. start() builds and fully sets up the main activity,
 * then drains the main looper, which idle() also does after any step that posts work.
 */
package org.aldavio.bf.moore.dictionary;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.core.ProjectReader;
import app.main.AppInstance;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Loads variants of the shipped app definition through the app's reader and starts the main screen. */
final class Fixtures {
  private Fixtures() {
  }

  static JSONObject definition() throws Exception {
    // A fresh object is parsed on every call, so edits made in one test never reach another.
    return new JSONObject(new String(Files.readAllBytes(Paths.get("src/main/assets/app-definition.json")),
        StandardCharsets.UTF_8));
  }

  static JSONObject security(JSONObject definition) throws Exception {
    return definition.getJSONObject("security");
  }

  static AppInstance app() {
    // The Robolectric application is cast to AppInstance, so the manifest must name that class.
    return (AppInstance) RuntimeEnvironment.getApplication();
  }

  static void use(JSONObject definition) throws Exception {
    app().setProject(ProjectReader.read(new ByteArrayInputStream(definition.toString().getBytes(StandardCharsets.UTF_8))));
  }

  static AppMainActivity start() {
    AppMainActivity activity = Robolectric.buildActivity(AppMainActivity.class).setup().get();
    idle();
    return activity;
  }

  static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }
}
