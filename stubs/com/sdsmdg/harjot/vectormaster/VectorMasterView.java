// Replacement for VectorMaster's VectorMasterView: reads the vector drawable named by app:vector_src and draws its paths in colours callers can change.
package com.sdsmdg.harjot.vectormaster;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.graphics.PathParser;

import com.sdsmdg.harjot.vectormaster.models.PathModel;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

public class VectorMasterView extends View {
    private static final String ANDROID = "http://schemas.android.com/apk/res/android";
    private final List<PathModel> paths = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix matrix = new Matrix();
    private final Path scaled = new Path();
    private float viewportWidth = 24, viewportHeight = 24;

    public VectorMasterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int vectorSrc = attrs == null ? 0 : attrs.getAttributeResourceValue("http://schemas.android.com/apk/res-auto", "vector_src", 0);
        if (vectorSrc != 0) readVector(vectorSrc);
    }

    private void readVector(int id) {
        try (XmlResourceParser parser = getContext().getResources().getXml(id)) {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) continue;
                // Only vector and path tags are read, so group transforms and clip-path elements
                // are ignored, though paths inside groups are still drawn; VectorMaster models
                // groups and clip paths and applies their transforms.
                if (parser.getName().equals("vector")) {
                    viewportWidth = parser.getAttributeFloatValue(ANDROID, "viewportWidth", viewportWidth);
                    viewportHeight = parser.getAttributeFloatValue(ANDROID, "viewportHeight", viewportHeight);
                } else if (parser.getName().equals("path")) {
                    String data = parser.getAttributeValue(ANDROID, "pathData");
                    Path path = data == null ? null : PathParser.createPathFromPathData(data);
                    // Only name, pathData, fill and stroke colour and stroke width are kept; the
                    // alpha, trim-path and line cap or join attributes that VectorMaster's path
                    // model reads are dropped here.
                    paths.add(new PathModel(parser.getAttributeValue(ANDROID, "name"), path == null ? new Path() : path,
                            color(parser, "fillColor"), color(parser, "strokeColor"),
                            parser.getAttributeFloatValue(ANDROID, "strokeWidth", 0)));
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Cannot read vector_src " + id, e);
        }
    }

    private int color(XmlResourceParser parser, String attribute) {
        int resource = parser.getAttributeResourceValue(ANDROID, attribute, 0);
        if (resource != 0) return getContext().getColor(resource);
        String value = parser.getAttributeValue(ANDROID, attribute);
        return value == null ? Color.TRANSPARENT : Color.parseColor(value);
    }

    public PathModel getPathModelByName(String name) {
        for (PathModel model : paths) if (name.equals(model.getName())) return model;
        return null;
    }

    public void update() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - getPaddingLeft() - getPaddingRight(), height = getHeight() - getPaddingTop() - getPaddingBottom();
        float scale = Math.min(width / viewportWidth, height / viewportHeight);
        matrix.setScale(scale, scale);
        matrix.postTranslate(getPaddingLeft() + (width - viewportWidth * scale) / 2, getPaddingTop() + (height - viewportHeight * scale) / 2);
        for (PathModel model : paths) {
            model.getPath().transform(matrix, scaled);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(model.getFillColor());
            canvas.drawPath(scaled, paint);
            if (model.getStrokeWidth() > 0) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(model.getStrokeWidth() * scale);
                paint.setColor(model.getStrokeColor());
                canvas.drawPath(scaled, paint);
            }
        }
    }
}
