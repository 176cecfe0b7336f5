/*
 * Marker interface for pages that host a game; it declares no methods.
 */
package de.nornelin.menu;

public interface IGamePage {

}
