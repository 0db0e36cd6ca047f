// Stand-in for Mobile Vision's Face: a face box (top-left, size in bitmap pixels), head angles and landmarks.
package com.google.android.gms.vision.face;

import android.graphics.PointF;

import java.util.List;

/**
 * Has no id and no eye-open or smiling probabilities, which the Mobile Vision Face does provide.
 */
public class Face {
    private final PointF position;
    private final float width, height, eulerY, eulerZ;
    private final List<Landmark> landmarks;

    public Face(PointF position, float width, float height, float eulerY, float eulerZ, List<Landmark> landmarks) {
        this.position = position;
        this.width = width;
        this.height = height;
        this.eulerY = eulerY;
        this.eulerZ = eulerZ;
        this.landmarks = landmarks;
    }

    public PointF getPosition() { return position; }

    public float getWidth() { return width; }

    public float getHeight() { return height; }

    public float getEulerY() { return eulerY; }

    public float getEulerZ() { return eulerZ; }

    public List<Landmark> getLandmarks() { return landmarks; }
}
