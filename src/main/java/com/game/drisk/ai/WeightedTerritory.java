package com.game.drisk.ai;

import com.game.drisk.maps.Territory;

/**
 * A territory with the weight the AI gives it; sorting puts the highest weight first.
 */
public class WeightedTerritory implements Comparable<WeightedTerritory> {
    public final Territory territory;
    public final float weight;

    public WeightedTerritory(Territory territory, float weight) {
        this.territory = territory;
        this.weight = weight;
    }

    @Override
    public int compareTo(WeightedTerritory other) {
        // The operands are swapped so that a higher weight sorts first. Float.compare keeps NaN in
        // a total order.
        return Float.compare(other.weight, weight);
    }

    @Override
    public String toString() {
        // The weight is shown in brackets after the territory, so sorted lists can be read in
        // logs.
        return territory + " (" + weight + ")";
    }
}
