package com.game.drisk.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * A GestureDetector that also passes up events on to its InputListener.
 */
public class CustomGestureDetector extends GestureDetector {
	private final InputListener listener;

	public CustomGestureDetector(InputListener listener) {
		super(listener);
		this.listener = listener;
	}

	/**
	 * GestureDetector has no up callback, so this never runs on its own; the owner must call it on
	 * an up event.
	 */
	public boolean onUp(MotionEvent e) {
		return listener.onUp(e);
	}
}
