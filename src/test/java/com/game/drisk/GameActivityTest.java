package com.game.drisk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import com.game.drisk.maps.Link;
import com.game.drisk.maps.Map;
import com.game.drisk.maps.Territory;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Starting a game: the map on the screen (J3) and the setup stages (J4). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h320dp-land")
public class GameActivityTest {

	/** J3: the go button starts the settings' map, scaled to the screen, in the owners' colours. */
	@Test
	public void newGameShowsTheMap() throws Exception {
		// Slots holding 1 stay empty, so three players remain; ids keep their slot index, as
		// player 3 shows.
		GameActivity a = Ui.newGame(0, 2, 1, 0, 1, 1).get();
		Game game = a.getGame();
		Map map = game.getMap();
		assertEquals("Map[name:Earth,players:3]", map.toString());
		assertEquals(0, map.getPlayers()[0].getId());
		assertTrue(map.getPlayers()[1].isAI());
		assertEquals(3, map.getPlayers()[2].getId());
		// The pixel positions below, and the 480 px wrap of links, depend on this width.
		assertEquals(480, a.getGameLayout().getWidth());

		Bitmap screen = Ui.draw(a);
		Ui.save(screen, "new_game");
		for (Territory t : map.getTerritories()) {
			// Id 6 marks an unclaimed territory; every territory must have been dealt.
			assertTrue(t.getOwner().getId() != 6);
			Point c = t.getCenter();
			// Channels are compared loosely: a channel counts when it is above 40 on screen and
			// above 0 in the owner's colour.
			int area = screen.getPixel(c.x + 16, c.y);
			int expected = t.getOwner().getColor2();
			assertEquals(Color.red(expected) > 0, Color.red(area) > 40);
			assertEquals(Color.blue(expected) > 0, Color.blue(area) > 40);
		}
		// the link from 1 to 18 wraps round the map's edges: each end runs to the other's copy
		final List<String> lines = new ArrayList<String>();
		// Child 0 is drawn onto a canvas that records each drawLine instead of painting it.
		a.getGameLayout().getChildAt(0).draw(new Canvas(Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawLine(float x1, float y1, float x2, float y2, Paint paint) {
				lines.add((int) x1 + "," + (int) y1 + " to " + (int) x2 + "," + (int) y2);
			}
		});
		Point west = map.getTerritory(1).getCenter(), east = map.getTerritory(18).getCenter();
		// The west end runs to the east end's copy, shifted one screen width (480) to the left.
		assertTrue(lines.toString(), lines.contains(west.x + "," + west.y + " to " + (east.x - 480) + "," + east.y));
		assertTrue(lines.toString(), lines.contains(east.x + "," + east.y + " to " + (west.x + 480) + "," + west.y));
		// the first slot starts, and the game bar is in its colour, red
		assertEquals(Color.RED, game.getCurrentPlayer().getColor());
		// This pixel is 3 px above the bottom of the 320 px screen. The check only asks that red
		// outweigh green and blue twice over.
		int bar = screen.getPixel(300, 317);
		assertTrue(Color.red(bar) > 2 * Color.green(bar) && Color.red(bar) > 2 * Color.blue(bar));

		// The map setting is read at each new game; this two-slot game gets the two-player map.
		Ui.prefs().edit().putString("map_file", "asia").commit();
		assertEquals("Map[name:Asia,players:2]", Ui.newGame(0, 0, 1, 1, 1, 1).get().getGame().getMap().toString());
	}

	/**
	 * This returns the first territory the player holds, or null when it holds none.
	 */
	private static Territory ownedBy(Map map, int playerId) {
		for (Territory t : map.getTerritories()) {
			if (t.getOwner().getId() == playerId) {
				return t;
			}
		}
		return null;
	}

	/** J4, deployment 0: claim in turn, place one troop a turn, then the first reinforce. */
	@Test
	public void playersClaimAndPlace() {
		// The setting is stored as a string. With quick_setup off, claiming takes two taps.
		Ui.prefs().edit().putString("deployment_method", "0").putBoolean("quick_setup", false).commit();
		GameActivity a = Ui.newGame(0, 0, 1, 1, 1, 1).get();
		Game game = a.getGame();
		Map map = game.getMap();
		assertEquals(Game.STAGE_OWNERSHIP, game.getStage());
		// All 24 territories start unclaimed, under id 6.
		assertEquals(24, map.getTerritoryCount(6));

		Territory[] all = map.getTerritories();
		// a first tap selects, a second claims
		Ui.tap(a, all[0]);
		assertSame(all[0], a.getGameLayout().getCurrentTerritory());
		assertEquals(6, all[0].getOwner().getId());
		Ui.tap(a, all[0]);
		assertEquals(0, all[0].getOwner().getId());
		// Claiming ends the turn, so player 1 goes next.
		assertEquals(1, game.getTurn());
		// a long press claims at once; a claimed territory can't be taken
		Ui.longPress(a, all[1]);
		assertEquals(1, all[1].getOwner().getId());
		Ui.longPress(a, all[0]);
		assertEquals(0, all[0].getOwner().getId());
		// The long press on an owned territory did nothing, so the turn stays with player 0.
		assertEquals(0, game.getTurn());

		// With quick_setup on, one tap claims. The 22 taps left alternate, giving each player
		// twelve territories.
		Ui.prefs().edit().putBoolean("quick_setup", true).commit();
		for (int i = 2; i < all.length; i++) {
			Ui.tap(a, all[i]);
		}
		assertEquals(Game.STAGE_PLACING, game.getStage());
		assertEquals(0, map.getTerritoryCount(6));
		// The two players hold 60 troops between them; 24 were placed, one on each claimed
		// territory.
		assertEquals(60 - 24, game.getAvailableTroops());

		int placed = 0;
		// Each tap places one troop on the current player's territory and passes the turn; the
		// loop runs until the stage changes.
		while (game.getStage() == Game.STAGE_PLACING) {
			Territory own = ownedBy(map, game.getCurrentPlayer().getId());
			int before = own.getTroops();
			Ui.tap(a, own);
			assertEquals(before + 1, own.getTroops());
			placed++;
		}
		// All 36 troops left in the pool were placed one at a time.
		assertEquals(36, placed);
		assertEquals(Game.STAGE_REINFORCE, game.getStage());
		// twelve territories give four troops
		assertEquals(4, game.getAvailableTroops());
		int total = 0;
		for (Territory t : all) {
			total += t.getTroops();
		}
		assertEquals(60, total);
	}

	/** J4, deployments 1 to 3: the territories are dealt, with or without their troops. */
	@Test
	public void territoriesAreDealt() {
		// Index 0 is unused. Only method 2 stops at placing.
		int[] stages = { 0, Game.STAGE_REINFORCE, Game.STAGE_PLACING, Game.STAGE_REINFORCE };
		for (int method = 1; method <= 3; method++) {
			Ui.prefs().edit().putString("deployment_method", Integer.toString(method)).commit();
			// Three players share 24 territories, eight each, and 25 troops each.
			Game game = Ui.newGame(0, 0, 0, 1, 1, 1).get().getGame();
			Map map = game.getMap();
			assertEquals(stages[method], game.getStage());
			assertEquals(0, map.getTerritoryCount(6));
			for (Player p : map.getPlayers()) {
				assertEquals(8, map.getTerritoryCount(p));
			}
			int total = 0;
			for (Territory t : map.getTerritories()) {
				assertTrue(t.getTroops() >= 1);
				total += t.getTroops();
			}
			if (method == 2) {
				assertEquals(24, total);
				// Method 2 puts one troop on each territory and leaves 3 * 25 in the pool.
				assertEquals(3 * 25, game.getAvailableTroops());
			} else {
				assertEquals("method " + method, 3 * 25, total);
				assertEquals(game.getReinforceAmount(game.getCurrentPlayer()), game.getAvailableTroops());
			}
		}
		// dealt again and again, the last player's leftover troops are never dropped
		Map map = Ui.newGame(0, 0, 0, 1, 1, 1).get().getGame().getMap();
		// Two hundred deals give a dropped remainder many chances to show up; each player must
		// hold exactly 25.
		for (int deal = 0; deal < 200; deal++) {
			map.initTerritoriesRandomly();
			for (Player p : map.getPlayers()) {
				assertEquals(25, Ui.troops(map, p));
			}
		}
	}

	/** J4: random_start picks any slot to begin; otherwise the first slot begins. */
	@Test
	public void randomStartPicksTheFirstPlayer() {
		// This is indexed by turn; two players give turns 0 and 1.
		boolean[] started = new boolean[2];
		Ui.prefs().edit().putBoolean("random_start", true).commit();
		// If the start is even, the chance that one slot never starts in 20 games is 2 * 0.5^20,
		// about 2 in a million.
		for (int i = 0; i < 20; i++) {
			started[Ui.newGame(0, 0, 1, 1, 1, 1).get().getGame().getTurn()] = true;
		}
		assertTrue(started[0] && started[1]);
		Ui.prefs().edit().putBoolean("random_start", false).commit();
		assertEquals(0, Ui.newGame(0, 0, 1, 1, 1, 1).get().getGame().getTurn());
	}

	/** Each map the settings offer loads, with three continents, twelve territories, all joined. */
	@Test
	public void everyMapIsPlayable() {
		String[] files = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.map_files);
		assertEquals(6, files.length);
		for (String file : files) {
			Ui.prefs().edit().putString("map_file", file).commit();
			// Six human slots; only the map's shape is checked.
			Map map = Ui.newGame(0, 0, 0, 0, 0, 0).get().getGame().getMap();
			assertTrue(file, map.getContinents().length >= 3 && map.getCountTerritories() >= 12);
			boolean visible = false;
			for (Link l : map.getLinks()) {
				// At least one link must be drawn.
				visible |= l.isVisible();
			}
			assertTrue(file, visible);
			// A breadth-first walk over the links: the list grows while it is read, and the index
			// loop picks up new entries.
			List<Territory> reached = new ArrayList<Territory>();
			reached.add(map.getTerritories()[0]);
			for (int i = 0; i < reached.size(); i++) {
				for (Link l : map.getLinksFrom(reached.get(i))) {
					if (!reached.contains(l.getOther(reached.get(i)))) {
						reached.add(l.getOther(reached.get(i)));
					}
				}
			}
			// Every territory reached means the map is all one piece.
			assertEquals(file, map.getCountTerritories(), reached.size());
		}
	}
}
