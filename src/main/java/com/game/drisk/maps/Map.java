/*
 * Holds a loaded board: continents with their territories, the links between territories, the
 * players and a troop allowance table, and the constructor passes itself and the resource id to
 * MapReader.XMLRead. setContinents also builds a flat territories array in continent order, and
 * that order is the index that getOwnershipMap, getTroopMap and loadTerritories use to save and
 * restore state. Players are looked up either by position in the players array or by id, which is
 * the slot they came from in initPlayers. Setup runs initPlayers before one of the territory
 * initializers, and setScale fits the geometry to a screen.
 */
package com.game.drisk.maps;

import android.app.Activity;
import android.graphics.Matrix;
import android.graphics.Path;
import android.util.Log;

import com.game.drisk.Player;
import com.game.drisk.ai.AI;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import org.xmlpull.v1.XmlPullParserException;

public class Map
{
    private String name;

    private int[] troopMap;
    private Continent[] continents;
    private Link[] links;
    private Territory[] territories;
    private int areaCount;
    private Path continentPath;
    private int maxPlayers;

    private Player[] players;
    /**
     * Single owner object for territories held by nobody, returned by getPlayerFromId for the
     * no-player id and assigned by initEmptyTerritories.
     */
    private final Player noPlayer = new Player(Player.PLAYER_NOPLAYER, Player.PLAYER_IN);

    private int width, height;

    public Map(Activity app, int mapref) throws XmlPullParserException, IOException
    {
        MapReader.XMLRead(this,mapref,app.getResources());
    }

    /**
     * Gets a Territory object, provided a specified ID
     * @param id The Territory ID
     * @return The Territory object, if found, otherwise NULL
     */
    public Territory getTerritory(int id)
    {
        Territory t;
        for (int i = 0; i < continents.length; ++i)
        {
            t = continents[i].getTerritory(id);
            if (t != null) return t;
        }
        return null;
    }

    public Continent[] getContinents()
    {
        return continents;
    }

    public Territory[] getTerritories()
    {
        return territories;
    }

    public Territory[] getTerritories(int ownerId)
    {
        ArrayList<Territory> terrOwn = new ArrayList<Territory>();
        for (Territory t: territories)
            if (t.getOwner().getId() == ownerId) terrOwn.add(t);
        return terrOwn.toArray(new Territory[terrOwn.size()]);
    }

    public Territory[] getTerritories(Player owner)
    {
        return getTerritories(owner.getId());
    }

    public int getTerritoryCount(int ownerId)
    {
        int count = 0;
        for (Territory t: territories)
            if (t.getOwner().getId() == ownerId) ++count;
        return count;
    }

    public int getTerritoryCount(Player owner)
    {
        return getTerritoryCount(owner.getId());
    }

    public Player getPlayerAt(int i) {
        return players[i];
    }

    public int getPlayerIndex(int pid) {
        for (int i=0; i<players.length; i++) {
            if (players[i].getId() == pid) return i;
        }
        return -1;
    }
    public Player getPlayerFromIndex(int i) {
        return players[i];
    }
    public Player getPlayerFromId(int pid) {
        // The no-player id maps to the shared noPlayer; any other id goes through getPlayerIndex,
        // and an id not present gives index -1, which the array access rejects.
        return pid==Player.PLAYER_NOPLAYER?noPlayer:getPlayerFromIndex(getPlayerIndex(pid));
    }

    public Player[] getPlayers() { return players; }

    public int getPlayerCount()
    {
        return players.length;
    }

    public int getMaxPlayers() {
        return maxPlayers;
    }

    public int getNextPlayer(int currentPlayer)
    {
        // currentPlayer is an index into players, not an id: with 4 players and current 2 the loop
        // tries 3, 0 and 1, and returns the first that still holds a territory, or current itself
        // when none does.
        int ret = currentPlayer;
        for (int i = 1; i < players.length; ++i)
        {
            int index = (i + currentPlayer) % players.length;
            if (getTerritoryCount(players[index]) > 0)
            {
                ret = index;
                break;
            }
        }
        return ret;
    }

    private void generateTerritoryList(int size)
    {
        // size must equal the total territory count across continents: a smaller value overflows
        // the array and a larger one leaves trailing null slots.
        territories = new Territory[size];
        int counter = 0;
        for (int i=0; i<continents.length; i++) {
            Territory[] continentTerritories = continents[i].getTerritories();
            for (int t=0; t<continentTerritories.length; t++) {
                territories[counter++]=continentTerritories[t];
            }
        }
    }

    public void setContinents(Continent[] continents, int territoryCount) {
        this.continents = continents;
        generateTerritoryList(territoryCount);
    }

    public Link[] getLinks(){
        return links;
    }

    public Link[] getLinksFrom(Territory t){
        ArrayList<Link> tLinks = new ArrayList<Link>();
        for (int i=0; i<links.length; i++) {
            if (links[i].hasTerritory(t)) tLinks.add(links[i]);
        }
        return tLinks.toArray(new Link[tLinks.size()]);
    }

    public void setLinks(Link[] links) {
        this.links = links;
    }

    public void setAttributes(String name, int maxPlayers, int[] troopMap, int areaCount)
    {
        this.name = name;
        this.maxPlayers=maxPlayers;
        this.troopMap = troopMap;
        this.areaCount = areaCount;
    }

    public int getInitialTroopsPer()
    {
        // troopMap is indexed from two players up, so 3 players read troopMap[1].
        return troopMap[players.length - 2];
    }

    public int getCountTerritories()
    {
        return territories.length;
    }

    public int getCountAreas() {
        return areaCount;
    }

    public int getCountLinks() {
        return links.length;
    }

    public void initPlayers(int[] playersMap) {
        // Each kept slot becomes a Player whose id is the slot index, so ids can have gaps: slots
        // {A, out, B} give ids 0 and 2 at indices 0 and 1, and getPlayerIndex(2) returns 1.
        ArrayList<Player> players = new ArrayList<Player>();
        for (int i=0; i<playersMap.length; i++) {
            // 1 marks an empty player slot
            if (playersMap[i]==Player.PLAYER_OUT) continue;
            players.add(new Player(i,playersMap[i]));
        }
        this.players = players.toArray(new Player[players.size()]);
    }

    public void loadTerritories(int[] owners, int[] troops) {
        // Both arrays follow the order of the flat territories list, as written by getOwnershipMap
        // and getTroopMap; each loop runs to its own array's length.
        for (int i=0; i<owners.length; i++)
        {
            territories[i].setOwner(getPlayerFromId(owners[i]));
        }
        for (int i=0; i<troops.length; i++) {
            territories[i].setTroops(troops[i]);
        }
    }

    public void initEmptyTerritories() {
        for (Territory t: territories)
        {
            t.setOwner(noPlayer);
        }
    }

    /**
     * Initializes all territories in the map
     * Will divide the countries between players in turn,
     * and their troops will be placed onto their territories
     * as chosen by the given AI
     */
    public void initTerritoriesAutomatically(AI decider) {
        initEmptyTerritories();
        int[] troopsOut = new int[players.length];
        Arrays.fill(troopsOut, 0);
        Territory best;
        // Territories are dealt round-robin by player index, with the AI choosing which territory
        // each player takes, holding one troop; with 42 territories and 4 players, players 0 and 1
        // end with 11 and players 2 and 3 with 10.
        for (int i=0; i<territories.length; i++) {
            int chosen = i % players.length;
            decider.setPlayer(players[chosen]);
            best = decider.getBestOwnership();
            best.setOwner(players[chosen]);
            best.setTroops(1);
            troopsOut[chosen]++;
        }

        // The last player gets the fewest territories in the deal, so the allowance minus its
        // count is the most rounds anyone still needs; with an allowance of 30 and the split above
        // this gives 20 rounds.
        int maxTroopsLeft = troopMap[players.length-2] - troopsOut[troopsOut.length-1];
        for (int i=0; i<maxTroopsLeft; i++) {
            for (int o=0; o<players.length; o++) {
                // A player with more territories than the last one reaches its allowance sooner.
                if (troopsOut[o]==0 || troopsOut[o]>=troopMap[players.length-2]) continue;
                decider.setPlayer(players[o]);
                best = decider.getBestPlacement();
                // Each placement is staged in troopsIn and committed at once, one troop per player
                // per round.
                best.addTroopsIn(1);
                best.commitTroops();
                troopsOut[o]++;
            }
        }
    }


    public void initTerritoriesRandomly() {
        int[] troops = new int[players.length];
        // Integer division: 42 territories and 4 players give blocks of 10, so territories 0-9 go
        // to player 0 and so on, and the leftover territories 40 and 41 go to random players.
        int maxLand = territories.length/players.length;
        int maxTroop = troopMap[players.length-2];
        Log.v("map","territories: "+territories.length);
        Log.v("map","players: "+players.length);
        Log.v("map","maxterr: "+maxLand);
        Log.v("map","maxtroop: "+maxTroop);
        // Each player's budget is the troops beyond one per territory of its block.
        Arrays.fill(troops,maxTroop-maxLand);
        int pid, last = 0, allocTroops;
        for (int i=0; i<territories.length; i++)
        {
            pid = i/maxLand;

            if (pid >= players.length)
            {
                pid = (int)Math.floor(Math.random()*players.length);
            }
            // When the owner changes, the previous player's unspent budget is piled onto the last
            // territory that player was dealt.
            if (pid!=last) {
                if (troops[last]>0) territories[i-1].setTroops(territories[i-1].getTroops()+troops[last]);
                // Placed, so a territory dealt to that player later does not get them again.
                troops[last] = 0;
            }
            last=pid;
            territories[i].setOwner(players[pid]);

            // TROOPS
            if (troops[pid]>0)
            {
                // A random share from 0 up to the whole remaining budget, plus the one troop every
                // territory holds.
                allocTroops = (int)Math.round(Math.random()*troops[pid]);
                troops[pid] -= allocTroops;
                territories[i].setTroops(allocTroops+1);
            }
            else territories[i].setTroops(1);
        }
        if (troops[last]>0) territories[territories.length-1].setTroops(territories[territories.length-1].getTroops()+troops[last]);
        // Block dealing leaves each player's land contiguous in continent order, so the owner and
        // troop pairs are then shuffled across territories.
        randomizeTerritories(territories);
    }

    public static void randomizeTerritories(Territory[] territories) {
        Territory t, t2;
        for (int i=0; i<territories.length; i++) {
            t = territories[i];
            // Swapping with a random index, possibly i itself, moves owner and troops together, so
            // each player's territory and troop totals stay the same.
            t2 = territories[(int)Math.floor(Math.random()*territories.length)];
            swapOwnership(t,t2);
        }
    }

    public static void swapOwnership(Territory a, Territory b) {
        Player pSwap = a.getOwner();
        int tSwap = a.getTroops();
        a.setOwner(b.getOwner());
        a.setTroops(b.getTroops());
        b.setOwner(pSwap);
        b.setTroops(tSwap);
    }

    public void setSize(int x, int y){
        width = x;
        height = y;
    }

    public int getWidth(){
        return width;
    }

    public int[] getOwnershipMap() {
        int[] ownership = new int[territories.length];
        for (int i=0; i<ownership.length; i++) ownership[i] = territories[i].getOwner().getId();
        return ownership;
    }

    public int[] getTroopMap() {
        int[] troops = new int[territories.length];
        for (int i=0; i<troops.length; i++) troops[i] = territories[i].getTroops();
        return troops;
    }

    public String[] getCardMap() {
        String[] cardMap = new String[players.length];
        for (int i=0; i<players.length; i++) {
            cardMap[i] = players[i].getCardMap();
        }
        return cardMap;
    }

    public String toString()
    {
        return "Map[name:" + name + ",players:" + players.length + "]";
    }

    public void setScale(int maxWidth, int maxHeight) {
        float w = (float)maxWidth/width;
        float h = (float)maxHeight/height;
        // The smaller fit ratio keeps the whole map inside both limits, and only the x axis is
        // centred. For an 800x400 map in 1000x300: w=1.25, h=0.75, ratio 0.75, scaled width 600
        // and offset 200.
        float ratio = w<=h?w:h;
        int centerOffset = (int)(maxWidth - width*ratio)/2;
        // Vertices change in place, so a second call scales the already scaled map again.
        for(int i=0; i<territories.length; i++) {
            territories[i].scaleTo(ratio);
            territories[i].offsetX(centerOffset);
        }
        // Scaling before translating keeps the offset in screen pixels, as with the territories,
        // which are also scaled and then shifted; continentPath must already be set.
        Matrix matrix = new Matrix();
        matrix.setScale(ratio,ratio);
        continentPath.transform(matrix);
        matrix.reset();
        matrix.setTranslate(centerOffset,0);
        continentPath.transform(matrix);
    }

    public void clearTroopsIn() {
        for (Territory t : territories) {
            t.clearTroopsIn();
        }
    }

    public void commitTroops() {
        for (Territory t: territories) {
            t.commitTroops();
        }
    }

    public void setAllTroops(int troops) {
        for (Territory t: territories) {
            t.setTroops(troops);
        }
    }

    public void setContinentPath(Path continentPath) {
        this.continentPath = continentPath;

    }

    public Path getContinentPath() {
        return this.continentPath;
    }

    public int getContinentBonus(Player player) {
        int troops = 0;
        for (int i=0; i<continents.length;i++) {
            // A continent's bonus is added only when the player holds every territory in it.
            if (continents[i].totalControl(player)) troops+=continents[i].getBonus();
        }
        return troops;
    }

    public int getLink(Territory ta, Territory tb) {
        for (int i=0; i<links.length; i++) {
            // Matches the two ids in either order; the returned index is what getLink(int)
            // expects, and -1 means the territories are not linked.
            if (links[i].equals(ta.id,tb.id)) return i;
        }
        return -1;
    }

    public Link getLink(int linkid) {
        return links[linkid];
    }

    public void restoreCards(String[] cardStore) {
        // cardStore[i] belongs to players[i], the same order in which getCardMap writes.
        for (int i=0; i<cardStore.length; i++) {
            players[i].restoreCards(cardStore[i]);
        }
    }

    public void destroy()
    {
        // Continent.destroy and Link.destroy also call destroy on their territories, so each
        // territory receives several destroy calls during this teardown.
        for (Continent c : continents) {
            c.destroy();
        }
        continents = null;
        for (Territory t : territories) {
            t.destroy();
        }
        territories = null;
        for (Link l: links) {
            l.destroy();
        }
        links = null;
        for (Player p: players) {
            p.destroy();
        }
        players = null;
    }

}
