/*
 * Draws a fanned stack of the cards of one type, taking the count from GameLayout each time it
 * measures or draws, and passes presses and releases to CardViewerLayout. The highlight mode set
 * by the layout tints the top card or the top three cards in the current player's color. onMeasure
 * sizes the view to the unscaled fan, or to nothing when the player holds none of this type.
 */
package com.game.drisk.ui.cards;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.game.drisk.Card;
import com.game.drisk.R;
import com.game.drisk.ui.GameLayout;
import com.game.drisk.ui.LandscapeView;

public class CardSet extends LandscapeView {

    private final Bitmap image;
    private final GameLayout gl;
    private final CardViewerLayout cv;

    public final int type;

    private static final int CARD_OFFSETX = 10;
    private static final float CARD_SCALE = 0.9f;

    public static final int HIGHLIGHT_NONE = 0;
    public static final int HIGHLIGHT_ONE = 1;
    public static final int HIGHLIGHT_THREE = 2;

    private final Paint paint;

    private int highlightMode;

    public CardSet(GameLayout gl, CardViewerLayout cv, int type) {
        super(gl.getContext());
        this.gl = gl;
        this.cv = cv;
        this.type = type;

        // TYPE_2 and TYPE_3 get their own images; any other type gets the first image.
        int image = R.drawable.card_type1;
        if (type == Card.TYPE_2) {
            image = R.drawable.card_type2;
        } else if (type == Card.TYPE_3) {
            image = R.drawable.card_type3;
        }

        this.image = BitmapFactory.decodeResource(
                getContext().getResources(), image);
        paint = new Paint();
    }

    private int numCards() {
        return gl.getCardCount(type);
    }

    /**
     * Returns true for every event so the view keeps receiving the gesture and the release reaches
     * cardSetHit.
     */
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN
                || event.getAction() == MotionEvent.ACTION_UP) {
            cv.cardSetHit(event, this);
        }

        return true;
    }

    public void setHighlight(int mode) {
        highlightMode = mode;
    }

    @Override
    public void landscapeDraw(Canvas c) {
        final int n = numCards();
        if (n == 0) {
            return;
        }

        // Cleared so HIGHLIGHT_NONE draws untinted; handleHighlight changes the filter only in the
        // other modes.
        paint.setColorFilter(null);
        for (int i = 0; i < n; i++) {
            // Card i sits 10*i pixels from the left, top-aligned, scaled by 0.9^(n-i-1) so the
            // last card is full size; for n = 3 the scales are 0.81, 0.9 and 1.0 at lefts 0, 10
            // and 20.
            int cardLeft = i * CARD_OFFSETX;
            final float scale = (float) Math.pow(CARD_SCALE, n - i - 1);

            handleHighlight(i, n);

            Rect src = new Rect(0, 0, image.getWidth(), image.getHeight());
            Rect dst = new Rect(cardLeft, 0,
                    (int) (image.getWidth() * scale) + cardLeft,
                    (int) (image.getHeight() * scale));

            c.drawBitmap(image, src, dst, paint);
        }
    }

    /**
     * ONE tints only the last, full-size card; THREE tints the last three, which is every card
     * when n is under 3.
     */
    private void handleHighlight(int i, int n) {
        if (highlightMode == HIGHLIGHT_ONE) {
            paint.setColorFilter(i == n - 1 ? new LightingColorFilter(gl
                    .getCurrentPlayer().getColor(), 0) : null);
        }

        if (highlightMode == HIGHLIGHT_THREE) {
            paint.setColorFilter(i >= n - 3 ? new LightingColorFilter(gl
                    .getCurrentPlayer().getColor(), 0) : null);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is the image width plus 10 per extra card, e.g. image width + 20 for three cards;
        // zero size when empty gives the set no room in the row.
        final int n = numCards();
        if (n == 0) {
            setMeasuredDimension(0, 0);
        } else {
            setMeasuredDimension(image.getWidth() + (numCards() - 1)
                    * CARD_OFFSETX, image.getHeight());
        }
    }
}
