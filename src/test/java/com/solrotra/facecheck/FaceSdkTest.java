/*
 * Drives the face SDK end to end under Robolectric, through CaihFaceModule and FaceCheckSdk.
 * Set-up resets the static SDK state, registers a front camera, grants permissions and starts
 * MainActivity, whose React context supplies the module. awaitInit pumps the main looper while
 * set-up runs. check plays the camera screen: it builds CheckFaceActivity from the intent
 * MainActivity started, feeds it a synthetic NV21 frame or a back press, and returns its result to
 * MainActivity.
 */
package com.solrotra.facecheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;

import com.facebook.react.bridge.ReactApplicationContext;
import com.google.gson.Gson;
import com.solrotra.gxsinglewindow.MainActivity;
import com.solrotra.gxsinglewindow.MainApplication;
import com.solrotra.gxsinglewindow.model.CaihFaceModule;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FaceSdkTest {
    /**
     * frame() builds buffers of this size, and the face test expects this size back, so it must
     * match the camera's preview size.
     */
    private static final int WIDTH = 640, HEIGHT = 480;

    private MainActivity activity;
    private CaihFaceModule module;
    private final List<Object> resolved = new ArrayList<>();

    @Before
    public void startMainScreen() {
        // Both are static, so each test resets them; awaitInit watches isInit.
        CaihFaceModule.isInit = false;
        FaceCheckSdk.getInstance().releaseSDK();
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Index 0 faces front, so CheckFaceActivity's search picks it.
        ShadowCamera.addCameraInfo(0, front);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ReactApplicationContext reactContext =
                ((MainApplication) RuntimeEnvironment.getApplication()).getReactNativeHost().getReactContext();
        module = reactContext.getNativeModule(CaihFaceModule.class);
    }

    /** Runs the main looper until the set-up thread has answered. */
    private void awaitInit() throws InterruptedException {
        // The loop runs at most 500 rounds of 10 ms, about 5 s, and ends early once isInit is set
        // or any answer arrives. idle runs whatever was posted to the main thread, where the init
        // answer is delivered.
        for (int i = 0; i < 500 && !CaihFaceModule.isInit && resolved.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static Map<?, ?> json(Object value) {
        // Gson keeps JSON strings as String, so the module's values, such as "640", are compared
        // as strings.
        return new Gson().fromJson((String) value, Map.class);
    }

    /** An NV21 preview frame: grey, with a skin-toned face over the given box. */
    private static byte[] frame(int top, int bottom, int left, int right) {
        byte[] nv21 = new byte[WIDTH * HEIGHT * 3 / 2];
        // 128 is mid-grey luma with neutral chroma, so every pixel outside the box is grey; an
        // empty box such as (0,0,0,0) leaves the whole frame grey.
        Arrays.fill(nv21, (byte) 128);
        for (int y = top; y < bottom; y++) {
            for (int x = left; x < right; x++) {
                // Luma 184 with V 157 and U 103 converts to about RGB (224, 171, 139), close to
                // the colour image() paints as a face.
                nv21[y * WIDTH + x] = (byte) 184;
                int uv = WIDTH * HEIGHT + (y / 2) * WIDTH + (x & ~1);
                nv21[uv] = (byte) 157;
                nv21[uv + 1] = (byte) 103;
            }
        }
        return nv21;
    }

    /** Shows the frame to the check screen that startSDK opened and hands its result back. */
    private CheckFaceActivity check(byte[] frame) {
        // The check screen was started for a result; reusing its intent keeps the extras, which
        // choose the check.
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        ActivityController<CheckFaceActivity> controller = Robolectric.buildActivity(CheckFaceActivity.class, started);
        CheckFaceActivity screen = controller.setup().get();
        Camera camera = ReflectionHelpers.getField(screen, "camera");
        // The shadow hands the frame to the one-shot callback, so onPreviewFrame runs; a null
        // frame means pressing back instead.
        if (frame != null) shadowOf(camera).invokePreviewCallback(frame);
        else screen.onBackPressed();
        assertTrue(screen.isFinishing());
        // Whichever path ended the screen, the camera must be released once it has paused.
        controller.pause();
        assertTrue(shadowOf(camera).isReleased());
        // Handing the result to MainActivity lets its onActivityResult pass the result on to the
        // React context, after which the module answers.
        shadowOf(activity).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        return screen;
    }

    @Test
    public void initSdkCopiesTheModelsAndStartsTheEngine() throws Exception {
        module.initSdk(resolved::add);
        awaitInit();
        assertEquals("0", json(resolved.get(0)).get("state"));
        File models = new File(Environment.getExternalStorageDirectory(), "FaceModel");
        for (String name : new String[]{"libTHFaceQuality_ko.so", "libTHFaceLive_ko.so",
                "libTHFacialPos_ko.so", "libTHDetect_ko.so"}) {
            assertTrue(name, new File(models, name).length() > 0);
        }
    }

    @Test
    public void initSdkFailsWhenAModelFileCannotBeCopied() throws Exception {
        // A plain file named FaceModel blocks the folder, so copying fails and init answers -1.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "FaceModel").createNewFile());
        module.initSdk(resolved::add);
        awaitInit();
        assertEquals("-1", json(resolved.get(0)).get("state"));
    }

    @Test
    public void setUpThatCannotRunResolvesItsFailure() throws Exception {
        assertTrue(new File(Environment.getExternalStorageDirectory(), "FaceModel").createNewFile());
        module.intentSdk(resolved::add);
        awaitInit();
        // With the camera denied, the next two calls also answer -1, and no looper run happens
        // before the count of three.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        module.initSdk(resolved::add);
        module.intentSdk(resolved::add);
        assertEquals(3, resolved.size());
        for (Object answer : resolved) assertEquals("-1", json(answer).get("state"));
        assertEquals(1000, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void initWithoutTheStoragePermissionFails() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertFalse(FaceCheckSdk.getInstance().init(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void aFaceInTheCameraFrameResolvesItsImageAndBox() throws Exception {
        module.intentSdk(resolved::add);
        awaitInit();
        check(frame(96, 384, 192, 448));

        Map<?, ?> result = json(resolved.get(0));
        assertEquals("1", result.get("state"));
        assertEquals("640", result.get("imageWidth"));
        assertEquals("480", result.get("imageHeight"));
        // frame() stops before bottom and right, so the face's last row and column are 383 and
        // 447; each side may be off by 8 pixels.
        int[] expected = {96, 383, 192, 447};
        String[] keys = {"imageTop", "imageBottom", "imageLeft", "imageRight"};
        for (int i = 0; i < keys.length; i++) {
            assertEquals(keys[i], expected[i], Integer.parseInt((String) result.get(keys[i])), 8);
        }
        File image = new File((String) result.get("imagePath"));
        // The base64 must decode to exactly the length of the saved JPEG.
        assertEquals(image.length(), Base64.getDecoder().decode((String) result.get("imageBase64")).length);
    }

    @Test
    public void noFaceOrACancelResolvesTheStateAlone() throws Exception {
        module.intentSdk(resolved::add);
        awaitInit();
        check(frame(0, 0, 0, 0));
        // With no face, the answer holds only the state; a back press answers -1000.
        assertEquals(Map.of("state", "-1"), json(resolved.get(0)));

        module.intentSdkNew(resolved::add);
        check(null);
        assertEquals(Map.of("state", "-1000"), json(resolved.get(1)));
    }

    @Test
    public void startSdkExtrasChooseTheCheck() throws Exception {
        module.initSdk(resolved::add);
        awaitInit();
        // The face covers 160×160 of 640×480 pixels, about 8% of the frame. It passes the
        // two-argument startSDK check and fails the three-argument one, which adds 50.
        byte[] smallFace = frame(160, 320, 240, 400);
        FaceCheckSdk.getInstance().startSDK(activity, 3);
        assertEquals(1, model(check(smallFace)).getState());

        FaceCheckSdk.getInstance().startSDK(activity, 50, 3);
        assertEquals(-1, model(check(smallFace)).getState());
    }

    private static FaceBackModel model(Activity screen) {
        return (FaceBackModel) shadowOf(screen).getResultIntent().getSerializableExtra(FaceCheckSdk.FACE_TYPE_MODEL);
    }

    private static File image(Color color) throws Exception {
        // Pixels outside the 20×20 square stay black, because a new TYPE_INT_RGB image starts at
        // zero.
        BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(color);
        graphics.fillRect(10, 5, 20, 20);
        File file = File.createTempFile("image", ".png");
        ImageIO.write(image, "png", file);
        return file;
    }

    @Test
    public void theSdkChecksGivenImagesUntilItIsReleased() throws Exception {
        module.initSdk(resolved::add);
        awaitInit();
        String face = image(new Color(224, 172, 140)).getPath(), none = image(Color.GRAY).getPath();
        FaceCheckSdk sdk = FaceCheckSdk.getInstance();
        List<Integer> types = new ArrayList<>();
        sdk.checkFaceColor(activity, face, types::add);
        sdk.checkFaceBinocular(activity, face, none, types::add);
        sdk.checkFaceColors(activity, face, 80, 1, types::add);
        sdk.releaseSDK();
        sdk.checkFaceColor(activity, face, types::add);
        // The colour check finds a face. The pair with a grey second image finds none, and so does
        // the colour-count check with 80 and 1. After releaseSDK, the check reports 0, not
        // checked.
        assertEquals(List.of(1, -1, -1, 0), types);
    }
}
