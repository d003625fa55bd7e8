package com.solrotra.facecheck;

import java.io.Serializable;

/**
 * What CheckFaceActivity hands back: the check's state and, for state 1, the saved image, the
 * face box in it and its size.
 */
public class FaceBackModel implements Serializable {
    private int state;
    private String imagePath;
    private int top, bottom, left, right;
    private int width, height;

    public FaceBackModel(int state, String imagePath) {
        this.state = state;
        this.imagePath = imagePath;
    }

    public void setFace(int[] box, int width, int height) {
        top = box[0];
        bottom = box[1];
        left = box[2];
        right = box[3];
        this.width = width;
        this.height = height;
    }

    public int getState() { return state; }
    public String getImagePath() { return imagePath; }
    public int getTop() { return top; }
    public int getBottom() { return bottom; }
    public int getLeft() { return left; }
    public int getRight() { return right; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }
}
