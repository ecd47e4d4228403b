/*
 * Holds the trial rules from the "expiry" object and computes whether a given start has run out.
 * The caller supplies both dates, so the class keeps no clock and no stored start.
 */
package app.core.model;

import org.json.JSONObject;

import java.util.Calendar;

/**
 * The trial: whether it is on, its length in days, the message once it is over and whether the app
 * then closes.
 */
public class ExpirySettings {
  private final boolean enabled;
  private final int days;
  private final String message;
  private final boolean closeApp;

  public ExpirySettings(JSONObject json) {
    enabled = json.optBoolean("enabled");
    days = json.optInt("days");
    message = json.optString("message");
    // Unlike the other fields, close-app is true when it is absent.
    closeApp = json.optBoolean("close-app", true);
  }

  public boolean isEnabled() {
    return enabled;
  }

  public String getMessage() {
    return message;
  }

  public boolean shouldCloseApp() {
    return closeApp;
  }

  /**
   * True once the trial's days have passed since start: on day start + days and after.
   */
  public boolean hasExpired(Calendar start, Calendar now) {
    // start is cloned so the caller's Calendar stays unchanged. For example, a start on January 1
    // with 30 days expires from January 31 at the same time of day.
    Calendar end = (Calendar) start.clone();
    end.add(Calendar.DAY_OF_YEAR, days);
    return !now.before(end);
  }
}
