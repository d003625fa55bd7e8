/* Stand-in for React Native's runtime, which can't run here: only what this app calls. */
package com.facebook.react.modules.core;

public interface PermissionAwareActivity {
  void requestPermissions(String[] permissions, int requestCode, PermissionListener listener);
}
