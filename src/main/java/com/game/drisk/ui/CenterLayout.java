/*
 * Creates one Center per territory and places each as a fixed TOTAL_SIZE square centered on that
 * territory's center point. onLayout is empty, so these positions are never recomputed. destroy
 * releases every center.
 */
package com.game.drisk.ui;

import android.content.Context;
import android.graphics.Point;
import android.view.ViewGroup;

import com.game.drisk.maps.Territory;

public class CenterLayout extends ViewGroup {
	private Center[] centers;
	
	public CenterLayout(Context context) {
		super(context);
	}

	public void addCenters(GameLayout gl) {
		Territory[] territories = gl.getGame().getMap().getTerritories();
		centers = new Center[territories.length];
		for(int i = 0; i < territories.length; i++) {
			// The area path is fetched by the same index as the territory array, so both lists
			// must share one order.
			centers[i] = new Center(getContext(), gl, territories[i], gl.getAreaPath(i));
			Point p = territories[i].getCenter();
			// For a center at (100,50), the left and top edges are 100 − 18 = 82 and 50 − 18 = 32.
			int x = p.x - (Center.TOTAL_SIZE / 2);
			int y = p.y - (Center.TOTAL_SIZE / 2);
			centers[i].layout(x, y, x + Center.TOTAL_SIZE, y + Center.TOTAL_SIZE);
			this.addView(centers[i]);
		}
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
	       //do nothing
	}

	public void destroy() {
		for(Center c : centers)
			c.destroy();
		centers = null;
	}

}
