/*
 * Stand-in for the face engine's native library, which can't be had here. It does plain work
 * from its input: the engine starts when the four model files are in the given folder, and a
 * check finds the face as the box around the image's skin-toned pixels.
 */
package com.solrotra.facecheck;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

public class CheckJni {
    private static final String[] MODEL_FILES = {"libTHFaceQuality_ko.so", "libTHFaceLive_ko.so",
            "libTHFacialPos_ko.so", "libTHDetect_ko.so"};
    private static volatile boolean ready;

    /** 1 when every model file is in the folder; the engine then stays ready until releaseSDK. */
    public int initSDK(String localPath) {
        for (String name : MODEL_FILES) {
            if (!new File(localPath, name).isFile()) return -1;
        }
        ready = true;
        return 1;
    }

    public void releaseSDK() {
        ready = false;
    }

    public int checkFaceColor(String data, String localPath) {
        return check(data, 0);
    }

    /** m is the least share of the image, in percent, that the face must cover. */
    public int checkFaceColors(String data, String localPath, int m, int n) {
        return check(data, m);
    }

    /** One image stands for the n checks here. */
    public int inputNumCheckFace(String data, String localPath, int n) {
        return check(data, 0);
    }

    public int checkFaceBinocular(String imageLeft, String imageRight, String localPath) {
        int left = check(imageLeft, 0);
        return left == 1 ? check(imageRight, 0) : left;
    }

    /** The face box {top, bottom, left, right} in pixels, or null when there is none. */
    public int[] getFaceRect(String data) {
        BufferedImage image = read(data);
        return image == null ? null : skinBox(image);
    }

    /** 1 when a face covers at least minPercent of the image, -1 when not, 0 when it can't check. */
    private int check(String data, int minPercent) {
        BufferedImage image = ready ? read(data) : null;
        if (image == null) return 0;
        int[] box = skinBox(image);
        if (box == null) return -1;
        long faceArea = (long) (box[1] - box[0] + 1) * (box[3] - box[2] + 1);
        return faceArea * 100 >= (long) minPercent * image.getWidth() * image.getHeight() ? 1 : -1;
    }

    private static BufferedImage read(String path) {
        try {
            return path == null ? null : ImageIO.read(new File(path));
        } catch (IOException e) {
            return null;
        }
    }

    private static int[] skinBox(BufferedImage image) {
        int top = Integer.MAX_VALUE, bottom = -1, left = Integer.MAX_VALUE, right = -1;
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                if (isSkin(image.getRGB(x, y))) {
                    top = Math.min(top, y);
                    bottom = y;
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                }
            }
        }
        return bottom < 0 ? null : new int[]{top, bottom, left, right};
    }

    /** The usual RGB rule for skin in daylight. */
    private static boolean isSkin(int rgb) {
        int r = (rgb >> 16) & 0xff, g = (rgb >> 8) & 0xff, b = rgb & 0xff;
        int spread = Math.max(r, Math.max(g, b)) - Math.min(r, Math.min(g, b));
        return r > 95 && g > 40 && b > 20 && spread > 15 && Math.abs(r - g) > 15 && r > g && r > b;
    }
}
