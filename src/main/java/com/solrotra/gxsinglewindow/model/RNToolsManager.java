/*
 * Gives JavaScript the app's version name, version code and device manufacturer through callbacks,
 * under the module name RNToolsManager. Both version methods share getPackageInfo, which reads
 * this app's own package entry and returns null on any failure. A null makes the callback receive
 * an empty string instead.
 */
package com.solrotra.gxsinglewindow.model;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.uimanager.IllegalViewOperationException;

public class RNToolsManager extends ReactContextBaseJavaModule {
  public RNToolsManager(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return "RNToolsManager";
  }

  @ReactMethod
  public  void getAppVersion(Callback callback) {
    try {
      PackageInfo info = getPackageInfo();
      if (info != null) {
        callback.invoke(info.versionName);
      } else {
        callback.invoke("");
      }
    } catch (IllegalViewOperationException e) {
    }
  }

  @ReactMethod
  public void getAppVersionCode(Callback callback) {
    try {
      PackageInfo info = getPackageInfo();
      if (info != null) {
        // versionCode is an int, so JS gets a number here but a string in the fallback.
        callback.invoke(info.versionCode);
      } else {
        callback.invoke("");
      }
    } catch (IllegalViewOperationException e) {
    }
  }
  @ReactMethod
  public void getManufacturer(Callback callback) {
    callback.invoke(Build.MANUFACTURER);
  }
  /**
   * Flag 0 asks for no extra package data. Errors from the inner lookup are printed, and errors
   * from the outer block are dropped silently.
   */
  private PackageInfo getPackageInfo() {
    PackageManager manager;
    PackageInfo info = null;
    try {
      manager = getReactApplicationContext().getPackageManager();
      try {
        info = manager.getPackageInfo(getReactApplicationContext().getPackageName(), 0);
      } catch (Exception e) {
        e.printStackTrace();
      }
    } catch (Throwable e) {
    }
    return info;
  }

}
