/*
 * Holds a fixed integer resource identifier as a compile-time constant.
 */
package app.resources;

public final class ResourceIds {
  public static final int androidx_startup = 2131755051;
}
