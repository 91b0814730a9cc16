package com.game.drisk.ui.menu;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.LightingColorFilter;
import android.widget.ImageView;

import com.game.drisk.Player;
import com.game.drisk.R;

/**
 * A tiny icon for a player, used in menus to indicate the status of a player.
 * Either indicates a player or AI; a slot without a player shows no image.
 * 
 */
public class PlayerIcon extends ImageView {

    /**
     * A status of STATUS_NONE sets no bitmap, so the slot is an empty, padded view.
     */
    public PlayerIcon(Context context, int index, int status) {
        super(context);

        if (status == PlayerSelect.STATUS_PLAYER) {
            setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.menu_ptroop));
        } else if (status == PlayerSelect.STATUS_AI) {
            setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.menu_pai));
        }

        // index must be within Player.COLORS or this throws. A multiply filter with zero add tints
        // the icon with the player colour.
        setColorFilter(new LightingColorFilter(Player.COLORS[index], 0x00000000));
        setPadding(2, 0, 0, 0);
    }
}
