/*
 * Reads a separator element from JSON: its column mode, text and line count, each required.
 */
package de.nornelin.server.elements;

import org.json.JSONObject;

public class TrennerElement extends BSWElement {

	public int columnMode;
	public String text;
	public int lineCount;

	public TrennerElement(JSONObject jo) throws Exception {
		super(Type.TRENNER);
		this.columnMode = jo.getInt("columnMode");
		this.text = jo.getString("text");
		this.lineCount = jo.getInt("lineCount");
	}

}
