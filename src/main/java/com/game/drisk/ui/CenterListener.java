/*
 * Turns gestures on a Center into GameLayout.clickCenter calls, a tap passing false and a long
 * press passing true.
 */
package com.game.drisk.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;

public class CenterListener extends GestureDetector.SimpleOnGestureListener {

	private final GameLayout gl;
	private final Center c;
	
	public CenterListener(GameLayout gl, Center c) {
		super();
		this.gl = gl;
		this.c = c;
	}
	
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		gl.clickCenter(c, false);
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		gl.clickCenter(c, true);
	}

	
}
