/*
 * Read-only pair of a news title and its page URL, with no setters.
 */
package com.galronor.runner.model;

/**
 * A news title and its page (cno 121).
 */
public class XinwenInfo {

	private String title;
	private String url;

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

}
