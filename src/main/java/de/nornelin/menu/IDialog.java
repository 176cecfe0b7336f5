/*
 * A dialog identified by an integer id that can be read and reassigned.
 */
package de.nornelin.menu;

public interface IDialog {
	public int getId();
	public void setId(int id);
}
