// Stand-in for React Native's DefaultNewArchitectureEntryPoint: the app runs with the new
// architecture, so Fabric is on.
package com.facebook.react.defaults;

public final class DefaultNewArchitectureEntryPoint {
  public static final boolean fabricEnabled = true;

  private DefaultNewArchitectureEntryPoint() {}
}
