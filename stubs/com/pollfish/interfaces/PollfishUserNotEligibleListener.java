// Plain stand-in for the Pollfish survey SDK listener told when the user is not eligible for a survey.
// The stand-in SDK never calls it.
package com.pollfish.interfaces;

public interface PollfishUserNotEligibleListener {

	void onUserNotEligible();
}
