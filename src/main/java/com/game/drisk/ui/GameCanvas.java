/*
 * Passes map drawing and highlighting to a MapDrawable built from the layout, while ownership and
 * troop queries read the Map kept by setMap. setMap must run before those queries, since the map
 * field starts null.
 */
package com.game.drisk.ui;

import android.graphics.Canvas;

import com.game.drisk.maps.Map;

/**
 * The GameCanvas class is the surface the Map is drawn on,
 * delegating its drawing and highlighting to a MapDrawable.
 */
public class GameCanvas extends LandscapeView {
	
	private MapDrawable mapDrawable;
	private Map map;
	
	public GameCanvas( GameLayout gl ) {
		super( gl.getContext() );
		mapDrawable = new MapDrawable( gl );
	}
	
	public AreaPath getAreaPath( int areaId ) {
		return mapDrawable.getAreaPath( areaId );
	}
	
	@Override
	protected void landscapeDraw(Canvas c) {
		mapDrawable.drawMap( c );
	}
	
	public void setMap( Map map ) {
		this.map = map;
		mapDrawable.setMap( this.map );
		// Shapes are built only after the drawable has the new map, so they come from that map.
		mapDrawable.createShapes();
	}
	
	public int[] getOwnershipMap() {
		return map.getOwnershipMap();
	}

	public int[] getTroopMap() {
		return map.getTroopMap();
	}
	
	public void setTerritoryHighlighted(int areaId, boolean highlight) {
		mapDrawable.setAreaPathHighlighted(areaId, highlight);
	}
	
	public void setLinkedTerritoriesHighlighted(int areaId, boolean highlight) {
		mapDrawable.setLinkedTerritoriesHighlighted( areaId, highlight );
	}
	
	public void clearHighlighted() {
		mapDrawable.clearHighlighted();
	}
	
	public boolean isHighlighted(int areaId) {
		// Reads the flag from the area's path, the same one that setTerritoryHighlighted sets
		// through the drawable.
		return getAreaPath(areaId).isHighlighted();
	}
	
	public void drawBackground( int width, int height ) {
		mapDrawable.drawBackground( width, height );
	}
	
	public void destroy() {
		this.map = null;
		// Releases the drawable's resources before dropping the reference.
		this.mapDrawable.destroy();
		this.mapDrawable = null;
	}
}
