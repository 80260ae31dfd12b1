package android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A SeekBar standing upright, with its minimum at the bottom. It is drawn as a SeekBar turned a
 * quarter turn anticlockwise. The listener hears touches with fromUser true and setProgress
 * calls with fromUser false.
 */
public class VerticalSeekBar extends SeekBar
{
    private OnSeekBarChangeListener listener;

    public VerticalSeekBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected synchronized void onDraw(Canvas c)
    {
        c.rotate(-90);
        c.translate(-getHeight(), 0);
        super.onDraw(c);
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener l)
    {
        listener = l;
    }

    @Override
    public synchronized void setProgress(int progress)
    {
        changeProgress(progress, false);
    }

    /**
     * Sets the progress, lays the thumb out again along the upright bar and tells the listener
     * when the value changed.
     */
    private void changeProgress(int progress, boolean fromUser)
    {
        int old = getProgress();
        super.setProgress(progress);
        onSizeChanged(getWidth(), getHeight(), 0, 0);
        if (listener != null && getProgress() != old) {
            listener.onProgressChanged(this, getProgress(), fromUser);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setPressed(true);
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                trackTouch(event);
                break;
            case MotionEvent.ACTION_MOVE:
                trackTouch(event);
                break;
            case MotionEvent.ACTION_UP:
                trackTouch(event);
                // fall through
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * The drawn bar runs up the view between the paddings that SeekBar keeps at its ends.
     */
    private void trackTouch(MotionEvent event)
    {
        int available = getHeight() - getPaddingLeft() - getPaddingRight();
        float scale = available > 0 ? (getHeight() - getPaddingLeft() - event.getY()) / available : 0;
        scale = Math.max(0, Math.min(1, scale));
        changeProgress(getMin() + Math.round(scale * (getMax() - getMin())), true);
    }
}
