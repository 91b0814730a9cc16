/*
 * A computer player that runs on its own thread. run reads the game's current stage and either
 * makes one setup move (claiming or placing on a territory) or works through reinforce, attack and
 * fortify until it has fortified, then reports back through application.aiDone. Each decision
 * scores candidates with float weights, territories in WeightedTerritory and links in
 * WeightedLink, and takes index 0 after Arrays.sort as the pick. Moves go through the same
 * GameLayout handlers used for player input, with posted view refreshes and sleeps between steps.
 * Every pause rechecks application.isRunning, so a stopped game abandons the turn.
 */
package com.game.drisk.ai;

import android.util.Log;

import com.game.drisk.Game;
import com.game.drisk.GameActivity;
import com.game.drisk.Player;
import com.game.drisk.SettingsManager;
import com.game.drisk.maps.Continent;
import com.game.drisk.maps.Link;
import com.game.drisk.maps.Map;
import com.game.drisk.maps.Territory;
import com.game.drisk.ui.GameLayout;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Random;

public class AI extends Thread implements Runnable {

    /**
     * Attacking goes on only while the best link scores at least 5 for the first attack and at
     * least 11.5 for later ones; fortifying happens only when the top reinforce weight reaches 4.
     */
    private final static float THRESHOLD_ATTACK = 11.5f, THRESHOLD_ATTACK_FIRST = 5f, THRESHOLD_FORTIFY = 4f;
    private final static float WEIGHT_CONTROL_CONTINENT = 6f, WEIGHT_ELIMINATE_PLAYER = 12f, WEIGHT_SAME_CONTINENT = 6f, WEIGHT_SOLO = 18f, WEIGHT_V_PER_TERRITORY = 0.9f, WEIGHT_V_PER_TROOPS = 0.6f, WEIGHT_V_PER_ENEMY_A = 0.5f, WEIGHT_V_PER_ENEMY_R = 0.4f, FORTIFY_BIG_WEIGHT_DISPARITY = 7f, SKYNET_BONUS = 6F;
    /**
     * Milliseconds, indexed by SettingsManager.aiSpeed(), so that value must be 0 to 2; speed 1
     * gives a 1000 ms pause per action and a 2000 ms pause per stage.
     */
    private final static int[] DELAY_ACTION = { 3000, 1000, 300 }, DELAY_STAGE = { 5000, 2000, 500 };
    private final static int REINFORCE_TERRITORY_MAX = 2;

    private final Random random;

    private GameActivity application;
    private Player player;
    private GameLayout gl;
    private Map map;

    public AI(GameActivity application, Player owner) {

        this.application = application;
        player = owner;

        gl = application.getGameLayout();
        map = application.getGame().getMap();

        random = new Random();
        setName("AI[player: " + player + "]");
    }

    public void setPlayer(Player newPlayer) {
        player = newPlayer;
    }

    /**
     * Posts the stage-advance runnable to the UI handler; any exception, such as from a layout
     * already released, is discarded so the AI thread keeps going.
     */
    private void nextStage() {
        try {
            gl.getHandler().post(gl.getStageRunnable());
        } catch (Exception e) {
        }
    }

    private void updateView() {
        try {
            gl.getHandler().post(gl.getViewRunnable());
        } catch (Exception e) {
        }
    }

    /**
     * Returns false if the game stopped before or during the pause; callers abandon their current
     * step on false.
     */
    private boolean updateAndDelay() {
        boolean running;
        if (!application.isRunning())
            running = false;
        else {
            updateView();
            delay(DELAY_ACTION[SettingsManager.aiSpeed()]);
            running = application.isRunning();
        }
        return running;
    }

    /**
     * An interrupt only ends the sleep early; the interrupt flag is not restored.
     */
    private void delay(long delay) {
        try {
            Thread.sleep(delay);
        } catch (InterruptedException e) {
        }
    }

    private void doInitial(int stage) {
        delay(DELAY_STAGE[SettingsManager.aiSpeed()]);

        if (stage == Game.STAGE_OWNERSHIP)
            ownership();
        else if (stage == Game.STAGE_PLACING)
            placement();
    }

    /**
     * After the stage action the stage is advanced only if the game still reports the stage just
     * played, because attack can end after the game has already moved to reinforce, and advancing
     * again would skip a stage.
     */
    private void doStage(int stage) {
        delay(DELAY_STAGE[SettingsManager.aiSpeed()]);

        if (stage == Game.STAGE_REINFORCE) {
            reinforce();
        } else if (stage == Game.STAGE_ATTACK) {
            attack();

            if (gl.getGame().isGameOver())
                return;
        } else if (stage == Game.STAGE_FORTIFY)
            fortify();

        if (application.isRunning()) {
            int completedStage = gl.getGame().getStage();

            if (completedStage == stage)
                nextStage();

            updateAndDelay();
        }

    }

    @Override
    public void run() {
        Log.v("AI", "run (" + player + ")");

        // Setup stages are assumed to be numbered below STAGE_REINFORCE and turn stages at or
        // above it.
        int stage = gl.getGame().getStage();

        if (stage >= Game.STAGE_REINFORCE) {
            // Fortify runs once after the loop rather than inside it, so the thread stops there
            // instead of reading the next player's stage.
            while (stage != Game.STAGE_FORTIFY) {
                Log.v("doStage", stage + " (" + player + ")");
                doStage(stage);

                if (!application.isRunning())
                    break;
                if (gl.getGame().isGameOver())
                    break;

                stage = gl.getGame().getStage();
            }

            if (application.isRunning() && !gl.getGame().isGameOver())
                doStage(stage);

            application.aiDone(this);
        } else { // OWNERSHIP, PLACEMENT
            doInitial(stage);
            application.aiDone(this);
        }

    }

    /**
     * Picks the best open territory; when none is left it places troops instead. With quick setup
     * on, the handler is called once; otherwise the same territory is passed to it a second time
     * after the pause.
     */
    private void ownership() {
        Territory best = getBestOwnership();

        if (best == null) { // all territories are owned
            placement();
            return;
        }

        gl.ownershipHandler(best, player, false);

        if (updateAndDelay() && !SettingsManager.quickSetup()) {
            gl.ownershipHandler(best, player, false);
            if (!updateAndDelay())
                return;
        } else
            return;
    }

    /**
     * Same call pattern as ownership, using the top reinforce-weighted territory.
     */
    private void placement() {
        Territory best = getBestPlacement();

        gl.placementHandler(best, player, false);

        if (updateAndDelay() && !SettingsManager.quickSetup()) {
            gl.placementHandler(best, player, false);
            if (!updateAndDelay())
                return;
        } else
            return;
    }

    private void reinforce() {
        // Redeeming first lets the card bonus be part of gl.getAvailableTroops when the split is
        // computed.
        if (player.canRedeem())
            gl.getGame().autoRedeemCards(player);

        WeightedTerritory[] weighted = buildReinforceWeights();

        // The number of territories to reinforce is capped at REINFORCE_TERRITORY_MAX; when more
        // than one is possible, a random count from 1 to choicesLength is picked.
        int choicesLength = weighted.length < REINFORCE_TERRITORY_MAX ? weighted.length : REINFORCE_TERRITORY_MAX;
        // For example, with five owned territories choicesLength starts at 2 and becomes 1 or 2 at
        // random.
        if (choicesLength > 1)
            choicesLength = random.nextInt(choicesLength) + 1;
        WeightedTerritory[] choices = new WeightedTerritory[choicesLength];
        float sumWeight = 0f;
        int i;

        for (i = 0; i < choicesLength; i++) {
            choices[i] = weighted[i];
            sumWeight += weighted[i].weight;
        }

        int maxTroops = gl.getAvailableTroops();
        int troopsOut = 0, troopAmt;

        for (i = 0; i < choicesLength; i++) {
            // Troops are split by weight share. For example, 7 troops with weights 6 and 3 give
            // round(4.67) = 5 and then round(2.33) = 2; the clamp below keeps the total within
            // maxTroops when rounding or mixed-sign weights overshoot.
            troopAmt = Math.round(maxTroops * Math.abs(choices[i].weight / sumWeight));

            if (troopsOut + troopAmt > maxTroops)
                troopAmt = maxTroops - troopsOut;

            gl.setCurrentTerritory(choices[i].territory);
            if (!updateAndDelay())
                return;

            // Troops are first staged with addTroopsIn; on an abort, map.clearTroopsIn discards
            // the staged amounts.
            choices[i].territory.addTroopsIn(troopAmt);
            gl.getGame().addAvailableTroops(troopAmt * -1);
            troopsOut += troopAmt;

            if (!updateAndDelay()) {
                map.clearTroopsIn();
                return;
            }

            if (troopsOut == maxTroops)
                break;
        }
        gl.setCurrentTerritory(null);
    }

    private void attack() {
        Territory attacker = null;
        Territory last = null;
        WeightedLink weighted;
        Territory defender;
        Player defensePlayer;

        // Each pass re-scores every attackable link, so the results of the last battle change the
        // next choice.
        while (application.isRunning()) {
            weighted = getBestAttack();

            // No territory left to attack from
            if (weighted == null)
                return;
            // Decided we are done attacking
            if (weighted.weight < THRESHOLD_ATTACK_FIRST)
                break;
            // Previously attacked, but lower weight attack
            if (weighted.weight < THRESHOLD_ATTACK && attacker != null)
                break;

            attacker = weighted.link.getOwn(player);
            defender = weighted.link.getOther(attacker);

            // last holds the previous defender, so after a conquest the captured territory can go
            // on attacking without being reselected. A new attacker is selected through
            // attackHandler; if it has staged troops, the last territory is cleared and the
            // handler is called an extra time first.
            if (attacker != last) {
                Log.v("attack", "select attacker " + attacker);
                if (attacker.getTroopsIn() > 0) {
                    gl.setLastTerritory(null);
                    gl.attackHandler(attacker, player, false);
                }

                gl.attackHandler(attacker, player, false);
                if (!updateAndDelay())
                    return;
            } else
                Log.v("attack", "same attacker " + attacker);

            last = defender;
            defensePlayer = defender.getOwner();

            Log.v("attack", "select target " + defender);
            gl.attackHandler(defender, player, false);
            if (!updateAndDelay())
                break;

            if (!SettingsManager.quickAttack()) {
                Log.v("attack", "attack target " + defender);
                gl.attackHandler(defender, player, false);

                if (!updateAndDelay())
                    return;
            }

            // If the defender's owner has no territories left, or the player now holds the whole
            // continent, the notification is cleared.
            if (map.getTerritoryCount(defensePlayer) == 0 || defender.getContinent().totalControl(player))
                gl.clearNotification();

            // A switch to the reinforce stage during the attack ends the attack loop.
            if (gl.getGame().isGameOver() || gl.getStage() == Game.STAGE_REINFORCE)
                break;

            withholdTroops(attacker, defender);
        }
    }

    // After a conquest, moves part of the occupying troops back to the attacker
    private void withholdTroops(Territory attacker, Territory defender) {
        // Runs only after a conquest, detected by the attacker's owner now owning the defender,
        // and only when more than one troop moved in.
        float ratio;
        int troopBack, troopsOut;

        if (attacker.ownedBy(defender.getOwner()) && defender.getTroops() != 1) {
            // With a single active link, every troop except one goes back to the attacker.
            if (gl.numActiveLinks() == 1) {
                troopsOut = defender.getTroops() - 1;
            } else {
                troopBack = defender.getTroops();
                // The defender is briefly set to one troop so its reinforce weight is scored as a
                // thinly held border, then its count is restored. The ratio is (attacker weight -
                // defender weight) / 7; for example 5 troops with weights 8 and 15 give ratio 1,
                // so round(4 * 1) = 4 troops go back. A negative ratio yields a negative amount,
                // which the check below ignores.
                defender.setTroops(1);

                ratio = calculateFortifyTroops(new WeightedTerritory(defender, getReinforceWeight(defender)), new WeightedTerritory(attacker, getReinforceWeight(attacker)), true);

                defender.setTroops(troopBack);
                troopsOut = fortifyTroopsOut(troopBack - 1, ratio);
            }

            if (troopsOut > 0) {
                Log.v("attack", "withhold defender weight = " + getReinforceWeight(defender));
                Log.v("attack", "withhold attacker weight = " + getReinforceWeight(attacker));
                Log.v("attack", "withhold troopsOut = " + troopsOut);

                attacker.addTroopsIn(troopsOut);
                defender.addTroopsIn(troopsOut * -1);

                if (!updateAndDelay())
                    return;
            }
        }
    }

    /**
     * Makes at most one move per turn. Targets are tried from index 0 upward, and sources from the
     * far end of the sorted list, and the first pair that passes goodFortify is used.
     */
    private void fortify() {
        Territory[] owned = map.getTerritories(player);
        WeightedTerritory[] weighted = new WeightedTerritory[owned.length];
        for (int i = 0; i < owned.length; i++)
            weighted[i] = new WeightedTerritory(owned[i], getReinforceWeight(owned[i]));
        Arrays.sort(weighted);

        Log.v("fortify", "best weight = " + weighted[0]);
        if (weighted[0].weight < THRESHOLD_FORTIFY)
            return;

        for (int targetIndex = 0; targetIndex < weighted.length; targetIndex++) {
            for (int sourceIndex = weighted.length - 1; sourceIndex >= 0; sourceIndex--) {
                if (goodFortify(weighted[sourceIndex].territory, weighted[targetIndex].territory)) {
                    doFortify(weighted[sourceIndex], weighted[targetIndex]);
                    return;
                }
            }
        }
    }

    /**
     * The source must keep at least one troop, so a territory with one applied troop is never a
     * source; the target must appear in the game's fortify targets for that source.
     */
    private boolean goodFortify(Territory source, Territory target) {
        if (source.getTroopsApplied() == 1)
            return false;

        for (Territory territory : gl.getGame().getFortifyTargets(source))
            if (territory == target)
                return true;

        return false;
    }

    /**
     * Deselects any other current territory, selects the source and then the target through
     * fortifyHandler, and stages the move. If the game stops, the staged troops are cleared on
     * both ends.
     */
    private void doFortify(WeightedTerritory source, WeightedTerritory target) {
        int troopsOut = (int) calculateFortifyTroops(source, target, false);
        if (troopsOut < 1)
            return;

        if (source.territory != gl.getCurrentTerritory()) {
            if (gl.getCurrentTerritory() != null)
                gl.fortifyHandler(gl.getCurrentTerritory(), player, false);

            gl.fortifyHandler(source.territory, player, false);
            if (!updateAndDelay())
                return;
        }

        if (gl.getTargetTerritory() != target.territory)
            gl.fortifyHandler(target.territory, player, false);

        if (!updateAndDelay())
            return;

        target.territory.addTroopsIn(troopsOut);
        source.territory.addTroopsIn(troopsOut * -1);

        if (!updateAndDelay()) {
            target.territory.clearTroopsIn();
            source.territory.clearTroopsIn();
        }
    }

    // Share of the source's spare troops scaled by the weight gap; does not take existing troops of target into account
    private float calculateFortifyTroops(WeightedTerritory source, WeightedTerritory target, boolean ratio) {
        // For example, a source with 5 troops and weight 2 against a target weight of 9 gives r =
        // 1, so 4 troops; a target weight of 5.5 gives r = 0.5, so 2. With ratio true the raw r is
        // returned instead.
        int troopAmt = source.territory.getTroopsApplied() - 1;
        float r = (target.weight - source.weight) / FORTIFY_BIG_WEIGHT_DISPARITY;
        return ratio ? r : fortifyTroopsOut(troopAmt, r);
    }

    /**
     * Caps the result at troopsMax but lets negative results through; both callers check for a
     * positive amount.
     */
    private int fortifyTroopsOut(int troopsMax, float ratio) {
        int troopsOut = Math.round(troopsMax * ratio);
        if (troopsOut > troopsMax)
            troopsOut = troopsMax;
        return troopsOut;

    }

    public Territory getBestOwnership() {
        // open (unowned) territories
        Territory[] open = map.getTerritories(Player.PLAYER_NOPLAYER);

        if (open.length == 0)
            return null;

        // Arrays.asList is backed by open, so this shuffles the array itself. Arrays.sort on
        // objects is stable, so territories with equal weights end up in random order.
        Collections.shuffle(Arrays.asList(open));

        WeightedTerritory[] weighted = new WeightedTerritory[open.length];
        for (int i = 0; i < open.length; i++)
            weighted[i] = new WeightedTerritory(open[i], getOwnershipWeight(open[i]));
        Arrays.sort(weighted);

        return weighted[0].territory;
    }

    public Territory getBestPlacement() {
        // Takes the top candidate from the same ranking that reinforce uses.
        return buildReinforceWeights()[0].territory;
    }

    private WeightedTerritory[] buildReinforceWeights() {
        Territory[] owned = map.getTerritories(player);
        WeightedTerritory[] weighted = new WeightedTerritory[owned.length];
        for (int i = 0; i < owned.length; i++)
            weighted[i] = new WeightedTerritory(owned[i], getReinforceWeight(owned[i]));
        Arrays.sort(weighted);
        return weighted;
    }

    private WeightedLink getBestAttack() {
        WeightedLink[] weighted = buildAttackWeights();
        if (weighted.length == 0)
            return null;
        else
            Arrays.sort(weighted);
        return weighted[0];
    }

    private WeightedLink[] buildAttackWeights() {
        Link[] links = getTargetLinks(player);
        WeightedLink[] weighted = new WeightedLink[links.length];
        for (int i = 0; i < weighted.length; i++)
            weighted[i] = new WeightedLink(links[i], getAttackWeight(links[i]));

        return weighted;
    }

    /**
     * Territories come from the field player, while the owner check uses the parameter; the only
     * caller passes the field. Territories with one applied troop cannot attack and are skipped,
     * and the set removes duplicate links.
     */
    private Link[] getTargetLinks(Player player) {
        Territory[] territories = map.getTerritories(this.player);

        HashSet<Link> targetLinks = new HashSet<Link>();
        Link[] links;
        Territory linked;

        for (Territory t : territories) {
            if (t.getTroopsApplied() == 1)
                continue;

            links = map.getLinksFrom(t);
            for (Link link : links) {
                linked = link.getOther(t);
                if (linked.getOwner() != player)
                    targetLinks.add(link);
            }
        }
        return targetLinks.toArray(new Link[targetLinks.size()]);
    }

    /**
     * Favours continents where the player already holds territories, and neighbourhoods with more
     * of the player's territories. For example, 2 held in the continent, 3 links, 2 friendly and 1
     * enemy neighbour give 1.8 + 1.8 - 0.9 = 2.7. Open neighbours count on neither side.
     */
    private float getOwnershipWeight(Territory territory) {
        float weight = 0f;
        weight += territory.getContinent().controlCount(player) * WEIGHT_V_PER_TERRITORY;

        int numLinks = map.getLinksFrom(territory).length;
        int numFriendly = getSurroundedBy(territory, player, true, false);
        int numEnemy = getSurroundedBy(territory, player, false, false);

        // solo positive
        weight += (numFriendly == numLinks) ? WEIGHT_SOLO : 0;
        // solo negative
        weight -= (numEnemy == numLinks) ? WEIGHT_SOLO : 0;
        // surrounded
        weight += numFriendly * WEIGHT_V_PER_TERRITORY;
        weight -= numEnemy * WEIGHT_V_PER_TERRITORY;

        return weight;
    }

    private float getReinforceWeight(Territory territory) {
        float weight = 0f;

        // continent
        if (territory.getContinent().totalControl(player))
            weight += WEIGHT_CONTROL_CONTINENT;
        else
            weight += territory.getContinent().controlCount(player) * WEIGHT_V_PER_TERRITORY;

        // can complete the continent from here
        weight += canAttackForContinent(territory) ? WEIGHT_SAME_CONTINENT : 0;

        // troops already present
        weight -= territory.getTroopsApplied() * WEIGHT_V_PER_TROOPS;

        // solo/surrounded/critical
        int numLinks = map.getLinksFrom(territory).length;
        int numFriendly = getSurroundedBy(territory, player, true, false);
        int numEnemy = getSurroundedBy(territory, player, false, false);

        // Territories entirely surrounded by their own side (interior) and those entirely
        // surrounded by enemies (isolated) are both penalised by 18.
        weight -= (numFriendly == numLinks) ? WEIGHT_SOLO : 0;
        weight -= (numEnemy == numLinks) ? WEIGHT_SOLO : 0;
        weight += numFriendly * WEIGHT_V_PER_TERRITORY;
        weight += numEnemy * WEIGHT_V_PER_TERRITORY;

        // VULNERABILITY
        weight += getSurroundedBy(territory, player, false, true) * WEIGHT_V_PER_ENEMY_R;

        return weight;
    }

    /**
     * Scores one attack from the player's side of a link to the other side; higher means more
     * attractive.
     */
    private float getAttackWeight(Link link) {
        Territory attacker = link.getOwn(player);
        Territory defender = link.getOther(attacker);

        float weight = 0f;

        // prefer human targets
        if (SettingsManager.skynetMode() && !defender.getOwner().isAI())
            weight += SKYNET_BONUS;

        // continents
        weight += continentControlAttack(attacker) * WEIGHT_CONTROL_CONTINENT;
        // Breaking a continent the defender's owner fully holds is worth that continent's bonus
        // times 6.
        weight += defender.getContinent().totalControl(defender.getOwner()) ? defender.getContinent().getBonus() * WEIGHT_CONTROL_CONTINENT : 0;
        // The defender still holds the territory, so its last one leaves a count of one.
        weight += map.getTerritoryCount(defender.getOwner()) == 1 ? WEIGHT_ELIMINATE_PLAYER : 0;

        weight += (defender.getContinent() == attacker.getContinent()) ? WEIGHT_SAME_CONTINENT : 0;

        // troops and adjacencies
        weight += attacker.getTroopsApplied() * WEIGHT_V_PER_TROOPS;
        // Defending troops count against the attack at 0.5 each, slightly less than the 0.6
        // credited for each attacking troop.
        weight -= defender.getTroopsApplied() * WEIGHT_V_PER_ENEMY_A;
        weight += getSurroundedBy(defender, player, true, false) * WEIGHT_V_PER_TERRITORY;

        return weight;
    }

    /**
     * Returns the continent bonus when the player lacks exactly one territory of this continent,
     * otherwise 0. This looks at the attacker's continent, not the defender's.
     */
    private int continentControlAttack(Territory t) {
        Continent c = t.getContinent();
        return c.controlCount(player) == c.getTerritoryCount() - 1 ? c.getBonus() : 0;
    }

    /**
     * Counts neighbours owned by match (matchFriendly true) or owned by anyone else, or sums their
     * applied troops instead when countTroops is set.
     */
    private int getSurroundedBy(Territory territory, Player match, boolean matchFriendly, boolean countTroops) {
        Link[] links = map.getLinksFrom(territory);
        int count = 0;
        Territory neighbor;

        for (Link link : links) {
            neighbor = link.getOther(territory);

            // The no-player owner marks an open territory, which counts as neither friend nor enemy.
            if (neighbor.getOwner().getId() == Player.PLAYER_NOPLAYER) // don't count opens
                continue;

            if (matchFriendly && neighbor.ownedBy(match))
                count += countTroops ? neighbor.getTroopsApplied() : 1;

            if (!matchFriendly && !neighbor.ownedBy(match))
                count += countTroops ? neighbor.getTroopsApplied() : 1;
        }

        return count;
    }

    /**
     * True when the continent is missing exactly one territory and this territory borders it, so
     * troops placed here can take it.
     */
    private boolean canAttackForContinent(Territory territory) {
        Continent continent = territory.getContinent();

        if (continent.controlCount(player) == continent.getTerritoryCount() - 1) {
            Territory target = territory.getContinent().getNotOurTerritory(player);
            Link[] linked = map.getLinksFrom(target);

            for (Link link : linked) {
                if (link.getOwn(player) == territory)
                    return true;
            }

        }
        return false;
    }

    /**
     * Releases the references to the activity, layout, map and player once the AI is finished.
     */
    public void cleanUp() {
        application = null;
        gl = null;
        map = null;
        player = null;
    }

}
