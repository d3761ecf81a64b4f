// Stand-in for the sticker library com.xiaopo.flying.sticker (no registry here serves it): a FrameLayout
// that draws its stickers over its children and lets a drag move the current one while it is not locked.
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class StickerView extends FrameLayout {
    private final List<TextSticker> stickers = new ArrayList<>();
    private TextSticker current;
    private boolean locked;
    private boolean constrained;
    private float lastX;
    private float lastY;

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addSticker(TextSticker sticker) {
        sticker.left = (getWidth() - sticker.width) / 2;
        sticker.top = (getHeight() - sticker.height) / 2;
        stickers.add(sticker);
        current = sticker;
        invalidate();
    }

    /** Puts the sticker in the current one's place and makes it current. */
    public void replace(TextSticker sticker) {
        if (current == null) {
            return;
        }
        sticker.left = current.left;
        sticker.top = current.top;
        stickers.set(stickers.indexOf(current), sticker);
        current = sticker;
        invalidate();
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setConstrained(boolean constrained) {
        this.constrained = constrained;
    }

    /**
     * Only a drag of the current sticker is handled here, and a touch never changes which sticker
     * is current. The sticker library also selects the touched sticker and zooms and rotates it
     * with two fingers.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (locked || current == null) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            current.left += event.getX() - lastX;
            current.top += event.getY() - lastY;
            if (constrained) {
                current.left = Math.max(0, Math.min(current.left, getWidth() - current.width));
                current.top = Math.max(0, Math.min(current.top, getHeight() - current.height));
            }
            invalidate();
        }
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        for (TextSticker sticker : stickers) {
            sticker.draw(canvas);
        }
    }
}
