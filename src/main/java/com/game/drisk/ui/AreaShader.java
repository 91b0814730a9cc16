/*
 * Bitmap shader that tiles its image in both directions.
 */
package com.game.drisk.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;

public class AreaShader extends BitmapShader{
	
	public AreaShader(Bitmap b) {
		super(b, TileMode.REPEAT, TileMode.REPEAT);
	}

}
