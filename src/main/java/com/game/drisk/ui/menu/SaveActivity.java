/*
 * Lists the saved games found in the external-storage save folder and returns the user's choice to
 * the caller. The SAVING extra sets the mode. In load mode the name input is removed, and tapping
 * a row returns that file's absolute path. In save mode, tapping a row copies its name into the
 * text box, and the save button returns the typed name, after an overwrite confirmation if an
 * existing save matches. A long press asks to delete a save and then rebuilds the list from disk.
 * Both kinds of result go back with RESULT_OK under the SaveFile extra on the launching intent.
 */
package com.game.drisk.ui.menu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.game.drisk.GameActivity;
import com.game.drisk.R;
import com.game.drisk.SaveGame;
import com.game.drisk.SettingsManager;
import com.game.drisk.ui.GameLayout;

import java.io.File;
import java.util.ArrayList;

/**
 * Selects a save file to load, or a name to save the current game under
 * 
 */
public class SaveActivity extends Activity {
    /**
     * If the extra is missing, the activity opens in load mode.
     */
    public static final String SAVING = "com.game.drisk.IsSaving";
    /**
     * Request codes for startActivityForResult. MainActivity uses LOAD_SELECT and compares it in
     * onActivityResult.
     */
    public static final int LOAD_SELECT = 0;
    public static final int SAVE_SELECT = 1;

    private ListView saveList;
    /**
     * Set once in onCreate. It decides whether a row tap fills the name box or finishes with a
     * load result.
     */
    private boolean isSave;

    public void itemClicked(final SaveGameItem item) {
        if (isSave) {
            final EditText et = (EditText) findViewById(R.id.save_name);
            et.setText(item.getName());
            // Moves the cursor to the end so the user can extend the copied name.
            et.setSelection(et.getText().length());
        } else {
            // Load mode returns a full path, while save mode returns only a bare name.
            launchGame(item.getSaveFile().getAbsolutePath());
        }
    }

    public void saveClicked() {
        final EditText et = (EditText) findViewById(R.id.save_name);
        final String saveName = et.getText().toString();
        // An empty name does nothing, and the screen stays open.
        if (!saveName.equals("")) {
            final int itemCount = saveList.getCount();
            for (int i = 0; i < itemCount; i++) {
                final SaveGameItem sgi = (SaveGameItem) saveList
                        .getItemAtPosition(i);
                // The match ignores case. For example, typing "game1" when "Game1" exists asks to
                // overwrite, and on yes the existing spelling "Game1" is returned.
                if (sgi.getName().equalsIgnoreCase(saveName)) {
                    confirmOverwrite(sgi.getName());
                    return;
                }
            }
            // Only the name is returned here, without a folder or extension.
            returnSaveName(saveName);

        }
    }

    public void returnSaveName(final String saveName) {
        Log.v("finish(S)", saveName);
        // Reuses the launching intent as the result data, so its original extras, SAVING included,
        // go back along with the name.
        final Intent result = getIntent();
        result.putExtra("com.game.drisk.SaveFile", saveName);
        setResult(RESULT_OK, result);
        finish();
    }

    public void launchGame(final String saveName) {
        Log.v("finish(L)", saveName);
        // Same result path as returnSaveName, but the value here is an absolute file path, and
        // MainActivity reads it as such.
        final Intent result = getIntent();
        result.putExtra("com.game.drisk.SaveFile", saveName);
        setResult(RESULT_OK, result);
        finish();
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set before the list is built, because SaveGameItem.getModified formats dates with this
        // string.
        GameActivity.DATE_FORMAT = getResources()
                .getString(R.string.date_format);
        SettingsManager
                .setPreferences(PreferenceManager
                        .getDefaultSharedPreferences(getApplicationContext()));

        setContentView(R.layout.save_select);

        final LinearLayout selectLayout = (LinearLayout) findViewById(R.id.save_select);
        // Has to be read before the listeners are set, because it decides which input views stay.
        isSave = getIntent().getBooleanExtra(SAVING, false);
        if (!isSave) {
            final View saveInput = findViewById(R.id.save_input);
            // In load mode the input row is removed, so save_button never gets a listener.
            selectLayout.removeView(saveInput);
        } else {
            final Button saveButton = (Button) findViewById(R.id.save_button);
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    saveClicked();
                }
            });
        }

        saveList = (ListView) findViewById(R.id.save_list);
        saveList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(final AdapterView<?> av,
                    final View v, final int position, final long id) {
                confirmDelete((SaveGameItem) saveList
                        .getItemAtPosition(position), position);
                // Consumed, so the normal click does not fire after a long press and load or
                // rename the save that is being deleted.
                return true;
            }

        });
        saveList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> av, final View v,
                    final int position, final long id) {
                Log.v("click", saveList.getItemAtPosition(position).toString());
                itemClicked((SaveGameItem) saveList.getItemAtPosition(position));
            }
        });

        // SaveAdapter sorts the array when it is built, so the rows appear in file-path order.
        saveList.setAdapter(new SaveAdapter(this, R.layout.save_item,
                buildList()));
    }

    private SaveGameItem[] buildList() {
        final ArrayList<SaveGameItem> saveGames = new ArrayList<SaveGameItem>();
        // If storage is not mounted, an error dialog is shown and the list is empty.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            final File saveDir = new File(Environment
                    .getExternalStorageDirectory(),
                    "/Android/data/com.game.drisk/save/");
            // A missing folder gives an empty list instead of a failure from list().
            if (!saveDir.isDirectory()) {
                return new SaveGameItem[0];
            }

            // GameActivity.FILTER decides which file names count as saves.
            final String[] files = saveDir.list(GameActivity.FILTER);
            Log.v("files", "" + files.length);
            for (int i = 0; i < files.length; i++) {
                // Any file that fails to parse is skipped silently, so the other saves still show.
                try {
                    final File saveFile = new File(saveDir, files[i]);
                    final SaveGame saveGame = SaveGame.fromFile(saveFile
                            .getAbsolutePath());
                    saveGames.add(new SaveGameItem(saveGame, saveFile));
                } catch (final Exception e) {
                }
            }
        } else {
            GameActivity.errorDialog(this, getResources().getString(
                    R.string.error_storage));
        }
        return saveGames.toArray(new SaveGameItem[saveGames.size()]);
    }

    private void deleteSave(final File saveFile) {
        saveFile.delete();
    }

    private void confirmDelete(final SaveGameItem saveGame, final int index) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The confirm_delete string and the save's name are passed to GameLayout.replace to build
        // the message.
        final String messageStr = GameLayout.replace(getResources().getString(
                R.string.confirm_delete), new String[] { saveGame.getName() });
        builder.setMessage(messageStr);
        // Not cancelable, so only yes or no can close the dialog.
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.dialog_yes,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int id) {
                        // The list is rebuilt from disk rather than having one row removed, so it
                        // shows what is actually in the folder.
                        deleteSave(saveGame.getSaveFile());
                        saveList.setAdapter(new SaveAdapter(SaveActivity.this,
                                R.layout.save_item, buildList()));
                    }
                });
        builder.setNegativeButton(R.string.dialog_no,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    private void confirmOverwrite(final String oldName) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final String messageStr = GameLayout.replace(getResources().getString(
                R.string.confirm_overwrite), new String[] { oldName });
        builder.setMessage(messageStr);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.dialog_yes,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int id) {
                        // Returns the existing name's spelling, not the typed one, so the existing
                        // save is the one reused.
                        returnSaveName(oldName);
                    }
                });
        builder.setNegativeButton(R.string.dialog_no,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }
}
