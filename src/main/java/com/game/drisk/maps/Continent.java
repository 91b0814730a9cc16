/*
 * Groups territories under a name and a bonus value, and answers ownership questions by scanning
 * the territory array in order. setTerritories must be called before any method that reads the
 * array, and destroy also tears down every territory it holds.
 */
package com.game.drisk.maps;

import com.game.drisk.Player;

/**
 * Represents the Continent class in a Map or Board
 */
public class Continent
{
    private final String name; // Name
    private final int bonus; // Bonus for this continent

    private Territory[] territories; // Territory list

    public Continent(String name, int bonus)
    {
        this.name = name;
        this.bonus = bonus;
    }

    public String getName()
    {
        return name;
    }

    public int getTerritoryCount()
    {
        return territories.length;
    }

    public Territory[] getTerritories()
    {
        return territories;
    }

    public void setTerritories(Territory[] territories)
    {
        this.territories = territories;
    }

    public Territory getTerritory(int id)
    {
        for (Territory t : territories)
        {
            // Returns the first territory with a matching id, or null if none has it.
            if (t.id == id) return t;
        }
        return null;
    }

    public Territory getNotOurTerritory(Player pOur)
    {
        for (Territory t: territories)
        {
            // Compares owner references and returns the first territory held by anyone else, or
            // null when the player holds them all.
            if (t.getOwner() != pOur) return t;
        }
        return null;
    }

    @Override
    public String toString()
    {
        return "Continent[name:" + name + "]";
    }

    public int getBonus()
    {
        return bonus;
    }

    public int controlCount(Player player)
    {
        int count = 0;
        for (Territory t : territories)
        {
            if (t.ownedBy(player)) count++;
        }
        return count;
    }

    public boolean totalControl(Player player)
    {
        for (int i = 0; i < territories.length; i++)
        {
            // This checks by player id, while controlCount passes the Player itself; an empty
            // array yields true.
            if (!territories[i].ownedBy(player.getId())) return false;
        }
        return true;
    }

    public void destroy()
    {
        for (Territory t: territories) {
            t.destroy();
        }
        territories = null;
    }
}
