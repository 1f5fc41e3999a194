// Stand-in for MPAndroidChart, which is not served here. Only the members the app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import java.util.List;

/**
 * Draws the PieData it is given as plain slices, clockwise from the top, each slice's angle in
 * proportion to its entry's value and coloured from the data set's colours in entry order. Values
 * and labels are written on the slices when those are switched on.
 */
public class PieChart extends View {

    private PieData data;
    private final Description description = new Description();
    private boolean drawSliceText = true;
    private final Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(PieData data) {
        this.data = data;
    }

    public PieData getData() {
        return data;
    }

    /**
     * The description is kept but never drawn in this stub, whereas MPAndroidChart draws an
     * enabled description.
     */
    public Description getDescription() {
        return description;
    }

    public void setDrawSliceText(boolean enabled) {
        this.drawSliceText = enabled;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no data this stub draws nothing, unlike MPAndroidChart, which draws its no-data
        // text.
        if (data == null) {
            return;
        }
        PieDataSet dataSet = data.getDataSet();
        List<PieEntry> entries = dataSet.getEntries();
        List<Integer> colors = dataSet.getColors();
        float total = 0f;
        for (PieEntry entry : entries) {
            total += entry.getValue();
        }
        if (total <= 0f) {
            return;
        }

        float radius = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);

        textPaint.setColor(dataSet.getValueTextColor());
        textPaint.setTextSize(dataSet.getValueTextSize() * getResources().getDisplayMetrics().density);
        textPaint.setTextAlign(Paint.Align.CENTER);

        // Slices are drawn whole with no centre hole, while MPAndroidChart's PieChart draws a hole
        // by default.
        float startAngle = -90f;
        for (int i = 0; i < entries.size(); i++) {
            PieEntry entry = entries.get(i);
            float sweep = entry.getValue() / total * 360f;
            if (!colors.isEmpty()) {
                slicePaint.setColor(colors.get(i % colors.size()));
            }
            canvas.drawArc(oval, startAngle, sweep, true, slicePaint);

            double middle = Math.toRadians(startAngle + sweep / 2f);
            float tx = cx + (float) Math.cos(middle) * radius * 0.6f;
            float ty = cy + (float) Math.sin(middle) * radius * 0.6f;
            if (data.isDrawValuesEnabled()) {
                float value = entry.getValue();
                String text = value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
                canvas.drawText(text, tx, ty, textPaint);
                ty += textPaint.getTextSize();
            }
            if (drawSliceText && entry.getLabel() != null) {
                canvas.drawText(entry.getLabel(), tx, ty, textPaint);
            }
            startAngle += sweep;
        }
    }
}
