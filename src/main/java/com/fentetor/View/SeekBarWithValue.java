/*
 * Extends SeekBar to draw its current value, shifted by an offset and followed by a unit suffix,
 * as bold white shadowed text centred over the bar. Each constructor sets an empty unit and zero
 * offset and then builds the Paint, and onDraw paints the text after the standard bar.
 */
package com.fentetor.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class SeekBarWithValue extends SeekBar {

    private Paint paint;
    private float scale;
    private String units;
    private int   offset;

    public SeekBarWithValue(Context context) {
        super(context);
        this.units = "";
        this.offset = 0;
        initPaint();
    }

    public SeekBarWithValue(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.units = "";
        this.offset = 0;
        initPaint();
    }

    public SeekBarWithValue(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.units = "";
        this.offset = 0;
        initPaint();
    }

    private void initPaint() {
        scale = getResources().getDisplayMetrics().density;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        // The 14 is in density-independent units, so on a screen with density 2 the text is 28
        // pixels high.
        paint.setTextSize((int) (14 * scale));
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setColor(0xffffffff);
        paint.setShadowLayer(2, 0, 0, 0xff000000);
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setUnits(String units) {
        // A space is put before the unit, so setUnits("s") with value 5 shows "5 s".
        this.units = " " + units;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The text is progress plus offset, so progress 10 with offset -5 shows "5". The baseline
        // sits 4 scaled units below the vertical middle so the glyphs look centred.
        canvas.drawText((Integer.toString(getProgress() + offset) + units) , (float) (getWidth() / 2.0) , (float) (getHeight() / 2.0 + 4 * scale) , paint);
    }
}
