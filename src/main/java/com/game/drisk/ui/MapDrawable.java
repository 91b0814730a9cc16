/*
 * Renders the game map onto a canvas in layers: drawBackground builds an offscreen bitmap (a
 * scaled texture plus faint strokes around every area), and drawMap draws that bitmap, then
 * visible links, shaded areas, white borders on highlighted areas, active links and finally the
 * continent outlines. setMap must come first, then createShapes to build areaPaths, then
 * drawBackground, before drawMap runs. Every step shares one Paint and changes it, so each layer
 * sets the shader, style, color and filter it depends on. Highlight state is kept on the AreaPath
 * objects and is reached by territory index.
 */
package com.game.drisk.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Shader.TileMode;
import android.util.Log;

import com.game.drisk.R;
import com.game.drisk.maps.Area;
import com.game.drisk.maps.Link;
import com.game.drisk.maps.Map;
import com.game.drisk.maps.Territory;

public class MapDrawable {

    private GameLayout gl;
    private Map map;
    private AreaPath[] areaPaths;
    private Territory[] territories;
    private final AreaShader areaShader;
    private final Bitmap bg;
    private Paint paint = new Paint();
    private Bitmap background;

    private static final boolean TRACE = false;
    private static final int COLOR_ACTIVE_BORDER = Color.WHITE;
    private static final int COLOR_LINK = Color.WHITE;
    private static final float LINK_WIDTH = 2.0f;
    private static final float LINK_BORDER_WIDTH = 3.0f;

    private static final int CONTINENT_BORDER_COLOR = 0xaaffffff;
    private static final int CONTINENT_BORDER_WIDTH = 2;

    private static final int CONTINENT_AREA_COLOR = 0x22ffffff;

    private static final int AREA_BORDER_WIDTH = 1;

    /**
     * Both resource bitmaps are decoded once here; the background starts at a fixed 480x320 until
     * drawBackground makes one at the real view size.
     */
    public MapDrawable(GameLayout gl) {
        bg = BitmapFactory.decodeResource(gl.getContext().getResources(),
                R.drawable.bg2);
        areaShader = new AreaShader(BitmapFactory.decodeResource(gl.getContext().getResources(), R.drawable.lines));
        this.gl = gl;

        background = Bitmap.createBitmap(480, 320, Bitmap.Config.RGB_565);
    }

    public void setMap(Map map) {
        this.map = map;
    }

    /**
     * Flattens the areas of all territories into areaPaths in territory order; map.getCountAreas()
     * must equal the total area count, or the array overflows or keeps null entries that the draw
     * loops would dereference.
     */
    public void createShapes() {
        areaPaths = new AreaPath[map.getCountAreas()];
        territories = map.getTerritories();
        int i = 0;
        for (int t = 0; t < territories.length; t++) {
            Area[] areas = territories[t].getAreas();
            for (int a = 0; a < areas.length; a++) {
                areaPaths[i++] = new AreaPath(areas[a]);
            }
        }
    }

    /**
     * Builds a new bitmap on each call; the source texture is stretched to fill it, and each area
     * outline is stroked in translucent white on top.
     */
    public void drawBackground(int width, int height) {
        background = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        Canvas bgc = new Canvas(background);

        Log.v("createBGC", "(" + bgc.getWidth() + "x" + bgc.getHeight() + ")");

        bgc.drawBitmap(bg, new Rect(0, 0, bg.getWidth(), bg.getHeight()),
                new Rect(0, 0, bgc.getWidth(), bgc.getHeight()), paint);

        paint.setStyle(Style.STROKE);
        paint.setColor(CONTINENT_AREA_COLOR);
        // 2 * 2 + 2 gives a 6-pixel stroke, so the faint area band is wider than the 2-pixel
        // continent border drawn later by drawMap.
        paint.setStrokeWidth(2 * CONTINENT_BORDER_WIDTH + 2);

        for (int a = 0; a < areaPaths.length; a++) {
            drawContinentArea(areaPaths[a], bgc);
        }
    }

    public void drawMap(Canvas c) {
        if (map == null) {
            return;
        }

        // reset clears whatever drawBackground or the previous frame left on the shared paint.
        paint.reset();
        paint.setAntiAlias(true);

        // The cached background is scaled to the canvas, so a size mismatch stretches it rather
        // than leaving gaps.
        c.drawBitmap(background, new Rect(0, 0, background.getWidth(), background.getHeight()),
                new Rect(0, 0, c.getWidth(), c.getHeight()), paint);

        paint.setStyle(Style.STROKE);
        Link[] links = map.getLinks();
        for (int l = 0; l < links.length; l++) {
            if (links[l].isVisible()) {
                drawLinkHandler(links[l], false, c);
            }
        }

        // With the shader cleared, drawArea's first call installs the area shader and FILL style.
        paint.setShader(null);
        paint.setStrokeWidth(AREA_BORDER_WIDTH);
        for (int a = 0; a < areaPaths.length; a++) {
            drawArea(areaPaths[a], c);
        }

        paint.setShader(null);
        paint.setColorFilter(null);
        paint.setColor(Color.WHITE);
        paint.setStyle(Style.STROKE);
        // Highlighted borders come after all fills so neighbouring areas can't paint over them.
        for (int a = 0; a < areaPaths.length; a++) {
            if (areaPaths[a].isHighlighted()) {
                drawAreaBorder(areaPaths[a], c);
            }
        }

        paint.setStyle(Style.STROKE);
        // Active links are chosen by link index through gl.isLinkActive and drawn with highlight,
        // above the areas.
        for (int l = 0; l < links.length; l++) {
            if (gl.isLinkActive(l)) {
                drawLinkHandler(links[l], true, c);
            }
        }

        // The continent path goes last so its border lies above everything else.
        paint.setColor(CONTINENT_BORDER_COLOR);
        paint.setStrokeWidth(CONTINENT_BORDER_WIDTH);
        c.drawPath(map.getContinentPath(), paint);
    }

    private void drawContinentArea(AreaPath a, Canvas c) {
        drawAreaBorder(a, c);
    }

    /**
     * The shader and FILL are set up only when the shader is null, which is true for the first
     * area and after each non-highlighted one. The lighting filter multiplies the texture by
     * getColor for highlighted areas and by getColor2 otherwise, adding 0. A non-highlighted area
     * then gets an immediate 1-pixel outline in its own color; a highlighted one is outlined in
     * white later by drawMap.
     */
    private void drawArea(AreaPath a, Canvas c) {
        if (paint.getShader() == null) {
            paint.setShader(areaShader);
            paint.setStyle(Style.FILL);
        }
        paint.setColor(a.getColor());

        paint.setColorFilter(new LightingColorFilter(a.isHighlighted() ? a.getColor() : a.getColor2(), 0));
        c.drawPath(a, paint);
        if (!a.isHighlighted()) {
            paint.setShader(null);
            paint.setColorFilter(null);
            paint.setStyle(Style.STROKE);
            drawAreaBorder(a, c);
        }
    }

    private void drawAreaBorder(AreaPath a, Canvas c) {
        c.drawPath(a, paint);
    }

    /**
     * Gradient colors come from the two end territories, so each end of the line shows its own
     * territory's color.
     */
    private void drawLinkHandler(Link link, boolean highlight, Canvas c) {
        Point t1 = link.getT1().getCenter();
        Point t2 = link.getT2().getCenter();
        Point x1, x2;
        final int mapWidth = map.getWidth();

        // A link longer than half the map width is drawn as two segments that leave opposite map
        // edges, as if the map wraps horizontally. With width 480 and t1.x < t2.x, the first
        // segment runs from t1 to t2.x - 480 and the second from t2 to t1.x + 480.
        if (link.getDistance() > mapWidth / 2) {
            if (t1.x < t2.x) {
                x1 = new Point(t2.x - mapWidth, t2.y);
                x2 = new Point(t1.x + mapWidth, t1.y);
            } else {
                x1 = new Point(t2.x + mapWidth, t2.y);
                x2 = new Point(t1.x - mapWidth, t1.y);
            }
            drawLink(t1, x1, link.getT1().getColor(), link.getT2().getColor(), highlight, c);
            drawLink(t2, x2, link.getT2().getColor(), link.getT1().getColor(), highlight, c);
        } else {
            drawLink(t1, t2, link.getT1().getColor(), link.getT2().getColor(), highlight, c);
        }
    }

    /**
     * A highlighted link is drawn as a 5-pixel gradient line (2 + 3) with a 2-pixel white line on
     * top, leaving the gradient as a border; a plain link is only the 2-pixel gradient. The shader
     * stays set afterwards for plain links.
     */
    private void drawLink(Point p1, Point p2, int c1, int c2, boolean highlight, Canvas c) {
        paint.setStrokeWidth(LINK_WIDTH + (highlight ? LINK_BORDER_WIDTH : 0));
        paint.setShader(new LinearGradient(p1.x, p1.y, p2.x, p2.y, c1, c2,
                TileMode.CLAMP));
        c.drawLine(p1.x, p1.y, p2.x, p2.y, paint);
        if (highlight) {
            paint.setShader(null);
            paint.setStrokeWidth(LINK_WIDTH);
            paint.setColor(COLOR_LINK);
            c.drawLine(p1.x, p1.y, p2.x, p2.y, paint);
        }
    }

    /**
     * Throws NullPointerException when no area belongs to the territory, since getAreaPath then
     * returns null.
     */
    public boolean isHighlighted(int territory) {
        return getAreaPath(territory).isHighlighted();
    }

    public void clearHighlighted() {
        for (int a = 0; a < areaPaths.length; a++) {
            areaPaths[a].setHighlighted(false);
        }
    }

    /**
     * Returns the first area whose territory index matches, so a territory with several areas
     * answers through its first one only.
     */
    public AreaPath getAreaPath(int territory) {
        for (int a = 0; a < areaPaths.length; a++) {
            if (areaPaths[a].getArea().getTerritory().index == territory) {
                return areaPaths[a];
            }
        }

        return null;
    }

    /**
     * Unlike getAreaPath, this updates every area of the territory.
     */
    public void setAreaPathHighlighted(int territory, boolean highlighted) {
        for (int a = 0; a < areaPaths.length; a++) {
            if (areaPaths[a].getArea().getTerritory().index == territory) {
                areaPaths[a].setHighlighted(highlighted);
            }
        }
    } 
    
    /**
     * Highlights both end territories of the link at that index.
     */
    public void setLinkedTerritoriesHighlighted(int link, boolean highlighted) { 
       setAreaPathHighlighted(map.getLink(link).getT1().getIndex(), highlighted); 
       setAreaPathHighlighted(map.getLink(link).getT2().getIndex(), highlighted);
    }

    /**
     * After this, drawMap returns at once because map is null; areaPaths and the bitmaps are still
     * held.
     */
    public void destroy() {
        gl = null;
        map = null;
        territories = null;
    }
}
