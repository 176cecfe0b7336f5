/*
 * Describes one named game option: help text, the enabled, deactivated and fixed flags, and the
 * parameter count and values that SpielInformer.setOptionsFromString fills in when an entry's
 * parameter count matches.
 */
package de.nornelin.server;

import java.io.Serializable;

public class SpielOption implements Serializable {
	private static final long serialVersionUID = 8571286001728472838L;
	public String help = "";
	public boolean enabled = false;
	public boolean deactivated = false;
	protected int paramCount = 0;
	protected String[] param = null;
	public boolean fixed = false;
	public String name;
	
	/**
	 * wieviele is the option's paramCount; the second constructor leaves it 0.
	 */
	public SpielOption(String aName, int wieviele) {
		name = aName;
		paramCount = wieviele;
	}
	/**
	 * Leaves paramCount at 0 and does not store p, so this option takes parameters only from
	 * entries that carry none.
	 */
	public SpielOption(String aName, String p, Object help) {
		name = aName;
		this.help = String.valueOf(help);
	}

	
	public String getName() {
		return name;
	}
	
	public SpielOption[] toOptionArray(){
		return new SpielOption[] {this};
	}
}
