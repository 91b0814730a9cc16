/*
 * Draws a crosshair over the whole view on GameLayout's target territory: four lines from the view
 * edges that stop short of the marker, four triangles pointing inward, and a ring around the
 * marker. Nothing is drawn while there is no target. The arrow shape is built once in a local
 * square of TOTAL_SIZE and copied to the target's center on each draw.
 */
package com.game.drisk.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;

import com.game.drisk.maps.Territory;

public class Crosshair extends LandscapeView {
	private static final int PAD = 0;
	/**
	 * 0 + 37 / 2 = 18, the marker's radius, so TOTAL_SIZE is (18 + 6) * 2 = 48.
	 */
	private static final int CENTER_BUFFER = (PAD + (Center.TOTAL_SIZE / 2));
	
	private static final int ARROW_SIZE = 6;
	private static final int TOTAL_SIZE = (CENTER_BUFFER + ARROW_SIZE) * 2;
	private static final float RING_WIDTH = 1.3f;
	
	private static final int COLOR_LINE = 0x66FFFFFF;
	private static final int COLOR_ARROW = 0xAAFFFFFF;
	private static final int COLOR_RING = 0x88FFFFFF;
	
	private final GameLayout gl;
	private final Path arrow;
	
	public Crosshair(GameLayout gl) {
		super(gl.getContext());
		this.gl = gl;
		arrow = new Path(); 
		quadrupleArrow();
	}
	
	private void quadrupleArrow() {
		// Each group of three points is a triangle based on one edge of the 48-px square and
		// pointing inward, for example the top one runs (21,0), (24,6), (27,0); the default fill
		// style closes each triangle.
		arrow.moveTo((TOTAL_SIZE - ARROW_SIZE) / 2, 0);
		arrow.lineTo(TOTAL_SIZE / 2, ARROW_SIZE);
		arrow.lineTo((TOTAL_SIZE + ARROW_SIZE) / 2, 0);

		arrow.moveTo(0, (TOTAL_SIZE - ARROW_SIZE) / 2);
		arrow.lineTo(ARROW_SIZE, TOTAL_SIZE / 2);
		arrow.lineTo(0, (TOTAL_SIZE + ARROW_SIZE) / 2);
		
		arrow.moveTo((TOTAL_SIZE - ARROW_SIZE) / 2, TOTAL_SIZE);
		arrow.lineTo(TOTAL_SIZE / 2, TOTAL_SIZE - ARROW_SIZE);
		arrow.lineTo((TOTAL_SIZE + ARROW_SIZE) / 2, TOTAL_SIZE);
		
		arrow.moveTo(TOTAL_SIZE, (TOTAL_SIZE - ARROW_SIZE) / 2);
		arrow.lineTo(TOTAL_SIZE - ARROW_SIZE, TOTAL_SIZE / 2);
		arrow.lineTo(TOTAL_SIZE, (TOTAL_SIZE + ARROW_SIZE) / 2);
	}
	
	@Override
	protected void landscapeDraw(Canvas canvas) {
		Territory t = gl.getTargetTerritory();
		if(t != null) {
			Point center = t.getCenter();
			Paint paint = new Paint();
			
			// draw crosshairs
			paint.setColor(COLOR_LINE);
			// The lines stop 24 px from the center, where each arrow's base lies.
			canvas.drawLine(0, center.y, center.x - CENTER_BUFFER - ARROW_SIZE, center.y, paint);
			canvas.drawLine(center.x + CENTER_BUFFER + ARROW_SIZE, center.y, canvas.getWidth(), center.y, paint);
			canvas.drawLine(center.x, 0, center.x, center.y - CENTER_BUFFER - ARROW_SIZE, paint);
			canvas.drawLine(center.x, center.y + CENTER_BUFFER + ARROW_SIZE, center.x, canvas.getHeight(), paint);

			// draw arrow
			paint.setAntiAlias(true);
			paint.setColor(COLOR_ARROW);
			Path d = new Path();
			// The copy is offset into d so the stored arrow stays at its local origin; offsetting
			// it in place would shift it again on every draw.
			arrow.offset(center.x - TOTAL_SIZE / 2, center.y - TOTAL_SIZE / 2, d); 
			canvas.drawPath(d, paint);

			// draw ring
			RectF outline = new RectF(center.x - CENTER_BUFFER, center.y - CENTER_BUFFER, center.x + CENTER_BUFFER, center.y + CENTER_BUFFER);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(RING_WIDTH);
			paint.setColor(COLOR_RING);
			canvas.drawOval(outline, paint);
		}
	}

}
