package com.solrotra.facecheck;

/**
 * Receives the result of the checks that take a count: 1 a face, -1 none, 0 not checked.
 */
public interface FaceCheckCallBack {
    void checkTypesBack(int type);
}
