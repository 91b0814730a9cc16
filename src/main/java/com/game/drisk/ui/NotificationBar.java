/*
 * Draws a message over the view according to bit flags in mode: VISIBLE gates both drawing and
 * touch handling, CLOSEABLE lets a touch dismiss it, and SIMPLE replaces the dimmed, glowing bar
 * with shadowed text near the bottom. showNotification and clearNotification only store state and
 * do not invalidate, so the caller must request a redraw. The bar rectangle is worked out from the
 * canvas size at the first visible draw and reused afterwards.
 */
package com.game.drisk.ui;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;

public class NotificationBar extends LandscapeView {

    /**
     * Flags combine with OR, for example MODE_VISIBLE | MODE_CLOSEABLE = 3.
     */
    public static final int MODE_CLEAR = 0;
    public static final int MODE_VISIBLE = 1 << 0;
    public static final int MODE_CLOSEABLE = 1 << 1;
    public static final int MODE_SIMPLE = 1 << 2;
    
    public static final int SIMPLE_SHADOW = 4;

    public static final int BAR_HEIGHT = 32;
    public static final int GLOW_AMOUNT = 8;

    public static final int TEXT_SIZE = 20;

    public static final int BAR_COLOR = 0xaa000000;
    public static final int MASK_COLOR = 0x44000000;
    public static final int TEXT_COLOR = Color.WHITE;

    private String text;

    private int mode;
    private Rect bar;
    private int color;

    private final Paint paint = new Paint();

    /**
     * Creates a new notification bar.
     * 
     * @param c
     *            Context
     */
    public NotificationBar(Context c) {
        super(c);

        paint.setAntiAlias(true);
        paint.setTextSize(TEXT_SIZE);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * When hidden, the touch is not consumed. When visible but not closeable it is consumed,
     * blocking the views beneath. When closeable, the bar clears and redraws, and the method still
     * returns false.
     */
    public boolean onTouchEvent(MotionEvent event) {
        if ((mode & MODE_VISIBLE) == 0) {
            return false;
        }

        if ((mode & MODE_CLOSEABLE) == 0) {
            return true;
        } else {
            mode = MODE_CLEAR;
            invalidate();
        }

        return false;
    }

    @Override
    public void landscapeDraw(Canvas c) {
        if ((mode & MODE_VISIBLE) == 0) {
            return;
        }

        // Cached once, so a later size change does not move the bar; with height 320, y = (320 -
        // 32) / 2 = 144 and the bar spans 144 to 176.
        if (bar == null) {
            int y = (c.getHeight() - BAR_HEIGHT) / 2;
            bar = new Rect(0, y, c.getWidth(), y + BAR_HEIGHT);
        }
        if ((mode & MODE_SIMPLE) > 0) {
            drawSimple(c);
        } else {
            drawFull(c);
        }
    }

    /**
     * The first pass draws black text with a SOLID blur of radius 4 as a shadow, then white text
     * on the same spot, 60 pixels above the bottom; the notification color is not used in this
     * mode.
     */
    private void drawSimple(Canvas c) {
        paint.setTextSize(16);
        paint.setColor(Color.BLACK);
        paint.setMaskFilter(new BlurMaskFilter(SIMPLE_SHADOW, BlurMaskFilter.Blur.SOLID));
        c.drawText(text, bar.width() / 2, c.getHeight() - 60, paint);
        paint.setMaskFilter(null);
        paint.setColor(Color.WHITE);
        c.drawText(text, bar.width() / 2, c.getHeight() - 60, paint);
    }

    /**
     * Dims the whole clip area, spreads an 8-pixel outer glow in the notification color around the
     * bar, covers the bar in translucent black, then writes white text with its baseline 10 pixels
     * above the bar's bottom. Text size is set again because drawSimple leaves it at 16.
     */
    private void drawFull(Canvas c) {
        paint.setTextSize(TEXT_SIZE);
        paint.setColor(MASK_COLOR);
        c.drawRect(c.getClipBounds(), paint);

        paint.setColor(color);
        paint.setMaskFilter(new BlurMaskFilter(GLOW_AMOUNT,
                BlurMaskFilter.Blur.OUTER));
        c.drawRect(bar, paint);
        paint.setMaskFilter(null);

        paint.setColor(BAR_COLOR);
        c.drawRect(bar, paint);

        paint.setColor(TEXT_COLOR);
        c.drawText(text, bar.width() / 2, bar.top + BAR_HEIGHT - 10, paint);
    }

    public void clearNotification() {
        mode = MODE_CLEAR;
    }

    public void showNotification(String text, int color, int mode) {
        this.color = color;
        this.text = text;
        this.mode = mode;
    }
}
