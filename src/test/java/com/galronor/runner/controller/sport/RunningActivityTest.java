/*
 * Runs the running screen end to end under Robolectric: open prepares a run in the shared RunTask
 * and binds a real GpsService, then fix feeds simulated GPS positions through Android's
 * LocationManager and waits until the app has handled each one. Expected distance and calories are
 * recomputed with DistanceUtil and the same calorie formula, then compared with the screen and
 * with the 202 and 203 requests for this run. RunTask is a singleton, so what one test leaves
 * running can reach the next; the @After step cancels the activity's timer for that reason.
 */
package com.galronor.runner.controller.sport;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.location.Location;
import android.location.LocationManager;
import android.view.KeyEvent;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.galronor.runner.AppHarness;
import com.galronor.runner.service.GpsService;
import com.galronor.runner.utils.RunTask;
import com.galronor.runner.utils.TimeUtils;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class RunningActivityTest extends AppHarness {

	private RunTask task;
	private ActivityController<RunningActivity> screen;
	private RunningActivity run;
	/**
	 * Elapsed-realtime stamp of the last simulated fix; each fix moves it on by exactly 1 s.
	 */
	private long fixNanos;

	/** A run as SportActivity starts it, but running without the upload timer: the test starts that. */
	private void open() throws Exception {
		signIn();
		// The singleton is the same object the screen reads, so the test sets its fields directly.
		task = RunTask.getInstance();
		task.begainDate = new Date();
		// Command 201 returns the server's run number (sprno); later requests are filtered by it.
		task.sprno = call("cno", "201", "cstartdate", TimeUtils.getTimeStr(task.begainDate, null)).getLong("sprno");
		task.running = true;
		// Location permission plus a bound GpsService instance, so the activity's bindService
		// reaches this service rather than failing.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		GpsService gps = Robolectric.setupService(GpsService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, GpsService.class), gps.onBind(null));
		screen = Robolectric.buildActivity(RunningActivity.class).setup();
		run = screen.get();
	}

	@After
	public void stopRecording() {
		// the activity's timer stops itself only at its next tick, which could feed a later run
		((Timer) ReflectionHelpers.getField(run, "timer")).cancel();
	}

	/**
	 * Feeds one fix at the given latitude, longitude fixed at 116.4, and waits until recorded
	 * holds, so every step starts after the previous fix was processed.
	 */
	private void fix(double lat, Callable<Boolean> recorded) throws Exception {
		Location loc = new Location(LocationManager.GPS_PROVIDER);
		loc.setLatitude(lat);
		loc.setLongitude(116.4);
		loc.setTime(System.currentTimeMillis());
		// the location manager drops fixes less than the requested 1 s apart
		loc.setElapsedRealtimeNanos(fixNanos += 1_000_000_000L);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(loc);
		waitFor(recorded);
	}

	/**
	 * Only this run's requests of the given command, so requests left on the shared server by
	 * earlier runs are ignored.
	 */
	private List<Map<String, String>> mine(String cno) {
		return server.received(cno).stream().filter(m -> m.get("sprno").equals(task.sprno + "")).toList();
	}

	/**
	 * Values travel as text, so they are parsed and compared with a 1e-6 tolerance.
	 */
	private static void assertSent(double meter, double cal, Map<String, String> sent) {
		assertEquals(meter, Double.parseDouble(sent.get("runmeter")), 1e-6);
		assertEquals(cal, Double.parseDouble(sent.get("runcal")), 1e-6);
	}

	@Test
	public void fixesAreRecordedShownUploadedAndFinished() throws Exception {
		open();
		// kept upright: the screens are laid out for portrait
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT,
				app.getPackageManager().getActivityInfo(run.getComponentName(), 0).screenOrientation);
		// The first fix has no earlier point to measure from, so the screen still shows 0.0.
		fix(39.9, () -> "0.0".equals(run.distanceTv.getText().toString()));
		// Each 0.0003 degree step north is about 33.4 m, so two steps give about 66.7 m, past the
		// 40 m waited for.
		fix(39.9003, () -> task.moveDistance > 0);
		fix(39.9006, () -> task.moveDistance > 40);
		double meter = DistanceUtil.getDistance(new LatLng(39.9, 116.4), new LatLng(39.9003, 116.4))
				+ DistanceUtil.getDistance(new LatLng(39.9003, 116.4), new LatLng(39.9006, 116.4));
		// Weight 60 times kilometres times 1.036: 0.0667 km gives about 4.15.
		double cal = 60 * meter / 1000 * 1.036;
		// the upload timer sends 1 s after startWithNo, so it is started once the records are there
		task.startWithNo(task.sprno);
		waitFor(() -> !mine("202").isEmpty());
		assertSent(meter, cal, mine("202").get(0));
		// Finishing sends the 203 request with the same totals and closes the screen.
		run.finished_btn.performClick();
		waitFor(run::isFinishing);
		assertSent(meter, cal, mine("203").get(0));
		// The screen shows kilometres rounded to the metre and calories to two decimals: 66.72 m
		// shows as 0.067.
		assertEquals(Math.round(meter) / 1000.0 + " " + Math.round(cal * 100) / 100.0 + " "
				+ TimeUtils.formatTimeDuration(task.getTimeDuration()),
				run.distanceTv.getText() + " " + run.tvCal.getText() + " " + run.totalTimeTv.getText());
	}

	@Test
	public void backTwiceWithinTwoSecondsFinishes() throws Exception {
		open();
		// mExitTime is static and may hold a press from an earlier test; zeroing it makes the
		// first press only warn.
		RunningActivity.mExitTime = 0;
		run.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次完成跑步", ShadowToast.getTextOfLatestToast());
		assertFalse(run.isFinishing());
		run.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		waitFor(run::isFinishing);
		// Exactly one 203 request for this run: the second press finishes the run once.
		assertEquals(1, mine("203").size());
	}

	/**
	 * Size of RunTask's private record list, read by reflection.
	 */
	private int records() {
		return ((List<?>) ReflectionHelpers.getField(task, "recordArray")).size();
	}

	@Test
	public void aDestroyedScreenRecordsNoMore() throws Exception {
		open();
		fix(39.9, () -> records() > 0);
		// Takes the count after a short settle, then waits longer than the 1 s fix interval;
		// anything still recording would grow the list.
		screen.pause().stop().destroy();
		Thread.sleep(100);
		int recorded = records();
		Thread.sleep(1100);
		assertEquals(recorded, records());
	}
}
