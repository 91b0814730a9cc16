/*
 * View for one territory's marker: a shadowed circle in the owner's color showing the troop count,
 * drawn larger with a glow while the area path is highlighted. Drawing goes into a cached square
 * bitmap that is redrawn only when the territory's tState or the highlight flag has changed since
 * the last draw. Touches go to a gesture detector that reports to CenterListener, but only while
 * the current player is not an AI. Text heights are measured once and shared by all instances
 * through static fields.
 */
package com.game.drisk.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.game.drisk.maps.Territory;

// Creates the view for a territory's color and troops

public class Center extends LandscapeView {
	private Territory territory;
	private AreaPath areaPath;
	private Paint paint;
	private GestureDetector gd;
	private GameLayout gl;
	private Bitmap cache;

	public static int RADIUS = 11;
	public static int SHADOW_DROP = 1;
	
	public static int FONT_SIZE = 9;
	public static int FONT_SIZE_SMALL = 8;
	public static int SCALE_RADIUS = 14;
	public static int SCALE_FONT_SIZE = 12;
	private static final int ACTIVE_GLOW = 4;
	
	private static final int COLOR_SHADOW = 0x88000000;
	
	/**
	 * (14 + 4) * 2 + 1 = 37 px, room for the highlighted circle with its glow and shadow;
	 * TOTAL_RADIUS is 37 / 2 = 18.
	 */
	public static final int TOTAL_SIZE = (SCALE_RADIUS + ACTIVE_GLOW) * 2 + SHADOW_DROP; 
	public static final int TOTAL_RADIUS = TOTAL_SIZE / 2; 
	public static int TEXT_HEIGHT;
	public static int TEXT_HEIGHT_SCALE;
	private String tState = "";
	private boolean 
		lastHighlighted = false;
	
	public Center(Context context, GameLayout gl, Territory t, AreaPath areaPath) {
		super(context);
		this.gl = gl;
		territory = t; 
		this.areaPath = areaPath;
		
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.CENTER);
		
		gd = new GestureDetector(new CenterListener(gl, this));
		// The static heights are measured by the first Center created and reused by later ones.
		if(TEXT_HEIGHT == 0)
			this.calculateTextHeight(paint);

		cache = Bitmap.createBitmap(Center.TOTAL_SIZE, Center.TOTAL_SIZE, Bitmap.Config.ARGB_8888);
	}
	
	private static void calculateTextHeight(Paint p) {
		Rect bounds = new Rect();
		p.setTextSize(FONT_SIZE);
		p.getTextBounds("1", 0, 1, bounds);
		TEXT_HEIGHT = bounds.height();
		p.setTextSize(SCALE_FONT_SIZE);
		p.getTextBounds("1", 0, 1, bounds);
		TEXT_HEIGHT_SCALE = bounds.height();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returns true whether or not the detector runs, so touches on a marker are consumed even
		// on an AI turn.
		if(!gl.getCurrentPlayer().isAI())
			gd.onTouchEvent(event);
		return true;
	}
	
	public Territory getTerritory() {
		return territory;
	}
	
	public Point getCenter() {
		return territory.getCenter();
	}
	
	private boolean isChanged() {
		String newTState = territory.tState();
		boolean isHighlighted = areaPath.isHighlighted();
		// Changed when either the territory state or the highlight differs; the new values are
		// stored so the next call compares against them.
		boolean ret = !(tState.equals(newTState) && (lastHighlighted == isHighlighted));
		
		if(ret) {
			tState = newTState;
			lastHighlighted = isHighlighted;
		}
		return ret;
	}
	
	@Override
	protected void landscapeDraw(Canvas c) {
		if(isChanged())
			redraw();
		c.drawBitmap(cache, 0, 0, paint);
	}
	
	private void redraw() {
		Canvas canvas = new Canvas(cache);
		int r;
		
		if(areaPath.isHighlighted())
			r = SCALE_RADIUS;
		else
			r = Center.RADIUS;
		// Keeps the circle centered at 18: a normal radius of 11 gives offset 7, and a highlighted
		// 14 gives offset 4.
		int offsetAmt = Center.SCALE_RADIUS + ACTIVE_GLOW - r;
		
		// The bitmap is reused, so the previous marker must be erased first.
		canvas.drawColor(0, PorterDuff.Mode.CLEAR);
		
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(COLOR_SHADOW);
		canvas.drawCircle(r + offsetAmt + SHADOW_DROP, r + offsetAmt + SHADOW_DROP, r, paint);
		
		paint.setColor(territory.getColor());
		if(areaPath.isHighlighted())
			paint.setMaskFilter(new BlurMaskFilter(ACTIVE_GLOW, BlurMaskFilter.Blur.SOLID));
		canvas.drawCircle(r + offsetAmt, r + offsetAmt, r, paint);
		
		paint.setColor(Color.BLACK);
		if(areaPath.isHighlighted())
			paint.setMaskFilter(new BlurMaskFilter(3f, BlurMaskFilter.Blur.INNER));
		// A black disc inside the colored one leaves a colored ring 1.2 px wide, or 2 px when
		// highlighted.
		canvas.drawCircle(r + offsetAmt, r + offsetAmt, r - (areaPath.isHighlighted() ? 2f : 1.2f), paint);
		// Reset so the text and later redraws are not blurred.
		paint.setMaskFilter(null);
		
		int troops = territory.getTroops();
		int troopsIn = territory.getTroopsIn();
		
		
		paint.setColor(Color.WHITE);
		// The large font is used only when highlighted with no pending troops, since the pending
		// layout stacks two lines.
		paint.setTextSize((areaPath.isHighlighted() && (troopsIn == 0)) ? SCALE_FONT_SIZE : FONT_SIZE);
		String troopStr = Integer.toString(troops + troopsIn);
		
		// With pending troops, the total goes on the center baseline with the change below it, for
		// example troops 5 and troopsIn 3 give "8" over "(3)".
		if(troopsIn != 0) {
			canvas.drawText(troopStr, TOTAL_RADIUS, TOTAL_RADIUS, paint);
			paint.setTextSize(FONT_SIZE_SMALL);
			canvas.drawText("(" + Integer.toString(troopsIn) + ")", TOTAL_RADIUS, TOTAL_RADIUS + FONT_SIZE_SMALL, paint);
		} else {
			// Moves the baseline down by half the digit height so the single number sits
			// vertically centered.
			canvas.drawText(troopStr, TOTAL_RADIUS, TOTAL_RADIUS + ((areaPath.isHighlighted()? TEXT_HEIGHT_SCALE : TEXT_HEIGHT) / 2f), paint);
		}
	}

	public void destroy() {
		gl = null;
		territory = null;
		gd = null;
	}

}
