/* Stand-in for the WeChat SDK bridge (sign-in and share), which can't be had here. */
package com.theweflex.react;

import android.content.Intent;

public class WeChatModule {
  private static Intent lastIntent;

  /** Takes the intent that WeChat's callback activity was started with. */
  public static void handleIntent(Intent intent) {
    lastIntent = intent;
  }

  public static Intent getLastIntent() {
    return lastIntent;
  }
}
