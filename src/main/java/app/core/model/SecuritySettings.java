/*
 * Parses the "security" object that the access gate reads. The mode decides which check applies,
 * and the devices, code length, key and calculator code feed those checks. Every field but the key
 * is fixed after construction; setKey replaces the key at run time, and hasKey counts an empty key
 * as none.
 */
package app.core.model;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The access gate's settings: the mode, the allowed devices, the key and length of access codes,
 * the calculator code, texts and properties ("access-code-algorithm", "admin-pin").
 */
public class SecuritySettings {
  private final AccessMode accessMode;
  private final DeviceList devices = new DeviceList();
  private final Translations translations;
  private final Properties properties;
  private final boolean deviceIdPermissionRequired;
  private final int codeLength;
  private final String calculatorCode;
  private String key;

  public SecuritySettings(JSONObject json) {
    // An absent mode gives ANY_DEVICE; an unknown name throws IllegalArgumentException.
    accessMode = AccessMode.valueOf(json.optString("access-mode", "ANY_DEVICE"));
    JSONArray items = json.optJSONArray("devices");
    for (int i = 0; items != null && i < items.length(); i++) {
      // Devices keep their definition order, which is the order findById searches.
      devices.add(new Device(items.optJSONObject(i)));
    }
    translations = new Translations(json.optJSONObject("translations"));
    properties = new Properties(json.optJSONObject("properties"));
    deviceIdPermissionRequired = json.optBoolean("device-id-permission");
    codeLength = json.optInt("code-length", 6);
    calculatorCode = json.optString("calculator-code");
    key = json.optString("key");
  }

  public AccessMode getAccessMode() {
    return accessMode;
  }

  public DeviceList getDevices() {
    return devices;
  }

  public Translations getTranslations() {
    return translations;
  }

  public Properties getProperties() {
    return properties;
  }

  public boolean isDeviceIdPermissionRequired() {
    return deviceIdPermissionRequired;
  }

  public int getCodeLength() {
    return codeLength;
  }

  public String getCalculatorCode() {
    return calculatorCode;
  }

  public boolean hasKey() {
    // optString gives "" for an absent key, so an absent key and an empty key both count as none.
    return key != null && !key.isEmpty();
  }

  public String getKey() {
    return key;
  }

  public void setKey(String keyIn) {
    key = keyIn;
  }
}
