/*
 * Resolves the external storage root path once, when the class is first loaded.
 */
package com.galronor.runner.utils;

import android.os.Environment;

/**
 * Where the app keeps its files on the external storage.
 */
public class FileOperator {

	public static final String SDPATH = Environment.getExternalStorageDirectory().getPath();
}
