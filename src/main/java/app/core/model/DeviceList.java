/*
 * A list with a linear lookup by id: findById returns the first device whose id is equal, or null.
 */
package app.core.model;

import java.util.ArrayList;

/**
 * The devices that the security settings list.
 */
public class DeviceList extends ArrayList<Device> {
  public Device findById(String id) {
    for (Device device : this) {
      if (device.getId().equals(id)) {
        return device;
      }
    }

    return null;
  }
}
