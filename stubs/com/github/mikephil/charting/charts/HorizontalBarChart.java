// Replacement for MPAndroidChart's HorizontalBarChart: a View that draws one horizontal bar per entry from its BarData.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Extends View here, whereas the library's charts extend ViewGroup; there is no touch handling, so
 * the pinch-zoom and double-tap settings are stored but never read.
 */
public class HorizontalBarChart extends View {
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final ViewPortHandler viewPortHandler = new ViewPortHandler();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private BarData data;
    private String description = "";
    private boolean drawBarShadow, drawValueAboveBar = true, drawGridBackground = true, pinchZoom, doubleTapToZoom = true;
    private float phaseY = 1f;

    public HorizontalBarChart(Context context) {
        super(context);
    }

    public HorizontalBarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(BarData data) { this.data = data; }

    public BarData getData() { return data; }

    public Legend getLegend() { return legend; }

    public XAxis getXAxis() { return xAxis; }

    public YAxis getAxisLeft() { return axisLeft; }

    public void setDescription(String description) { this.description = description; }

    public void setDrawBarShadow(boolean enabled) { drawBarShadow = enabled; }

    public void setDrawValueAboveBar(boolean enabled) { drawValueAboveBar = enabled; }

    public void setDrawGridBackground(boolean enabled) { drawGridBackground = enabled; }

    public void setPinchZoom(boolean enabled) { pinchZoom = enabled; }

    public void setDoubleTapToZoomEnabled(boolean enabled) { doubleTapToZoom = enabled; }

    public void animateY(int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(durationMillis);
        animator.addUpdateListener(a -> { phaseY = (float) a.getAnimatedValue(); invalidate(); });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no data this draws nothing, where the library draws its no-data text instead.
        if (data == null) return;
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics());
        paint.setTextSize(textSize);
        int rows = data.getXVals().size();
        float min = 0, max = 0, labelWidth = 0;
        for (BarDataSet set : data.getDataSets())
            for (BarEntry e : set.getValues()) {
                rows = Math.max(rows, (int) e.getX() + 1);
                min = Math.min(min, e.getY());
                max = Math.max(max, e.getY());
            }
        if (!Float.isNaN(axisLeft.getAxisMinimum())) min = axisLeft.getAxisMinimum();
        if (!Float.isNaN(axisLeft.getAxisMaximum())) max = axisLeft.getAxisMaximum();
        if (max <= min) max = min + 1;
        if (xAxis.isEnabled())
            for (String label : data.getXVals()) labelWidth = Math.max(labelWidth, paint.measureText(label) + textSize / 2);
        float bottomSpace = (axisLeft.isEnabled() ? textSize * 1.5f : 0) + (legend.isEnabled() ? textSize * 1.5f : 0);
        RectF content = viewPortHandler.contentRect;
        content.set(getPaddingLeft() + labelWidth, getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom() - bottomSpace);
        if (rows == 0 || content.width() <= 0 || content.height() <= 0) return;
        if (drawGridBackground) {
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(content, paint);
        }
        float rowHeight = content.height() / rows;
        for (int s = 0; s < data.getDataSets().size(); s++) {
            BarDataSet set = data.getDataSets().get(s);
            for (int i = 0; i < set.getValues().size(); i++) {
                BarEntry e = set.getValues().get(i);
                float top = content.top + e.getX() * rowHeight + rowHeight * 0.1f, bottom = top + rowHeight * 0.8f;
                float zero = content.left + (Math.max(min, 0) - min) / (max - min) * content.width();
                float end = content.left + (e.getY() - min) / (max - min) * content.width();
                end = zero + (end - zero) * phaseY;
                if (drawBarShadow) {
                    paint.setColor(Color.rgb(225, 225, 225));
                    canvas.drawRect(content.left, top, content.right, bottom, paint);
                }
                paint.setColor(set.getColor(i));
                canvas.drawRect(Math.min(zero, end), top, Math.max(zero, end), bottom, paint);
                String label = set.getValueFormatter().getFormattedValue(e.getY(), e, s, viewPortHandler);
                paint.setColor(Color.BLACK);
                float x = drawValueAboveBar ? end + textSize / 4 : Math.max(zero, end - paint.measureText(label) - textSize / 4);
                canvas.drawText(label, x, (top + bottom + textSize) / 2 - 2, paint);
            }
        }
        paint.setColor(Color.DKGRAY);
        for (int r = 0; xAxis.isEnabled() && r < rows; r++) {
            if (r < data.getXVals().size())
                canvas.drawText(data.getXVals().get(r), getPaddingLeft(), content.top + (r + 0.5f) * rowHeight + textSize / 3, paint);
            if (xAxis.isDrawGridLinesEnabled()) canvas.drawLine(content.left, content.top + r * rowHeight, content.right, content.top + r * rowHeight, paint);
        }
        if (xAxis.isEnabled() && xAxis.isDrawAxisLineEnabled()) canvas.drawLine(content.left, content.top, content.left, content.bottom, paint);
        int count = axisLeft.getLabelCount();
        for (int i = 0; axisLeft.isEnabled() && i < count; i++) {
            float value = min + (max - min) * i / Math.max(1, count - 1);
            // Labels are always whole numbers here, where the library's default formatter picks
            // decimals to suit the range. For example, with min 0, max 1 and five labels, the
            // values 0, 0.25, 0.5, 0.75 and 1 print as 0, 0, 1, 1, 1.
            String label = String.format("%.0f", value);
            float x = content.left + (value - min) / (max - min) * content.width() - paint.measureText(label) / 2;
            canvas.drawText(label, Math.max(0, Math.min(x, getWidth() - paint.measureText(label))), content.bottom + textSize * 1.2f, paint);
        }
        float legendX = getPaddingLeft(), legendY = getHeight() - getPaddingBottom() - textSize / 3;
        for (int s = 0; legend.isEnabled() && s < data.getDataSets().size(); s++) {
            BarDataSet set = data.getDataSets().get(s);
            if (set.getLabel() == null || set.getLabel().isEmpty()) continue;
            paint.setColor(set.getColor(0));
            canvas.drawRect(legendX, legendY - textSize * 0.8f, legendX + textSize * 0.8f, legendY, paint);
            paint.setColor(Color.DKGRAY);
            canvas.drawText(set.getLabel(), legendX + textSize, legendY, paint);
            legendX += textSize * 2 + paint.measureText(set.getLabel());
        }
        if (description != null && !description.isEmpty())
            canvas.drawText(description, getWidth() - getPaddingRight() - paint.measureText(description), legendY, paint);
    }
}
