/*
 * Builds rotation-about-X and translation matrices from one shared Camera; rotations of 180, 0 and
 * 90 degrees are precomputed for flipping, measuring height and measuring width.
 */
package com.rallevel.calendar.view.clocktimer;

import android.graphics.Camera;
import android.graphics.Matrix;

public class MatrixHelper {

    public static final Camera camera = new Camera();

    public static final Matrix flipMatrix = new Matrix();

    public static final Matrix identityMatrix;

    public static final Matrix quarterMatrix;

    static {
        setRotationX(flipMatrix, 180);
        identityMatrix = new Matrix();
        setRotationX(identityMatrix, 0);
        quarterMatrix = new Matrix();
        setRotationX(quarterMatrix, 90);
    }

    public static void setRotationX(Matrix matrix, int angle) {
        // Calls lock the shared camera, and save and restore leave it untransformed for the next
        // caller.
        synchronized(camera) {
            camera.save();
            camera.rotateX(angle);
            camera.getMatrix(matrix);
            camera.restore();
        }
    }

    public static void setTranslation(Matrix matrix, float x, float y, float z) {
        synchronized(camera) {
            camera.save();
            camera.translate(x, y, z);
            camera.getMatrix(matrix);
            camera.restore();
        }
    }

}
