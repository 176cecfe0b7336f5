// Stand-in for the AllJoyn Java binding (served by no registry): only what AllJoynNetwork calls; no bus is ever reached.
package org.alljoyn.bus.annotation;

/**
 * This has no runtime retention, unlike AllJoyn, so reflection cannot see it.
 */
public @interface BusSignalHandler {
	String iface();
	String signal();
}
