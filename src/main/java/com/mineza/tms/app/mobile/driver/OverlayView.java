/*
 * Draws a green box, with the given text just above its top-left corner, over the views beneath.
 * setOverlay only stores the two values and does not invalidate, so a new pair shows only on the
 * next redraw.
 */
package com.mineza.tms.app.mobile.driver;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

/**
 * Transparent view over the camera preview that frames the last detected barcode and shows its
 * value.
 */
public class OverlayView extends View {

    private final Paint boxPaint = new Paint();
    private final Paint textPaint = new Paint();
    private Rect rect;
    private String value;

    public OverlayView(Context context) {
        super(context);
        boxPaint.setColor(Color.GREEN);
        boxPaint.setStyle(Paint.Style.STROKE);
        boxPaint.setStrokeWidth(6f);
        textPaint.setColor(Color.GREEN);
        textPaint.setTextSize(48f);
    }

    public void setOverlay(Rect rect, String value) {
        this.rect = rect;
        this.value = value;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Until setOverlay has given a rect, nothing is drawn.
        if (rect != null) {
            canvas.drawRect(rect, boxPaint);
            // The text baseline sits 12 pixels above the box: a box with top 100 puts the text at
            // y 88.
            canvas.drawText(value, rect.left, rect.top - 12f, textPaint);
        }
    }
}
