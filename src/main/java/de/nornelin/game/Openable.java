/*
 * Contract for views that callers can open and close again.
 */
package de.nornelin.game;

public interface Openable {
    public void open();
    public void close();
}
