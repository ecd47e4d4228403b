/*
 * Turns a stream of JSON text into a Project in one step; closing the stream is left to the
 * caller.
 */
package app.core;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.Scanner;

/**
 * Reads the app definition, one JSON document (assets/app-definition.json), into a Project.
 */
public final class ProjectReader {
  private ProjectReader() {
  }

  public static Project read(InputStream in) throws JSONException {
    // With the \A delimiter, next() returns all remaining input as one token.
    String text = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
    return new Project(new JSONObject(text));
  }
}
