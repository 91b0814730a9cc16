package com.game.drisk.ai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.game.drisk.Game;
import com.game.drisk.GameActivity;
import com.game.drisk.Player;
import com.game.drisk.Ui;
import com.game.drisk.maps.Map;
import com.game.drisk.maps.Territory;

import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** J9: an AI player plays its turns alone, in its own thread, and hands back to the human. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h320dp-land")
public class AITest {

	/**
	 * Committed before each test, so every game built here reads this AI speed.
	 */
	@Before
	public void fast() {
		Ui.prefs().edit().putString("ai_speed", "2").commit();
	}

	/** In setup the AI claims, then places, when its turn comes; touches wait for it. */
	@Test
	public void aiClaimsAndPlaces() throws Exception {
		// Setup must begin with claiming for the taps below to claim territories.
		Ui.prefs().edit().putString("deployment_method", "0").commit();
		GameActivity a = Ui.newGame(0, 2, 1, 1, 1, 1).get();
		final Game game = a.getGame();
		Map map = game.getMap();
		Territory[] all = map.getTerritories();
		Player ai = map.getPlayers()[1];

		Ui.tap(a, all[0]);
		assertEquals(1, game.getTurn());
		// A tap during the AI's turn is ignored: the territory keeps owner id 6, the id the loop
		// below taps to claim.
		Ui.tap(a, all[1]);
		assertEquals(6, all[1].getOwner().getId());
		assertTrue(Ui.idleUntil(() -> game.getTurn() == 0, 10000));
		assertEquals(1, map.getTerritoryCount(ai));

		for (Territory t : all) {
			// The stage is checked on each pass, so taps stop once claiming ends; alternate claims
			// leave the AI half the map, 12.
			if (t.getOwner().getId() == 6 && game.getStage() == Game.STAGE_OWNERSHIP) {
				Ui.tap(a, t);
				assertTrue(Ui.idleUntil(() -> game.getTurn() == 0, 10000));
			}
		}
		assertEquals(Game.STAGE_PLACING, game.getStage());
		assertEquals(12, map.getTerritoryCount(ai));
		int aiTroops = Ui.troops(map, ai);
		Ui.tap(a, map.getTerritories(0)[0]);
		// The human places one troop, then the AI places exactly one of its own.
		assertTrue(Ui.idleUntil(() -> game.getTurn() == 0, 10000));
		assertEquals(aiTroops + 1, Ui.troops(map, ai));
	}

	/** A whole AI turn runs through reinforce, attack and fortify, also after a pause. */
	@Test
	public void aiPlaysItsTurnAndHandsBack() throws Exception {
		ActivityController<GameActivity> c = Ui.newGame(0, 2, 1, 1, 1, 1);
		GameActivity a = c.get();
		final Game game = a.getGame();
		Ui.slideBar(a, 300);
		Ui.slideBar(a, 420);
		Ui.slideBar(a, 470);
		// The slides above must have ended the human's turn.
		assertEquals(1, game.getTurn());
		int pool = game.getAvailableTroops();
		assertTrue(pool >= 3);

		// a pause stops the AI's thread; on resume its turn starts again
		c.pause();
		assertEquals(1, game.getTurn());
		c.resume();

		final Set<Integer> stages = new HashSet<Integer>();
		assertTrue(Ui.idleUntil(() -> {
			// Only stages seen during the AI's turn count; the 60 s limit covers that whole turn.
			if (game.getTurn() == 1) {
				stages.add(game.getStage());
			}
			return game.getTurn() == 0;
		}, 60000));
		assertTrue(stages.contains(Game.STAGE_ATTACK) && stages.contains(Game.STAGE_FORTIFY));
		assertEquals(Game.STAGE_REINFORCE, game.getStage());
		assertEquals(game.getReinforceAmount(game.getCurrentPlayer()), game.getAvailableTroops());
	}
}
