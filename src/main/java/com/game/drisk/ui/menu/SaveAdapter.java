/*
 * Turns SaveGameItem objects into list rows. The constructor sorts the array once. getView then
 * fills a row's name, modified date and map label, and adds one PlayerIcon for each player slot.
 */
package com.game.drisk.ui.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.game.drisk.R;

import java.util.Arrays;

/**
 * Adapter for lists of saved games on disk
 * 
 */
public class SaveAdapter extends ArrayAdapter<SaveGameItem> {

    private SaveActivity saveSelect;
    private SaveGameItem[] saves;

    public SaveAdapter(SaveActivity saveSelect, int textViewResourceId,
            SaveGameItem[] saves) {
        // ArrayAdapter wraps this array as a list backed by it, so sorting the array in place also
        // reorders what getItemAtPosition returns. The saves[position] values used in getView stay
        // aligned with it.
        super(saveSelect, textViewResourceId, saves);
        this.saveSelect = saveSelect;
        this.saves = saves;

        Arrays.sort(this.saves);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // Inflates a row only when the list has no recycled view to reuse.
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.save_item, null);
        }

        TextView name = (TextView) v.findViewById(R.id.save_name);
        name.setText(saves[position].getName());
        TextView date = (TextView) v.findViewById(R.id.save_date);
        date.setText(saves[position].getModified());
        TextView map = (TextView) v.findViewById(R.id.save_map);
        map.setText(parent.getResources().getString(R.string.map) + ": " + saves[position].getMap());

        LinearLayout playerList = (LinearLayout) v
                .findViewById(R.id.player_list);
        // A recycled row still holds the icons of the save it showed before, so they are cleared
        // first.
        playerList.removeAllViews();

        int[] playerMap = saves[position].getPlayerMap();
        for (int i = 0; i < playerMap.length; i++) {
            // Each icon's index chooses its colour, and its status chooses the troop image, the AI
            // image or none.
            playerList.addView(new PlayerIcon(getContext(), i, playerMap[i]));
        }

        return v;
    }

}
