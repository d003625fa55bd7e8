/* Stand-in for React Native's runtime, which can't run here: only what this app calls. */
package com.facebook.react.bridge;

import java.util.LinkedHashMap;
import java.util.Map;

public class Arguments {
  /** A plain map, as JS receives it. */
  public static WritableMap createMap() {
    final Map<String, String> values = new LinkedHashMap<>();
    return new WritableMap() {
      @Override
      public void putString(String key, String value) {
        values.put(key, value);
      }

      @Override
      public String getString(String key) {
        return values.get(key);
      }

      @Override
      public String toString() {
        return values.toString();
      }
    };
  }
}
