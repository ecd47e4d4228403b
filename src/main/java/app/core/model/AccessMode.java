/*
 * Each value is read by its exact name from the security part's "access-mode" string.
 */
package app.core.model;

/**
 * How the app decides whether this device may use it (see BaseDrawerActivity.checkAccess).
 */
public enum AccessMode {
  ANY_DEVICE, RESTRICTED_DEVICES, CODE_REQUIRED, REGISTER, CALCULATOR
}
