/*
 * Parses a map XML resource in one pull-parser pass and builds the model bottom-up: each start tag
 * creates the current continent, territory, area or vertex, and each end tag attaches the children
 * collected so far to its parent, then empties that buffer for the next sibling. After parsing,
 * the troopMap attribute is split into integers and passed to the Map with the title, player count
 * and area total, and the continents are set. Link tags and links generated from territory
 * geometry are merged in one set. Every link is then resolved to territories, and cross-continent
 * borders are gathered into one outline path.
 */
package com.game.drisk.maps;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Path;
import android.graphics.Point;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 *  Static class to read a map XML file.
 */
public class MapReader {

	/**
	 * Read a map from XML and save it into the given Map object.
	 */
	public static void XMLRead(Map map, int resource, Resources resources) throws XmlPullParserException, IOException {
		// Per-level buffers: each holds the children of the element still open and is emptied when
		// that parent closes.
		ArrayList<Continent> continents = new ArrayList<Continent>();
		ArrayList<Territory> territories = new ArrayList<Territory>();
		ArrayList<Area> areas = new ArrayList<Area>();
		// A set, so a link counts once when Link's equality matches an XML link to a generated
		// one.
		HashSet<Link> links = new HashSet<Link>();
		ArrayList<Point> verts = new ArrayList<Point>();
		Path continentPath = new Path();
		
		// Current open elements; nesting gives the parent, so a territory takes the enclosing
		// continent and link and area tags must sit inside a territory to read tWork.
		Continent cWork = null;
		Territory tWork = null;
		Area aWork = null;
		Link lWork;
		Point vWork;
		
		String title = "Map";
		int players = 0;
		int numTerritories = 0;
		int numAreas = 0;
		String troopMapStr = "";
		
		XmlResourceParser xpp = resources.getXml(resource);
		try {
			// Moves past START_DOCUMENT to the first real event before the loop reads its type.
			xpp.next();
			int eventType = xpp.getEventType();
		
			while(eventType != XmlPullParser.END_DOCUMENT) {
				if(eventType == XmlPullParser.START_TAG) {
					if(xpp.getName().equals("map")) {
						// Attributes are looked up under the namespace string "drisk"; integer
						// reads fall back to the default given when the attribute is absent.
						title = xpp.getAttributeValue("drisk", "title");					
						players = xpp.getAttributeIntValue("drisk", "players", 0);
						// Comma-separated integer list, parsed only after the loop ends.
						troopMapStr = xpp.getAttributeValue("drisk", "troopMap");
						map.setSize(xpp.getAttributeIntValue("drisk", "width", 0),
								xpp.getAttributeIntValue("drisk", "height", 0));
					}
					else if(xpp.getName().equals("continent")) {
						cWork = new Continent(xpp.getAttributeValue("drisk", "name"),
								xpp.getAttributeIntValue("drisk", "bonus", 0));
					}
					else if(xpp.getName().equals("territory")) {
						// The id comes from the XML (-1 if absent), while the index is the running
						// count, so territories get 0, 1, 2… in document order across all
						// continents.
						tWork = new Territory(xpp.getAttributeIntValue("drisk", "id", -1), numTerritories, cWork);
						Point center = new Point(xpp.getAttributeIntValue("drisk", "centerx", 0),
								xpp.getAttributeIntValue("drisk", "centery", 0));
						tWork.setCenter(center);
						numTerritories++;
					}
					else if(xpp.getName().equals("area")) {
						// numAreas counts areas over the whole map, not per territory.
						aWork = new Area(tWork);
						numAreas++;
					}
					else if (xpp.getName().equals("link")) {
						// Only ids are stored here because the target territory may not be parsed
						// yet; populateLinks resolves them after the continents are set.
						lWork = new Link(tWork.getId(), xpp.getAttributeIntValue("drisk", "target", -1));
						links.add(lWork);
					}
					else if (xpp.getName().equals("vert")) {
						vWork = new Point(xpp.getAttributeIntValue("drisk", "x", 0),
								xpp.getAttributeIntValue("drisk", "y", 0));
						verts.add(vWork);
					}
				}
				else if(eventType == XmlPullParser.END_TAG) {	
					if(xpp.getName().equals("continent")) {
						// The buffer holds the territories closed since the last continent ended;
						// clearing it starts the next continent empty.
						cWork.setTerritories(territories.toArray(new Territory[territories.size()]));
						territories.clear();
						continents.add(cWork);
					}
					else if(xpp.getName().equals("territory")) {
						tWork.setAreas(areas.toArray(new Area[areas.size()]));
						areas.clear();
						territories.add(tWork);
					}
					else if(xpp.getName().equals("area")) {
						// Vertices collected since the area opened become its polygon, then the
						// buffer is reset for the next area.
						aWork.setVerts(verts.toArray(new Point[verts.size()]));
						verts.clear();
						areas.add(aWork);
					}
				}
				eventType = xpp.next();
			}
		} finally {
			// Released on a parse error too.
			xpp.close();
		}
		
		// For example, "3,5,2" becomes {3, 5, 2}; a non-numeric entry such as " 5" makes parseInt
		// throw NumberFormatException.
		String[] troopStrMap = troopMapStr.split(",");
		int[] troopMap = new int[troopStrMap.length];
		for(int i = 0; i < troopStrMap.length; i++)
			troopMap[i] = Integer.parseInt(troopStrMap[i]);
		map.setAttributes(title, players, troopMap, numAreas);
		
		int size = continents.size();
		// This must run before the two link steps, since both read territories back from the map.
		map.setContinents(continents.toArray(new Continent[size]), numTerritories);
		
		// Generated links already carry territory objects, so populateLinks only adds their
		// continent borders.
		generateBorderLinks(links, map);
		populateLinks(links, map, continentPath);
		map.setLinks(links.toArray(new Link[links.size()]));
		map.setContinentPath(continentPath);
	}

	/**
	 * For territories in different continents, adds their shared border paths to the continent outline path.
	 */
	private static void addToContinentBorders(Territory t1, Territory t2, Path continentPath) {
		// Compares continent references, so borders inside one continent add nothing to the
		// outline.
		if(t1.getContinent() != t2.getContinent()) {
		    Path p[] = t1.getContinentPaths(t2);
		    for(int i = 0; i < p.length; i++)
		    	continentPath.addPath(p[i]);
		}
	}
	
	/**
	 * Determines which territories border each other and generates links for these territories.
	 */
	private static void generateBorderLinks(HashSet<Link> links, Map map) {
		// Checks every ordered pair with i != j, so each bordering pair is offered as both (i,j)
		// and (j,i), at n² borders calls.
		Territory[] t = map.getTerritories();
		for(int i = 0; i < t.length; i++)
			for(int j = 0; j < t.length; j++)
				if((i != j) && t[i].borders(t[j])) {
					Link link = new Link();
					link.setParameters(t[i], t[j], false);
					links.add(link);
				}
	}
	
	/**
	 * Fills in the territories of links read from the map, flags links between non-bordering
	 * territories, and adds continent borders for every link.
	 */
	private static void populateLinks(HashSet<Link> links, Map map, Path continentPath) {
		Iterator<Link> iter = links.iterator();
		Link link;
		Territory t1, t2;
		while(iter.hasNext()) {
			link = iter.next();
			// A non-null T1 marks a link made by generateBorderLinks; the other branch handles
			// links read from XML by id.
			if(link.getT1() != null) {
				t1 = link.getT1();
				t2 = link.getT2();
				addToContinentBorders(t1, t2, continentPath);
			}
			else
			{
				t1 = map.getTerritory(link.getId1());
				t2 = map.getTerritory(link.getId2());
				// The third argument is true when the XML link joins territories that share no
				// border.
				link.setParameters(t1, t2, !t1.borders(t2));
				addToContinentBorders(t1, t2, continentPath);
			}
		}
	}
	
}
