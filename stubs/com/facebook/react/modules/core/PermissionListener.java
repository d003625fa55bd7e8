/* Stand-in for React Native's runtime, which can't run here: only what this app calls. */
package com.facebook.react.modules.core;

public interface PermissionListener {
  /** Returns true when the listener is done and can be dropped. */
  boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
