/*
 * Shows a six-digit numeric code as six boxed cells with one dot per typed digit, while the
 * EditText keeps the real text for getText. onDraw replaces the normal drawing entirely, so the
 * digits themselves never appear.
 */
package com.fenvero.jsgnsmrz.register_wzj;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 6 位数字认证码输入框：画 6 个格子，每个已输入的位置画一个圆点
 */
public class PasswordInputView extends EditText {
    private static final int LENGTH = 6;
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PasswordInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        // The length filter caps input at six characters, which keeps every dot inside a cell.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(LENGTH)});
        setCursorVisible(false);
        setBackgroundColor(Color.TRANSPARENT);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2);
        borderPaint.setColor(Color.GRAY);
        dotPaint.setColor(Color.BLACK);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Each cell is a sixth of the width; for example, 600 px wide gives 100 px cells.
        float cell = (float) getWidth() / LENGTH;
        int height = getHeight();
        for (int i = 0; i < LENGTH; i++) {
            // Borders are inset by one pixel so the 2 px strokes of neighbouring cells do not
            // overlap and the outer edges are not clipped.
            canvas.drawRect(i * cell + 1, 1, (i + 1) * cell - 1, height - 1, borderPaint);
        }
        for (int i = 0; i < getText().length(); i++) {
            // Dot i sits at the centre of cell i, with a radius of an eighth of the cell's smaller
            // side; 100x100 cells give 12.5 px dots.
            canvas.drawCircle(i * cell + cell / 2, height / 2f, Math.min(cell, height) / 8, dotPaint);
        }
    }
}
