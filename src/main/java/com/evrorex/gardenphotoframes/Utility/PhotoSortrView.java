package com.evrorex.gardenphotoframes.Utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a photo that the user moves with one finger and zooms and rotates with two. Touching it
 * selects it (isSelected), shown by an outline, until onCenterKey ends the selection. The view
 * itself is moved, scaled and rotated, so its parent, and a capture of it, shows it in place.
 */
public class PhotoSortrView extends View
{
    private Bitmap bitmap;
    protected float fitScale;
    private final Paint outlinePaint = new Paint();
    private final RectF rect = new RectF();

    // The last touch point (the fingers' midpoint with two), the distance and angle between two
    // fingers, in the parent's coordinates, and the finger count they were taken with.
    private float lastX, lastY, lastSpan, lastAngle;
    private int lastCount;
    private boolean moved;

    public PhotoSortrView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(4);
        outlinePaint.setColor(Color.CYAN);
    }

    /**
     * Shows the bitmap fitted into width x height, keeping its aspect, in the middle of the view. A
     * null bitmap shows nothing.
     */
    public void loadImage(Context context, Bitmap bitmap, int width, int height)
    {
        this.bitmap = bitmap;
        if (bitmap != null)
        {
            fitScale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        }
        setTranslationX(0);
        setTranslationY(0);
        setScaleX(1);
        setScaleY(1);
        setRotation(0);
        invalidate();
    }

    public void unloadImages()
    {
        bitmap = null;
        setSelected(false);
    }

    /**
     * Confirms the photo where it is and ends its selection.
     */
    public void onCenterKey()
    {
        setSelected(false);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        if (bitmap == null)
        {
            return;
        }
        float width = bitmap.getWidth() * fitScale;
        float height = bitmap.getHeight() * fitScale;
        rect.set((getWidth() - width) / 2, (getHeight() - height) / 2,
                (getWidth() + width) / 2, (getHeight() + height) / 2);
        canvas.drawBitmap(bitmap, null, rect, null);
        if (isSelected())
        {
            rect.inset(2, 2);
            canvas.drawRect(rect, outlinePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (bitmap == null)
        {
            return false;
        }
        // The view moves under the fingers, so their points are taken in the parent's coordinates.
        MotionEvent parentEvent = MotionEvent.obtain(event);
        parentEvent.transform(getMatrix());
        parentEvent.offsetLocation(getLeft(), getTop());
        int count = Math.min(parentEvent.getPointerCount(), 2);
        float x = parentEvent.getX(0), y = parentEvent.getY(0), span = 0, angle = 0;
        if (count == 2)
        {
            float dx = parentEvent.getX(1) - x, dy = parentEvent.getY(1) - y;
            x += dx / 2;
            y += dy / 2;
            span = (float) Math.hypot(dx, dy);
            angle = (float) Math.toDegrees(Math.atan2(dy, dx));
        }
        parentEvent.recycle();

        switch (event.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
                setSelected(true);
                moved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // A change in the finger count only takes the new points as the start.
                if (count == lastCount && (x != lastX || y != lastY || span != lastSpan || angle != lastAngle))
                {
                    moved = true;
                    setTranslationX(getTranslationX() + x - lastX);
                    setTranslationY(getTranslationY() + y - lastY);
                    if (count == 2 && lastSpan > 0)
                    {
                        setScaleX(getScaleX() * span / lastSpan);
                        setScaleY(getScaleX());
                        setRotation(getRotation() + angle - lastAngle);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!moved)
                {
                    performClick();
                }
                break;
        }
        lastX = x;
        lastY = y;
        lastSpan = span;
        lastAngle = angle;
        // On a finger's lift the event still holds it, so the next move starts anew.
        lastCount = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP ? 0 : count;
        return true;
    }
}
