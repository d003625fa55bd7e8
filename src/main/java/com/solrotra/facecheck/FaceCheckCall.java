package com.solrotra.facecheck;

/**
 * Receives the engine's result of a check: 1 a face, -1 none, 0 not checked.
 */
public interface FaceCheckCall {
    void checkTypeBack(int type);
}
