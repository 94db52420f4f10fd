// Plain stand-in for the Pollfish survey SDK listener told when a survey is received.
// The stand-in SDK never calls it.
package com.pollfish.interfaces;

import com.pollfish.classes.SurveyInfo;

public interface PollfishSurveyReceivedListener {

	void onPollfishSurveyReceived(SurveyInfo surveyInfo);
}
