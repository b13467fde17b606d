/*
 * Read-only pair of school id and name, filled by reflective parsing because there are no setters.
 */
package com.galronor.runner.model;

/**
 * A college of the registration list (cno 122).
 */
public class SchoolInfo {

	private String schoolid;
	private String name;

	public String getSchoolid() {
		return schoolid;
	}

	public String getName() {
		return name;
	}

}
