/*
 * Owns the app's one React Native host. Its package list decides which native modules JS and the
 * tests can reach through the host's React context.
 */
package com.solrotra.gxsinglewindow;

import android.app.Application;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.solrotra.gxsinglewindow.model.CaihFacePackage;
import com.solrotra.gxsinglewindow.model.RNToolsPackage;

import java.util.Arrays;
import java.util.List;

public class MainApplication extends Application implements ReactApplication {
    private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
        @Override
        protected List<ReactPackage> getPackages() {
            // Only modules from these two packages are registered.
            return Arrays.<ReactPackage>asList(new CaihFacePackage(), new RNToolsPackage());
        }
    };

    @Override
    public ReactNativeHost getReactNativeHost() {
        return mReactNativeHost;
    }
}
