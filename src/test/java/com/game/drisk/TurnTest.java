/*
 * Plays a human player's turn through touches on the game screen. Each test starts a game with
 * Ui.newGame or Ui.arranged on the earth map. It then taps or long-presses territory centres,
 * slides along the game bar, and taps fixed points on the screen. It reads the results back from
 * Game, Map and GameLayout, and from the texts that child views of the layout draw. The bar
 * positions 300, 420 and 470 move the game into attack, into fortify and to the end of the turn.
 * Preferences set in one step stay in force for the steps that follow.
 */
package com.game.drisk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.game.drisk.maps.Map;
import com.game.drisk.maps.Territory;
import com.game.drisk.ui.GameCanvas;
import com.game.drisk.ui.GameLayout;
import com.game.drisk.ui.cards.CardViewerLayout;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** A human's turn on the game screen: reinforce, attack, fortify, cards and recreation. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h320dp-land")
public class TurnTest {

	// territories of the earth map, by index
	private static final int N1 = 0, N2 = 1, N3 = 2, N4 = 3, S1 = 4, S3 = 6, E1 = 7, U1 = 21,
			U3 = 23;

	/**
	 * Fills all 24 owners with rest, then applies (index, owner) pairs. For example, owners(1, N1,
	 * 0, N2, 0) gives territories 0 and 1 to id 0 and the other 22 to id 1. An odd number of pair
	 * values makes the last read go past the end of the varargs array.
	 */
	private static int[] owners(int rest, int... territoryOwners) {
		int[] owners = new int[24];
		Arrays.fill(owners, rest);
		for (int i = 0; i < territoryOwners.length; i += 2) {
			owners[territoryOwners[i]] = territoryOwners[i + 1];
		}
		return owners;
	}

	/**
	 * Looks the territory up in the activity's current game on every call, so it stays correct
	 * after a test reassigns a.
	 */
	private static Territory t(GameActivity a, int index) {
		return a.getGame().getMap().getTerritories()[index];
	}

	/** J5: select, add one, add all, take back with the icon, then slide on to attack. */
	@Test
	public void reinforce() {
		// Player id 0 holds only N1 and N2.
		GameActivity a = Ui.arranged(new int[] { 0, 0, 1, 1, 1, 1 }, owners(1, N1, 0, N2, 0));
		Game game = a.getGame();
		GameLayout gl = a.getGameLayout();
		// Sets the pool to exactly five, whatever the reinforcement was: it adds the negative of
		// the current pool plus five.
		game.addAvailableTroops(-game.getAvailableTroops() + 5);
		Territory n1 = t(a, N1);

		// N3 belongs to id 1, so tapping it selects nothing.
		Ui.tap(a, t(a, N3));
		assertNull(gl.getCurrentTerritory());
		Ui.tap(a, n1);
		assertSame(n1, gl.getCurrentTerritory());
		assertSame(n1, gl.getTargetTerritory());
		// Once n1 is selected, another tap adds one pending troop, which getTroopsIn counts. The
		// long press then adds the remaining four, for 5 pending and an empty pool.
		Ui.tap(a, n1);
		assertEquals(1, n1.getTroopsIn());
		assertEquals(4, game.getAvailableTroops());
		Ui.longPress(a, n1);
		assertEquals(5, n1.getTroopsIn());
		assertEquals(0, game.getAvailableTroops());

		// the reinforce icon at the bottom left turns taps into taking troops back
		Ui.tap(gl, 20, 260);
		// With the icon toggled, the tap takes one troop back: pending goes from 5 to 4 and the
		// pool from 0 to 1. Toggling again makes taps add troops once more.
		Ui.tap(a, n1);
		assertEquals(4, n1.getTroopsIn());
		assertEquals(1, game.getAvailableTroops());
		Ui.tap(gl, 20, 260);
		Ui.tap(a, n1);
		assertEquals(5, n1.getTroopsIn());

		// a slide short of the next step stays
		Ui.slideBar(a, 200);
		assertEquals(Game.STAGE_REINFORCE, game.getStage());
		// Entering attack commits the pending troops, so n1 goes from its arranged single troop to
		// 1 + 5 = 6.
		Ui.slideBar(a, 300);
		assertEquals(Game.STAGE_ATTACK, game.getStage());
		assertEquals(6, n1.getTroops());
		assertEquals(0, n1.getTroopsIn());
		assertEquals(0, game.getAvailableTroops());
	}

	/**
	 * Child 5 of the game layout draws the notifications. This returns the last text it draws, or
	 * null if it draws none.
	 */
	private static String notification(GameActivity a) {
		List<String> texts = Ui.texts(a.getGameLayout().getChildAt(5));
		return texts.isEmpty() ? null : texts.get(texts.size() - 1);
	}

	/** Starts the attack stage of a game arranged with the given owners, u1 holding 30 troops. */
	private static GameActivity attacking(int[] slots, int[] owners) {
		// U1 gets 30 troops, and sliding the bar to 300 moves from reinforce into attack, as in
		// the reinforce test.
		GameActivity a = Ui.arranged(slots, owners, U1, 30);
		Ui.slideBar(a, 300);
		return a;
	}

	/** Attacks u3 from u1. */
	private static void conquerU3(GameActivity a) {
		// Selecting U1 lights its attack links. The first tap on U3 makes it the target, and the
		// second tap launches the attack, which this helper expects to conquer it.
		Ui.tap(a, t(a, U1));
		assertTrue(a.getGameLayout().numActiveLinks() > 0);
		Ui.tap(a, t(a, U3));
		assertSame(t(a, U3), a.getGameLayout().getTargetTerritory());
		Ui.tap(a, t(a, U3));
		assertEquals(0, t(a, U3).getOwner().getId());
	}

	/** J6: a conquest moves the survivors in; taps move them back and forth; notifications. */
	@Test
	public void attack() {
		// Id 1 holds U3, S1, territory 5 and S3, and id 0 holds the rest, so taking U3 gives id 0
		// the continent the notification names.
		GameActivity a = attacking(new int[] { 0, 0, 1, 1, 1, 1 }, owners(0, U3, 1, S1, 1, 5, 1, S3, 1));
		conquerU3(a);
		Territory u1 = t(a, U1), u3 = t(a, U3);
		assertEquals(1, u1.getTroops());
		int survivors = u3.getTroops();
		assertTrue(survivors > 1);
		assertTrue(a.getGame().getCurrentPlayer().hasConqueredTerritory());
		assertEquals("Player 1 controls Australia (+2)", notification(a));

		// After a conquest, a tap on u1 pulls one troop back from u3. A long press pulls back all
		// but one. A tap on u3 sends one forward again. With ten survivors, u1 has 9 pending and
		// then 8, so u3 ends with 2 applied.
		Ui.tap(a, u1);
		assertEquals(1, u1.getTroopsIn());
		assertEquals(-1, u3.getTroopsIn());
		Ui.longPress(a, u1);
		assertEquals(survivors - 1, u1.getTroopsIn());
		Ui.tap(a, u3);
		assertEquals(survivors - 2, u1.getTroopsIn());
		assertEquals(2, u3.getTroopsApplied());

		// defeating a player takes its cards
		a = attacking(new int[] { 0, 0, 0, 1, 1, 1 }, owners(0, U3, 2, S1, 1));
		Player third = a.getGame().getMap().getPlayers()[2];
		third.addCard(new Card(Card.TYPE_2));
		third.addCard(new Card(Card.TYPE_3));
		conquerU3(a);
		assertEquals("Player 3 has been defeated", notification(a));
		assertEquals("1:2:", a.getGame().getCurrentPlayer().getCardMap());
		assertFalse(a.getGame().isGameOver());

		// Id 1 holds only U3 here, so taking it ends the game.
		a = attacking(new int[] { 0, 0, 1, 1, 1, 1 }, owners(0, U3, 1));
		conquerU3(a);
		assertEquals("Player 1 wins the game!", notification(a));
		assertTrue(a.getGame().isGameOver());
	}

	/**
	 * Asserts that exactly the given territory indexes are highlighted. Arrays.binarySearch needs
	 * indexes in ascending order, so callers must list them sorted.
	 */
	private static void assertLit(GameActivity a, int... indexes) {
		GameCanvas gc = (GameCanvas) a.getGameLayout().getChildAt(0);
		for (int i = 0; i < 24; i++) {
			assertEquals("territory " + i, Arrays.binarySearch(indexes, i) >= 0, gc.isHighlighted(i));
		}
	}

	/** J7: fortify reach with and without supply lines, moving troops, and the end of the turn. */
	@Test
	public void fortifyAndEndTurn() {
		// Id 0 holds territories 0 to 7 and U1, and after conquerU3 also U3.
		Ui.prefs().edit().putBoolean("supply_lines", false).commit();
		GameActivity a = attacking(new int[] { 0, 0, 1, 1, 1, 1 },
				owners(1, N1, 0, N2, 0, N3, 0, N4, 0, S1, 0, 5, 0, S3, 0, E1, 0, U1, 0));
		Game game = a.getGame();
		Territory n1 = t(a, N1), e1 = t(a, E1);
		n1.setTroops(5);
		e1.setTroops(3);
		conquerU3(a);
		Ui.slideBar(a, 420);
		assertEquals(Game.STAGE_FORTIFY, game.getStage());

		// without supply lines e1 reaches its one own neighbour, n2
		Ui.tap(a, e1);
		assertSame(e1, a.getGameLayout().getCurrentTerritory());
		assertLit(a, N2);
		// A second tap on the selected territory clears the selection.
		Ui.tap(a, e1);
		assertNull(a.getGameLayout().getCurrentTerritory());
		// The preference is read when the next territory is selected. With supply lines on, n1
		// reaches every own territory listed in the next check.
		Ui.prefs().edit().putBoolean("supply_lines", true).commit();
		Ui.tap(a, n1);
		assertLit(a, N2, N3, N4, S1, 5, S3, E1);

		// The first tap on e1 makes it the target, and the second moves one troop from n1. The
		// long press moves all of n1's troops but one, for 4 pending. The tap on n1 takes one
		// back, for 3 pending.
		Ui.tap(a, e1);
		Ui.tap(a, e1);
		assertEquals(1, e1.getTroopsIn());
		assertEquals(-1, n1.getTroopsIn());
		Ui.longPress(a, e1);
		assertEquals(4, e1.getTroopsIn());
		Ui.tap(a, n1);
		assertEquals(3, e1.getTroopsIn());

		Player first = game.getCurrentPlayer();
		// Ending the turn commits the move (n1 goes from 5 to 2, e1 from 3 to 6) and gives the
		// conqueror one card. Play then passes to id 1, in reinforce.
		Ui.slideBar(a, 470);
		assertEquals(2, n1.getTroops());
		assertEquals(6, e1.getTroops());
		assertEquals(1, first.numCards());
		assertEquals(1, game.getTurn());
		assertEquals(Game.STAGE_REINFORCE, game.getStage());
		// fourteen territories give four, with Africa's three and Asia's seven
		assertEquals(14, game.getAvailableTroops());
	}

	/**
	 * Child 6 is the card viewer. It must be visible, and the texts are the ones its first child
	 * draws.
	 */
	private static List<String> viewerTexts(GameActivity a) {
		CardViewerLayout cv = (CardViewerLayout) a.getGameLayout().getChildAt(6);
		assertEquals(View.VISIBLE, cv.getVisibility());
		return Ui.texts(cv.getChildAt(0));
	}

	/** J8: the card viewer's messages, redeeming a set, and the trade forced by five cards. */
	@Test
	public void cards() {
		GameActivity a = Ui.newGame(0, 0, 1, 1, 1, 1).get();
		Game game = a.getGame();
		GameLayout gl = a.getGameLayout();
		Player p = game.getCurrentPlayer();

		// A tap at (20,160) opens the viewer, and a tap at (240,20) hides it again.
		Ui.tap(gl, 20, 160);
		assertEquals(Arrays.asList("You have no cards"), viewerTexts(a));
		Ui.tap(gl, 240, 20);
		assertEquals(View.INVISIBLE, gl.getChildAt(6).getVisibility());

		p.addCard(new Card(Card.TYPE_2));
		Ui.tap(gl, 20, 160);
		assertEquals(Arrays.asList("You have no set to redeem"), viewerTexts(a));
		Ui.tap(gl, 240, 20);

		p.addCard(new Card(Card.TYPE_1));
		p.addCard(new Card(Card.TYPE_1));
		p.addCard(new Card(Card.TYPE_1));
		// With a set in hand, child 3 of the layout draws the same 4 that the viewer offers for
		// the trade.
		assertTrue(Ui.texts(gl.getChildAt(3)).contains("4"));
		Ui.tap(gl, 20, 160);
		assertEquals(Arrays.asList("Press a set and release it to redeem it for 4 troops"), viewerTexts(a));
		int pool = game.getAvailableTroops();
		// The set is the first child of the viewer's second child. It is tapped at its window
		// position, offset by five pixels. Redeeming adds four to the pool, keeps the lone TYPE_2
		// card and closes the viewer.
		View set = ((android.view.ViewGroup) ((android.view.ViewGroup) gl.getChildAt(6)).getChildAt(1)).getChildAt(0);
		int[] at = new int[2];
		set.getLocationInWindow(at);
		Ui.tap(gl, at[0] + 5, at[1] + 5);
		assertEquals(pool + 4, game.getAvailableTroops());
		assertEquals("1:", p.getCardMap());
		assertEquals(View.INVISIBLE, gl.getChildAt(6).getVisibility());

		Ui.slideBar(a, 300);
		Ui.tap(gl, 20, 160);
		assertEquals(Arrays.asList("Cards can only be redeemed while reinforcing"), viewerTexts(a));
		Ui.tap(gl, 240, 20);

		// the next player starts with five cards and trades a set at once
		Player next = game.getMap().getPlayers()[1];
		// The second player gets five cards with three of type 0. Starting its turn trades those
		// three at once, leaving two type 1 cards and adding 6 on top of its reinforcement.
		for (int type : new int[] { 0, 1, 0, 1, 0 }) {
			next.addCard(new Card(type));
		}
		Ui.slideBar(a, 420);
		Ui.slideBar(a, 470);
		assertSame(next, game.getCurrentPlayer());
		assertEquals("1:1:", next.getCardMap());
		assertEquals(game.getReinforceAmount(next) + 6, game.getAvailableTroops());
	}

	/** J17: a recreated game screen goes on with the same game. */
	@Test
	public void recreation() {
		// This sets up three playing slots, as the map name checked below shows. The owners,
		// troops, cards and pool are recorded first, then compared against the game the recreated
		// activity shows.
		ActivityController<GameActivity> c = Ui.newGame(0, 2, 0, 1, 1, 1);
		Game game = c.get().getGame();
		game.addAvailableTroops(3);
		game.getCurrentPlayer().addCard(new Card(Card.TYPE_3));
		game.getMap().getPlayers()[2].addCard(new Card(Card.TYPE_1));
		Map map = game.getMap();
		int[] owners = map.getOwnershipMap(), troops = map.getTroopMap();
		String[] cards = map.getCardMap();
		int pool = game.getAvailableTroops();

		// Recreating the activity destroys and rebuilds it, so the game read from c afterwards
		// comes from the new instance.
		c.recreate();
		Game again = c.get().getGame();
		assertEquals("Map[name:Earth,players:3]", again.getMap().toString());
		assertArrayEquals(owners, again.getMap().getOwnershipMap());
		assertArrayEquals(troops, again.getMap().getTroopMap());
		assertArrayEquals(cards, again.getMap().getCardMap());
		assertEquals(0, again.getTurn());
		assertEquals(Game.STAGE_REINFORCE, again.getStage());
		assertEquals(pool, again.getAvailableTroops());
	}
}
