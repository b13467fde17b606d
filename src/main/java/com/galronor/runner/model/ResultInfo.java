/*
 * Read-only ranking row with no setters. Reflective parsing fills it by matching JSON keys to the
 * field names.
 */
package com.galronor.runner.model;

/**
 * One row of the personal (cno 302) or school (cno 303) ranking.
 */
public class ResultInfo {

	private String name;
	private String school;
	private double mykm;

	public String getName() {
		return name;
	}

	public String getSchool() {
		return school;
	}

	public double getMykm() {
		return mykm;
	}

}
