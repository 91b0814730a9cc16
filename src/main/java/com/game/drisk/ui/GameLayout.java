/*
 * Builds the game screen as a stack of child views and turns touches on territory centers into
 * moves for whichever stage the game is in. Touches are ignored while an AI player moves;
 * otherwise they go to a gesture detector, and center clicks reach clickCenter, which picks a
 * handler by stage. Three fields track the selection: currentTerritory is the source,
 * targetTerritory the destination, and lastTerritory the territory attacked from after a conquest.
 * Their setters keep the canvas highlights in step. Troop moves are first staged as pending troops
 * on territories and later committed through the map, while activeLinks marks the links to show.
 */
package com.game.drisk.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.game.drisk.Card;
import com.game.drisk.Game;
import com.game.drisk.Player;
import com.game.drisk.R;
import com.game.drisk.SettingsManager;
import com.game.drisk.maps.Link;
import com.game.drisk.maps.Map;
import com.game.drisk.maps.Territory;
import com.game.drisk.ui.cards.CardViewerLayout;
import com.game.drisk.ui.cards.CardsIcon;

import java.util.Arrays;

/** Manages the user interface for the game. This view stacks the GameCanvas,
 * the territory centers, a Crosshair layer, the cards icon, the GameBar, the
 * NotificationBar and the card viewer. The GameCanvas displays the game map
 * and information about the game state on each area.
 */

public class GameLayout extends FrameLayout {
	private Game game;
	private GameCanvas gc;
	private CustomGestureDetector gd;
	private GameBar gb;
	private NotificationBar nb;
	private CenterLayout cl;
	private CardViewerLayout cv;
	/**
	 * One flag per map link, sized from the game's link count. activateAttacks and activateFortify
	 * set flags, and clearActives resets them all together with the canvas highlights.
	 */
	private boolean[] activeLinks;
	private Territory lastTerritory;
	private Territory currentTerritory;
	private Territory targetTerritory;
	
	/**
	 * Wraps invalidate and nextStage as Runnables so they can be posted to run later.
	 */
	private final Runnable viewRunnable = new Runnable(){
		public void run(){ invalidate(); }
	};
	private final Runnable stageRunnable = new Runnable(){
		public void run(){ nextStage(); }
	};
	
	public GameLayout(Context context, Display display, Game game) {
		super(context);
		int w = display.getWidth();
		int h = display.getHeight();
		
		this.game = game;
		lastTerritory = null;

		this.game.getMap().setScale(w, h);
		gc = new GameCanvas(this);
		gd = new CustomGestureDetector(new InputListener(this));
		gb = new GameBar(this);
		nb = new NotificationBar(context);
		cl = new CenterLayout(context);
		cv = new CardViewerLayout(this);
		
		CardsIcon ci = new CardsIcon(this, h);
		
		gc.setMap(this.game.getMap());
		gc.drawBackground(w, h);
		cl.addCenters(this);
		
		CenterLayout cardsIconLayout = new CenterLayout(context);
		cardsIconLayout.addView(ci);
		
		// In a FrameLayout later children draw above earlier ones, so the card viewer sits on top
		// and starts hidden.
		addView(gc);
		addView(cl);
		addView(new Crosshair(this));
		addView(cardsIconLayout);
		addView(gb);
		addView(nb);
		addView(cv);
		cv.setVisibility(View.INVISIBLE);
		
		activeLinks = new boolean[this.game.getCountLinks()];
	}
	
	/** The game to view.
	 * 
	 * @return the Game that is being viewed
	 */
	public Game getGame(){ return game; }
	
	/** Retrieves the AreaPath at the indexed position.
	 * 
	 * @param i the index for the path
	 * @return the AreaPath at the indexed position
	 */
	public AreaPath getAreaPath(int i){ return gc.getAreaPath(i); }
	
	/**
	 * While the current player is an AI, every touch is consumed and nothing is done. Otherwise an
	 * ACTION_UP is also handed to gd.onUp before normal gesture detection.
	 */
	public boolean onTouchEvent(MotionEvent e){
		boolean result;
		
		if(game.getCurrentPlayer().isAI()){
			result = true;
		}else{
			if(e.getAction() == MotionEvent.ACTION_UP){ gd.onUp(e); }
			result = gd.onTouchEvent(e);
		}
		
		return result;
	}
	
	public boolean onUp(MotionEvent e){ return gb.onUp(e); }
	
	public void slideEvent(MotionEvent e1, MotionEvent e2){ gb.slideEvent(e1, e2); }
	
	/**
	 * Clears the selection for the stage being left, then advances the game. Leaving the attack
	 * stage passes a still-selected territory to fortifyHandler after deselecting it. It then
	 * becomes the fortify source if it has at least two troops and more than one fortify target.
	 */
	public void nextStage(){
		int stage = game.getStage();
		
		if(stage == Game.STAGE_REINFORCE){
			finalizeReinforce();
		}else if(stage == Game.STAGE_ATTACK){
			commitWitheldTroops();
			clearActives();
			setTargetTerritory(null); setLastTerritory(null);
			
			if(currentTerritory != null){
				Territory current = currentTerritory;
				setCurrentTerritory(null);
				fortifyHandler(current, getCurrentPlayer(), false);
			}
		}else if(stage == Game.STAGE_FORTIFY){
			setCurrentTerritory(null);
			setTargetTerritory(null);
			clearActives();
		}
		
		game.nextStage();
		invalidate();
	}
	
	/**
	 * A selected territory whose committed plus pending troops total exactly 1 cannot attack, so
	 * it is deselected. Otherwise its enemy links are activated so the attack stage opens with it
	 * selected.
	 */
	private void finalizeReinforce(){
		if(currentTerritory == null){ return; }
		setTargetTerritory(null);
		
		if(currentTerritory.getTroops() + currentTerritory.getTroopsIn() == 1){
			setCurrentTerritory(null);
		}else{
			activateAttacks(currentTerritory);
		}
	}
	
	public int getAvailableTroops(){ return game.getAvailableTroops(); }
	
	public Player getCurrentPlayer(){ return game.getCurrentPlayer(); }
	
	public int getStage(){ return game.getStage(); }
	
	public Territory getCurrentTerritory(){ return currentTerritory; }
	
	public void tapEvent(MotionEvent e){ gb.tapEvent(e); }
	
	public void clickCenter(Center c, boolean longpress){
		int stage = game.getStage();
		Territory t = c.getTerritory();
		Player currentPlayer = getCurrentPlayer();
		
		if(stage == Game.STAGE_OWNERSHIP){
			ownershipHandler(t, currentPlayer, longpress);
		}else if(stage == Game.STAGE_PLACING){
			placementHandler(t, currentPlayer, longpress);
		}else if(stage == Game.STAGE_REINFORCE){
			reinforceHandler(t, currentPlayer, longpress);
		}else if(stage == Game.STAGE_ATTACK){
			attackHandler(t, currentPlayer, longpress);
		}else if(stage == Game.STAGE_FORTIFY){
			fortifyHandler(t, currentPlayer, longpress);
		}
		
		invalidate();
	}
	
	/**
	 * setCurrentTerritory returns false when t is already selected. The first tap only selects,
	 * and a second tap claims t with one troop and passes the turn. A long press or quick setup
	 * claims on the first tap.
	 */
	public void ownershipHandler(Territory t, Player currentPlayer, boolean longpress){
		// Only territories owned by no player can be claimed in this stage.
		if(t.getOwner().getId() != Player.PLAYER_NOPLAYER){ return; }
		
		if(setCurrentTerritory(t)){
			setTargetTerritory(t);
			if(!longpress && !SettingsManager.quickSetup()){ return; }
		}
		
		t.setOwner(currentPlayer);
		t.setTroops(1);
		game.addAvailableTroops(-1);
		
		clearActives();
		setTargetTerritory(null); setLastTerritory(null);
		game.nextPlayer();
		
		// The claiming stage ends once no territory owned by no player is left.
		if(game.getMap().getTerritoryCount(Player.PLAYER_NOPLAYER) == 0){ game.nextStage(); }
	}
	
	/**
	 * On first selection all pending troops on the map are cleared and one is put on t as a
	 * preview. Confirming commits it and spends one available troop, and the stage ends when none
	 * remain.
	 */
	public void placementHandler(Territory t, Player currentPlayer, boolean longpress){
		if(t.getOwner() != currentPlayer){ return; }
		
		if(setCurrentTerritory(t)){
			game.getMap().clearTroopsIn();
			t.addTroopsIn(1);
			setTargetTerritory(t);
			if(!longpress && !SettingsManager.quickSetup()){ return; }
		}
		
		t.commitTroops();
		game.addAvailableTroops(-1);
		
		clearActives();
		setTargetTerritory(null); setLastTerritory(null);
		game.nextPlayer();
		
		if(game.getAvailableTroops() == 0){ game.nextStage(); }
	}
	
	/**
	 * After t is selected, each tap moves one troop, or all of them on a long press. Direction
	 * comes from the game bar's mode. Example: 5 available in troops-out mode with a long press
	 * gives t 5 pending troops and leaves 0 available. Removing from 3 pending with a tap leaves 2
	 * and returns 1.
	 */
	private void reinforceHandler(Territory t, Player currentPlayer, boolean longpress){
		if(t.getOwner() != currentPlayer){ return; }
			
		if(setCurrentTerritory(t)){
			setTargetTerritory(t);
			if(!longpress){ return; }
		}
		
		int availTroops = game.getAvailableTroops();
		int troopsIn = t.getTroopsIn();
		
		if(gb.isTroopsOut()){
			if(availTroops == 0){ return; }
			t.addTroopsIn(longpress ? availTroops : 1);
			game.addAvailableTroops((longpress ? availTroops : 1) * -1);
		}else{
			if(troopsIn == 0){ return; }
			t.addTroopsIn((longpress ? troopsIn : 1) * -1);
			game.addAvailableTroops(longpress ? troopsIn : 1);
		}
	}
	
	/**
	 * Tapping lastTerritory moves troops from current back into last, and tapping currentTerritory
	 * pulls them from last into current. An own territory with one troop clears the selection.
	 * Otherwise it becomes the source only if it has at least one enemy link.
	 */
	public void attackHandler(Territory t, Player currentPlayer, boolean longpress){
		if(t == lastTerritory){
			withholdTroops(false, longpress);
		}else if(t == currentTerritory){
			withholdTroops(true, longpress);
		}else if(t.getOwner() == currentPlayer){
			if(t.getTroops() == 1){
				clearActives();
				commitWitheldTroops();
				setCurrentTerritory(null); setTargetTerritory(null); setLastTerritory(null);
			}else{
				if(activateAttacks(t) > 0){
					commitWitheldTroops();
					setCurrentTerritory(t); setTargetTerritory(null); setLastTerritory(null);
				}
			}
		}else if(currentTerritory != null && (currentTerritory.getTroops() - currentTerritory.getTroopsOut() != 1)){
			attackTerritoryHandler(t, longpress);
		}
	}
	
	/**
	 * Tapping the target pushes troops from source to target. Tapping the source pulls them back,
	 * or deselects it when nothing was moved. A highlighted territory becomes the target. An own
	 * territory with at least two troops becomes the source when it has two or more fortify
	 * targets.
	 */
	public void fortifyHandler(Territory t, Player currentPlayer, boolean longpress){
		if(t.getOwner() != currentPlayer){
			deselectFortifySource();
		}else if((t == targetTerritory)){
			fortifyTerritory(currentTerritory, targetTerritory, longpress, true);
		}else if(t == currentTerritory){
			if(currentTerritory.getTroopsOut() == 0){
				deselectFortifySource();
			}else{
				fortifyTerritory(currentTerritory, targetTerritory, longpress, false);
			}
		}else if(gc.isHighlighted(t.getIndex())){
			selectFortifyTarget(t);
			if(longpress){
				fortifyTerritory(currentTerritory, targetTerritory, longpress, true);
			}
		}else if(t.getTroops() < 2){
			deselectFortifySource();
		}else{
			Territory[] targets = game.getFortifyTargets(t);
			if(targets.length <= 1){ return; }
			selectFortifySource(t, targets);
		}
	}
	
	/**
	 * The source ends unhighlighted among its highlighted targets, because the explicit call
	 * overrides the highlight set by setCurrentTerritory.
	 */
	private void selectFortifySource(Territory newSource, Territory[] targets){
		if(currentTerritory != null){ deselectFortifySource(); }
		
		activateFortify(targets);
		setCurrentTerritory(newSource);
		gc.setTerritoryHighlighted(newSource.getIndex(), false);
	}
	
	/**
	 * Switching targets cancels the pending move on both ends before the new target is stored.
	 */
	private void selectFortifyTarget(Territory newTarget){
		if(targetTerritory != null){
			currentTerritory.clearTroopsIn(); targetTerritory.clearTroopsIn();
		}
		targetTerritory = newTarget;
	}
	
	private void deselectFortifySource(){
		if(currentTerritory == null){ return; }
		
		currentTerritory.clearTroopsIn();
		setCurrentTerritory(null);
		clearActives();
		
		if(targetTerritory != null){
			targetTerritory.clearTroopsIn();
			setTargetTerritory(null);
		}
	}
	
	/**
	 * With troopsIn, moves up to source troops minus troops out minus 1, so one troop always
	 * stays. Without it, takes back up to the target's pending troops. Returns what is still
	 * movable. Example: 5 troops with 1 out gives 3; a tap moves 1 and returns 2, and all moves 3
	 * and returns 0.
	 */
	private int fortifyTerritory(Territory sourceTerritory, Territory targetTerritory, boolean all, boolean troopsIn){
		int availTroops;
		
		if(troopsIn){
			availTroops = sourceTerritory.getTroops() - sourceTerritory.getTroopsOut() - 1;
		}else{
			availTroops = targetTerritory.getTroopsIn();
		}
		
		if(availTroops == 0){
			return 0;
		}else{
			int numTroops = all ? availTroops : 1;
			if(!troopsIn){ numTroops *= -1; }
			
			targetTerritory.addTroopsIn(numTroops);
			sourceTerritory.addTroopsIn(numTroops * -1);
			
			return availTroops - numTroops;
		}
	}
	
	/**
	 * Territories with no link to the source are ignored. The first tap sets the target, and a tap
	 * on the same target attacks. With a long press or quick attack, the recursive call sees the
	 * target already set and attacks at once. The defender is read before the attack because the
	 * notifications need the owner as it was.
	 */
	private void attackTerritoryHandler(Territory t, boolean longpress){
		if(game.getLink(currentTerritory, t) == -1){ return; }
		
		if(targetTerritory == t){
			commitWitheldTroops();
			
			Player defender = targetTerritory.getOwner();
			if(game.attackTerritory(currentTerritory, targetTerritory)){
				attackSuccess(defender);
			}else{
				setCurrentTerritory(null); setLastTerritory(null);
				clearActives();
			}
			
			setTargetTerritory(null);
		}else{
			setTargetTerritory(t);
			if(longpress || SettingsManager.quickAttack()){
				attackTerritoryHandler(t, longpress);
			}
		}
	}
	
	public void showGameOver(){
		// The winner is taken from the current territory's owner, and its id is shown 1-based.
		String messageStr = replace( getResources().getString(R.string.player_wins), new String[]{ Integer.toString(currentTerritory.getOwner().getId() + 1) } );
		nb.showNotification(messageStr, currentTerritory.getOwner().getColor(), NotificationBar.MODE_VISIBLE);
	}
	
	public void clearNotification(){ nb.clearNotification(); }
	
	/**
	 * Shows at most one notice, in this priority: game over, loser eliminated, continent fully
	 * controlled. Then it either selects the conquered territory when the stage is reinforce, or
	 * makes it the new source with the old source as last so troops can be shifted between them.
	 */
	private void attackSuccess(Player loser){
		Map map = game.getMap();
		int enemyCount = map.getTerritoryCount(loser);
		
		if(game.isGameOver()){
			showGameOver();
		}else if(enemyCount == 0){
			String messageStr = replace( getResources().getString(R.string.player_defeated), new String[]{ Integer.toString(loser.getId() + 1) } );
			nb.showNotification(messageStr, loser.getColor(), NotificationBar.MODE_VISIBLE | NotificationBar.MODE_CLOSEABLE);
		}else if(targetTerritory.getContinent().totalControl(getCurrentPlayer())){
			String messageStr = replace( getResources().getString(R.string.player_controls), new String[]{
				Integer.toString(currentTerritory.getOwner().getId() + 1),
				targetTerritory.getContinent().getName(),
				Integer.toString(targetTerritory.getContinent().getBonus())
			});
			nb.showNotification(messageStr, Color.WHITE, NotificationBar.MODE_VISIBLE | NotificationBar.MODE_CLOSEABLE | NotificationBar.MODE_SIMPLE);
		}
		
		if(game.getStage() == Game.STAGE_REINFORCE){
			clearActives();
			setCurrentTerritory(targetTerritory);
			setLastTerritory(null);
			setTargetTerritory(null);
		}else{
			if(targetTerritory.getTroops() == 1){
				clearActives();
				setCurrentTerritory(null);
				setLastTerritory(null);
			}else{
				int numLinks = activateAttacks(targetTerritory);
				// activateAttacks clears old links only after finding an enemy link, so with none
				// found they must be cleared here.
				if(numLinks == 0){
					clearActives();
				}
				activateLink(currentTerritory, targetTerritory);
				
				Territory lastTerritory = currentTerritory;
				setCurrentTerritory(targetTerritory);
				setLastTerritory(lastTerritory);
				setTargetTerritory(null);
			}
		}
	}

	/**
	 * Needs a lastTerritory, which exists only after a conquest. With reduce, if current had just
	 * 1 free troop before the move and now getTroopsApplied exceeds 1, it can attack again.
	 * Otherwise, when current has no troops left to give back, only the link between the pair
	 * stays shown.
	 */
	private void withholdTroops(boolean reduce, boolean longpress){
		if(lastTerritory == null){ return; }
		
		if(reduce){
			int availTroops = (currentTerritory.getTroops() - currentTerritory.getTroopsOut());
			fortifyTerritory(lastTerritory, currentTerritory, longpress, true);
			
			if(availTroops == 1 && currentTerritory.getTroopsApplied() > 1){
				activateAttacks(currentTerritory);
				activateLink(currentTerritory, lastTerritory);
				gc.setTerritoryHighlighted(lastTerritory.index, true);
			}
		}else{
			int availTroops = fortifyTerritory(currentTerritory, lastTerritory, longpress, true);
			
			if(availTroops == 0){
				clearActives();
				setTargetTerritory(null);
				activateLink(currentTerritory, lastTerritory);
				gc.setTerritoryHighlighted(currentTerritory.index, true);
				gc.setTerritoryHighlighted(lastTerritory.index, true);
			}
		}
	}
	
	/**
	 * Commits every pending move on the map, and only when the current territory has troops out.
	 */
	private void commitWitheldTroops(){
		if(currentTerritory == null || currentTerritory.getTroopsOut() <= 0){ return; }
		game.getMap().commitTroops();
	}
	
	/**
	 * The two territories must be linked, because the link index is used directly as an array
	 * index.
	 */
	private void activateLink(Territory t1, Territory t2){
		int linkIndex = game.getMap().getLink(t1, t2);
		activeLinks[linkIndex] = true; 
	}
	
	public Territory getTargetTerritory(){
		return targetTerritory;
	}
	
	public void setTargetTerritory(Territory t){ targetTerritory = t; }
	/**
	 * Returns false when nothing changes, and handlers use that to tell a second tap from a new
	 * selection. The highlight moves from the old territory to the new one.
	 */
	public boolean setLastTerritory(Territory t){
		if(lastTerritory == t){ return false; }
		if(lastTerritory != null){ gc.setTerritoryHighlighted(lastTerritory.index, false); }
		
		lastTerritory = t;
		
		if(t != null){ gc.setTerritoryHighlighted(lastTerritory.getIndex(), true); }
		
		return true;
	}
	
	public boolean setCurrentTerritory(Territory t){
		if(currentTerritory == t){ return false; }
		if(currentTerritory != null){ gc.setTerritoryHighlighted(currentTerritory.getIndex(), false); }
		
		currentTerritory = t;
		
		if(t != null){ gc.setTerritoryHighlighted(currentTerritory.getIndex(), true); }
		
		return true;
	}
	
	public int numActiveLinks(){
		int count = 0;
		
		for(int i = 0; i < activeLinks.length; i++){
			if(activeLinks[i]){ count++; }
		}
		
		return count;
	}
	
	public boolean isLinkActive(int index){
		return activeLinks[index];
	}
	
	public void clearActives(){
		for(int i = 0; i < activeLinks.length; i++){
			activeLinks[i] = false;
		}
		
		gc.clearHighlighted();
	}
	
	/**
	 * Scans every link. Links with no end at the attacker (getOther gives null) and links to
	 * friendly territories are skipped. Previous actives are cleared only on the first hit, so a
	 * territory with no enemy neighbours leaves the current state untouched.
	 */
	public int activateAttacks(Territory attacker){
		Territory t;
		Map map = game.getMap();
		int count = 0;
		
		for(int i = 0; i < activeLinks.length; i++){
			t = map.getLink(i).getOther(attacker);
			
			if(t == null || t.getOwner() == attacker.getOwner()){ continue; }
			if(count == 0){ clearActives(); }
			
			activeLinks[i] = true;
			gc.setLinkedTerritoriesHighlighted(i, true);
			count++;
		}
		
		return count;
	}
	
	/**
	 * A single target returns 1 without changing anything. Otherwise targets are sorted in place,
	 * which also reorders the caller's array, so binarySearch can test each link's ends. Every
	 * flag is overwritten, while highlights are only added.
	 */
	private int activateFortify(Territory[] targets){
		Map map = game.getMap();
		
		if(targets.length == 1){
			return 1;
		}
		
		Arrays.sort(targets);
		
		for(int i = 0; i < targets.length; i++){
			gc.setTerritoryHighlighted(targets[i].index, true);
		}
		
		// a link is active only when both of its ends are reachable targets
		for(int i = 0; i < activeLinks.length; i++){
			Link link = map.getLink(i);
			
			int s1 = Arrays.binarySearch(targets, link.getT1());
			int s2 = Arrays.binarySearch(targets, link.getT2());
			
			activeLinks[i] = (s1 >= 0 && s2 >= 0);
		}
		
		return targets.length;
	}
	
	public void gameBarButtonHit(MotionEvent e){
		invalidate();
	}
	
	public void clickCards(MotionEvent e){
		cv.cardsClicked();
	}
	
	public int getCardCount(int type){ return getCurrentPlayer().getCardCount(type); }
	
	/**
	 * A full set of the given type is redeemed first, then one of each. If the player has neither,
	 * nothing happens.
	 */
	public void redeemCards(int type){
		Player player = getCurrentPlayer();
		
		if(player.hasSet(type)){
			game.redeemCards(player, type);
			Log.v("redeem", "type " + Integer.toString(type));
		}else if(player.hasOneEach()){
			game.redeemCards(player, Card.TYPE_ONEEACH);
			Log.v("redeem", "one each");
		}
	}
	
	/** Replaces each "$" in the text, in order, with the given values. */
	public static String replace(String s, String[] repl){
		// Each value replaces the next "$" from the left. With three values, the first three "$"
		// are filled in order; any extra "$" stay as they are, and extra values are dropped.
		for(String r : repl){ s = s.replaceFirst("\\$", r); }
		return s;
	}
	
	public Runnable getStageRunnable(){ return stageRunnable; }
	public Runnable getViewRunnable(){ return viewRunnable; }
	
	/**
	 * Drops the references and empties the child layouts, so the layout cannot be used afterwards.
	 */
	public void destroy(){
		game = null; gc.destroy(); gc = null; gd = null; gb = null;
		nb = null; cl.removeAllViews(); cl = null; cv.removeAllViews(); cv = null;
	}
}
