package com.game.drisk.ui.menu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.game.drisk.R;

/**
 * A UI widget to assign players to slots on a given map. When clicked, each
 * slot cycles between being a player, AI and not a player.
 * 
 */
public class PlayerSelect extends View {

    /**
     * The values are not in cycle order: PLAYER (0) goes to AI (2), then NONE (1).
     */
    public static final int STATUS_PLAYER = 0;
    public static final int STATUS_AI = 2;
    public static final int STATUS_NONE = 1;
    public static final int MAX_PLAYERS = 6;

    /* pixel offset of troop/ai icon within a slot */
    private static final int ICON_PLAYER_X = 13;
    private static final int ICON_PLAYER_Y = 16;
    private static final int ICON_AI_X = 14;
    private static final int ICON_AI_Y = 17;

    private static final int ICON_END_PADDING = 4;

    private final Bitmap bar;
    private final Bitmap player;
    private final Bitmap ai;

    /* size of each player slot on the bar */
    private final int blockSize;

    /* current status of each player slot */
    private int[] playerMap = new int[MAX_PLAYERS];

    public int[] getPlayerMap() {
        return playerMap;
    }

    public PlayerSelect(Context context, AttributeSet attrs) {
        super(context, attrs);

        bar = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.menu_pselect);
        player = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.menu_ptroop);
        ai = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.menu_pai);

        // The bar is split into MAX_PLAYERS equal slots; with a 300 px bar each slot is 50 px.
        blockSize = bar.getWidth() / MAX_PLAYERS;

        resetPlayers();
    }

    public void resetPlayers() {
        for (int i = 0; i < playerMap.length; i++) {
            playerMap[i] = STATUS_PLAYER;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The view is always exactly the size of the bar bitmap, whatever the parent asks for.
        setMeasuredDimension(bar.getWidth(), bar.getHeight());
    }

    @Override
    public void onDraw(Canvas canvas) {
        final Paint p = new Paint();

        canvas.drawBitmap(bar, 0, 0, p);

        for (int i = 0; i < playerMap.length; i++) {
            /* padding at ends of bar seems bigger */
            int endPad = 0;
            // The first icon moves 4 px right and the last moves 4 px left.
            if (i == 0) {
                endPad = ICON_END_PADDING;
            }
            // With a single slot, this second check overrides the first.
            if (i == playerMap.length - 1) {
                endPad = -ICON_END_PADDING;
            }

            /* draw the player or ai icon depending on status */
            if (playerMap[i] == STATUS_PLAYER) {
                canvas.drawBitmap(player, blockSize * i + ICON_PLAYER_X + endPad, ICON_PLAYER_Y, p);
            } else if (playerMap[i] == STATUS_AI) {
                canvas.drawBitmap(ai, blockSize * i + ICON_AI_X + endPad, ICON_AI_Y, p);
            }
        }
    }

    private void cyclePlayer(int player) {
        if (playerMap[player] == STATUS_PLAYER) {
            playerMap[player] = STATUS_AI;
        } else if (playerMap[player] == STATUS_AI) {
            playerMap[player] = STATUS_NONE;
        } else if (playerMap[player] == STATUS_NONE) {
            playerMap[player] = STATUS_PLAYER;
        }
    }

    /**
     * Cycles the status of the slot that was touched.
     * 
     * @param e
     *            TouchEvent triggered
     */
    public void doClick(MotionEvent e) {
        // The touch x is turned into a slot index, for example x=120 with 50 px slots gives slot
        // 2; touches past either end are clamped to the edge slots.
        int player = (int) Math.floor(e.getX() / blockSize);
        if (player >= playerMap.length) {
            player = playerMap.length - 1;
        }
        if (player < 0) {
            player = 0;
        }

        cyclePlayer(player);
    }

    /**
     * Returns as soon as a second occupied slot is found.
     */
    public boolean hasTwoPlayers() {
        boolean two = false;
        int pCount = 0;

        /* loop over players, making sure at least 2 are left */
        for (int i = 0; i < playerMap.length; i++) {
            if (playerMap[i] != STATUS_NONE) {
                pCount++;
                if (pCount == 2) {
                    two = true;
                    break;
                }
            }
        }

        return two;
    }

    public void setPlayerMap(int[] playerMap) {
        // Null is ignored so a missing saved array keeps the current map.
        if (playerMap != null) {
            this.playerMap = playerMap;
        }
    }
}
