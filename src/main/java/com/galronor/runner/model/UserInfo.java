/*
 * Read-only profile with no setters. The test harness parses the login reply into it with
 * JsonTools, which matches JSON keys to these field names.
 */
package com.galronor.runner.model;

/**
 * The signed-in user, as the server answers the login (cno 103).
 */
public class UserInfo {

	private String nickname;
	private String email;
	private String phone;
	private String realname;
	private String sno;
	private String schoolname;
	/**
	 * Weight and height are doubles, so plain string conversion of 60 prints 60.0.
	 */
	private double weight;
	private double height;

	public String getNickname() {
		return nickname;
	}

	public String getEmail() {
		return email;
	}

	public String getPhone() {
		return phone;
	}

	public String getRealname() {
		return realname;
	}

	public String getSno() {
		return sno;
	}

	public String getSchoolname() {
		return schoolname;
	}

	public double getWeight() {
		return weight;
	}

	public double getHeight() {
		return height;
	}

}
