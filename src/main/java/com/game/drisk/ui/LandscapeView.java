package com.game.drisk.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

/**
 * A view of the landscape game screen; each subclass draws itself in landscapeDraw.
 */
public abstract class LandscapeView extends View {

	public LandscapeView(Context context) {
		super(context);
	}

	@Override
	protected void onDraw(Canvas c) {
		// onDraw only passes on, so subclasses draw in landscapeDraw rather than overriding
		// onDraw.
		landscapeDraw(c);
	}

	protected abstract void landscapeDraw(Canvas c);
}
