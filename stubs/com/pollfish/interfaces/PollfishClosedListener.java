// Plain stand-in for the Pollfish survey SDK listener told when a survey is closed.
// The stand-in SDK never calls it.
package com.pollfish.interfaces;

public interface PollfishClosedListener {

	void onPollfishClosed();
}
