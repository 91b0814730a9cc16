/*
 * Draws the cards icon with the current player's card count once the game reaches the reinforce
 * stage. The icon and count are fully opaque when the player can redeem and faded to alpha 100
 * otherwise, and the icon is tinted in the player's color only during the reinforce stage itself.
 * A release on the icon opens the cards through gl.clickCards unless the current player is
 * computer-controlled.
 */
package com.game.drisk.ui.cards;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.game.drisk.Game;
import com.game.drisk.Player;
import com.game.drisk.R;
import com.game.drisk.ui.GameLayout;
import com.game.drisk.ui.LandscapeView;

public class CardsIcon extends LandscapeView {

    private final Bitmap icon;
    private final Paint paint;
    private GameLayout gl;

    private static final int ALPHA_FADE = 100;

    /**
     * The positions are static, so every instance shares them and each constructor recomputes
     * POSITION_TOP.
     */
    private static int POSITION_LEFT = 8;
    private static int POSITION_TOP;

    private static final int TEXT_LEFT = 16;
    private static final int TEXT_TOP = 23;
    private static final int TEXT_SIZE = 14;
    private static final float TEXT_STROKE = 2;

    public CardsIcon(final GameLayout gl, int height) {
        super(gl.getContext());
        this.gl = gl;

        icon = BitmapFactory.decodeResource(gl.getResources(), R.drawable.cards);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TEXT_SIZE);
        paint.setStrokeWidth(TEXT_STROKE);

        // Centers the icon vertically; with height 320 and a 40-pixel icon the top is (320 - 40) /
        // 2 = 140.
        POSITION_TOP = (height - icon.getHeight()) / 2;
        layout(POSITION_LEFT, POSITION_TOP, POSITION_LEFT + icon.getWidth(),
                POSITION_TOP + icon.getHeight());
    }

    @Override
    public void landscapeDraw(Canvas c) {
        // Stages numbered below reinforce draw nothing.
        if (gl.getStage() < Game.STAGE_REINFORCE) {
            return;
        }
        Player cp = gl.getCurrentPlayer();

        if (cp == null) {
            return;
        }
        int nc = cp.numCards();
        boolean can = cp.canRedeem();
        int alpha = can ? 255 : ALPHA_FADE;
        paint.setAlpha(alpha);

        if (gl.getStage() == Game.STAGE_REINFORCE) {
            paint.setColorFilter(new LightingColorFilter(cp.getColor(), 0));
        }
        c.drawBitmap(icon, 0, 0, paint);
        paint.setColorFilter(null);

        // The count is drawn twice, first as a 2-pixel black stroke and then as white fill, to
        // outline it; alpha is set again after each setColor because setColor replaces it.
        paint.setColor(Color.BLACK);
        paint.setAlpha(alpha);
        paint.setStyle(Paint.Style.STROKE);
        c.drawText(Integer.toString(nc), TEXT_LEFT, TEXT_TOP, paint);

        paint.setColor(Color.WHITE);
        paint.setAlpha(alpha);
        paint.setStyle(Paint.Style.FILL);
        c.drawText(Integer.toString(nc), TEXT_LEFT, TEXT_TOP, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (gl.getCurrentPlayer().isAI()) {
            // ignore touches during a computer player's turn
            return true;
        }

        // Only the release opens the cards, but every event returns true so the release still
        // arrives.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            gl.clickCards(event);
        }
        return true;
    }
}
