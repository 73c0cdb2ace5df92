/*
 * A TextView that draws its text twice: first in black with a 2-pixel FILL_AND_STROKE paint, then
 * the normal TextView drawing on top, so the glyphs get a dark outline. On every draw the stroke
 * paint copies size, flags and typeface from the view's own paint, so it stays in step with the
 * text.
 */
package com.zalvidor.shentu.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

public class STOutlineTextView extends TextView {

    private TextPaint strokePaint;

    public STOutlineTextView(Context context) {
        super(context);
    }

    public STOutlineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public STOutlineTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // The paint is created lazily on the first draw, because no constructor sets it.
        if (strokePaint == null) {
            // 初始化paint对象
            strokePaint = new TextPaint();
        }

        final TextPaint textPaint = getPaint();
        strokePaint.setTextSize(textPaint.getTextSize());
        strokePaint.setFlags(textPaint.getFlags());
        strokePaint.setTypeface(textPaint.getTypeface());
        strokePaint.setAlpha(textPaint.getAlpha());
        // 设置描边
        strokePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // 设置描边颜色
        strokePaint.setColor(Color.parseColor("#000000"));
        // 设置描边的厚度
        strokePaint.setStrokeWidth(2);

        String text = getText().toString();
        // This centres the outline across the full view width; for example, width 300 and text 100
        // wide give x = 100. It lines up with the text that super draws only when that text is
        // also horizontally centred.
        float x = (getWidth() - strokePaint.measureText(text)) / 2f;
        float y = getBaseline();
        canvas.drawText(text, x, y, strokePaint);

        // The normal text is drawn after the outline, so its fill covers the inner half of the
        // stroke.
        super.onDraw(canvas);
    }
}
