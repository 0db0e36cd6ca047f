// Stand-in for Mobile Vision's FaceDetector: no face model can be had here, so it is operational but finds no faces.
package com.google.android.gms.vision.face;

import android.content.Context;
import android.util.SparseArray;

import com.google.android.gms.vision.Frame;

public class FaceDetector {
    public static final int ALL_LANDMARKS = 1;
    public static final int ACCURATE_MODE = 1;

    public boolean isOperational() { return true; }

    public SparseArray<Face> detect(Frame frame) {
        return new SparseArray<>();
    }

    public void release() { }

    public static class Builder {
        public Builder(Context context) { }

        public Builder setTrackingEnabled(boolean trackingEnabled) { return this; }

        public Builder setLandmarkType(int landmarkType) { return this; }

        public Builder setMode(int mode) { return this; }

        public FaceDetector build() { return new FaceDetector(); }
    }
}
