/*
 * Reads one running game from JSON. The player names and the rest strings are copied from their
 * arrays in order, both dates come from long values taken as epoch milliseconds, and the current
 * player is kept as an int. A missing key throws out of the constructor, which BSWElement.create
 * catches and logs.
 */
package de.nornelin.server.elements;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class RunningGameElement extends BSWElement {

	public String[] spieler;
	public String spielId;
	public String name;
	public Date createDate;
	public Date lastMove;
	public int currentPlayer;
	public String[] rest;
	
	public RunningGameElement(JSONObject jo) throws Exception {
		super(Type.RUNNING_GAME);
		
		JSONArray spielerJson = jo.getJSONArray("spieler");
		spieler = new String[spielerJson.length()];
		for (int i = 0; i < spieler.length; i++) {
			spieler[i] = spielerJson.getString(i);
		}
		this.spielId = jo.getString("spielId");
		this.name = jo.getString("name");
		this.createDate = new Date(jo.getLong("createDate"));
		this.lastMove = new Date(jo.getLong("lastMove"));
		this.currentPlayer = jo.getInt("currentPlayer");
		JSONArray restJson = jo.getJSONArray("rest");
		rest = new String[restJson.length()];
		for (int i = 0; i < rest.length; i++) {
			rest[i] = restJson.getString(i);
		}
	}

}
