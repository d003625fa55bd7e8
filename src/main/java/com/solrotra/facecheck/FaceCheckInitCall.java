package com.solrotra.facecheck;

/**
 * Receives on the UI thread whether the model files were copied and the engine started.
 */
public interface FaceCheckInitCall {
    void backInit(boolean isSuccess);
}
