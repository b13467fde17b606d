/*
 * Read-only run record with no setters and no constructor arguments. Reflective parsing such as
 * Gson's fills it by matching JSON keys to these field names.
 */
package com.galronor.runner.model;

/**
 * One finished run of the history list (cno 601).
 */
public class HistoryInfo {

	private String enddate;
	private double myhistorykm;
	private String runtime;
	private double mycal;

	public String getEnddate() {
		return enddate;
	}

	public double getMyhistorykm() {
		return myhistorykm;
	}

	public String getRuntime() {
		return runtime;
	}

	public double getMycal() {
		return mycal;
	}

}
