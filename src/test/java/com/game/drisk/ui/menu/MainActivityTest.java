/*
 * Drives the main menu activity to check the licence gate, the player-slot selector and how the
 * slot choices persist. Each test builds the activity through Ui helpers, then recreates it or
 * builds a new one to show that its state survives. Slot taps go in as raw down and up touches on
 * the selector. Results are read both from the views and from SettingsManager, which holds the
 * saved player map.
 */
package com.game.drisk.ui.menu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.game.drisk.R;
import com.game.drisk.SettingsManager;
import com.game.drisk.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land")
public class MainActivityTest {

	/**
	 * Assumes the content frame's first child is a TextView, as it is while the licence check or
	 * its refusal is on screen.
	 */
	private static String shownText(Activity a) {
		ViewGroup content = a.findViewById(android.R.id.content);
		return ((TextView) content.getChildAt(0)).getText().toString();
	}

	/** J1: the check runs, the stand-in store refuses and the denied screen stays on recreation. */
	@Test
	public void unlicensedCopyIsCheckedAndDenied() throws Exception {
		Ui.prefs();
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity a = c.get();
		// Right after setup the checking text is still shown, because the licence checker answers
		// from another thread after a delay; idleUntil then polls for up to 5000 ms until the
		// denied text appears.
		assertEquals(a.getString(R.string.license_checking), shownText(a));
		final String denied = a.getString(R.string.license_denied);
		assertTrue(Ui.idleUntil(() -> denied.equals(shownText(c.get())), 5000));
		assertFalse(SettingsManager.licensed());

		// No idle follows the recreation, so the denied text has to show at once rather than after
		// a new check.
		c.recreate();
		assertEquals(denied, shownText(c.get()));
	}

	/** J1: a stored licence shows the menu at once, also after recreation. */
	@Test
	public void licensedCopyShowsMenu() {
		ActivityController<MainActivity> c = Ui.mainMenu();
		assertNotNull(c.get().findViewById(R.id.playerSelect));
		c.recreate();
		assertNotNull(c.get().findViewById(R.id.playerSelect));
		assertTrue(SettingsManager.licensed());
	}

	/**
	 * Each slot is 50 pixels wide, so the tap lands in its middle: slot 2 is touched at x = 125, y
	 * = 30.
	 */
	private static void tapSlot(MainActivity a, int slot) {
		PlayerSelect ps = a.findViewById(R.id.playerSelect);
		Ui.touch(ps, MotionEvent.ACTION_DOWN, slot * 50 + 25, 30);
		Ui.touch(ps, MotionEvent.ACTION_UP, slot * 50 + 25, 30);
	}

	/** J2: slots cycle human, AI, none; two players are needed; the map is kept. */
	@Test
	public void playerSlotsCycleAndAreKept() {
		ActivityController<MainActivity> c = Ui.mainMenu();
		MainActivity a = c.get();
		for (int id : new int[] { R.id.goButton, R.id.loadButton, R.id.helpButton,
				R.id.settingsButton }) {
			assertTrue(((Button) a.findViewById(id)).getText().length() > 0);
		}
		PlayerSelect ps = a.findViewById(R.id.playerSelect);
		// Six slots of 50 pixels make the 300 that tapSlot's arithmetic relies on.
		assertEquals(300, ps.getWidth());

		// One slot is tapped three times to show the full cycle: human, then AI, then none, then
		// human again.
		tapSlot(a, 1);
		assertEquals(PlayerSelect.STATUS_AI, ps.getPlayerMap()[1]);
		tapSlot(a, 1);
		assertEquals(PlayerSelect.STATUS_NONE, ps.getPlayerMap()[1]);
		tapSlot(a, 1);
		assertEquals(PlayerSelect.STATUS_PLAYER, ps.getPlayerMap()[1]);

		// Two taps move each of slots 1 to 5 from human through AI to none, so in the array below
		// 0 is a human and 1 is an empty slot.
		for (int slot = 1; slot < 6; slot++) {
			tapSlot(a, slot);
			tapSlot(a, slot);
		}
		int[] one = { 0, 1, 1, 1, 1, 1 };
		assertArrayEquals(one, ps.getPlayerMap());
		assertFalse(a.findViewById(R.id.goButton).isEnabled());
		// SettingsManager already holds the same map, so each tap is saved as it happens.
		assertArrayEquals(one, SettingsManager.getPlayerMap());

		c.recreate();
		assertArrayEquals(one, ((PlayerSelect) c.get().findViewById(R.id.playerSelect)).getPlayerMap());
		assertFalse(c.get().findViewById(R.id.goButton).isEnabled());

		// A separately built menu reads the saved map back, so the choice outlasts the activity.
		MainActivity next = Ui.mainMenu().get();
		assertArrayEquals(one, ((PlayerSelect) next.findViewById(R.id.playerSelect)).getPlayerMap());
		assertFalse(next.findViewById(R.id.goButton).isEnabled());

		// One tap turns slot 5 from none into a human, giving two players and enabling go.
		tapSlot(next, 5);
		assertTrue(next.findViewById(R.id.goButton).isEnabled());
	}

	/** A menu before any slot was touched has six human players. */
	@Test
	public void firstMenuHasSixPlayers() {
		Ui.prefs();
		// Before any slot is touched no map is stored, and the selector shows all zeros, which are
		// six humans.
		assertNull(SettingsManager.getPlayerMap());
		MainActivity a = Ui.mainMenu().get();
		assertArrayEquals(new int[6], ((PlayerSelect) a.findViewById(R.id.playerSelect)).getPlayerMap());
		assertTrue(a.findViewById(R.id.goButton).isEnabled());
	}
}
