package com.game.drisk.maps;

import android.graphics.Point;

import com.game.drisk.Player;

/**
 * Represents a link between two territories
 */
public class Link implements Comparable<Link>
{
    private int id1, id2; // Id of the links (NOTE: id1 must always be less than id2!)
    private int distance; // Distance between the links
    private Territory territory1, territory2; // Link for the id's
    private boolean visible; // Is this link visible?

    /**
     * Creates an "empty" link with no territories and
     * visible set to false
     */
    public Link()
    {
        // The ids stay 0 and the territories stay null until setParameters runs.
        visible = false;
    }

    /**
     * Stores the ids sorted, so Link(5,2) keeps id1=2 and id2=5. compareTo, equals and hashCode
     * depend on this order.
     */
    public Link(int id1, int id2)
    {
        if (id1 < id2)
        {
            this.id1 = id1;
            this.id2 = id2;
        }
        else
        {
            this.id1 = id2;
            this.id2 = id1;
        }
    }

    @Override
    public int compareTo(Link link)
    {
        // Orders by id1, then by id2. This is consistent with equals(Object), so a reversed pair
        // compares equal once normalized.
        return (id1 < link.id1 ? -1 : id1 > link.id1 ?  1 :
               (id2 < link.id2 ? -1 : id2 > link.id2 ?  1 : 0));
    }

    /**
     * Calculates the distance between the territories
     */
    private void calculateDistance()
    {
        Point p1 = territory1.getCenter();
        Point p2 = territory2.getCenter();

        // This is the squared Euclidean distance, so the sign of each difference does not matter.
        // Centers (0,0) and (3,4) give 25, and the distance is 5. Non-integer roots are truncated,
        // so 7.9 becomes 7.
        double distance = Math.pow(p1.x - p2.x,2) + Math.pow(p2.y - p1.y,2);
        this.distance = (int)Math.sqrt(distance);
    }

    /**
     * Accepts the ids in either order, unlike equals(Object), which relies on the stored ids
     * already being sorted.
     */
    public boolean equals(int id1, int id2)
    {
        return ((this.id1 == id1 && this.id2 == id2) ||
                (this.id1 == id2 && this.id2 == id1));
    }


    @Override
    public boolean equals(Object link)
    {
        if (link instanceof Link)
		{
			// Compares only the ids, not the territories or visibility.
			return (id1 == ((Link)link).id1 && id2 == ((Link)link).id2);
		}
		return false;
    }

    /**
     * Returns a more or less an "unique" hashcode for this link,
     * based on the ID's of the territories.
     * @return The hashcode
     */
    @Override
    public int hashCode()
    {
        // Equal ids give equal hashes, which matches equals. Link(1,2) gives 7123 + 10646 = 17769.
        return (7123 * id1 + 5323 * id2);
    }

    @Override
    public String toString()
    {
        return "Link[" + id1 + "," + id2 + "]";
    }

    public int getDistance()
    {
        return distance;
    }

    public Territory getT1()
    {
        return territory1;
    }

    public Territory getT2()
    {
        return territory2;
    }

    public int getId1()
    {
        return id1;
    }

    public int getId2()
    {
        return id2;
    }

    /**
     * Returns whether this link is visible or not.
     * @return True if this link can be represented on screen
     */
    public boolean isVisible()
    {
        return visible;
    }

    /**
     * Sets some of the parameters of the link, most noticed the territories
     * in the link and if it is supposed to be visible or not
     * @param t1 The first Territory
     * @param t2 The second Territory
     * @param visible True if this link shall be shown on screen
     */
    public void setParameters(Territory t1, Territory t2, boolean visible)
    {
        // Set the territories, sorted by their id's
        if (t1.id < t2.id) setTerritories(t1, t2);
        else setTerritories(t2, t1);

        this.visible = visible;
    }

    /**
     * Callers pass the lower id first. Distance is recomputed here, so both territories need their
     * centers before this call.
     */
    private void setTerritories(Territory t1, Territory t2)
    {
        this.id1 = t1.id;
        this.id2 = t2.id;
        this.territory1 = t1;
        this.territory2 = t2;
        calculateDistance();
    }

    public Territory getOther(Territory t)
    {
        // Compares by identity. Returns null when t is neither endpoint.
        return territory1 == t ? territory2 : territory2 == t ? territory1 : null;
    }

    public boolean hasTerritory(Territory t)
    {
        return territory1 == t || territory2 == t;
    }

    /**
     * Returns the territory that is owned by the specified player.
     * If the link has no such owner, returns null
     * @param owner the owner of the territory we are looking up
     * @return the territory owned
     */
    public Territory getOwn(Player owner)
    {
        // territory1 is checked first, so when the player owns both ends, territory1 is returned.
        return territory1.ownedBy(owner) ? territory1 : territory2.ownedBy(owner) ? territory2 : null;
    }

    /**
     * Also destroys both endpoint territories. Only valid after setParameters, since the
     * territories are null before that.
     */
    public void destroy() {
        territory1.destroy();
        territory1 = null;
        territory2.destroy();
        territory2 = null;
    }
}
