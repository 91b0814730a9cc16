/*
 * Stores one polygon of a territory's outline and takes its colors from the owning Territory.
 * Shared borders are found by matching vertices with Point.equals, so neighbouring polygons must
 * repeat exact coordinates, and setVerts must run before any vertex method.
 */
package com.game.drisk.maps;

import android.graphics.Path;
import android.graphics.Point;

public class Area {
  private Territory territory; // owner
  private Point[] verts;

  public Area(Territory territory) {
    this.territory = territory;
  }

  public Territory getTerritory() {
    return territory;
  }

  public int getColor() {
    return territory.getColor();
  }

  public int getColor2() {
    return territory.getColor2();
  }

  public Point[] getVerts() {
    return verts;
  }

  public void setVerts(Point[] verts) {
    this.verts = verts;
  }

  public boolean borders(Area otherArea) {
    for (int i=0; i<verts.length; i++) {
      if (otherArea.hasVert(verts[i])) {
        // Two consecutive shared vertices make a shared edge
        if (otherArea.hasVert(verts[(i+1) % verts.length])) {
          return true;
        }
      }
    }
    return false;
  }

  public boolean hasVert(Point point) {
    for (int i=0; i<verts.length; i++) {
      if (point.equals(verts[i])) return true;
    }
    return false;
  }

  public void scaleTo(float ratio) {
    for (Point p: verts) {
      // Point coordinates are int, so the compound multiply truncates toward zero; x=15 at ratio
      // 0.5 becomes 7.
      p.x*=ratio;
      p.y*=ratio;
    }
  }

  public void offsetX(int offsetX) {
    for (Point p: verts) {
      p.x+=offsetX;
    }
  }

  /**
   * @return the path of the border segment. If it is empty (not sharing border with this area) it will return null;
   */
  public Path getBorderPath(Area otherArea) {
    Path p = new Path();
    int last = -2;
    // Running to z == verts.length revisits vertex 0, so a shared run that wraps past the end is
    // still joined. Consecutive shared vertices are linked with lineTo and a gap starts a new
    // subpath with moveTo; shared indices 1 and 2 give moveTo v1, then lineTo v2.
    for (int z=0;z<=verts.length; z++) {
      int i = z % verts.length;
      if (otherArea.hasVert(verts[i])) {
        if (last != i-1 && last != verts.length -1) p.moveTo(verts[i].x, verts[i].y);
        else p.lineTo(verts[i].x, verts[i].y);
        last = z;
      }
    }
    return p.isEmpty()?null:p;
  }

  public void destroy() {
    territory = null;
    verts = null;
  }
}
