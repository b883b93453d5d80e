// Stand-in for the CircularMusicProgressBar library (info.abdolahi), which no registry serves: an image
// with a ring round it that shows a percentage, or a quarter ring while the percentage is unknown.
package info.abdolahi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CircularMusicProgressBar extends ImageView {
    private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float value;
    private boolean indeterminate;

    public CircularMusicProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        ring.setStyle(Paint.Style.STROKE);
        ring.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        ring.setColor(0xFF1565C0);
    }

    /** The percentage shown, 0 to 100. */
    public void setValue(float value) {
        this.value = value;
        invalidate();
    }

    public void startIndeterminate() {
        indeterminate = true;
        invalidate();
    }

    public void stopIndeterminate() {
        indeterminate = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = ring.getStrokeWidth() / 2;
        canvas.drawArc(inset, inset, getWidth() - inset, getHeight() - inset, -90,
                indeterminate ? 90 : value * 3.6f, false, ring);
    }
}
