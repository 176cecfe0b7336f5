/*
 * Holds one public string constant, GAMES.
 */
package de.nornelin.server;

public class Language {
	public final static String GAMES = "";
}
