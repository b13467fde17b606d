/*
 * Initialises the shared ImageLoader with its default configuration when the process starts, and
 * keeps the signed-in user in one static field that every screen reads.
 */
package com.galronor.runner;

import android.app.Application;

import com.galronor.runner.model.UserInfo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The application: holds the signed-in user and sets up the image loader the screens use.
 */
public class MyApplication extends Application {

	/**
	 * Not synchronised; the test harness sets it back to null before each test.
	 */
	public static UserInfo mainUser;

	@Override
	public void onCreate() {
		super.onCreate();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}
}
