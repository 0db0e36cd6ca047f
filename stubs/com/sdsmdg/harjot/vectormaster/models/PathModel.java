// Replacement for VectorMaster's PathModel: one named path of a vector drawable with its fill and stroke settings.
package com.sdsmdg.harjot.vectormaster.models;

import android.graphics.Path;

/**
 * Holds only colours and stroke width; VectorMaster's path model also has alpha and trim-path
 * settings.
 */
public class PathModel {
    private final String name;
    private final Path path;
    private int fillColor;
    private int strokeColor;
    private float strokeWidth;

    public PathModel(String name, Path path, int fillColor, int strokeColor, float strokeWidth) {
        this.name = name;
        this.path = path;
        this.fillColor = fillColor;
        this.strokeColor = strokeColor;
        this.strokeWidth = strokeWidth;
    }

    public String getName() { return name; }

    public Path getPath() { return path; }

    public int getFillColor() { return fillColor; }

    public void setFillColor(int fillColor) { this.fillColor = fillColor; }

    public int getStrokeColor() { return strokeColor; }

    public void setStrokeColor(int strokeColor) { this.strokeColor = strokeColor; }

    public float getStrokeWidth() { return strokeWidth; }

    public void setStrokeWidth(float strokeWidth) { this.strokeWidth = strokeWidth; }

    public void setFillType(Path.FillType fillType) { path.setFillType(fillType); }
}
