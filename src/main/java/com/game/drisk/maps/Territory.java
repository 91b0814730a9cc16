/*
 * Holds one territory's id, load-order index, continent, owner, committed troops and a pending
 * troop change, plus its center point and polygon areas. Pending troops in troopsIn are counted by
 * getTroopsApplied and tState, then folded into troops by commitTroops or dropped by
 * clearTroopsIn. Border tests and outline paths compare areas pairwise and leave the geometry to
 * Area. setOwner must be called before the owner-based methods, and setAreas before the border,
 * scaling and path methods.
 */
package com.game.drisk.maps;

import android.graphics.Path;
import android.graphics.Point;

import com.game.drisk.Player;

import java.util.ArrayList;

public class Territory implements Comparable<Territory>{
	public final int id;
	public final int index;
	private Continent continent;
	
	private int troops;
	private Area[] areas;
	
	private Player owner;
	private Point center;
	
	/**
	 * Pending change not yet applied to troops; it may be negative, which getTroopsOut reports as
	 * a positive count.
	 */
	private int troopsIn;
	
	public Territory(int id, int index, Continent continent) {
		this.id = id;
		this.index = index;
		this.continent = continent;
		troopsIn = 0;
	}

	public int getId() { return id; }
	public int getIndex() { return index; }
	public Continent getContinent() { return continent; }
	
	public int getTroops() { return troops; }
	public void setTroops(int troops) { this.troops = troops; }
	public void addTroopsIn(int troops) { this.troopsIn += troops; }
	public int getTroopsIn() { return troopsIn; }
	public int getTroopsOut() { return troopsIn * -1; }
	public int getTroopsApplied() { return troops + troopsIn; }
	public void clearTroopsIn() { this.troopsIn = 0; }
	public void commitTroops() { this.troops += troopsIn; troopsIn = 0; }
	public void setOwner(Player player) { this.owner = player; }
	
	public Point getCenter() { return center; }
	public void setCenter(Point center) { this.center = center; };
	public void loadCenterInto(Point p) { loadCenterInto(p, 1.0f); }
	/**
	 * The int cast truncates: center (100,40) at scale 1.5 loads (150,60), and 33 at 0.5 loads 16.
	 */
	public void loadCenterInto(Point p, float scale) {
		p.x = (int)(this.center.x * scale);
		p.y = (int)(this.center.y * scale);
	}

	public int getColor() { return owner.getColor(); }
	public int getColor2() { return owner.getColor2(); }
	public Player getOwner() { return owner; }

	public Area[] getAreas() { return areas; }
	public void setAreas(Area[] areas) { this.areas = areas; }
	
	public boolean borders(Area a) {
		for(int i = 0; i < areas.length; i++)
			if(areas[i].borders(a))
				return true;
		return false;
	}
	
	/**
	 * True if any of this territory's areas borders any area of t, checked through t's
	 * borders(Area).
	 */
	public boolean borders(Territory t) {
		for(int i = 0; i < areas.length; i++) {
			if(t.borders(areas[i]))
				return true;
		}
		return false;
	}

	public String tState() {
		// Change key used by Center to detect redraws; the values are kept apart, so 1 troop with
		// 10 pending and 11 troops with none give different keys.
		return Integer.toString(owner.getId()) + "," + troops + "," + troopsIn;
	}
	
	public String toString() {
		String s = "Territory[";
		s += "id: " + id + ", ";
		s += "owner: " + owner.getId() + ", ";
		s += "troops: " + troops;
		// Only a positive pending amount is printed; a negative one is left out.
		if(troopsIn > 0)
			s += "+" + troopsIn;
		else
			s += "";
		s += "]";
		return s;
	}

	public boolean ownedBy(int ownerId) {
		return (owner.getId() == ownerId);
	}
	
	public boolean ownedBy(Player owner) {
		return this.ownedBy(owner.getId());
	}

	/**
	 * Changes the center and areas in place, so repeated calls compound and each one truncates
	 * again.
	 */
	public void scaleTo(float scaleFactor) {
		center.x = (int)(center.x * scaleFactor);
		center.y = (int)(center.y * scaleFactor);
		for(Area a : areas)
			a.scaleTo(scaleFactor);
	}

	public void offsetX(int offsetX) {
		center.x += offsetX;
		for(Area a : areas)
			a.offsetX(offsetX);
	}

	public ArrayList<Path> getContinentPaths(Area a) {
	    ArrayList<Path> ret = new ArrayList<Path>();
	    Path linePath;
	    for(int i = 0; i < areas.length; i++) {
	    	linePath = areas[i].getBorderPath(a);
	    	if(linePath != null)
	    		ret.add(linePath);
	    }
	    return ret;
	}
	
	/**
	 * For each of this territory's areas, gathers the non-null border paths that t's areas report
	 * against it.
	 */
	public Path[] getContinentPaths(Territory t) {
	    ArrayList<Path> ret = new ArrayList<Path>();
	    for(int i = 0; i < areas.length; i++)
	    	ret.addAll(t.getContinentPaths(areas[i]));
	    return ret.toArray(new Path[ret.size()]);
	}

	/**
	 * This overloads rather than overrides Object.equals, so collections and Object-typed
	 * comparisons still use identity.
	 */
	public boolean equals(Territory t) {
		return t.id == this.id;
	}
	
	/**
	 * Orders by descending id: a territory with a higher id sorts first.
	 */
	public int compareTo(Territory t) {
		return t.id == this.id? 0 : (t.id > this.id)? 1 : -1;
	}
	
	/**
	 * Drops references so the object graph can be released; after this, the owner, area and
	 * continent methods no longer work.
	 */
	public void destroy() {
		continent = null;
		owner = null;
		if(areas != null)
			for(Area a : areas) {
				a.destroy();
			}
		areas = null;
	}

}
