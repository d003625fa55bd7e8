/*
 * Shows a full-screen camera preview and turns the first preview frame into the check's input. The
 * NV21 bytes are converted to ARGB, saved as a JPEG and passed, with a Result, to one FaceCheckSdk
 * call picked from the extras. onResume opens the camera and arms a one-shot callback,
 * surfaceCreated attaches the preview, and onPreviewFrame does the rest. The camera field is
 * shared: releaseCamera clears it, and both onPause and Result call it, so later calls return
 * early.
 */
package com.solrotra.facecheck;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shows the front camera's preview, takes one frame, saves it as a JPEG in the FaceModel folder
 * and checks it with the check that the extras choose. It returns a FaceBackModel under
 * FaceCheckSdk.FACE_TYPE_MODEL; back leaves it with RESULT_CANCELED.
 */
public class CheckFaceActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private Camera camera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SurfaceView preview = new SurfaceView(this);
        preview.getHolder().addCallback(this);
        setContentView(preview);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Camera 0 is the fallback when no camera faces front; with several front cameras, the
        // loop keeps the last one.
        int cameraId = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) cameraId = i;
        }
        camera = Camera.open(cameraId);
        // Only the next frame is delivered, so each resume leads to at most one check.
        camera.setOneShotPreviewCallback(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        releaseCamera();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // surfaceCreated needs onResume to have opened the camera first. If attaching fails,
            // the error is only logged and startPreview is skipped, so no frame arrives.
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            Log.e("CheckFaceActivity", "preview failed", e);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        Bitmap bitmap = Bitmap.createBitmap(nv21ToArgb(data, size.width, size.height),
                size.width, size.height, Bitmap.Config.ARGB_8888);
        // Each frame gets a new file name from the current time. A failed write is only logged,
        // and the check below still gets the path.
        String path = CopyFileUtile.getSDPath(this) + File.separator + "FaceModel" + File.separator
                + "face_" + System.currentTimeMillis() + ".jpg";
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            Log.e("CheckFaceActivity", "saving the frame failed", e);
        }
        Result result = new Result(path, size.width, size.height);
        Intent intent = getIntent();
        // Extras pick the call: without check_num it runs checkFaceColor; check_num alone runs
        // checkFaceColors with that count; with check_percentage too, both numbers are passed,
        // percentage first.
        if (!intent.hasExtra("check_num")) {
            FaceCheckSdk.getInstance().checkFaceColor(this, path, result);
        } else if (!intent.hasExtra("check_percentage")) {
            FaceCheckSdk.getInstance().checkFaceColors(this, path, intent.getIntExtra("check_num", 0), result);
        } else {
            FaceCheckSdk.getInstance().checkFaceColors(this, path, intent.getIntExtra("check_percentage", 0),
                    intent.getIntExtra("check_num", 0), result);
        }
    }

    private void releaseCamera() {
        if (camera == null) return;
        camera.setPreviewCallback(null);
        camera.stopPreview();
        camera.release();
        camera = null;
    }

    private static int[] nv21ToArgb(byte[] nv21, int width, int height) {
        int[] argb = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int luma = nv21[y * width + x] & 0xff;
                // NV21 holds width*height luma bytes, then one V,U pair for each 2×2 block. For
                // 640×480 and the pixel x=5, y=3: uv = 307200 + 1*640 + 4 = 307844, with V there
                // and U at 307845.
                int uv = width * height + (y / 2) * width + (x & ~1);
                int v = (nv21[uv] & 0xff) - 128, u = (nv21[uv + 1] & 0xff) - 128;
                // This is a full-range BT.601 conversion. The test's face pixel (luma 184, v=29,
                // u=-25) gives r=224.66, g=171.89 and b=139.7, which clamp stores as 224, 171 and
                // 139.
                int r = clamp(luma + 1.402 * v), g = clamp(luma - 0.344 * u - 0.714 * v), b = clamp(luma + 1.772 * u);
                argb[y * width + x] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        return argb;
    }

    private static int clamp(double value) {
        return (int) Math.max(0, Math.min(255, value));
    }

    /** Ends the screen with the check's state, adding the face box and size for state 1. */
    private class Result implements FaceCheckCall, FaceCheckCallBack {
        private final String path;
        private final int width, height;

        Result(String path, int width, int height) {
            this.path = path;
            this.width = width;
            this.height = height;
        }

        @Override
        public void checkTypeBack(int type) {
            FaceBackModel model = new FaceBackModel(type, path);
            // Only state 1 asks for a face box; when none comes back, the model keeps 0 for the
            // box and the size.
            int[] box = type == 1 ? new CheckJni().getFaceRect(path) : null;
            if (box != null) model.setFace(box, width, height);
            setResult(RESULT_OK, new Intent().putExtra(FaceCheckSdk.FACE_TYPE_MODEL, model));
            // Releasing before finish frees the camera at once; the onPause that follows finds the
            // field null.
            releaseCamera();
            finish();
        }

        @Override
        public void checkTypesBack(int type) {
            checkTypeBack(type);
        }
    }
}
