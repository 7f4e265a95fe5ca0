/*
 * Draws a TextView's text on top of a filled circle ringed by a border. Colours and stroke width
 * are plain fields set through the setters, and draw uses whatever they hold. They should
 * therefore be set before the view is drawn; unset colours stay 0, which is fully transparent.
 */
package com.dravaza.csat;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

public class CircularTextView extends TextView {

    private float strokeWidth;
    int strokeColor ;
    int solidColor ;

    public CircularTextView(Context context) {
        super(context);
    }

    public CircularTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircularTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    /**
     * The diameter is the larger side, so an 80 by 40 view gives radius 40 centred at (40, 40).
     * The full circle is painted in the stroke colour, then a circle smaller by strokeWidth is
     * painted in the solid colour, leaving a ring strokeWidth wide. The text is drawn last, on
     * top.
     */
    @Override
    public void draw(Canvas canvas) {
        Paint backgroundCircle = new Paint();
        backgroundCircle.setColor(solidColor);
        backgroundCircle.setFlags(Paint.ANTI_ALIAS_FLAG);

        Paint strokeCircle = new Paint();
        strokeCircle.setColor(strokeColor);
        strokeCircle.setFlags(Paint.ANTI_ALIAS_FLAG);

        int height = getHeight();
        int width = getWidth();

        int diameter = height > width ? height : width;

        int radius = diameter / 2;

        setHeight(diameter);
        setWidth(diameter);

        canvas.drawCircle(radius, radius, radius, strokeCircle);
        canvas.drawCircle(radius, radius, radius - strokeWidth, backgroundCircle);
        super.draw(canvas);
    }

    /**
     * Converts dp to pixels with the screen density, so 2 dp at density 3.0 becomes 6 px.
     */
    public void setStrokeWidth(int dp) {
        float scale = getContext().getResources().getDisplayMetrics().density;
        strokeWidth = dp * scale;
    }

    /**
     * Color.parseColor takes forms such as "#RRGGBB" or "#AARRGGBB" and throws
     * IllegalArgumentException for text it cannot parse.
     */
    public void setStrokeColor(String color) {
        this.strokeColor = Color.parseColor(color);
    }

    public void setSolidColor(String color) {
        this.solidColor = Color.parseColor(color);
    }
}
