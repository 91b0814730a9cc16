/*
 * Checks the rules that turns rest on, using games set up on the earth map through Ui.arranged:
 * the reinforcement amount, how one attack resolves, card trade values under each card_style
 * setting, redeeming sets, and the turn order when one player holds no territory. Each test builds
 * a fresh game with the helper game(...), so no board state is shared between checks; only the
 * card_style preference is changed along the way.
 */
package com.game.drisk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.game.drisk.maps.Map;
import com.game.drisk.maps.Territory;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The rules the turns rest on, on the earth map. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h320dp-land")
public class GameTest {

	/**
	 * Gives the first firstOwned territories to player id 0 and all others to id 1. The whole
	 * array is filled with 1 before the prefix is set to 0, so this order matters. For example,
	 * firstOwned 2 gives territories 0 and 1 to id 0 and the other 22 to id 1.
	 */
	private static Game game(int[] slots, int firstOwned) {
		int[] owners = new int[24];
		Arrays.fill(owners, 1);
		Arrays.fill(owners, 0, firstOwned, 0);
		return Ui.arranged(slots, owners).getGame();
	}

	@Test
	public void reinforceIsAThirdOfTheTerritoriesAtLeastThreePlusContinents() {
		int[] slots = { 0, 0, 1, 1, 1, 1 };
		Game game = game(slots, 2);
		Player p = game.getMap().getPlayers()[0];
		// Two territories divided by three rounds down to zero, so the result of 3 is the minimum.
		assertEquals(3, game.getReinforceAmount(p));
		// eight hold the Americas: at least three, then 5 + 2
		game = game(slots, 8);
		assertEquals(10, game.getReinforceAmount(game.getMap().getPlayers()[0]));
		// twelve hold the Americas and Europe: 4 + 5 + 2 + 5
		game = game(slots, 12);
		assertEquals(16, game.getReinforceAmount(game.getMap().getPlayers()[0]));
		// the other twelve hold Asia and Australia but not Africa: 4 + 7 + 2
		assertEquals(13, game.getReinforceAmount(game.getMap().getPlayers()[1]));
	}

	@Test
	public void diceGoToTheDefenderOnTies() {
		// Territories 21 and 23 both lie in the second twelve, which this layout gives to id 1.
		// Each pass below resets their owners and troops, because every attack changes them.
		Game game = game(new int[] { 0, 0, 1, 1, 1, 1 }, 12);
		Map map = game.getMap();
		Territory attacker = map.getTerritories()[21], target = map.getTerritories()[23];
		Player red = map.getPlayers()[0], blue = map.getPlayers()[1];
		int wins = 0;
		for (int i = 0; i < 3000; i++) {
			attacker.setOwner(red);
			attacker.setTroops(2);
			target.setOwner(blue);
			target.setTroops(1);
			// Red has two troops, so it rolls one die against one. On a win, the spare troop moves
			// in and one stays behind. On a loss, the spare troop is lost. Either way, both
			// territories end with one troop.
			boolean won = game.attackTerritory(attacker, target);
			assertEquals(won, target.getOwner() == red);
			assertEquals(1, attacker.getTroops());
			assertEquals(1, target.getTroops());
			wins += won ? 1 : 0;
		}
		// one die against one wins 15 times in 36
		assertTrue(wins > 1100 && wins < 1400);

		// a battle ends with the attacker on one troop or the defender on none
		attacker.setTroops(10);
		// The attack fights on until the attacker is down to one troop or the target has none.
		// With ten against ten, a conquest moves in between one and nine survivors, and a failed
		// attack leaves the defender holding between one and ten.
		target.setOwner(blue);
		target.setTroops(10);
		if (game.attackTerritory(attacker, target)) {
			assertTrue(target.getTroops() >= 1 && target.getTroops() <= 9);
		} else {
			assertTrue(target.getTroops() >= 1 && target.getTroops() <= 10);
			assertSame(blue, target.getOwner());
		}
		assertEquals(1, attacker.getTroops());
	}

	/** Redeems a set of three of the given type ten times and gives the troops each gave. */
	private static int[] trades(String cardStyle, int type) {
		// The style is committed before the game is built. Each of the eight rounds adds three
		// cards of one type and measures the growth of the pool. The numCards check confirms that
		// every trade takes all three cards.
		Ui.prefs().edit().putString("card_style", cardStyle).commit();
		Game game = game(new int[] { 0, 0, 1, 1, 1, 1 }, 12);
		Player p = game.getCurrentPlayer();
		int[] troops = new int[8];
		for (int i = 0; i < troops.length; i++) {
			for (int c = 0; c < 3; c++) {
				p.addCard(new Card(type));
			}
			int before = game.getAvailableTroops();
			game.redeemCards(p, type);
			troops[i] = game.getAvailableTroops() - before;
			assertEquals(0, p.numCards());
		}
		return troops;
	}

	@Test
	public void cardValuesFollowTheStyleAndTheSetCount() {
		// In the expected values, style 0 keeps rising, style 1 goes back to 4 after the sixth
		// set, style 2 depends only on the card type, and styles 3 and 4 rise by one and by two
		// per set.
		assertArrayEquals(new int[] { 4, 6, 8, 10, 12, 15, 20, 25 }, trades("0", 0));
		assertArrayEquals(new int[] { 4, 6, 8, 10, 12, 15, 4, 6 }, trades("1", 0));
		assertArrayEquals(new int[] { 6, 6, 6, 6, 6, 6, 6, 6 }, trades("2", 1));
		assertArrayEquals(new int[] { 8, 8, 8, 8, 8, 8, 8, 8 }, trades("2", 2));
		assertArrayEquals(new int[] { 4, 5, 6, 7, 8, 9, 10, 11 }, trades("3", 0));
		assertArrayEquals(new int[] { 4, 6, 8, 10, 12, 14, 16, 18 }, trades("4", 0));
	}

	@Test
	public void redeemingTakesASetOrOneOfEach() {
		Game game = game(new int[] { 0, 0, 1, 1, 1, 1 }, 12);
		Player p = game.getCurrentPlayer();
		// Types 0, 1, 1, 2, 0 include one card of each type, so a one-of-each trade is possible.
		// That trade leaves one type 1 card and one type 0 card, which is no further set.
		for (int type : new int[] { 0, 1, 1, 2, 0 }) {
			p.addCard(new Card(type));
		}
		assertEquals(Card.TYPE_ONEEACH, p.getTypeRedeemable());
		Ui.prefs().edit().putString("card_style", "2").commit();
		int before = game.getAvailableTroops();
		game.redeemCards(p, Card.TYPE_ONEEACH);
		assertEquals(before + 10, game.getAvailableTroops());
		assertEquals("1:0:", p.getCardMap());
		assertFalse(p.canRedeem());

		// Two more type 1 cards make three of that type, so autoRedeemCards trades them and leaves
		// only the type 0 card.
		p.addCard(new Card(1));
		p.addCard(new Card(1));
		game.autoRedeemCards(p);
		assertEquals("0:", p.getCardMap());
	}

	@Test
	public void nextPlayerSkipsTheDefeated() {
		// Three slots play, but id 1 owns nothing: ids 0 and 2 hold twelve territories each.
		int[] owners = new int[24];
		Arrays.fill(owners, 0);
		Arrays.fill(owners, 12, 24, 2);
		Game game = Ui.arranged(new int[] { 0, 0, 0, 1, 1, 1 }, owners).getGame();
		// Three stage steps take the current player to its end of turn, so the turn passes from 0
		// straight to 2, skipping the player who has no territory. Three more steps bring it back
		// to 0.
		game.nextStage();
		game.nextStage();
		game.nextStage();
		assertEquals(2, game.getTurn());
		assertEquals(Game.STAGE_REINFORCE, game.getStage());
		game.nextStage();
		game.nextStage();
		game.nextStage();
		assertEquals(0, game.getTurn());
	}
}
