/*
 * Dims the card viewer and writes one status line, chosen by the first condition that holds: no
 * cards, not the reinforce stage, no redeemable set, or else a redeem prompt. The prompt gets the
 * troop count from the game's cardTroops, passed as the single value to GameLayout.replace.
 */
package com.game.drisk.ui.cards;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.game.drisk.Game;
import com.game.drisk.R;
import com.game.drisk.ui.GameLayout;
import com.game.drisk.ui.LandscapeView;

public class CardViewerBackground extends LandscapeView {

    private final GameLayout gl;
    private final Paint paint;

    /**
     * CardViewerLayout uses this to place the row of card sets 60 pixels above the vertical
     * middle.
     */
    public static final int CARDSET_BAR_OFFSETY = -60;

    public static final int MASK_COLOR = 0x44000000;

    public static final int MESSAGE_SIZE = 16;
    public static final int MESSAGE_OFFSET = 60;
    public static final int MESSAGE_COLOR = Color.WHITE;

    public CardViewerBackground(GameLayout gl) {
        super(gl.getContext());
        this.gl = gl;
        this.paint = new Paint();

        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(MESSAGE_COLOR);
        paint.setTextSize(MESSAGE_SIZE);
    }

    @Override
    public void landscapeDraw(Canvas c) {
        // Drawing translucent black over everything darkens the map beneath the viewer.
        c.drawColor(MASK_COLOR);

        String msg;
        if (gl.getCurrentPlayer().numCards() == 0) {
            msg = gl.getResources().getString(R.string.no_cards);
        } else if (gl.getStage() != Game.STAGE_REINFORCE) {
            msg = gl.getResources().getString(R.string.cannot_cards);
        } else if (!gl.getCurrentPlayer().canRedeem()) {
            msg = gl.getResources().getString(R.string.no_redeemable_cards);
        } else {
            msg = gl.getResources().getString(R.string.redeem_cards);
            msg = GameLayout.replace(msg, new String[] { Integer
                    .toString(gl.getGame().cardTroops()) });
        }

        // Centered horizontally, with the baseline 60 pixels above the bottom edge.
        c.drawText(msg, c.getWidth() / 2f, c.getHeight() - MESSAGE_OFFSET,
                paint);
    }
}
