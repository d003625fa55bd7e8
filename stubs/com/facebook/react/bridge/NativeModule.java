/* Stand-in for React Native's runtime, which can't run here: only what this app calls. */
package com.facebook.react.bridge;

public interface NativeModule {
  String getName();
}
