/*
 * One run sample. Point and timestamp are fixed when it is built, while distance, velocity and
 * calorie are set later by whoever computes them from neighbouring samples.
 */
package com.galronor.runner.model;

import com.baidu.mapapi.model.LatLng;

import java.util.Date;

/**
 * One sample of a run: where and when, and the distance (m), velocity (km/h) and calorie since the
 * previous sample, or over a range of samples.
 */
public class RunInfo {

	private LatLng point;
	private Date time;
	private double distance;
	private double velocity;
	private double calorie;

	/**
	 * Leaves point and time null, which suits a figure that sums a range of samples.
	 */
	public RunInfo() {
	}

	public RunInfo(LatLng point) {
		this.point = point;
		// The timestamp is the moment of construction, not the time the location fix was taken.
		this.time = new Date();
	}

	public LatLng getPoint() {
		return point;
	}

	public Date getTime() {
		return time;
	}

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public double getVelocity() {
		return velocity;
	}

	public void setVelocity(double velocity) {
		this.velocity = velocity;
	}

	public double getCalorie() {
		return calorie;
	}

	public void setCalorie(double calorie) {
		this.calorie = calorie;
	}
}
