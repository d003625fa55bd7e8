/*
 * Checks the native modules through the React context from MainApplication's host. It covers the
 * tool values, the permission request and its jsRequestPermissions events, base64 of a file, and
 * the WeChat entry activity passing its intent on. lastEvent reads the newest event the context
 * emitted and checks its name.
 */
package com.solrotra.gxsinglewindow;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.solrotra.gxsinglewindow.model.CaihFaceModule;
import com.solrotra.gxsinglewindow.model.RNToolsManager;
import com.theweflex.react.WeChatModule;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ReactHostTest {
    /**
     * These are the same permissions, in the same order, that the module requests; the result
     * arrays below line up with them.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    private MainActivity activity;
    private ReactApplicationContext reactContext;

    @Before
    public void startMainScreen() {
        // Each test starts MainActivity, which becomes the current activity of the shared React
        // context when it resumes.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        reactContext = ((MainApplication) RuntimeEnvironment.getApplication()).getReactNativeHost().getReactContext();
    }

    private WritableMap lastEvent(String name) {
        List<Map.Entry<String, Object>> events = reactContext.getEmittedEvents();
        // With no events yet, get(-1) throws, so this is only called after an emit.
        Map.Entry<String, Object> last = events.get(events.size() - 1);
        assertEquals(name, last.getKey());
        return (WritableMap) last.getValue();
    }

    @Test
    public void toolsGiveTheManifestVersionAndTheManufacturer() {
        RNToolsManager tools = reactContext.getNativeModule(RNToolsManager.class);
        List<Object> answers = new ArrayList<>();
        // Each callback gets an args array and keeps only its first value, so the answers follow
        // the call order.
        tools.getAppVersion(args -> answers.add(args[0]));
        tools.getAppVersionCode(args -> answers.add(args[0]));
        tools.getManufacturer(args -> answers.add(args[0]));
        assertEquals(List.of("1.0", 1, "robolectric"), answers);
    }

    @Test
    public void jsRequestPermissionsAsksAndReportsTheAnswer() {
        CaihFaceModule face = reactContext.getNativeModule(CaihFaceModule.class);
        face.jsRequestPermissions(null);
        assertArrayEquals(PERMISSIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertEquals(1000, shadowOf(activity).getLastRequestedPermission().requestCode);

        // 0 and -1 are Android's PERMISSION_GRANTED and PERMISSION_DENIED: all granted gives state
        // "0", and one denial gives "-1".
        activity.onRequestPermissionsResult(1000, PERMISSIONS, new int[]{0, 0, 0});
        assertEquals("0", lastEvent("jsRequestPermissions").getString("state"));

        // Android takes one request at a time per screen: the next one comes from a new screen.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        face.jsRequestPermissions(null);
        again.onRequestPermissionsResult(1000, PERMISSIONS, new int[]{0, -1, 0});
        assertEquals("-1", lastEvent("jsRequestPermissions").getString("state"));

        // Once all three are granted, the call answers "0" at once with exactly one event, and
        // makes no new request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        int asked = reactContext.getEmittedEvents().size();
        face.jsRequestPermissions(null);
        assertEquals("0", lastEvent("jsRequestPermissions").getString("state"));
        assertEquals(asked + 1, reactContext.getEmittedEvents().size());
    }

    @Test
    public void getImageBase64EncodesTheFile() throws Exception {
        File image = File.createTempFile("image", ".jpg");
        Files.write(image.toPath(), new byte[]{'a', 'b', 'c'});
        List<Object> answers = new ArrayList<>();
        CaihFaceModule face = reactContext.getNativeModule(CaihFaceModule.class);
        face.getImageBase64(image.getPath(), answers::add);
        face.getImageBase64("", answers::add);
        // "abc" encodes to YWJj; an empty path gives an empty JSON object.
        assertEquals(List.of("{\"base64\":\"YWJj\"}", "{}"), answers);
    }

    @Test
    public void weChatCallbackHandsItsIntentOnAndFinishes() {
        Intent callback = new Intent().putExtra("_wxapi_command_type", 1);
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, callback).create().get();
        // assertSame shows that the very same Intent object is passed on, not a copy.
        assertSame(callback, WeChatModule.getLastIntent());
        assertTrue(entry.isFinishing());
    }
}
