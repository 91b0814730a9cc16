package com.game.drisk.ai;

import com.game.drisk.maps.Link;

/**
 * A link with the weight the AI gives an attack along it; sorting puts the highest weight first.
 */
public class WeightedLink implements Comparable<WeightedLink> {
    public final Link link;
    public final float weight;

    public WeightedLink(Link link, float weight) {
        this.link = link;
        this.weight = weight;
    }

    @Override
    public int compareTo(WeightedLink other) {
        // The operands are swapped so that a higher weight sorts first. Float.compare keeps NaN in
        // a total order.
        return Float.compare(other.weight, weight);
    }
}
