/*
 * Turns JSON objects into typed list elements. create reads the "element" string, matches it
 * exactly against each Type's element name and passes the whole object to that subclass's
 * constructor. A missing or unknown element name, or a constructor that throws, makes create
 * return null; only the thrown case is logged through Nativ, so callers must handle null.
 */
package de.nornelin.server.elements;

import de.nornelin.nativ.Nativ;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BSWElement {
	public enum Type {
		RUNNING_GAME("running-gen-game"), SEARCH_REQUEST("search-request"), TRENNER("trenner-element");
		
		private final String element;
		
		private Type(String element) {
			this.element = element;
		}
		
		public String element(){
			return element;
		}
		
		public boolean is(String name) {
			return this.element.equals(name);
		}

		/**
		 * Linear scan over values(); returns null when no constant's element string equals el,
		 * including when el is null.
		 */
		public static Type forElement(String el) {
			for (Type t : values()) {
				if (t.is(el))
					return t;
			}
			return null;
		}
	}
	
	public static BSWElement create(JSONObject jo){
		
		Type element = null;
		try {
			element = Type.forElement(jo.getString("element"));
		} catch (JSONException err) {
		}
		BSWElement result = null;
		if (element != null) {

			try {
				switch (element) {
				case RUNNING_GAME:
					result = new RunningGameElement(jo);
					break;
				case SEARCH_REQUEST:
					result = new SearchRequestElement(jo);
					break;
				case TRENNER:
					result = new TrennerElement(jo);
					break;
				}
				
				if (result == null) {
					Nativ.d("No BSWElement found for element='" + element + "'");
				}
			} catch (Exception err) {
				Nativ.w("Can not parse element " + element, err);
			}
		}

		return result;
	}

	public final Type type;

	
	public BSWElement(Type type) throws Exception {
		// Guards the final type field so is and getType never work on a null type.
		if (type == null) {
			throw new NullPointerException("Type must not be null.");
		}
		this.type = type;
	}
	
	/**
	 * @return the type
	 */
	public Type getType() {
		return type;
	}
	
	public boolean is(Type type) {
		return this.type == type;
	}
	

}
