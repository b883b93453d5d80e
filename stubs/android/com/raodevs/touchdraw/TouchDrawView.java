// Stand-in for the TouchDraw library (com.raodevs.touchdraw), which no registry here serves: a view the
// finger draws strokes on, in the paint colour, over a background colour.
package com.raodevs.touchdraw;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.LinkedHashMap;
import java.util.Map;

public class TouchDrawView extends View {
    private final Map<Path, Paint> strokes = new LinkedHashMap<>();
    private Path current;
    private int paintColor = Color.BLACK;
    private int bgColor = Color.WHITE;

    public TouchDrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The colour of the strokes drawn from now on. */
    public void setPaintColor(int color) {
        paintColor = color;
    }

    public void setBGColor(int color) {
        bgColor = color;
        invalidate();
    }

    /** The library notes the colour's name with the drawing it saves; this stand-in saves no drawing. */
    public void saveColorChange(String colorName) {
    }

    /** Removes every stroke. */
    public void clear() {
        strokes.clear();
        current = null;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            current = new Path();
            current.moveTo(event.getX(), event.getY());
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(paintColor);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeWidth(6 * getResources().getDisplayMetrics().density);
            strokes.put(current, paint);
        } else if (event.getAction() == MotionEvent.ACTION_MOVE && current != null) {
            current.lineTo(event.getX(), event.getY());
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(bgColor);
        for (Map.Entry<Path, Paint> stroke : strokes.entrySet()) {
            canvas.drawPath(stroke.getKey(), stroke.getValue());
        }
    }
}
