// Plain stand-in for the Pollfish survey SDK's survey details: the survey's length of interview.
package com.pollfish.classes;

public class SurveyInfo {

	private final int surveyLOI;

	public SurveyInfo(int surveyLOI) {
		this.surveyLOI = surveyLOI;
	}

	public int getSurveyLOI() {
		return surveyLOI;
	}
}
