// Stand-in for the sticker library com.xiaopo.flying.sticker (no registry here serves it): a line of text
// in a box of fixed size, which StickerView places, moves and draws.
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.TextPaint;

public class TextSticker {
    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private String text = "";
    final float width;
    final float height;
    float left;
    float top;

    public TextSticker(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        width = 240 * density;
        height = 80 * density;
        paint.setTextAlign(Paint.Align.CENTER);
        resizeText();
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTextColor(int color) {
        paint.setColor(color);
    }

    public void setTextAlign(Layout.Alignment alignment) {
        if (alignment == Layout.Alignment.ALIGN_NORMAL) {
            paint.setTextAlign(Paint.Align.LEFT);
        } else if (alignment == Layout.Alignment.ALIGN_OPPOSITE) {
            paint.setTextAlign(Paint.Align.RIGHT);
        } else {
            paint.setTextAlign(Paint.Align.CENTER);
        }
    }

    public void setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
    }

    /** Fits the text size to the box: as tall as the box allows, narrowed to the box's width. */
    public void resizeText() {
        paint.setTextSize(height * 0.8f);
        float textWidth = paint.measureText(text);
        if (textWidth > width) {
            paint.setTextSize(paint.getTextSize() * width / textWidth);
        }
    }

    void draw(Canvas canvas) {
        float x = left + width / 2;
        if (paint.getTextAlign() == Paint.Align.LEFT) {
            x = left;
        } else if (paint.getTextAlign() == Paint.Align.RIGHT) {
            x = left + width;
        }
        canvas.drawText(text, x, top + (height - paint.ascent() - paint.descent()) / 2, paint);
    }
}
