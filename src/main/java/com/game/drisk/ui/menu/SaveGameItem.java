/*
 * Pairs a parsed SaveGame with the file it came from. The display name and modified date come from
 * the file, while the map and player data come from the SaveGame. Items are ordered by file path.
 */
package com.game.drisk.ui.menu;

import android.text.format.DateFormat;

import com.game.drisk.GameActivity;
import com.game.drisk.SaveGame;

import java.io.File;

/**
 * Holds information for a specific saved game.
 * 
 */
public class SaveGameItem implements Comparable<SaveGameItem> {

    private final SaveGame saveGame;
    private final File saveFile;

    public SaveGameItem(SaveGame saveGame, File saveFile) {
        this.saveGame = saveGame;
        this.saveFile = saveFile;
    }

    public String getName() {
        String name = saveFile.getName();
        // Drops only the last extension, so "campaign.v2.sav" gives "campaign.v2". A name with no
        // dot makes lastIndexOf return -1, and substring then throws.
        return name.substring(0, name.lastIndexOf('.'));
    }

    public String getModified() {
        // Uses the DATE_FORMAT string that the activities set in onCreate.
        return DateFormat.format(GameActivity.DATE_FORMAT,
                saveFile.lastModified()).toString();
    }

    public int[] getPlayerMap() {
        return saveGame.getPlayerMap();
    }

    public String getMap() {
        return saveGame.getMap();
    }

    public SaveGame getSaveGame() {
        return saveGame;
    }

    public File getSaveFile() {
        return saveFile;
    }

    @Override
    public int compareTo(SaveGameItem item) {
        // File.compareTo compares path names. Since all saves share one folder, this orders them
        // by file name.
        return saveFile.compareTo(item.getSaveFile());
    }

}
