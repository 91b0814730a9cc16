/*
 * Forwards gestures to GameLayout: scrolls become slide events, single taps become tap events, and
 * up events go to its onUp. Down and long presses are only logged, and flings are not handled.
 */
package com.game.drisk.ui;

import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

/** Receives screen gestures and passes them on to the GameLayout.
 */

public class InputListener implements GestureDetector.OnGestureListener{
	private GameLayout gl;
	
	public InputListener(GameLayout gl){ this.gl = gl; }
	
	public boolean onDown(MotionEvent e) {
		Log.v("down", e.toString());
		// Returning true consumes the down event, so the detector keeps getting the rest of the
		// gesture.
		return true;
	}
	
	public boolean onUp(MotionEvent e){
		Log.v("up", e.toString());
		return gl.onUp(e);
	}
	
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) { return false; }
	
	public void onLongPress(MotionEvent e) { Log.v("long", e.toString()); }
	
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		gl.slideEvent(e1, e2);
		return true;
	}
	
	public void onShowPress(MotionEvent e) {	}
	
	public boolean onSingleTapUp(MotionEvent e) {
		Log.v("tap", e.toString());
		gl.tapEvent(e);
		return true; }
}
