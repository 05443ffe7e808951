/*
 * Button that tracks a horizontal drag and paints the dragged part beneath its own text.
 * onTouchEvent records the down position and keeps the current finger x in dragX, and invalidate
 * makes onDraw repaint the fill up to dragX; on release the drag distance is compared with the
 * configured fraction of the width. Until setSwipeButtonCustomItems is called, and after a
 * confirmation, touches go to the normal button handling.
 */
package com.jalrera.starcke.customwidgits;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatButton;

/**
 * Button confirmed by dragging right. The dragged part is painted from gradient colour 2 to 3 over
 * gradient colour 1; a release after dragging actionConfirmDistanceFraction of the width calls
 * onSwipeConfirm once and shows actionConfirmText.
 */
public class SwipeButton extends AppCompatButton {

    /**
     * Null until configured; all drawing and swipe handling depend on it.
     */
    private SwipeButtonCustomItems swipeButtonCustomItems = null;
    private final Paint paint = new Paint();
    private float downX = 0;
    /**
     * -1 means no drag in progress; onDraw paints nothing unless it is above 0.
     */
    private float dragX = -1;
    /**
     * Once true, further swipes go to the normal button until setSwipeButtonCustomItems resets it.
     */
    private boolean isConfirmed = false;

    public SwipeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeButtonCustomItems(SwipeButtonCustomItems swipeButtonCustomItems) {
        this.swipeButtonCustomItems = swipeButtonCustomItems;
        isConfirmed = false;
        setText(swipeButtonCustomItems.getButtonPressText());
        setBackgroundColor(swipeButtonCustomItems.getGradientColor1());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (swipeButtonCustomItems != null && dragX > 0) {
            // Colour 2 is solid up to fadeStart, then fades to colour 3 at the finger. Example:
            // dragX 300 and width 100 give solid 0 to 200 and the fade 200 to 300; with dragX 50
            // the start clamps to 0 and the whole drag is fade.
            float fadeStart = Math.max(0, dragX - swipeButtonCustomItems.getGradientColor2Width());
            // The shader is cleared so the solid rectangle uses the plain colour, not the previous
            // frame's gradient.
            paint.setShader(null);
            paint.setColor(swipeButtonCustomItems.getGradientColor2());
            canvas.drawRect(0, 0, fadeStart, getHeight(), paint);
            paint.setShader(new LinearGradient(fadeStart, 0, dragX, 0, swipeButtonCustomItems.getGradientColor2(),
                    swipeButtonCustomItems.getGradientColor3(), Shader.TileMode.CLAMP));
            canvas.drawRect(fadeStart, 0, dragX, getHeight(), paint);
        }
        // Drawn after the fill, so the button's text lies on top of it.
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (swipeButtonCustomItems == null || isConfirmed) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                dragX = downX;
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                dragX = event.getX();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                dragX = -1;
                // Measured from the down point, not the left edge: on a 400 px button with
                // fraction 0.7, a drag starting at 50 must end at 330 or beyond.
                if (event.getX() - downX >= getWidth() * swipeButtonCustomItems.getActionConfirmDistanceFraction()) {
                    isConfirmed = true;
                    setText(swipeButtonCustomItems.getActionConfirmText());
                    setBackgroundColor(swipeButtonCustomItems.getPostConfirmationColor());
                    swipeButtonCustomItems.onSwipeConfirm();
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragX = -1;
                invalidate();
                return true;
            default:
                // Other actions are consumed so the gesture stays with this view.
                return true;
        }
    }
}
