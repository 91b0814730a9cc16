/*
 * An overlay that stacks the dimming background view and a centered horizontal row of three
 * CardSet views, one per card type. cardsClicked makes it visible; it hides on any touch not taken
 * by a card set, or when a card set gesture ends. Pressing a card set previews which cards a
 * redemption would use; releasing clears the preview, calls gl.redeemCards with that set's type
 * and hides the overlay.
 */
package com.game.drisk.ui.cards;

import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.game.drisk.Card;
import com.game.drisk.Game;
import com.game.drisk.Player;
import com.game.drisk.ui.GameLayout;

public class CardViewerLayout extends FrameLayout {
    private final GameLayout gl;
    private final LinearLayout ll;
    private final CardSet[] cs;

    public CardViewerLayout(GameLayout gl) {
        super(gl.getContext());
        this.gl = gl;

        addView(new CardViewerBackground(this.gl));

        ll = new LinearLayout(getContext());
        ll.setOrientation(LinearLayout.HORIZONTAL);
        ll.setGravity(Gravity.CENTER_HORIZONTAL);

        // cardSetHit indexes cs by the card type, so each set must sit at the index equal to its
        // type value.
        cs = new CardSet[3];
        cs[0] = new CardSet(gl, this, Card.TYPE_1);
        cs[1] = new CardSet(gl, this, Card.TYPE_2);
        cs[2] = new CardSet(gl, this, Card.TYPE_3);

        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        llp.setMargins(10, 10, 0, 0);

        ll.addView(cs[0], llp);
        ll.addView(cs[1], llp);
        ll.addView(cs[2], llp);
        this.addView(ll);
    }

    /**
     * Outside the reinforce stage any touch on a set just hides the viewer. On press, three of the
     * touched type highlight that set's top three cards; failing that, one of each type highlights
     * the top card of every set. On release the highlights are cleared and redeemCards is called
     * with the touched type, even if the press highlighted nothing.
     */
    public void cardSetHit(MotionEvent event, CardSet src) {
        if (gl.getStage() != Game.STAGE_REINFORCE) {
            setVisibility(View.INVISIBLE);
            return;
        } else {
            Player cp = gl.getCurrentPlayer();
            if (event.getAction() == MotionEvent.ACTION_DOWN) {

                if (cp.hasSet(src.type)) {
                    Log.v("cardset", "type " + src.type);
                    cs[src.type].setHighlight(CardSet.HIGHLIGHT_THREE);
                    cs[src.type].invalidate();
                } else if (cp.hasOneEach()) {
                    Log.v("cardset", "all");
                    cs[0].setHighlight(CardSet.HIGHLIGHT_ONE);
                    cs[1].setHighlight(CardSet.HIGHLIGHT_ONE);
                    cs[2].setHighlight(CardSet.HIGHLIGHT_ONE);
                    invalidate();
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                cs[0].setHighlight(CardSet.HIGHLIGHT_NONE);
                cs[1].setHighlight(CardSet.HIGHLIGHT_NONE);
                cs[2].setHighlight(CardSet.HIGHLIGHT_NONE);
                gl.redeemCards(src.type);
                setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (getVisibility() == View.INVISIBLE) {
            return false;
        } else {
            setVisibility(View.INVISIBLE);
            return true;
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The row starts at half the layout's bottom minus 60; with b = 320 the top padding is
        // 100.
        ll.setPadding(0, b / 2 + CardViewerBackground.CARDSET_BAR_OFFSETY, 0, 0);
        super.onLayout(changed, l, t, r, b);
    }

    public void cardsClicked() {
        // Layout is requested so each set re-measures for the current card counts before the
        // viewer shows.
        ll.requestLayout();
        cs[0].requestLayout();
        cs[1].requestLayout();
        cs[2].requestLayout();

        setVisibility(View.VISIBLE);
    }
}
