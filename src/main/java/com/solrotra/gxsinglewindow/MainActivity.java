package com.solrotra.gxsinglewindow;

import com.facebook.react.ReactActivity;

public class MainActivity extends ReactActivity {
    /**
     * The name of the component that JS registers, which this screen renders.
     */
    @Override
    protected String getMainComponentName() {
        return "gxsinglewindow";
    }
}
