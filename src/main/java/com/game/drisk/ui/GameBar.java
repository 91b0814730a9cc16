package com.game.drisk.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.util.Log;
import android.view.MotionEvent;

import com.game.drisk.Game;
import com.game.drisk.Player;
import com.game.drisk.R;

/**
 * The GameBar shows the player which stage they are up to in their turn, filled with
 * the current player's colour, along with the troops available to them.
 */
public class GameBar extends LandscapeView {
	
	// Constants
	private static final int DRAW_HEIGHT = 32;
	private static final int TROOPS_TEXT_SIZE = 14;
	private static final int AVAIL_TROOPSX = 26;
	private static final int AVAIL_TROOPSY = 44;
	private static final int INOUT_OFFSETX = 13;
	/**
	 * With a 32 px bar and 14 px text this is 18 / 8 = 2 px, by integer division.
	 */
	private static final int INOUT_OFFSETY = ( DRAW_HEIGHT - TROOPS_TEXT_SIZE ) / 8;
	/**
	 * A slide on the last stage counts as done within 24 px of the target, so it need not reach
	 * the right edge.
	 */
	private static final int SLIDE_DONE_BUFFER = DRAW_HEIGHT * 3 / 4;

	private GameLayout gl;
	
	// Drawable items
	private final Path arrow;
	private final String[] labels;
	private Bitmap[] images;
	private Rect barBounds;
	private final Path troopsInOut;
	private boolean troopsOut;
	private Rect buttonBounds;
	private int slideX;
	
	public GameBar( GameLayout gl ) {
		super( gl.getContext() );
		this.gl = gl;
		
		//Setup path for the arrows drawn between the stage labels
		arrow = arrow( DRAW_HEIGHT );
		
		labels = gl.getContext().getResources().getStringArray(R.array.stage_names);
		
		images = new Bitmap[1];
		images[0] = BitmapFactory.decodeResource(gl.getContext().getResources(), R.drawable.troop);
		
		troopsInOut = troopsInOut( TROOPS_TEXT_SIZE );
		troopsOut = true;
		
		buttonBounds = new Rect();
		
	}
	
	@Override
	protected void landscapeDraw(Canvas c) {
		
		// Bounds are computed once from the first canvas size and never updated, so a later size
		// change keeps the old bar.
		if( barBounds == null ) {
			int width = c.getWidth();
			int height = c.getHeight();
			
			barBounds = new Rect(0, height - DRAW_HEIGHT, width, height);
		}
		
		Player cp = gl.getCurrentPlayer();
		int currentStage = gl.getStage();
		Paint p = new Paint();

		//Fill the bar with the player's current colour
		p.setColor( cp.getColor() );
		// Stages 0 and 1 draw a more opaque fill, since no progress path is drawn over them.
		p.setAlpha( ( currentStage < Game.STAGE_REINFORCE ? 160 : 80 ) );
		c.drawRect( barBounds, p );
		c.drawLine(barBounds.left, barBounds.top-1, barBounds.right, barBounds.top-1, p);

		// Draw gradient on top which fades to black.
		GradientDrawable gd;
		if( currentStage < Game.STAGE_REINFORCE ) {
			gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, 
		                                new int[] { 0x88000000, 0x00000000 });
			
			gd.setBounds(barBounds);
		    gd.draw(c);
		    
		    // Label indexes 4 and 5 hold the texts for stages 0 and 1. Indexes 0 to 3 are the four
		    // stages drawn by drawProgress.
		    writeStageText( c, labels[currentStage == Game.STAGE_OWNERSHIP ? 4 : 5].toUpperCase(), 10, 0xFFFFFFFF );
		    
		    if( currentStage == Game.STAGE_PLACING ) {
		    	drawReinforce(c);
		    }
		} else { // Stage 2 and above
			
			int progressBarIntervals = barBounds.width() / 4;
			// Stage 2 fills one quarter, stage 3 two quarters, and so on. On a 400 px bar the
			// interval is 100, so stage 3 fills 200 px.
			int progressWidth = progressBarIntervals * (currentStage - Game.STAGE_REINFORCE + 1);
			
			// If player is sliding the bar to move to the next stage
			if( slideX != 0 ) {
				// Clamp the progress to the end of the next stage
				if( slideX > progressBarIntervals * (currentStage - Game.STAGE_REINFORCE + 2) ) {
					progressWidth = progressBarIntervals * (currentStage - Game.STAGE_REINFORCE + 2);
				} else if( slideX > progressWidth ) {
					progressWidth = slideX;
				}
			}
			
			p.setAlpha(120);
			c.drawPath( progress( progressWidth, barBounds.height(), barBounds.top ), p );
			
			// Draw gradient on top which fades to black.
			gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, 
		                                new int[] { 0x88000000, 0x00000000 });
			
			gd.setBounds(barBounds);
		    gd.draw(c);
		    
		    drawProgress(c, currentStage, progressBarIntervals);
		    
		    if( currentStage == Game.STAGE_REINFORCE ) {
		    	drawReinforce(c);
		    }
		}
	}

	private void drawProgress( Canvas c, int currentStage, int stageTextOffset ) {
		
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		
		RectF pathBounds = new RectF();
		arrow.computeBounds(pathBounds, false);
		int arrowWidth = (int)pathBounds.width();
		int arrowHeight = (int)pathBounds.height();
		
		ShapeDrawable shape = new ShapeDrawable(new PathShape( arrow, arrowWidth, arrowHeight ));
		
		int stageTextPadding;
		int textColor;
		for(int i=0; i < 4; ++i ) {
			// The first label is only indented half an arrow, because no arrow is drawn before it.
			stageTextPadding = ( i == 0 ? arrowWidth / 2 : arrowWidth );
			
			// Draw Stage label for each of the stages in your turn.
			textColor = ( i == currentStage - Game.STAGE_REINFORCE ? 0xFFFFFFFF : 0xAAFFFFFF );
			writeStageText(c, labels[i].toUpperCase(), i * stageTextOffset + stageTextPadding, textColor );

			
			if( i > 0 ) {
				// The brighter arrow is the one leading into the next stage.
				int arrowColor1 = ( i == currentStage - Game.STAGE_REINFORCE + 1 ? 0xDDFFFFFF : 0x55FFFFFF );
				int arrowColor2 = 0x33FFFFFF;
				drawDoubleArrow( shape, c, arrowColor1, arrowColor2, i * stageTextOffset, c.getHeight() - DRAW_HEIGHT, arrowWidth, arrowHeight );
			}
		}
		
	}
	
	/**
	 * The shape is drawn twice, one full width and then a third of a width apart, to form a
	 * chevron pair ending just left of x.
	 */
	private static void drawDoubleArrow( ShapeDrawable arrow, Canvas c, int color1, int color2, int x, int y, int w, int h) {
		Paint p = arrow.getPaint();
		
		Rect r = new Rect( x, y, x + w, y + h);
		
		p.setColor(color1);
		r.offsetTo( x - w, y );
		arrow.setBounds(r);
		arrow.draw(c);
		
		p.setColor(color2);
		r.offsetTo( x - w * 2 / 3, y );
		arrow.setBounds(r);
		arrow.draw(c);
	}
	
	private void writeStageText( Canvas c, String text, int x, int color ) {
		Paint tPaint = new Paint();
		tPaint.setAntiAlias( true );
		tPaint.setTextSize(14f);
		tPaint.setTextScaleX(1.1f);
		tPaint.setColor(color);
		
		// This centres a 14 px text size vertically in the bar. The baseline is 9 px above the
		// bottom for a 32 px bar.
		c.drawText(text, x, c.getHeight() - (DRAW_HEIGHT - tPaint.getTextSize())/2, tPaint );
	}
	
	private void drawReinforce(Canvas c) {
		Paint p = new Paint();
		p.setAlpha(100);
		
		int w = images[0].getWidth();
		int h = images[0].getHeight();
		int x = 0;
		int y = c.getHeight() - DRAW_HEIGHT - h;
		
		p.setColorFilter(new LightingColorFilter( gl.getCurrentPlayer().getColor(), 0 ) );

		// The hit area follows the last drawn position, so taps are only matched after a reinforce
		// icon has been drawn.
		buttonBounds = new Rect( x, y, x + w, y + h );
		c.drawBitmap(images[0], new Rect( 0, 0, w, h ), buttonBounds, p );
		
		p.setColorFilter(null);
		
		p.setColor( 0xFFFFFFFF );
		p.setAntiAlias( true );
		p.setTextAlign( Paint.Align.RIGHT );
		p.setTextSize( TROOPS_TEXT_SIZE );
		if( gl.getStage() == Game.STAGE_REINFORCE ) {
			c.drawText(""+gl.getAvailableTroops(), x + AVAIL_TROOPSX, y + AVAIL_TROOPSY, p);
			
			Path m = new Path();
			// The shared path is not moved. The offset copy goes into m, so the flipped state
			// stored in troopsInOut is kept.
			troopsInOut.offset(x + AVAIL_TROOPSX + INOUT_OFFSETX, y + AVAIL_TROOPSY - TROOPS_TEXT_SIZE + INOUT_OFFSETY, m );
			
			p.setAlpha(80);
			c.drawPath( m, p );
			
		} else {
			int total = gl.getAvailableTroops();
			int playerCount = gl.getGame().getMap().getPlayerCount();
			// Rounds up, so 10 troops among 3 players shows 4.
			int troopsPerPlayer = (int)Math.ceil((float)total / playerCount);
			c.drawText(""+troopsPerPlayer, x + AVAIL_TROOPSX, y + AVAIL_TROOPSY, p);
		}
	}
	
	/**
	 * Return a Path object that represents the shape of
	 * the drawn progress bar.
	 * 
	 * @param width The current progress of the element in pixels.
	 * 
	 * @param height The height of the bar, half of which forms
	 *      the pointed end of the bar.
	 *      
	 * @param yOff The vertical offset of the bar.
	 *      
	 * @return Path with the path of the progress bar.
	 */
	public static Path progress( int width, int height, int yOff ) {
		Path progress = new Path();
		
		progress.lineTo(0, height+yOff);
		progress.lineTo(width-(height/2), height+yOff);
		progress.lineTo(width, (height/2)+yOff);
		progress.lineTo(width-(height/2), yOff);
		progress.lineTo(0, yOff);
		
		return progress;
	}

	/**
	 * Return a Path representing an arrow, scaled
	 * according to the given height.
	 * 
	 * @param rise The height the arrow is being drawn at.
	 * 
	 * @return Path of the arrow.
	 */
	public static Path arrow( int rise ) {
		Path arrow = new Path();
		
		float scale = (float)rise / DRAW_HEIGHT;
		arrow.lineTo( 16 * scale, 16 * scale );
		arrow.lineTo( 0, 32 * scale );
		arrow.lineTo( 8 * scale, 32 * scale );
		arrow.lineTo( 24 * scale, 16 * scale );
		arrow.lineTo( 8 * scale, 0  );
		arrow.lineTo( 0, 0 );

		return arrow;
	}
	
	private static Path troopsInOut( int rise ) {
		Path troopInOut = new Path();
		
		float scale = (float)rise / TROOPS_TEXT_SIZE;
		troopInOut.moveTo( 0 * scale, 4 * scale );
		troopInOut.lineTo( 0 * scale, 10 * scale );
		troopInOut.lineTo( 9 * scale, 10 * scale );
		troopInOut.lineTo( 9 * scale, 14 * scale );
		troopInOut.lineTo( 18 * scale, 7 * scale );
		troopInOut.lineTo( 9 * scale, 0 * scale );
		troopInOut.lineTo( 9 * scale, 4 * scale );
		
		// This moves the arrow so that x = 7 becomes the origin, which places the mirror axis used
		// by troopsInOut() near the arrow's middle.
		troopInOut.offset( -7, 0 );
		return troopInOut;
	}
	
	// Toggles the troops direction and mirrors the in/out arrow horizontally.
	private void troopsInOut() {
		troopsOut = !troopsOut;
		
		Matrix matrix = new Matrix();
		// This scales x by -1 about the origin and so reverses the arrow's direction in place.
		// Each call flips it again.
		matrix.setValues(new float[] { -1.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 1.0f });
		troopsInOut.transform( matrix );
	}
	
	public boolean isTroopsOut() {
		return troopsOut;
	}

	
	public void slideEvent( MotionEvent e1, MotionEvent e2 ) {
		
		// Only slides that start on the bar count. barBounds is null until the first draw.
		if( e1.getY() < barBounds.top ) 
			return;
		
		slideX = (int) e2.getX();
			
		invalidate( barBounds );
	}
	
	public void tapEvent( MotionEvent e ) {
		if( buttonBounds.contains((int)e.getX(), (int)e.getY() ) ) {
			buttonHit( e );
		}
	}
	
	private void buttonHit( MotionEvent e ) {
		if( gl.getStage() == Game.STAGE_REINFORCE ) {
			troopsInOut();
		}
		
		gl.gameBarButtonHit( e );
	}
	
	public boolean onUp(MotionEvent e2) {
		boolean dragOff = false;
		
		if( slideX != 0 ) {
			int x = (int)e2.getX();
			int progressBarIntervals = barBounds.width() / 4;
			int currentStage = gl.getStage();
			// This is the pixel end of the next stage, the same bound used to clamp the drawn
			// progress.
			int nextStage = progressBarIntervals * (currentStage - Game.STAGE_REINFORCE + 2);
			
			Log.v("onUp", ""+x+" , "+nextStage);

			// Advance if slid past the next stage, or near the end on the last stage
			if ( x > nextStage || (gl.getStage() == Game.STAGE_FORTIFY && x > nextStage - SLIDE_DONE_BUFFER ) ) {
				gl.nextStage();
				
			}
			
			// Resetting to 0 stops the slide override in landscapeDraw. A slide that ends exactly
			// at x = 0 is treated as no slide.
			slideX = 0;
			
			invalidate( barBounds );
			
			dragOff = true;
		}

		// True when this release ended a slide, so the caller can tell a drag from a tap.
		return dragOff;
	}
}
