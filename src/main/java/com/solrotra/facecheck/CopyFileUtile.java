/*
 * Locates the external-storage root and copies assets into its FaceModel folder, where the frames
 * saved by CheckFaceActivity also go.
 */
package com.solrotra.facecheck;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CopyFileUtile {

    public static String getSDPath(Context context) {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * Copies the asset into <SD path>/FaceModel/: 1 when copied, 2 when it was there already,
     * -1 when the copy failed.
     */
    public static int copyAssetsFile2Phone(Context context, String fileName) {
        File file = new File(getSDPath(context) + File.separator + "FaceModel" + File.separator + fileName);
        // Any existing file, even an empty one, counts as already copied and is not overwritten.
        if (file.exists()) return 2;
        try (InputStream in = context.getAssets().open(fileName);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
            return 1;
        } catch (IOException e) {
            Log.e("CopyFileUtile", "copy " + fileName + " failed", e);
            // Deleting the partial file keeps a later call from answering 2 for a broken copy.
            file.delete();
            return -1;
        }
    }
}
