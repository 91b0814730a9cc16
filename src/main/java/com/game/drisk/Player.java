package com.game.drisk;

import android.graphics.Color;
import android.util.Log;

import java.util.ArrayList;

/**
 * A class representing a player in the game. It stores
 * cards, player ID, and other player specific information
 */
public class Player {
	
	private static final String CARD_MAP_DELIM = ":";
	
	public static final int PLAYER_IN = 0;
	public static final int PLAYER_OUT = 1;
	public static final int PLAYER_AI = 2;
	public static final int PLAYER_NOPLAYER = 6;
	
	public final static int[] COLORS = new int[] {
		Color.RED,
		Color.BLUE,
		Color.GREEN,
		Color.YELLOW,
		0xFF00F6FF,
		0xFF7F00B1,
		0xFFAAAAAA
	};
	
	private final int id, playerType, color, color2;
	private ArrayList<Card> cards;
	private boolean conqueredTerritory;
	
	/**
	 * See {@link Player#getId}
	 */
	public Player(int id, int playerType) {
		this.id = id;
		this.playerType = playerType;
		// id indexes COLORS directly, so it must be in 0..6; any other id throws
		// ArrayIndexOutOfBoundsException here.
		this.color = COLORS[id];
		cards = new ArrayList<Card>();
		conqueredTerritory = false;
		// Secondary color: same hue and saturation at half brightness
		float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);
		// Halving the V component keeps hue and saturation, so RED becomes a dark red; a colour
		// already at zero brightness stays black.
		hsv[2] = hsv[2]/2;
		color2 = Color.HSVToColor(hsv);
	}
	
	public int numCards() { return cards.size(); }
	/**
	 * Returns the live list, not a copy, so callers that change it change this player's hand.
	 */
	public ArrayList<Card> getCards() { return cards; }
	/**
	 * Get a string representing the current set of cards,
	 * @return
	 */
	public String getCardMap() {
		// Each type is followed by the delimiter, so types 0, 2, 2 give "0:2:2:" and an empty hand
		// gives "".
		StringBuffer sb = new StringBuffer();
		for(int i=0; i<cards.size(); i++) {
			sb.append(cards.get(i).type);
			sb.append(CARD_MAP_DELIM);
		}
		return sb.toString();
	}
	public int getColor() { return color; }
	public int getColor2() { return color2; }
	public int getId() { return id; }
	@Override
	public String toString() {
		return "Player[id:"+id+"]";
	}
	/**
	 * Add a card to the current set
	 * @param c
	 */
	public void addCard(Card c) {
		cards.add(c);
	}
	/**
	 * Add all cards held by another player to the current set
	 * @param loser
	 */
	public void addCardsFrom(Player loser) {
		// The loser's list is left intact, so both players share those Card objects until the
		// loser's hand is cleared.
		cards.addAll(loser.getCards());
	}
	/**
	 * Remove redeemed cards: if three of any one type, 
	 * remove a set. Otherwise remove one of each (if possible).
	 */
	public void redeemCards() {
		Log.v("redeem","-");
		// Types are tried in order 0, 1, 2, so a hand holding three of more than one type always
		// gives up the lowest type first.
		if(hasSet(Card.TYPE_1)) {
			removeSet(Card.TYPE_1);
		}
		else if(hasSet(Card.TYPE_2)) {
			removeSet(Card.TYPE_2);
		}
		else if(hasSet(Card.TYPE_3)) {
			removeSet(Card.TYPE_3);
		}
		else {
			// Reached even when the hand lacks a full trio, in which case only the types present
			// are removed; callers should check canRedeem first.
			removeOneEach();
		}
	}
	/**
	 * Remove one of each card: called in response to redeemCards()
	 */
	public void removeOneEach() {
		Log.v("rOneEach","-");
		// remCount marks types already removed; card types must lie in 0..2 or this array throws.
		int[] remCount = new int[3];
		for (int i=0; i<cards.size(); i++) {
			final int type = (cards.get(i)).type;
			if (remCount[type]==0) {
				Log.v("remEach","type = "+type);
				remCount[type] = 1;
				cards.remove(i);
				// Stepping back after remove keeps the loop from skipping the card that shifted
				// into slot i.
				i--;
			}
		}
	}
	/**
	 * Remove a three-card set: called in response to
	 * redeemCards()
	 * @param type
	 */
	public void removeSet(int type) {
		Log.v("rSet","type = "+type);
		int remCount = 0;
		for (int i=0; i<cards.size(); i++) {
			if ((cards.get(i)).type == type) {
				cards.remove(i);
				remCount++;
				// Returning before the index step-back is harmless because the loop ends; with
				// fewer than three matches, all matching cards are removed.
				if(remCount==3) return;
				i--;
			}
		}
	}
	/**
	 * Can any cards be redeemed for troops?
	 * @return
	 */
	public boolean canRedeem() {
		return getTypeRedeemable() != -1;
	}
	/**
	 * What cards can be redeemed: the type of a three-card
	 * set, 3 for one of each type, or -1 if none.
	 * @return
	 */
	public int getTypeRedeemable() {
		// Same order as redeemCards, so the value returned here names the set redeemCards will
		// remove.
		return hasSet(Card.TYPE_1) ? Card.TYPE_1 :
			(hasSet(Card.TYPE_2) ? Card.TYPE_2 :
				(hasSet(Card.TYPE_3) ? Card.TYPE_3 :
					(hasOneEach() ? Card.TYPE_ONEEACH : -1)));
	}
	/**
	 * Player has one of each card type.
	 * @return
	 */
	public boolean hasOneEach() {
		final int[] cardCounts = new int[3];
		for (int i=0; i<cards.size(); i++) {
			// Card types outside 0..2 throw here, as in removeOneEach.
			cardCounts[cards.get(i).type]++;
		}
		return (cardCounts[Card.TYPE_1] > 0)
			&& (cardCounts[Card.TYPE_2] > 0)
			&& (cardCounts[Card.TYPE_3] > 0);
	}
	/**
	 * Player has at least three cards of the type
	 * specified.
	 * @param type
	 * @return
	 */
	public boolean hasSet(int type) {
		return getCardCount(type) > 2;
	}
	/**
	 * Count the number of cards that are of the
	 * type specified.
	 * @param type
	 * @return
	 */
	public int getCardCount(int type) {
		int i, j=0;
		for (i=0; i<cards.size(); i++) {
			if (cards.get(i).type == type) {
				j++;
			}
		}
		return j;
	}
	/**
	 * Set boolean indicating that the user conquered
	 * a country this turn (i.e. did user earn a card
	 * at the end of the turn?).
	 * @param b
	 */
	public void setConqueredTerritory(boolean b) {
		conqueredTerritory = b;
	}
	/**
	 * Returns true if user conquered a country: i.e.
	 * did user earn a card at the end of the turn?
	 * @return
	 */
	public boolean hasConqueredTerritory() {
		return conqueredTerritory;
	}
	/**
	 * Print a log containing the current cards
	 */
	public void printCards() {
		ArrayList<Card> cards = getCards();
		for (int i=0; i<cards.size(); i++) {
			Log.v("card("+id+")",cards.get(i).toString());
		}
	}
	/**
	 * Add cards from string representation
	 * @param cardMap
	 */
	public void restoreCards(String cardMap) {
		// The trailing delimiter written by getCardMap yields no extra token because split drops
		// trailing empties; the empty check covers an empty input string.
		String[] cards = cardMap.split(CARD_MAP_DELIM);
		for (int i=0; i<cards.length; i++) {
			if (cards[i].equals("")) continue;
			// A non-numeric token throws NumberFormatException, leaving the cards parsed so far
			// already added.
			this.cards.add(new Card(Integer.parseInt(cards[i])));
		}
	}
	/**
	 * Is this player an automated player?
	 * @return
	 */
	public boolean isAI() {
		return playerType == PLAYER_AI;
	}
	/**
	 * Clean up and free memory
	 */
	public void destroy() {
		cards.clear();
		// After this, every method that touches cards throws NullPointerException, so the player
		// must not be used again.
		cards = null;
	}
}
