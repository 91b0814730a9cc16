/*
 * An immutable card holding one type code; types run 0 to 3 with TYPE_ONEEACH last, so each type
 * indexes one of the four CARDSET_VALUES entries.
 */
package com.game.drisk;

public class Card {
	// game playing cards :-)
	public static final int TYPE_1 = 0;
	public static final int TYPE_2 = TYPE_1 + 1;
	public static final int TYPE_3 = TYPE_2 + 1;
	public static final int TYPE_ONEEACH = TYPE_3 + 1;
	public static final int[] CARDSET_VALUES = { 4, 6, 8, 10 };
	
	public final int type;
	
	public Card (int type) {
		this.type = type;
	}
	
	@Override
	public String toString() {
		return "Card[type:" + type + "]";
	}
}
