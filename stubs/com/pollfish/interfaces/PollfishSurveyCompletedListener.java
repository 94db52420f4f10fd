// Plain stand-in for the Pollfish survey SDK listener told when a survey is completed.
// The stand-in SDK never calls it.
package com.pollfish.interfaces;

import com.pollfish.classes.SurveyInfo;

public interface PollfishSurveyCompletedListener {

	void onPollfishSurveyCompleted(SurveyInfo surveyInfo);
}
