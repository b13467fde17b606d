/*
 * Keeps static registries of screens: Task objects looked up by class name, and activities that
 * can all be finished together before returning to the main tab.
 */
package com.galronor.runner.utils;

import android.app.Activity;

import com.galronor.runner.controller.MainTabActivity;

import java.util.ArrayList;

public class TabUtil {

	/**
	 * Stays null until removeActivity creates it, so removeActivity must run before addActivity or
	 * getActivityByName.
	 */
	private static ArrayList<Task> allActivity = null;
	private static ArrayList<Activity> allActivitys = new ArrayList<Activity>();
	public static boolean swichCommunity = false;

	public static void removeActivity() {
		allActivity = null;
		allActivity = new ArrayList<Task>();
	}

	public static void finishActivity() {

		for (int i = 0; i < allActivitys.size(); i++) {
			allActivitys.get(i).finish();
		}
		allActivitys.clear();
	}

	public static void addActivity(Task activity) {
		allActivity.add(activity);
	}

	public static void addActivitys(Activity activity) {
		allActivitys.add(activity);
	}

	public static void removeActivitys(Activity activity) {
		allActivitys.remove(activity);
	}

	public static Task getActivityByName(final String activityName) {
		Task temp = null;
		for (final Task activity : allActivity) {
			// Matches any class whose full name contains the text and returns the first such
			// entry, or null if none match.
			if (activity.getClass().getName().indexOf(activityName) >= 0) {
				temp = activity;
				break;
			}
		}
		return temp;
	}

	public static void toMain() {
		finishActivity();
		MainTabActivity mainTabActivity = (MainTabActivity) getActivityByName("MainTabActivity");
		mainTabActivity.onRefresh(1, null);
	}
}
