package com.fendanix.hiibook.widgets.graffitiphoto;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Doodle layer over a picture: every touch from down to up draws one stroke in the pen colour and
 * width current at its start (paintColor, paintWidth, shared by all doodle views). The strokes are
 * kept so they can be taken back one by one; the view is transparent elsewhere, so drawing its
 * parent into a bitmap gives the picture with the doodle. The listener hears the stroke count after
 * each change.
 */
public class TuyaView extends View {

    public static int paintColor = Color.BLACK;
    public static float paintWidth = 7;

    public interface onReceiverCurrentLineListener {
        void onReceiveCurrentLine(int currentLine);
    }

    private static class Stroke {
        final Path path;
        final Paint paint;

        Stroke(Path path, Paint paint) {
            this.path = path;
            this.paint = paint;
        }
    }

    /** Movements shorter than this (px) are not added to the stroke. */
    private static final float TOUCH_TOLERANCE = 4;

    private final List<Stroke> strokes = new ArrayList<Stroke>();
    private Stroke currentStroke;
    private float lastX;
    private float lastY;
    private onReceiverCurrentLineListener listener;

    public TuyaView(Context context) {
        super(context);
    }

    public TuyaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TuyaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setListener(onReceiverCurrentLineListener listener) {
        this.listener = listener;
    }

    /** The pen colour for a new stroke. */
    protected int strokeColor() {
        return paintColor;
    }

    /** The pen width for a new stroke. */
    protected float strokeWidth() {
        return paintWidth;
    }

    /**
     * Takes back the last stroke, or all strokes when all is true. Returns the number of strokes
     * left, or -1 when there was none to take back.
     */
    public int undo(boolean all) {
        if (strokes.isEmpty()) {
            return -1;
        }
        if (all) {
            strokes.clear();
        } else {
            strokes.remove(strokes.size() - 1);
        }
        invalidate();
        notifyLineCount();
        return strokes.size();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setDither(true);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeJoin(Paint.Join.ROUND);
                paint.setStrokeCap(Paint.Cap.ROUND);
                paint.setColor(strokeColor());
                paint.setStrokeWidth(strokeWidth());
                Path path = new Path();
                path.moveTo(x, y);
                currentStroke = new Stroke(path, paint);
                lastX = x;
                lastY = y;
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                if (currentStroke != null
                        && (Math.abs(x - lastX) >= TOUCH_TOLERANCE || Math.abs(y - lastY) >= TOUCH_TOLERANCE)) {
                    // A quadratic curve through the midpoint smooths the line between samples.
                    currentStroke.path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                    lastX = x;
                    lastY = y;
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (currentStroke != null) {
                    currentStroke.path.lineTo(x, y);
                    strokes.add(currentStroke);
                    currentStroke = null;
                    invalidate();
                    notifyLineCount();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                currentStroke = null;
                invalidate();
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Stroke stroke : strokes) {
            canvas.drawPath(stroke.path, stroke.paint);
        }
        if (currentStroke != null) {
            canvas.drawPath(currentStroke.path, currentStroke.paint);
        }
    }

    private void notifyLineCount() {
        if (listener != null) {
            listener.onReceiveCurrentLine(strokes.size());
        }
    }
}
