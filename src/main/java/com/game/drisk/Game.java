package com.game.drisk;

import android.os.Bundle;
import android.util.Log;

import com.game.drisk.ai.AI;
import com.game.drisk.maps.Link;
import com.game.drisk.maps.Map;
import com.game.drisk.maps.Territory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

/**
 * Holds turn order, stage, card deck and troop pool for one game; stages advance only through
 * nextStage and nextPlayer.
 */
public class Game {

	/**
	 * Stage values are ordered; nextPlayer relies on OWNERSHIP and PLACING being below REINFORCE.
	 */
	public static final int STAGE_OWNERSHIP = 0;
	public static final int STAGE_PLACING = STAGE_OWNERSHIP + 1;
	public static final int STAGE_REINFORCE = STAGE_PLACING + 1;
	public static final int STAGE_ATTACK = STAGE_REINFORCE + 1;
	public static final int STAGE_FORTIFY = STAGE_ATTACK + 1;

	public final static boolean DEVELOPMENT = false;
	public final static int MINIMUM_REINFORCE = 3;
	private int availableTroops;
	private int stage;
	private int cardSet;
	private int turn;
	private Card[] cards;
	private int cardIndex;
	private boolean gameOver;

	private GameActivity application;
	private Bundle save;
	private Map map;
	private final Random random;

	public Game (Bundle save, GameActivity application) {
		this.save = save;
		this.application = application;
		this.random = new Random();
	}
	
	/**
	 * Deck is built and shuffled even on restore, so the draw order after a restore differs from
	 * the saved game; cardIndex always restarts at 0.
	 */
	public void init (Map map, int[] playerMap) {

		gameOver = false;
		this.map = map;
		map.initPlayers(playerMap);

		cards = makeDeck();
		shuffleDeck();
		cardIndex = 0;

		if (save != null) {
			Log.v("saved", "restore Game.init()");
			// load restore
			turn = save.getInt("turn");
			stage = save.getInt("stage");
			cardSet = save.getInt("card_set");
			availableTroops = save.getInt("available_troops");

			this.map.restoreCards(save.getStringArray("map_cards"));
			map.loadTerritories(save.getIntArray("map_ownership"), 
								save.getIntArray("map_troops"));
			
		} else {
			// use default/new settings
			turn = SettingsManager.randomStart() ? random.nextInt(this.map.getPlayerCount()) : 0;
			Log.v("turn", "random = " + SettingsManager.randomStart() + ", turn = " + turn);
			stage = STAGE_REINFORCE;
			cardSet = 0;

			if (SettingsManager.deploymentMethod() == SettingsManager.DEPLOYMENT_MANUAL) {
				// deployment = players claim empty territories
				map.initEmptyTerritories();
				// Pool covers every player's initial troops, e.g. 35 each with 3 players gives
				// 105.
				availableTroops = this.map.getInitialTroopsPer() * this.map.getPlayerCount();
				stage = STAGE_OWNERSHIP;
			} else if (SettingsManager.deploymentMethod() == SettingsManager.DEPLOYMENT_AUTOMATIC) {
				// deployment = territories assigned by the AI
				map.initTerritoriesAutomatically(new AI(application, null));
				// Automatic deployments skip setup stages, so the first player gets reinforcements
				// right away.
				reinforce();
			} else if (SettingsManager.deploymentMethod() == SettingsManager.DEPLOYMENT_RANDOM_OWN) {
				// deployment = random territories, players place troops
				map.initTerritoriesRandomly();
				map.setAllTroops(1);
				availableTroops = this.map.getInitialTroopsPer() * this.map.getPlayerCount();
				stage = STAGE_PLACING;
			} else if (SettingsManager.deploymentMethod() == SettingsManager.DEPLOYMENT_RANDOM_ALL) {
				// deployment = random territories
				map.initTerritoriesRandomly();
				reinforce();
			}
		}
	}

	public void runAI (Player p) {
		if (p.isAI()) {
			application.runAI(p);
		}
	}
	
	public boolean isGameOver () { return gameOver; }
	
	public int getPlayerCount () { return map.getPlayerCount(); }
	
	public int getStage() { return stage; }
	
	public int getTurn() { return turn; }
	
	public int getCardSet () { return cardSet; }
	
	public Player getCurrentPlayer() { return map.getPlayerFromIndex(turn); }
	
	/**
	 * Get the number of troops available to place into territories.
	 * These are the troops given by reinforce, or won as bonus by redeeming card sets.
	 * @return
	 */
	public int getAvailableTroops() { return availableTroops; }
	
	/**
	 * You can gain additional troops, for example, for being the first to 
	 * conquer a continent.
	 * @param amount
	 */
	public void addAvailableTroops(int amount) { availableTroops += amount; }
	
	public Map getMap() { return map; }
	
	// ---------------------------------------------------------------
	// Card handling
	// ---------------------------------------------------------------

	// card types
	private Card[] makeDeck() {
		int totalCards = map.getCountTerritories();
		int[] types = { Card.TYPE_1, Card.TYPE_2, Card.TYPE_3 };
		Card[] cards = new Card[totalCards];
		for (int i = 0; i < totalCards; i++) {
			// To make a fair deck of cards, cycle through the types
			cards[i] = new Card(types[i % types.length]);
		}
		return cards;
	}

	/**
	 * Each position is swapped with any position, including itself.
	 */
	private void shuffleDeck() {
		for (int i = 0; i < cards.length; i++) {
			int r = random.nextInt(cards.length);
			swapCards(i, r);
		}
	}

	private void swapCards(int index1, int index2) {
		Card swapCard = cards[index1];
		cards[index1] = cards[index2];
		cards[index2] = swapCard;
	}

	/**
	 * Drawing wraps at the end of the deck, so cards can be drawn again after a full cycle.
	 */
	public void drawCard(Player player) {
		player.addCard(cards[cardIndex]);
		cardIndex = (cardIndex + 1) % cards.length;
	}

	// ---------------------------------------------------------------

	public void reinforce() {
		availableTroops += getReinforceAmount(getCurrentPlayer());
	}

	/**
	 * Returns the number of troops you'll receive for holding all the 
	 * territories of the given player.  This includes the bonus for holding
	 * a full continent.
	 * @param p
	 * @return
	 */
	public int getReinforceAmount(Player p) {
		
		int troopAmt = map.getTerritoryCount(p);
		// One troop per three territories, rounded down: 11 territories give 3, 14 give 4.
		troopAmt = (int) Math.floor(troopAmt / 3f);

		// minimum number of troops is 3
		if (troopAmt < MINIMUM_REINFORCE) {
			troopAmt = MINIMUM_REINFORCE;
		}
		
		// Continent bonus is added after the minimum, so it is never absorbed by it.
		troopAmt += map.getContinentBonus(p);
		
		return troopAmt;
	}

	/**
	 * Moves to the next player. During the reinforce/attack/fortify stages
	 * the previous player draws a card if they conquered a territory.
	 */
	public void nextPlayer() {
		
		// No turn change happens while the activity is paused or stopped.
		if (application.isRunning()) {
			Player currentPlayer = map.getPlayerFromIndex(turn);
			// During ownership and placing, turns rotate through every player index in order
			// without drawing cards or reinforcing.
			if (stage < STAGE_REINFORCE) {
				turn = (turn + 1) % map.getPlayerCount();
				runAI(getCurrentPlayer());
			} else {
				// At most one card per turn, however many territories were conquered.
				if (currentPlayer.hasConqueredTerritory()) {
					drawCard(currentPlayer);
					currentPlayer.setConqueredTerritory(false);
				}
				turn = map.getNextPlayer(turn);
				stage = STAGE_REINFORCE;
				// Holding exactly five cards at the start of a turn forces a trade before
				// reinforcing.
				if (getCurrentPlayer().numCards() == 5) {
					autoRedeemCards(getCurrentPlayer());
				}
				reinforce();
				runAI(getCurrentPlayer());
			}
		}
	}

	public void nextStage() {
		Log.v("nextStage", "current stage = " + stage);
		if (stage == STAGE_OWNERSHIP) {
			stage = STAGE_PLACING;
		} else if (stage == STAGE_PLACING) {
			stage = STAGE_REINFORCE;
			reinforce();
		} else if (stage == STAGE_REINFORCE) {
			stage = STAGE_ATTACK;
			// Leftover unplaced troops are discarded when attacking begins.
			availableTroops = 0;
			map.commitTroops();
		} else if (stage == STAGE_ATTACK) {
			stage = STAGE_FORTIFY;
		} else if (stage == STAGE_FORTIFY) {
			map.commitTroops();
			nextPlayer();
		}
		application.autosave();
	}

	public int getLink (Territory t1, Territory t2) {


		return map.getLink(t1, t2);
	}

	/**
	 * Resolves an attack on a territory, rolling dice until either the
	 * attacker has only one troop left or the defender has none.
	 * @param attacker
	 * @param target
	 * @return true if the attacker took the territory
	 */
	public boolean attackTerritory(Territory attacker,
								   Territory target) {
		/*
		 * Attacker max 3 dice, defender 2 dice.
		 */

		int attack = attacker.getTroops() - 1;
		int defend = target.getTroops();

		while (attack > 0 && defend > 0) {
			int attackRoll = attack > 3 ? 3 : attack;
			int defendRoll = defend > 2 ? 2 : defend;
			int[] attackResult = rollDi(attackRoll);
			int[] defendResult = rollDi(defendRoll);

			// Dice are sorted ascending, so comparing from the last index pairs highest against
			// highest; ties go to the defender.
			while (attackRoll > 0 && defendRoll > 0) {
				int a = attackResult[attackRoll - 1];
				int d = defendResult[defendRoll - 1];
				if (a > d) {
					defend--;
				} else {
					attack--;
				}
				attackRoll--;
				defendRoll--;
			}
		}

		if (attack > 0) {

			// All surviving attackers move into the captured territory.
			attackerWins(attacker, target, attack);

			return true;
		} else {
			// defender wins
			attacker.setTroops(1);
			target.setTroops(defend);

			return false;
		}
	}

	/**
	 * Rolls some dice (max of three/max of two)
	 * @param numDi	number of dice to roll
	 * @return array of values from dice roll
	 */
	private int[] rollDi(int numDi) {

		int[] result = new int[numDi];

		for (int i = 0; i < numDi; i++) {
			// nextInt(6) gives 0 to 5, so each die is 1 to 6.
			result[i] = random.nextInt(6) + 1;
		}

		Arrays.sort(result);
		return result;
	}

	/**
	 * This is where tho bold take territories away from the meek.
	 * @param attacker
	 * @param target
	 * @param troopCount
	 */
	private void attackerWins(Territory attacker, Territory target, int troopCount) {

		Player loser = target.getOwner();
		Player winner = attacker.getOwner();
		target.setOwner(winner);
		target.setTroops(troopCount);
		attacker.setTroops(1);

		// Capturing every territory ends the game before any card handling.
		if (map.getTerritoryCount(winner) == map.getCountTerritories()) {
			// win!
			gameOver = true;
		} else {
			// check loser dead
			if (map.getTerritoryCount(loser) == 0) {
				// add cards
				winner.addCardsFrom(loser);
				winner.printCards();

				// if > 4 cards, cash in until < 5
				while (winner.numCards() > 4) {
					autoRedeemCards(winner);
					winner.printCards();
				}
			}

			if (!winner.hasConqueredTerritory()) {
				// will draw card at end of turn
				winner.setConqueredTerritory(true);
			}
		}
	}

	
	// ---------------------------------------------------------------
	// Card handling (again!?)
	// ---------------------------------------------------------------
	
	/**
	 * Returns the number of extra troops for a player's redeemable cards.
	 * @return
	 */
	public int cardTroops() {
		return cardTroops(getCurrentPlayer());
	}
	
	/**
	 * Returns the number of extra troops for a player's redeemable cards.
	 * @param player
	 * @return
	 */
	public int cardTroops(Player player) {
		
		int result = 0;
		switch (SettingsManager.cardStyle()) {
		case SettingsManager.CARD_STYLE_RESET:
			// small change
			if (cardSet == (Card.CARDSET_VALUES.length + 2)) cardSet = 0;
		default:
			result = cardValuesClassic();
			break;
		case SettingsManager.CARD_STYLE_VALUES:
			// Value depends on the set type the player can redeem, indexed into CARDSET_VALUES.
			result = Card.CARDSET_VALUES[player.getTypeRedeemable()];
			break;
		case SettingsManager.CARD_STYLE_SINGLE:
			result = cardSet + 4;
			break;
		case SettingsManager.CARD_STYLE_DOUBLE:
			result = (cardSet * 2) + 4;
			break;
		}
		return result;
	}

	/**
	 * This simulates the classic card trade rules.
	 * 
	 * troops in sets 	= 	4	6	8	10	12	15	20	25	...
	 * 
	 * @return
	 */
	private int cardValuesClassic() {

		// Sets 0 to 4 give 4,6,8,10,12; from set 5 each adds 5: 15, 20, 25.
		return cardSet < 5 ? (cardSet * 2) + 4 : ((cardSet - 4) * 5) + 10;
	}

	/**
	 * Redeems a set of cards of the given type (or one of each) for troops.
	 * @param player
	 * @param type
	 */
	public void redeemCards(Player player, int type) {

		// Value is computed before cardSet increases, so it reflects the current trade number.
		int numArmies = cardTroops(player);
		if (type == Card.TYPE_ONEEACH) {
			player.removeOneEach();
		} else {
			player.removeSet(type);
		}
		
		availableTroops += numArmies;
		cardSet++;

	}

	/**
	 * Quick and dirty, automatically convert card set into reinforcement troops.
	 * @param player
	 */
	public void autoRedeemCards(Player player) {

		int numArmies = cardTroops(player);
		Log.v("autoCards", "troops = " + numArmies);
		player.redeemCards();
		availableTroops += numArmies;
		// Redeeming troops always returns the game to the reinforce stage so they can be placed.
		stage = STAGE_REINFORCE;
		cardSet++;

	}
	
	// ---------------------------------------------------------------
	// Fortifications
	// ---------------------------------------------------------------

	public int getCountLinks () { return map.getCountLinks(); }
	
	public Territory[] getFortifyTargets(Territory source) {
		return SettingsManager.supplyLines() ? getSupplyFortify(source) : getNeighborFortify(source);
	}
		
	/**
	 * Get all territories that can be fortified from the source territory.
	 * This version limits fortification to only adjacent territories.
	 * @param source
	 * @return the source and its friendly neighbors
	 */
	private Territory[] getNeighborFortify(Territory source) {
		ArrayList<Territory> targets = new ArrayList<Territory>();
		// The source comes first, as in getSupplyFortify, which callers rely on.
		targets.add(source);
		
		Link[] links = map.getLinksFrom(source);
		
		for (Link link : links) {
			Territory t = link.getOther(source);
			if (t.getOwner() == source.getOwner()) {
				targets.add(t);
			}
		}
		return targets.toArray(new Territory[targets.size()]);
	}
	
	/**
	 * Uses {@link #getFortifyTargets_R(Territory, ArrayList, int)}
	 * to find all player owned territories connected to the source
	 * through other player owned territories.
	 * @param source
	 * @return
	 */
	private Territory[] getSupplyFortify(Territory source) {
		ArrayList<Territory> targets = new ArrayList<Territory>();
		
		getFortifyTargets_R(source, targets, source.getOwner().getId());
		
		return targets.toArray(new Territory[targets.size()]);
	}

	private void getFortifyTargets_R(Territory t, ArrayList<Territory> targets, int pid) {
		// Visited territories are skipped, which stops recursion on cycles in the link graph; the
		// contains check is linear, so large maps cost quadratic time.
		if (targets.contains(t) || t.getOwner().getId() != pid) return;
		
		targets.add(t);
		Link[] links = map.getLinksFrom(t);
		for (int i=0; i<links.length; i++) {
			// Both ends are visited, since the source may be either end of a link.
			getFortifyTargets_R(links[i].getT1(), targets, pid);
			getFortifyTargets_R(links[i].getT2(), targets, pid);
		}
	}
	
	public void destroy () {
		application = null;
		cards = null;	
		save = null;
		map.destroy();
		map = null;
	}
	
}
