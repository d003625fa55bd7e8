/* Stand-in for React Native's runtime, which can't run here: only what this app calls. */
package com.facebook.react;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.modules.core.PermissionAwareActivity;
import com.facebook.react.modules.core.PermissionListener;

/** Hosts the JS component: current activity of the React context, results and permissions. */
public abstract class ReactActivity extends Activity implements PermissionAwareActivity {
  private ReactApplicationContext reactContext;
  private PermissionListener permissionListener;

  protected String getMainComponentName() {
    return null;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    reactContext = ((ReactApplication) getApplication()).getReactNativeHost().getReactContext();
    // This onCreate only looks up the context and logs; React Native's ReactActivity instead
    // creates a root view and starts the named JS component in it.
    Log.i("ReactNative", "Running \"" + getMainComponentName() + "\"");
  }

  @Override
  protected void onResume() {
    super.onResume();
    reactContext.setCurrentActivity(this);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (reactContext.getCurrentActivity() == this) reactContext.setCurrentActivity(null);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    reactContext.onActivityResult(this, requestCode, resultCode, data);
  }

  @Override
  public void requestPermissions(String[] permissions, int requestCode, PermissionListener listener) {
    permissionListener = listener;
    requestPermissions(permissions, requestCode);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    if (permissionListener != null
        && permissionListener.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
      permissionListener = null;
    }
  }
}
