/*
 * Receives the run statistics that RunTask pushes after each recorded sample.
 */
package com.galronor.runner.utils;

public interface RunTaskInterface {

	void timeDurationChanged(String timeDuration);

	void velocityChanged(double velocity);
	
	void distanceChanged(double distance);
	
	void calorieChanged(double calorie);
}
