/*
 * Draws text justified. TextView lays out the lines, then each line is redrawn here with its
 * characters spread to span the content width. The last line and lines ending in a newline are
 * drawn normally.
 */
package com.fenvero.jsgnsmrz.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 两端对齐的 TextView：除段落末行外，每行字符均匀铺满整行宽度
 */
public class AlignTextView extends TextView {

    public AlignTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Layout layout = getLayout();
        if (layout == null) {
            // Without a layout there are no line positions yet, so normal drawing is used.
            super.onDraw(canvas);
            return;
        }
        TextPaint paint = getPaint();
        // Drawing bypasses TextView, so the colour for the current state must be put on the paint
        // by hand.
        paint.setColor(getCurrentTextColor());
        paint.drawableState = getDrawableState();
        CharSequence text = getText();
        int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        for (int i = 0; i < layout.getLineCount(); i++) {
            String line = text.subSequence(layout.getLineStart(i), layout.getLineEnd(i)).toString();
            // A line ending in a newline closes a paragraph and stays left-aligned.
            boolean paragraphEnd = i == layout.getLineCount() - 1 || line.endsWith("\n");
            line = line.replace("\n", "");
            float x = getCompoundPaddingLeft();
            float y = getCompoundPaddingTop() + layout.getLineBaseline(i);
            // Lines under two characters skip justification, which would otherwise divide by zero.
            if (paragraphEnd || line.length() < 2) {
                canvas.drawText(line, x, y, paint);
                continue;
            }
            // Spare width is split over the gaps between characters; for example, 300 px of width,
            // 240 px of text and 7 characters give 10 px gaps.
            float gap = (width - paint.measureText(line)) / (line.length() - 1);
            for (int j = 0; j < line.length(); j++) {
                String c = String.valueOf(line.charAt(j));
                canvas.drawText(c, x, y, paint);
                x += paint.measureText(c) + gap;
            }
        }
    }
}
