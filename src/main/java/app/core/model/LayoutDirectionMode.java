/*
 * Read by exact name from the definition's "layout-direction", which falls back to
 * FROM_INTERFACE_LANGUAGE.
 */
package app.core.model;

/**
 * Where the layout direction comes from.
 */
public enum LayoutDirectionMode {
  LEFT_TO_RIGHT, RIGHT_TO_LEFT, FROM_INTERFACE_LANGUAGE, FROM_TEXT
}
