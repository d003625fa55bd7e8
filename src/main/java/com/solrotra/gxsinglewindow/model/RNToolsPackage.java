/*
 * React Native asks a package for its modules and view managers when it builds the bridge. This
 * package answers with a new RNToolsManager bound to the context it is given.
 */
package com.solrotra.gxsinglewindow.model;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

/**
 * Registers RNToolsManager as its only native module and supplies no view managers.
 */
public class RNToolsPackage implements ReactPackage {
  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    return Collections.<NativeModule>singletonList(new RNToolsManager(reactContext));
  }

  @Override
  public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
    return Collections.emptyList();
  }
}
