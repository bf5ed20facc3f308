/*
 * Draws a touch feedback image centred on a stored touch point and steps it through up to six
 * animation frames. The constructor loads the frames for the current mode and takes the drawing
 * size from the first frame. The handler receives messages that either pick a frame or hide the
 * image, then calls invalidate so that onDraw runs. onDraw shifts the canvas to touchX and touchY
 * minus half the image size, and those coordinates are set by callers because onTouchEvent only
 * defers to LinearLayout.
 */
package com.ralbenia.rdplib.screen;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.ralbenia.elcloud.as.data.R;

public class TouchEffect extends LinearLayout {
    public Context context = null;

    /**
     * The field initializer has already run when the constructor reads this value, so the six
     * distinct frames load; mode 1 instead alternates one image with empty slots.
     */
    public int mode = 2;
    /**
     * Chosen by mode: 100 for mode 1 and 50 for mode 2.
     */
    public long effectDuration = 0;
    public Drawable singleDrawable;
    public Drawable currentDrawable;
    public Drawable frameDrawables[] = new Drawable[6];

    /**
     * Taken from the first frame only, so every frame is drawn at that same size.
     */
    public int drawableWidth;
    public int drawableHeight;

    public float touchX = 0;
    public float touchY = 0;


    public TouchEffect(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // LinearLayout skips onDraw by default; clearing this flag lets the effect draw.
        this.setWillNotDraw(false);

        switch (mode) {
            case 1:
                singleDrawable = this.context.getResources().getDrawable(R.drawable.touch_effect);
                frameDrawables[0] = singleDrawable;
                frameDrawables[1] = null;
                frameDrawables[2] = singleDrawable;
                frameDrawables[3] = null;
                frameDrawables[4] = singleDrawable;
                frameDrawables[5] = null;
                currentDrawable = singleDrawable;
                effectDuration = 100;
                break;
            case 2:
                frameDrawables[0] = this.context.getResources().getDrawable(R.drawable.touch_effect_1);
                frameDrawables[1] = this.context.getResources().getDrawable(R.drawable.touch_effect_2);
                frameDrawables[2] = this.context.getResources().getDrawable(R.drawable.touch_effect_3);
                frameDrawables[3] = this.context.getResources().getDrawable(R.drawable.touch_effect_4);
                frameDrawables[4] = this.context.getResources().getDrawable(R.drawable.touch_effect_5);
                frameDrawables[5] = this.context.getResources().getDrawable(R.drawable.touch_effect_6);
                currentDrawable = frameDrawables[0];
                effectDuration = 50;
                break;
            default:
                break;
        }

        drawableWidth = currentDrawable.getIntrinsicWidth();
        drawableHeight = currentDrawable.getIntrinsicHeight();
    }

    public Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (currentDrawable == null || frameDrawables == null)
                return true;

            // A message with what 1 carries the frame index in msg.obj as an Integer from 0 to 5.
            // A null slot, as in mode 1's odd indexes, hides the image and produces a blink. Any
            // other what hides the current image.
            if (msg.what == 1) {
                int currentFrame = (int) msg.obj;

                // Keeps the previous drawable but gives it empty bounds, and the next non-null
                // frame restores the full size.
                if (frameDrawables[currentFrame] == null) {
                    currentDrawable.setBounds(0, 0, 0, 0);
                } else {
                    currentDrawable = frameDrawables[currentFrame];
                    currentDrawable.setBounds(0, 0, drawableWidth, drawableHeight);
                }
            } else {
                currentDrawable.setBounds(0, 0, 0, 0);
            }

            invalidate();
            return true;
        }
    });

    private float getTouchX() {
        // Centres the image on the touch point: touchX 100 with width 40 gives 80, and because
        // integer halving drops the odd pixel, width 41 also gives 80.
        return touchX - drawableWidth / 2;
    }

    private float getTouchY() {
        return touchY - drawableHeight / 2;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Moves the origin so that bounds starting at 0,0 land centred on the touch point.
        canvas.translate(getTouchX(), getTouchY());

        currentDrawable.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }
}
