/*
 * Read-only update offer filled by reflective parsing. isUpflg returns the stored int flag itself,
 * not a boolean.
 */
package com.galronor.runner.model;

/**
 * The newest version the server offers (cno 101); upflg 1 means the update is forced.
 */
public class VersionInfo {

	private int upversioncode;
	private int upflg;
	private String upurl;

	public int getUpversioncode() {
		return upversioncode;
	}

	public int isUpflg() {
		return upflg;
	}

	public String getUpurl() {
		return upurl;
	}

}
