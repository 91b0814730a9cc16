/*
 * Closed outline of one area's vertices, tagged with its area and a highlight flag that Center
 * reads to decide its marker size.
 */
package com.game.drisk.ui;

import android.graphics.Path;
import android.graphics.Point;

import com.game.drisk.maps.Area;

public class AreaPath extends Path{
	private final Area area;
	private boolean highlighted;
	
	public AreaPath(Area area) {
		super();
		this.area = area;
		this.highlighted = false;
		
		Point[] v = area.getVerts();
		// Starts the empty path at the first vertex; the loop then draws a zero-length segment to
		// it, so at least one vertex is required.
		setLastPoint(v[0].x, v[0].y);
		for(int i = 0; i < v.length; i++)
			lineTo(v[i].x, v[i].y);
		close();
	}
	
	public int getColor() { return area.getColor(); }
	public int getColor2() { return area.getColor2(); }
	public Area getArea() { return area; }

	public boolean isHighlighted() { return highlighted; }
	public void setHighlighted(boolean highlighted) { this.highlighted = highlighted; }

}
