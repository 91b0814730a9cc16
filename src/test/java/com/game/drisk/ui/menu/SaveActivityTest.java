/*
 * Exercises the in-game options menu and the save screen in both its saving and its loading mode,
 * using real files in the external storage save directory. Menu items are driven by building a
 * RoboMenu and calling the activity's option callbacks directly, and dialogs are answered through
 * the latest AlertDialog. Screens started for a result are built from the captured intent, and
 * their result is passed back with receiveResult, so the caller handles it as it would on a
 * device. The static loading field carries the load request from loadScreen to the test that later
 * returns the load screen's result.
 */
package com.game.drisk.ui.menu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.game.drisk.Game;
import com.game.drisk.GameActivity;
import com.game.drisk.R;
import com.game.drisk.Ui;
import com.game.drisk.maps.Map;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The game menu, saving, loading, deleting and the autosave. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h320dp-land")
public class SaveActivityTest {

	/**
	 * The prepare call follows create so that enabled states, such as saving being off once the
	 * game is over, match the current game.
	 */
	private static Menu menu(GameActivity a) {
		RoboMenu menu = new RoboMenu(a);
		a.onCreateOptionsMenu(menu);
		a.onPrepareOptionsMenu(menu);
		return menu;
	}

	/**
	 * Idling lets posted work run and dialogs appear before the test checks anything.
	 */
	private static void choose(GameActivity a, int item) {
		a.onOptionsItemSelected(menu(a).findItem(item));
		Ui.idle();
	}

	/**
	 * Saves are .drisk files in this directory; the tests check for them there by name.
	 */
	private static File saveDir() {
		return new File(Environment.getExternalStorageDirectory(), GameActivity.SAVE_DIR);
	}

	/**
	 * The button is a DialogInterface constant such as BUTTON_POSITIVE or BUTTON_NEGATIVE.
	 */
	private static void answer(int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(button).performClick();
		Ui.idle();
	}

	private static String dialogMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** J10: the menu's items, quitting with and without the game over, help and settings. */
	@Test
	public void gameMenu() {
		GameActivity a = Ui.newGame(0, 0, 1, 1, 1, 1).get();
		Menu menu = menu(a);
		String[] titles = new String[menu.size()];
		for (int i = 0; i < titles.length; i++) {
			titles[i] = menu.getItem(i).getTitle().toString();
		}
		assertArrayEquals(new String[] { "Main menu", "Help", "Settings", "Save game", "Load game" }, titles);
		assertTrue(menu.findItem(R.id.save_game).isEnabled());

		choose(a, R.id.main_menu);
		assertEquals("Quit this game?", dialogMessage());
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(a.isFinishing());
		// After the first refusal, the back key asks the same question again, and yes finishes the
		// activity.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(a.isFinishing());

		// Help and settings are checked by resolving each started intent to the class name of the
		// activity it starts.
		choose(a, R.id.help);
		Intent help = shadowOf(a).getNextStartedActivity();
		assertEquals(HelpActivity.class.getName(), a.getPackageManager().resolveActivity(help, 0).activityInfo.name);
		choose(a, R.id.settings);
		Intent settings = shadowOf(a).getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), a.getPackageManager().resolveActivity(settings, 0).activityInfo.name);

		// once the game is over, quitting asks nothing and saving is off
		int[] owners = new int[24];
		// Territory 23 is the only one owned by player 1, so the test expects one attack on it
		// from territory 21 to end the game.
		owners[23] = 1;
		a = Ui.arranged(new int[] { 0, 0, 1, 1, 1, 1 }, owners, 21, 30);
		a.getGame().nextStage();
		a.getGame().attackTerritory(a.getGame().getMap().getTerritories()[21], a.getGame().getMap().getTerritories()[23]);
		assertTrue(a.getGame().isGameOver());
		assertFalse(menu(a).findItem(R.id.save_game).isEnabled());
		choose(a, R.id.main_menu);
		assertTrue(a.isFinishing());
	}

	/** Saves the game under the name through the save screen; returns the save screen. */
	private static SaveActivity save(GameActivity a, String name) {
		choose(a, R.id.save_game);
		ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		// The SAVING extra set to true marks the screen's save mode.
		assertTrue(pick.intent.getBooleanExtra(SaveActivity.SAVING, false));
		SaveActivity s = Robolectric.buildActivity(SaveActivity.class, new Intent(pick.intent)).setup().get();
		((EditText) s.findViewById(R.id.save_name)).setText(name);
		s.findViewById(R.id.save_button).performClick();
		Ui.idle();
		// A result exists only once the save screen has finished; an empty name or a pending
		// overwrite question leaves the screen open, and nothing goes back to the game.
		if (s.isFinishing()) {
			shadowOf(a).receiveResult(pick.intent, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
			Ui.idle();
		}
		return s;
	}

	/**
	 * Set by loadScreen and read later to hand the load screen's result back to the main menu.
	 */
	private static ShadowActivity.IntentForResult loading;

	/** Opens the load screen from the main menu's load button. */
	private static SaveActivity loadScreen(MainActivity main) {
		View load = main.findViewById(R.id.loadButton);
		Ui.touch(load, MotionEvent.ACTION_DOWN, 5, 5);
		Ui.touch(load, MotionEvent.ACTION_UP, 5, 5);
		loading = shadowOf(main).getNextStartedActivityForResult();
		// The default is true, so a missing extra would also fail the check that this is load
		// mode.
		assertFalse(loading.intent.getBooleanExtra(SaveActivity.SAVING, true));
		SaveActivity s = Robolectric.buildActivity(SaveActivity.class, new Intent(loading.intent)).setup().get();
		// In load mode the name input is absent.
		assertNull(s.findViewById(R.id.save_input));
		return s;
	}

	private static String[] listed(SaveActivity s) {
		ListView list = s.findViewById(R.id.save_list);
		String[] names = new String[list.getCount()];
		for (int i = 0; i < names.length; i++) {
			names[i] = ((SaveGameItem) list.getItemAtPosition(i)).getName();
		}
		return names;
	}

	private static View row(SaveActivity s, int position) {
		ListView list = s.findViewById(R.id.save_list);
		// Row views exist only after layout, so the list is measured and laid out at 480 by 320
		// before a row is read.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 320);
		return list.getChildAt(position);
	}

	private static void longPressRow(SaveActivity s, int position) {
		// The press lands 20 pixels in from the left and 10 below the row's top edge.
		int y = row(s, position).getTop() + 10;
		Ui.longPress(s.findViewById(R.id.save_list), 20, y);
	}

	/** J11 to J14: save under two names, list, overwrite, load one, delete the other. */
	@Test
	public void saveLoadAndDelete() throws Exception {
		Ui.mountStorage();
		GameActivity a = Ui.newGame(0, 2, 0, 1, 1, 1).get();
		Game game = a.getGame();
		game.getCurrentPlayer().addCard(new com.game.drisk.Card(2));
		Map map = game.getMap();
		int[] owners = map.getOwnershipMap(), troops = map.getTroopMap();
		int pool = game.getAvailableTroops();

		// Saving with an empty name writes no file.
		save(a, "");
		assertFalse(new File(saveDir(), ".drisk").exists());
		assertTrue(save(a, "First").isFinishing());
		assertTrue(new File(saveDir(), "First.drisk").isFile());
		// J14: a change of stage writes the autosave
		Ui.slideBar(a, 300);
		assertTrue(new File(saveDir(), "_autosave.drisk").isFile());
		save(a, "Second");
		// "fIRST" differs from "First" only in case, so it counts as the same save and triggers
		// the overwrite question; the result keeps the stored spelling "First".
		SaveActivity s = save(a, "fIRST");
		assertFalse(s.isFinishing());
		assertEquals("Overwrite the save \"First\"?", dialogMessage());
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("First", shadowOf(s).getResultIntent().getStringExtra(GameActivity.SAVE_FILE));
		// An empty junk.drisk file is added; the load list below still shows only the three real
		// saves.
		new FileOutputStream(new File(saveDir(), "junk.drisk")).close();

		MainActivity main = Ui.mainMenu().get();
		s = loadScreen(main);
		assertArrayEquals(new String[] { "First", "Second", "_autosave" }, listed(s));
		View first = row(s, 0);
		assertEquals("First", ((TextView) first.findViewById(R.id.save_name)).getText().toString());
		assertEquals("Map: earth", ((TextView) first.findViewById(R.id.save_map)).getText().toString());
		assertTrue(((TextView) first.findViewById(R.id.save_date)).getText().length() > 0);
		// The player list has six entries, one for each slot.
		assertEquals(6, ((ViewGroup) first.findViewById(R.id.player_list)).getChildCount());

		// J13: a long press asks; no keeps the save, yes deletes it
		longPressRow(s, 1);
		assertFalse(s.isFinishing());
		assertEquals("Delete the save \"Second\"?", dialogMessage());
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(3, listed(s).length);
		longPressRow(s, 1);
		answer(DialogInterface.BUTTON_POSITIVE);
		assertArrayEquals(new String[] { "First", "_autosave" }, listed(s));
		assertFalse(new File(saveDir(), "Second.drisk").exists());

		// J12: tapping a save loads it and plays it on
		Ui.tap(s.findViewById(R.id.save_list), 20, row(s, 0).getTop() + 10);
		assertTrue(s.isFinishing());
		// Handing the result to the main menu makes it start the game activity with the chosen
		// save.
		shadowOf(main).receiveResult(loading.intent, Activity.RESULT_OK, shadowOf(s).getResultIntent());
		Intent play = shadowOf(main).getNextStartedActivity();
		GameActivity loaded = Robolectric.buildActivity(GameActivity.class, play).setup().get();
		Game again = loaded.getGame();
		// "First" still holds the state from before the stage change: the same owners, troops,
		// cards, reinforce stage, turn 0 and pool.
		assertArrayEquals(owners, again.getMap().getOwnershipMap());
		assertArrayEquals(troops, again.getMap().getTroopMap());
		assertArrayEquals(map.getCardMap(), again.getMap().getCardMap());
		assertEquals(Game.STAGE_REINFORCE, again.getStage());
		assertEquals(0, again.getTurn());
		assertEquals(pool, again.getAvailableTroops());
		assertTrue(again.getMap().getPlayers()[1].isAI());

		// the game menu's load game plays the autosave on in the same screen
		choose(loaded, R.id.load_game);
		ShadowActivity.IntentForResult pick = shadowOf(loaded).getNextStartedActivityForResult();
		Intent chosen = new Intent().putExtra(GameActivity.SAVE_FILE,
				new File(saveDir(), "_autosave.drisk").getAbsolutePath());
		shadowOf(loaded).receiveResult(pick.intent, Activity.RESULT_OK, chosen);
		assertEquals(Game.STAGE_ATTACK, loaded.getGame().getStage());
	}

	/** J11, J14: without storage, saving says so and the autosave stays silent. */
	@Test
	public void missingStorage() {
		// With storage removed, the stage change below tries to autosave, yet no dialog appears,
		// while an explicit save shows the storage error.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		GameActivity a = Ui.newGame(0, 0, 1, 1, 1, 1).get();
		Ui.slideBar(a, 300);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		save(a, "Lost");
		assertEquals("The storage is not available.", dialogMessage());
	}
}
