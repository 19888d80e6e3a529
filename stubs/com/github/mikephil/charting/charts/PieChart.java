/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting, 2.x API), which is not served: only
 * the members the app calls, drawn plainly on a Canvas.
 */
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

import java.util.List;

/**
 * A pie (ring) chart: one slice per entry clockwise from the top, a hole with a centre text,
 * the values (as percentages when set) inside or outside the slices, an optional legend and
 * description, and a text while there is no data.
 */
public class PieChart extends View {

    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final float density;

    private PieData data;
    private CharSequence centerText = "";
    private float centerTextSize;
    private int centerTextColor = Color.BLACK;
    private Typeface centerTextTypeface = Typeface.DEFAULT;
    private String description = "";
    private String noDataText = "No chart data available.";
    private float holeRadius = 50f;
    private float transparentCircleRadius = 55f;
    private boolean usePercentValues;
    private boolean drawSliceText = true;
    private boolean highlightPerTapEnabled = true;
    private float offsetLeft;
    private float offsetTop;
    private float offsetRight;
    private float offsetBottom;
    private float phaseY = 1f;

    public PieChart(Context context) {
        this(context, null);
    }

    public PieChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PieChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = getResources().getDisplayMetrics().density;
        centerTextSize = 12 * density;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setData(PieData data) {
        this.data = data;
        invalidate();
    }

    /** Drops the data, so the no-data text shows again. */
    public void clear() {
        setData(null);
    }

    public void setCenterText(CharSequence text) {
        this.centerText = text == null ? "" : text;
    }

    public void setCenterTextSizePixels(float sizePx) {
        this.centerTextSize = sizePx;
    }

    public void setCenterTextColor(int color) {
        this.centerTextColor = color;
    }

    public void setCenterTextTypeface(Typeface typeface) {
        this.centerTextTypeface = typeface;
    }

    /** A text drawn at the bottom right; "" draws none. */
    public void setDescription(String description) {
        this.description = description == null ? "" : description;
    }

    /** Radius of the hole, in percent of the pie's radius. */
    public void setHoleRadius(float percent) {
        this.holeRadius = percent;
    }

    /** Radius of the half-transparent ring around the hole, in percent of the pie's radius. */
    public void setTransparentCircleRadius(float percent) {
        this.transparentCircleRadius = percent;
    }

    /** Whether values are shown as their share of the total (in percent). */
    public void setUsePercentValues(boolean enabled) {
        this.usePercentValues = enabled;
    }

    /** Whether each slice shows its x label. */
    public void setDrawSliceText(boolean enabled) {
        this.drawSliceText = enabled;
    }

    public void setNoDataText(String text) {
        this.noDataText = text;
    }

    /** Extra space around the pie, in dp. */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        offsetLeft = left * density;
        offsetTop = top * density;
        offsetRight = right * density;
        offsetBottom = bottom * density;
    }

    /** Kept for the API; this stand-in does not highlight tapped slices. */
    public void setHighlightPerTapEnabled(boolean enabled) {
        this.highlightPerTapEnabled = enabled;
    }

    /** Grows the slices from nothing to their full sweep over the duration. */
    public void animateY(int durationMillis, Easing.EasingOption easing) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.setInterpolator(easingInterpolator(easing));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phaseY = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    private static android.animation.TimeInterpolator easingInterpolator(Easing.EasingOption easing) {
        if (easing == Easing.EasingOption.EaseInOutQuad) {
            return new android.view.animation.AccelerateDecelerateInterpolator();
        } else if (easing == Easing.EasingOption.EaseInQuad) {
            return new android.view.animation.AccelerateInterpolator();
        } else if (easing == Easing.EasingOption.EaseOutQuad) {
            return new android.view.animation.DecelerateInterpolator();
        }
        return new android.view.animation.LinearInterpolator();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        PieDataSet set = data == null ? null : data.getDataSet();
        float total = data == null ? 0 : data.getYValueSum();
        if (set == null || set.getEntries().isEmpty()) {
            textPaint.setColor(Color.rgb(247, 189, 51));
            textPaint.setTextSize(12 * density);
            textPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText == null ? "" : noDataText, getWidth() / 2f,
                    getHeight() / 2f, textPaint);
            return;
        }
        float legendHeight = legend.isEnabled() ? 20 * density : 0;
        float left = getPaddingLeft() + offsetLeft;
        float top = getPaddingTop() + offsetTop;
        float right = getWidth() - getPaddingRight() - offsetRight;
        float bottom = getHeight() - getPaddingBottom() - offsetBottom - legendHeight;
        float radius = Math.max(0, Math.min(right - left, bottom - top) / 2f);
        float cx = (left + right) / 2f;
        float cy = (top + bottom) / 2f;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);

        List<Entry> entries = set.getEntries();
        List<String> labels = data.getXVals();
        float angle = -90f;
        textPaint.setTextSize(data.getValueTextSize());
        textPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < entries.size(); i++) {
            Entry entry = entries.get(i);
            float sweep = total == 0 ? 0 : Math.abs(entry.getVal()) / total * 360f * phaseY;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(set.getColor(i));
            canvas.drawArc(oval, angle, sweep, true, paint);

            double mid = Math.toRadians(angle + sweep / 2f);
            float value = usePercentValues && total != 0 ? entry.getVal() / total * 100f : entry.getVal();
            String text = data.getValueFormatter() != null
                    ? data.getValueFormatter().getFormattedValue(value) : String.valueOf(value);
            boolean outside = set.getYValuePosition() == PieDataSet.ValuePosition.OUTSIDE_SLICE;
            float textRadius = outside ? radius * 1.15f
                    : radius * (1f + holeRadius / 100f) / 2f;
            if (outside) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(set.getValueLineColor());
                canvas.drawLine(cx + (float) Math.cos(mid) * radius,
                        cy + (float) Math.sin(mid) * radius,
                        cx + (float) Math.cos(mid) * radius * 1.08f,
                        cy + (float) Math.sin(mid) * radius * 1.08f, paint);
            }
            textPaint.setColor(data.getValueTextColor());
            float tx = cx + (float) Math.cos(mid) * textRadius;
            float ty = cy + (float) Math.sin(mid) * textRadius;
            canvas.drawText(text, tx, ty, textPaint);
            if (drawSliceText && entry.getXIndex() < labels.size()) {
                canvas.drawText(labels.get(entry.getXIndex()), tx, ty + textPaint.getTextSize(),
                        textPaint);
            }
            angle += sweep;
        }

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.argb(100, 255, 255, 255));
        canvas.drawCircle(cx, cy, radius * transparentCircleRadius / 100f, paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(cx, cy, radius * holeRadius / 100f, paint);

        if (!TextUtils.isEmpty(centerText)) {
            textPaint.setColor(centerTextColor);
            textPaint.setTextSize(centerTextSize);
            textPaint.setTypeface(centerTextTypeface);
            canvas.drawText(centerText.toString(), cx, cy + centerTextSize / 3f, textPaint);
            textPaint.setTypeface(Typeface.DEFAULT);
        }

        textPaint.setTextSize(10 * density);
        if (legend.isEnabled()) {
            textPaint.setTextAlign(Paint.Align.LEFT);
            float x = getPaddingLeft() + 4 * density;
            float y = getHeight() - getPaddingBottom() - 6 * density;
            float box = 8 * density;
            for (int i = 0; i < entries.size(); i++) {
                String label = entries.get(i).getXIndex() < labels.size()
                        ? labels.get(entries.get(i).getXIndex()) : "";
                paint.setColor(set.getColor(i));
                canvas.drawRect(x, y - box, x + box, y, paint);
                textPaint.setColor(Color.BLACK);
                canvas.drawText(label, x + box + 3 * density, y, textPaint);
                x += box + 3 * density + textPaint.measureText(label) + 8 * density;
            }
        }
        if (!TextUtils.isEmpty(description)) {
            textPaint.setColor(Color.BLACK);
            textPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description, getWidth() - getPaddingRight() - 4 * density,
                    getHeight() - getPaddingBottom() - 4 * density, textPaint);
        }
    }
}
