/*
 * Hosts one game of drisk. onCreate takes its start data from a save file named in the intent,
 * from a restored Bundle, or from settings and intent extras; newGame then parses the map XML and
 * builds Game and GameLayout. Each AI turn runs on its own thread, tracked in the ai list. onPause
 * and cleanUp interrupt those threads and wait until aiDone has removed each one. The running flag
 * is set in onResume and cleared in onPause and onDestroy, and Game.nextPlayer reads it to stop
 * turns advancing. Saves go through onSaveInstanceState into a Bundle that SaveGame writes, either
 * by hand through the picker or as "_autosave" after each Game.nextStage.
 */
package com.game.drisk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.game.drisk.ai.AI;
import com.game.drisk.maps.Map;
import com.game.drisk.ui.GameLayout;
import com.game.drisk.ui.menu.SaveActivity;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class GameActivity extends Activity {

	/**
	 * Intent extra holding the int array that Game.init hands to Map.initPlayers for a new game.
	 */
	public static final String PLAYER_MAP = "com.game.drisk.StartPlayerMap";
	/**
	 * Extra holding a save name or path; onCreate reads it from the launching intent and
	 * onActivityResult reads it from the picker's result.
	 */
	public static final String SAVE_FILE = "com.game.drisk.SaveFile";
	/**
	 * Action that opens the save picker; its "IsSaving" extra selects load or save mode.
	 */
	public static final String PICK_SAVE = "com.game.drisk.PICK_SAVE";
	public static final String PLAY_GAME = "com.game.drisk.PLAY";
	public static final String SHOW_HELP = "com.game.drisk.HELP";

	/**
	 * Taken relative to the external storage root; saveGame joins it with the save name and
	 * SAVE_FILE_EXT.
	 */
	public static final String SAVE_DIR = "/Android/data/com.game.drisk/save/";
	public static final String SAVE_FILE_EXT = ".drisk";
	/**
	 * Not final: each onCreate fills it from a string resource, so it is null until an activity
	 * has been created.
	 */
	public static String DATE_FORMAT;
	/**
	 * Matches by extension alone, e.g. "_autosave.drisk" is accepted.
	 */
	public static final FilenameFilter FILTER = new FilenameFilter() {
		public boolean accept(File dir, String name) {
			return name.endsWith(SAVE_FILE_EXT);
		}
	};

	private Game game;
	private String mapfile;
	private int[] playerMap;
	/**
	 * Start data for Game: a restored or file-loaded Bundle, or null for a new game, in which case
	 * Game.init uses settings.
	 */
	private Bundle instance;
	private GameLayout gl;
	/**
	 * True only between onResume and onPause or onDestroy; Game.nextPlayer does nothing while it
	 * is false.
	 */
	private boolean running;
	/**
	 * AI threads still running; each removes itself through aiDone. AI threads add and remove
	 * while the UI thread waits on it, so the list is synchronized.
	 */
	private List<AI> ai;

	public Game getGame() { return game; }

	public GameLayout getGameLayout() { return gl; }

	public boolean isRunning () { return running; }
	
	// ---------------------------------------------------------------
	// Handle AI Threads
	// ---------------------------------------------------------------

	// each AI player runs on its own thread; these need to be stopped
	// when the main ui thread pauses or exits.

	/**
	 * Callback from AI after completing its turn.
	 * @param ai
	 */
	public void aiDone (AI ai) {
		Log.v("AI", "done (" + ai + ")");
		// Cleanup runs before removal, so aiWait sees the list empty only after every finished AI
		// has cleaned up.
		ai.cleanUp();
		// Called from the AI thread, while aiWait reads the list from the UI thread.
		this.ai.remove(ai);
	}

	/**
	 * Call interrupt on all running AI threads, then spin wait
	 * until all AIs have finished.
	 */
	private void aiWait () {
		// Null on the first onCreate, because cleanUp runs there before newGame creates the list.
		if (ai != null) {
			Log.v("AI", "stopAIandWait : running = " + ai.size());
			// Only the first AI is interrupted on each pass. The loop repeats every 200 ms until
			// aiDone has removed them all, blocking the calling UI thread until then.
			while (ai.size() > 0) {
				// Locked, so an AI that removes itself after the size check leaves no empty get.
				synchronized (ai) {
					if (ai.size() > 0)
						ai.get(0).interrupt();
				}
				Log.v("AI", "quit wait");
				// An interrupted sleep is only logged, and the wait loop carries on.
				try { Thread.sleep(200); } catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Creates and runs a new AI thread, if player is AI.
	 * @param p
	 */
	public void runAI(Player p) {
		if (p.isAI()) {
			Log.v("AI", "runAI " + p);
			AI newAI = new AI(this, p);
			// Added before start, so the thread's own aiDone call always finds it in the list.
			ai.add(newAI);
			newAI.start();
		}
	}

	// ---------------------------------------------------------------
	// Handle backend of activity lifecycle
	// ---------------------------------------------------------------

	@Override
	protected void onDestroy() {
		Log.v("destroy", "bye");
		super.onDestroy();
		// Cleared before cleanUp waits, so a finishing AI cannot advance the turn and start
		// another thread.
		running = false;
		cleanUp();
	}

	private void cleanUp () {
		// AI threads are stopped before the game and layout they reach through this activity are
		// torn down.
		aiWait();
		ai = null;
		if (game != null) {
			game.destroy();
			game = null;
		}
		if (gl != null) {
			gl.destroy();
			gl = null;
		}
		System.gc();
	}

	@Override
	protected void onPause() {
		Log.v("pause", "()");
		// Cleared before aiWait, so an AI finishing meanwhile cannot make Game.nextPlayer start a
		// new AI thread.
		running = false;
		aiWait();
		super.onPause();
		System.gc();
	}

	@Override
	protected void onResume() {
		super.onResume();
		running = true;
		// Restarts an AI turn stopped by onPause, or starts the first one after onCreate, because
		// Game.init starts no AI itself; it needs game to have been set by newGame.
		if (game.getCurrentPlayer().isAI()) {
			Log.v("AI", "resume ");
			runAI(game.getCurrentPlayer());
		}
		gl.invalidate();
	}

	@Override
	public void onSaveInstanceState(Bundle instance) {
		Log.v("saveState", "hurrah");
		// Fills the Bundle that a later onCreate reads map_name and map_players from, and that
		// Game.init restores its state from.
		SaveGame.populateBundle(instance, game, mapfile, playerMap);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle instance) {

		// initialize
		super.onCreate(instance);
		DATE_FORMAT = getResources().getString(R.string.date_format);
		// Must be set before newGame, because Game.init reads SettingsManager for the start
		// player, deployment and card options.
		SettingsManager.setPreferences(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()));

		// Tears down any previous game, since onActivityResult calls onCreate again on this same
		// activity to load a save.
		cleanUp();

		String saveFile = getIntent().getStringExtra(
				GameActivity.SAVE_FILE);

		// A save file named in the intent replaces any Bundle passed in by the system.
		if (saveFile != null) {
			//  load from file
			try {
				Log.v("create", "from save: " + saveFile);
				SaveGame saveGame = SaveGame.fromFile(saveFile);
				instance = new Bundle();
				saveGame.loadBundle(instance);
			} catch (Exception ex) {

				// If fromFile fails, instance keeps the value passed in, so play goes on from that
				// Bundle or as a new game.
				GameActivity.errorDialog(this, getResources().getString(
						R.string.error_storage));
			}

		} 

		if (instance != null) {
			// load from bundle
			Log.v("create", "from instance");
			this.instance = instance;
			mapfile = this.instance.getString("map_name");
			playerMap = this.instance.getIntArray("map_players");
		} else {
			// start new game
			Log.v("create", "new game");
			mapfile = SettingsManager.mapFile();
			// New game: map name from settings, players from the intent extra that started this
			// activity.
			playerMap = getIntent().getIntArrayExtra(GameActivity.PLAYER_MAP);
		}

		newGame();
	}

	private void newGame () {
		try {

			// need to set up resources to decide on the map to load etc
			int mapResource = getResources()
					.getIdentifier(mapfile, "xml", "com.game.drisk");

			// getIdentifier returns 0 when no xml resource has that name, so the earth map is
			// loaded instead.
			if (mapResource == 0) {
				// handle missing mapfile
				mapResource = R.xml.earth;
			}

			// Parsing errors and read errors end in an error dialog, and game stays unset.
			Map map = new Map(this, mapResource);
			newGame(map, playerMap);

		} catch (XmlPullParserException e) {
			errorDialog(this, getResources().getString(R.string.error_map));
		} catch (IOException e) {
			errorDialog(this, getResources().getString(R.string.error_storage));
		}
	}

	private void newGame(Map map, int[] playerMap) {

		// instance is null for a new game, so Game.init takes its settings branch.
		game = new Game(instance, this);
		game.init(map, playerMap);

		gl = new GameLayout(getApplicationContext(), getWindowManager()
				.getDefaultDisplay(), game);
		gl.setKeepScreenOn(true);

		setContentView(gl);

		// Created after Game.init, so the list is ready before onResume calls runAI.
		ai = Collections.synchronizedList(new ArrayList<AI>());
	}

	// ---------------------------------------------------------------
	// Android menu handling
	// ---------------------------------------------------------------

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Saving is disabled once the game is over.
		menu.findItem(R.id.save_game).setEnabled(!game.isGameOver());
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.game_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean result = false;
		switch (item.getItemId()) {
		case R.id.main_menu:
			// Asks for confirmation only while a game is in progress.
			if (!game.isGameOver()) {
				confirmQuit();
			} else {
				finish();
			}
			result = true;
			break;
		case R.id.help:
			showHelp();
			result = true;
			break;
		case R.id.settings:
			openSettings();
			result = true;
			break;
		case R.id.save_game:
			saveGame();
			result = true;
			break;
		case R.id.load_game:
			loadGame();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	private void showHelp () { 
		Intent driskHelp = new Intent(SHOW_HELP);
		startActivity(driskHelp);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// Back behaves like the main menu item: confirm mid-game, finish once it is over.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!game.isGameOver()) {
				confirmQuit();
			} else {
				finish();
			}

			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	private void openSettings() {
		// Settings open through a generic edit intent with the preference category.
		Intent settingsIntent = new Intent(Intent.ACTION_EDIT);
		settingsIntent.addCategory(Intent.CATEGORY_PREFERENCE);
		startActivity(settingsIntent);
	}

	private void loadGame() {
		Intent saveSelect = new Intent(PICK_SAVE);
		// IsSaving selects the picker's mode, and the request code routes its result in
		// onActivityResult.
		saveSelect.putExtra("com.game.drisk.IsSaving", false);
		startActivityForResult(saveSelect, SaveActivity.LOAD_SELECT);
	}

	private void saveGame() {
		Intent saveSelect = new Intent(PICK_SAVE);
		saveSelect.putExtra("com.game.drisk.IsSaving", true);
		startActivityForResult(saveSelect, SaveActivity.SAVE_SELECT);
	}

	// ---------------------------------------------------------------
	// Messaging
	// ---------------------------------------------------------------

	public static void errorDialog(Context context, String message) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(message);
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.dialog_ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

		AlertDialog alert = builder.create();
		alert.show();
	}

	private void confirmQuit() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.confirm_quit);
		builder.setCancelable(false);

		builder.setPositiveButton(R.string.dialog_yes,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						GameActivity.this.finish();
					}
				});
		builder.setNegativeButton(R.string.dialog_no,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();

	}

	// ---------------------------------------------------------------
	// Handle return subprocesses (load/save games)
	// ---------------------------------------------------------------

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.v("result", "req: " + requestCode + ", result: " + resultCode
				+ ", data: " + data);
		if (requestCode == SaveActivity.LOAD_SELECT) {
			// is loading
			if (resultCode == RESULT_OK) {
				try {
					Log.v("create", "from file");
					SaveGame saveGame = SaveGame.fromFile(data
							.getStringExtra(GameActivity.SAVE_FILE));
					Bundle saveData = new Bundle();
					saveGame.loadBundle(saveData);
					// The extra is removed so that the onCreate run again uses saveData and does
					// not reload the file from the intent.
					getIntent().removeExtra(
							GameActivity.SAVE_FILE);
					// Re-runs creation in place: cleanUp stops the old game, then newGame builds
					// one from saveData.
					onCreate(saveData);
				} catch (Exception ex) {
					errorDialog(this, getResources().getString(
							R.string.error_storage));
				}
			}
		} else if (requestCode == SaveActivity.SAVE_SELECT) {
			// is saving
			if (resultCode == RESULT_OK) {
				// false, so a failed manual save shows an error dialog.
				saveGame(data.getStringExtra(GameActivity.SAVE_FILE), false);
			}
		}
	}

	private void saveGame(String saveName, boolean autosave) {
		Bundle saveBundle = new Bundle();

		// Uses the same state saving as the system does, so save files and restored states share
		// one Bundle format.
		onSaveInstanceState(saveBundle);
		try {
			File saveDir = new File(Environment.getExternalStorageDirectory(),
					SAVE_DIR);
			// e.g. the name "game1" becomes game1.drisk inside SAVE_DIR under external storage.
			File saveFile = new File(saveDir, saveName + SAVE_FILE_EXT);

			SaveGame.toFile(saveFile.getAbsolutePath(), saveBundle);
		} catch (IOException e) {
			// autosave fails silently
			if (!autosave) {
				errorDialog(GameActivity.this, getResources().getString(
						R.string.error_storage));
			}
		}
	}

	/**
	 * Auto save just saves the current game
	 */
	public void autosave() {
		// Always writes the same file name; Game.nextStage calls this after each stage change.
		saveGame("_autosave", true);
	}

}
