/*
 * Draws a filled diamond whose corners touch the midpoints of a square sized from the view's
 * width, with optional text centred on it. Colours, text and text size come from the RhombicView
 * styleable attributes, which initAttribute reads by index before initPaint builds the paint.
 */
package com.velleno.p6slite.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.velleno.p6slite.R;

public class RhombicView extends View {
    private Paint paint ;
    private int backgroundColor =0xff9f9f9f;
    private int textColor=0x000fffff  ;
    private String text ="";
    private float textsize=12;
    public RhombicView(Context context) {
        this(context, null);
    }

    public RhombicView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RhombicView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttribute(context, attrs);
        initPaint();
    }

    private void initAttribute(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RhombicView);
        backgroundColor = typedArray.getColor(0, 0xff9f9f9f);
        // If attribute 2 is absent, the text falls back to the same grey as the default fill.
        textColor=typedArray.getColor(2, 0xff9f9f9f);
        // This is null when the attribute is missing, and onDraw then skips the text.
        text = typedArray.getString(1) ;
        textsize = typedArray.getDimension(3,12) ;
    }

    private void initPaint() {
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(backgroundColor);
        paint.setTextSize(textsize);
        paint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Height is ignored; a 102-wide view gives width 100 and corners at (50,0), (100,50),
        // (50,100) and (0,50).
        int width = getWidth()-2;
        paint.setColor(backgroundColor);

        Path path = new Path();
        path.moveTo(width/2, 0);
        path.lineTo(width,width/2);
        path.lineTo(width/2, width);
        path.lineTo(0, width/2);
        path.close();
        canvas.drawPath(path, paint);
        if (!TextUtils.isEmpty(text)) {
            // The paint is shared with the fill, which is why its colour is reset to
            // backgroundColor at the start of each draw.
            paint.setColor(textColor);
            drawTextWithCenterPoint(canvas, width / 2, width / 2, text, paint);
        }
    }

    @Override
    public void setBackgroundColor(int color) {
        // Stores the fill colour for the next draw instead of changing the view's own background.
        backgroundColor = color ;
    }

    private void drawTextWithCenterPoint(Canvas canvas, int x, int y, String text, Paint textPaint) {
        float textWidth = textPaint.measureText(text);
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        // The baseline offset centres the top-to-bottom box on y: top -14 and bottom 4 give a
        // baseline of y + 9 - 4, so the box spans y-9 to y+9.
        float textHeight = fontMetrics.bottom - fontMetrics.top;
        canvas.drawText(text, x - textWidth / 2, y + textHeight / 2 - fontMetrics.bottom, textPaint);
    }
}
