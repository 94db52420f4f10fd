// Plain stand-in for the Pollfish survey SDK listener told when a survey is opened.
// The stand-in SDK never calls it.
package com.pollfish.interfaces;

public interface PollfishOpenedListener {

	void onPollfishOpened();
}
