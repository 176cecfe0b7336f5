/*
 * Wraps a text so that toString returns it unchanged.
 */
package de.nornelin.server;

public class Localized{
	@Override
	public String toString() {
		return text;
	}
	String text;
	public Localized(String text) {
		this.text=text;
	}
}
