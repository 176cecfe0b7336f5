package de.nornelin.nativ;

/** A connection to the live game server, one per connection type (BaseActivity.net). */
public interface BSWConnection {
}
