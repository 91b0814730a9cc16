/*
 * An empty string adapter that only forwards its context and row layout id.
 */
package com.game.drisk.ui.menu;

import android.content.Context;
import android.widget.ArrayAdapter;

public class MapAdapter extends ArrayAdapter<String> {
    public MapAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
    }

}
