/*
 * Tests RunTask directly, with this class as its observer: timeDurationChanged starts shown afresh
 * and the other callbacks append, so one string collects the latest duration, velocity, distance
 * and calorie in the order RunTask reports them. Expected values are recomputed with DistanceUtil
 * and the weight put on mainUser. The upload test starts two runs with numbers from the server and
 * filters the 202 requests by run number, showing that the second run uploads after stop and that
 * the first, with a single record, uploaded nothing.
 */
package com.galronor.runner.utils;

import static org.junit.Assert.*;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.galronor.runner.AppHarness;
import com.galronor.runner.MyApplication;
import com.galronor.runner.model.RunInfo;
import com.galronor.runner.model.UserInfo;

import java.util.List;
import java.util.Map;

import org.junit.Test;

public class RunTaskTest extends AppHarness implements RunTaskInterface {

	private String shown;

	public void timeDurationChanged(String duration) {
		shown = duration;
	}

	public void velocityChanged(double velocity) {
		shown += " " + velocity;
	}

	public void distanceChanged(double distance) {
		shown += " " + distance;
	}

	public void calorieChanged(double calorie) {
		shown += " " + calorie;
	}

	/**
	 * Adds a record at latitude 39.9 and returns it, so the test can read its point and time.
	 */
	private static RunInfo at(RunTask task, double lng) {
		RunInfo info = new RunInfo(new LatLng(39.9, lng));
		task.addRecord(info);
		return info;
	}

	@Test
	public void recordsAddMetresVelocityAndCalorie() throws Exception {
		MyApplication.mainUser = JsonTools.fromJson("{\"weight\":60}", UserInfo.class);
		RunTask task = RunTask.getInstance();
		task.addObserverActivity(this);
		RunInfo a = at(task, 116.4);
		a.setVelocity(9);
		// The first record has nothing to measure from, so distance and velocity stay 0 even
		// though the record itself says 9.
		assertEquals(0, task.moveDistance + task.getCurrentVelocity(), 0);
		RunInfo b = at(task, 116.401);
		// 0.001 degree of longitude at 39.9 degrees north is about 85.3 m.
		double ab = DistanceUtil.getDistance(a.getPoint(), b.getPoint());
		assertEquals(ab, task.moveDistance, 1e-9);
		// less than 1 s after the previous sample: no velocity
		assertEquals(0, task.getCurrentVelocity(), 0);
		Thread.sleep(1010);
		RunInfo c = at(task, 116.4025);
		double bc = DistanceUtil.getDistance(b.getPoint(), c.getPoint()), km = (ab + bc) / 1000;
		// Speed in m/s times 3.6 over whole seconds: bc is about 128 m, and over 1 s that gives
		// about 461 km/h.
		double kmh = 3.6 * bc / TimeUtils.getTimeDuration(b.getTime(), c.getTime());
		assertEquals(ab + bc, task.moveDistance, 1e-9);
		assertEquals(kmh, task.getCurrentVelocity(), 1e-9);
		// Weight times kilometres times 1.036: 60 x 0.2133 x 1.036 is about 13.3.
		assertEquals(60 * km * 1.036, task.getCalorie(), 1e-9);
		// The display rounds velocity and calories to two decimals and distance to three.
		assertEquals(TimeUtils.formatTimeDuration(task.getTimeDuration()) + " " + Math.round(kmh * 100) / 100.0 + " "
				+ Math.round(km * 1000) / 1000.0 + " " + Math.round(60 * km * 103.6) / 100.0, shown);
		// Calories are worked out from the current mainUser on each call, so a weight of 0 turns
		// them to 0 at once.
		MyApplication.mainUser = JsonTools.fromJson("{\"weight\":0}", UserInfo.class);
		assertEquals(0, task.getCalorie(), 0);
	}

	/**
	 * Clears the singleton, gets a fresh run number from command 201, starts the run with it and
	 * adds one record.
	 */
	private long startRun(RunTask task) throws Exception {
		task.reset();
		long sprno = call("cno", "201", "cstartdate", TimeUtils.getTimeStr(null, null)).getLong("sprno");
		task.startWithNo(sprno);
		at(task, 116.4);
		return sprno;
	}

	private static List<Map<String, String>> uploads(long sprno) {
		return server.received("202").stream().filter(m -> m.get("sprno").equals(sprno + "")).toList();
	}

	@Test
	public void eachRunUploadsItsOwnProgress() throws Exception {
		signIn();
		RunTask task = RunTask.getInstance();
		long single = startRun(task);
		// the upload timer fires 1 s after the start; one record is no range to upload
		Thread.sleep(1100);
		task.stop();
		// the next run uploads again, though stop cancelled the timer
		long sprno = startRun(task);
		at(task, 116.401);
		waitFor(() -> !uploads(sprno).isEmpty());
		Map<String, String> sent = uploads(sprno).get(0);
		// The upload carries the task's running totals as text, compared with a 1e-6 tolerance.
		assertEquals(task.moveDistance, Double.parseDouble(sent.get("runmeter")), 1e-6);
		assertEquals(task.getCalorie(), Double.parseDouble(sent.get("runcal")), 1e-6);
		task.stop();
		// Checked last, after the second run had time to upload, so a late upload for the first
		// run would also be caught.
		assertTrue(uploads(single).isEmpty());
	}
}
