/*
 * Reads a search request from JSON: a date taken as epoch milliseconds, flags and ids, a move time
 * taken from after the first ':' of its string, and a filter string turned into lists of values
 * per filter name. The name list starts empty.
 */
package de.nornelin.server.elements;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class SearchRequestElement extends BSWElement {

	public Date datum;
	public boolean closeable;
	public String spiel;
	public int movetime;
	public String searchId;
	// Filtername -> Liste der Filterwerte
	public HashMap<String, List<String>> filter;
	
	public ArrayList<String> name;

	public SearchRequestElement(JSONObject jo) throws Exception {
		super(Type.SEARCH_REQUEST);
		this.datum = new Date(jo.getLong("datum"));
		this.closeable = jo.getBoolean("closeable");
		this.spiel = jo.getString("spiel");
		// Only the text after the first ':' is parsed, so "x: 30" gives 30; a string with no ':'
		// or nothing after it gives 0, and non-numeric text throws NumberFormatException.
		String movetimeString = jo.getString("movetime");
		int pos = movetimeString.indexOf(':');
		if (pos > -1 && pos < movetimeString.length()) {
			movetimeString = movetimeString.substring(pos + 1).trim();
		} else {
			movetimeString = "";
		}
		this.movetime = movetimeString.isEmpty() ? 0 : Integer.parseInt(movetimeString);
		
		this.searchId = jo.getString("search_id");
		
		String filterString = jo.getString("filter"); 
		this.filter = new HashMap<>();
		// Each ';' entry splits at its first '.' into key and value, and duplicate values for a
		// key are kept once. Example: "a.1;a.2;a.1;b" gives a → [1, 2] and b → [""].
		String[] entries = filterString.split(";");
		for (String en : entries) {
			int punkt = en.indexOf('.');
			String value = "";
			if (punkt > -1) {
				if (en.length() > punkt) {
					value = en.substring(punkt + 1);
				}
				en = en.substring(0, punkt);
			}
			List<String> token = filter.get(en);
			if (token == null) {
				token = new ArrayList<>();
				filter.put(en, token);
			}
			if (!token.contains(value)) {
				token.add(value);
			}
		}
		this.name = new ArrayList<>();
		
	}

}
