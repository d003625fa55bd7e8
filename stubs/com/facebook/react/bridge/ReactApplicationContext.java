/* Stand-in for React Native's runtime, which can't run here: only what this app calls. */
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.util.Log;

import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The bridge: native modules for the JS side, activity events, and the events sent to JS. */
public class ReactApplicationContext extends ContextWrapper {
  private final Map<Class<?>, NativeModule> nativeModules = new LinkedHashMap<>();
  private final List<ActivityEventListener> activityEventListeners = new ArrayList<>();
  private final List<Map.Entry<String, Object>> emittedEvents = new ArrayList<>();
  private final DeviceEventManagerModule.RCTDeviceEventEmitter emitter =
      new DeviceEventManagerModule.RCTDeviceEventEmitter() {
        @Override
        public void emit(String eventName, Object data) {
          // Only logged and recorded here, whereas React Native delivers the event to JS
          // listeners.
          Log.i("ReactNativeJS", "event " + eventName + ": " + data);
          emittedEvents.add(new AbstractMap.SimpleEntry<>(eventName, data));
        }
      };
  private Activity currentActivity;

  public ReactApplicationContext(Context base) {
    super(base);
  }

  public void addNativeModule(NativeModule module) {
    nativeModules.put(module.getClass(), module);
  }

  public <T extends NativeModule> T getNativeModule(Class<T> moduleClass) {
    return moduleClass.cast(nativeModules.get(moduleClass));
  }

  /**
   * Every interface gets this one recording emitter, so any other than RCTDeviceEventEmitter
   * throws ClassCastException; React Native instead returns a proxy into JS.
   */
  public <T> T getJSModule(Class<T> jsInterface) {
    return jsInterface.cast(emitter);
  }

  /** What the JS side has been sent, in order. */
  public List<Map.Entry<String, Object>> getEmittedEvents() {
    return emittedEvents;
  }

  public void addActivityEventListener(ActivityEventListener listener) {
    activityEventListeners.add(listener);
  }

  public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    for (ActivityEventListener listener : new ArrayList<>(activityEventListeners)) {
      listener.onActivityResult(activity, requestCode, resultCode, data);
    }
  }

  public Activity getCurrentActivity() {
    return currentActivity;
  }

  public void setCurrentActivity(Activity activity) {
    currentActivity = activity;
  }
}
