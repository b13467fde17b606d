/*
 * Checks the home screen under Robolectric against the harness server, whose fields upversioncode
 * and upflg are set before each open to steer the version check. Content loads asynchronously, so
 * assertions wait with waitFor, and started activities are taken from the shadow's queue by next,
 * which also checks the target class. The run-start test goes through the confirm dialog and the
 * countdown until the shared RunTask reports running, then stops the task so its timer does not
 * carry over.
 */
package com.galronor.runner.controller.sport;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.galronor.runner.AppHarness;
import com.galronor.runner.R;
import com.galronor.runner.utils.FileOperator;
import com.galronor.runner.utils.RunTask;
import com.galronor.runner.utils.TimeUtils;

import java.io.File;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class SportActivityTest extends AppHarness {

	private static SportActivity open() {
		return Robolectric.buildActivity(SportActivity.class).setup().get();
	}

	/**
	 * Pops the next activity started by from and fails unless it targets the expected class; with
	 * none started, getComponent throws.
	 */
	private static Intent next(Activity from, Class<?> to) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(to.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/**
	 * The same date, weekday and time text the screen shows, built with TimeUtils.
	 */
	private static String now() {
		Date d = new Date();
		return TimeUtils.getTimeStr(d, "yyyy/MM/dd ") + TimeUtils.getWeek(d) + TimeUtils.getTimeStr(d, "HH:mm");
	}

	@Test
	public void homeShowsTimeWeatherAndNews() throws Exception {
		// The minute may change while the screen opens, so the text from either before or after
		// opening is accepted.
		String before = now();
		SportActivity sport = open();
		String shown = sport.dateTv.getText() + "" + sport.timeTv.getText();
		assertTrue(shown, List.of(before, now()).contains(shown));
		waitFor(() -> sport.weatherTipsTv.length() > 0 && sport.news3Tv.length() > 0);
		assertEquals("北京 晴 2℃~12℃", sport.cityTv.getText() + " " + sport.weatherTv.getText() + " " + sport.weatherTipsTv.getText());
		// the served 32 px icon, not the failure image
		Drawable[] icon = new Drawable[1];
		// Polls until a drawable is set, keeping it in a one-element array the lambda can write.
		waitFor(() -> (icon[0] = sport.weatherIv.getDrawable()) != null);
		assertEquals(32, ((BitmapDrawable) icon[0]).getBitmap().getWidth());
		assertEquals("校园跑步季开幕 冬季跑步注意事项 本月校际排名出炉",
				sport.news1Tv.getText() + " " + sport.news2Tv.getText() + " " + sport.news3Tv.getText());
		sport.weatherLl.performClick();
		assertTrue(next(sport, WeatherDetailActivity.class).getStringExtra("url").contains("101010100"));
		sport.news2Tv.performClick();
		Intent news = next(sport, WeatherDetailActivity.class);
		// News links open in WeatherDetailActivity as well, and the url extra must reach its
		// WebView unchanged.
		assertEquals(server.base() + "/page/news2", news.getStringExtra("url"));
		WeatherDetailActivity detail = Robolectric.buildActivity(WeatherDetailActivity.class, news).setup().get();
		assertEquals(server.base() + "/page/news2", shadowOf(detail.webView).getLastLoadedUrl());
	}

	/**
	 * Clears the recorded dialog before opening a fresh screen, so the dialog returned comes from
	 * this open and not an earlier one.
	 */
	private static AlertDialog updateDialog() throws Exception {
		ShadowAlertDialog.reset();
		open();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void newerVersionOffersTheApkAndInstallsIt() throws Exception {
		server.upversioncode = 1;
		SportActivity same = open();
		// Waiting for versionInfo makes sure the version check has finished before asserting that
		// no dialog appeared.
		waitFor(() -> same.versionInfo != null);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		server.upversioncode = 2;
		server.upflg = 1;
		// upflg 1 gives a forced update: the dialog cannot be cancelled and has no negative
		// button.
		AlertDialog forced = updateDialog();
		assertFalse(shadowOf(forced).isCancelable());
		assertEquals(View.GONE, forced.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
		server.upflg = 0;
		AlertDialog offer = updateDialog();
		assertTrue(shadowOf(offer).isCancelable());
		assertEquals(View.VISIBLE, offer.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
		// Accepting downloads runner.apk under SDPATH/Runner and then starts an ACTION_VIEW
		// install intent on it; the file must not be empty.
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent[] install = new Intent[1];
		// The install starts only after the download, so the application's shadow is polled for
		// it.
		waitFor(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null);
		File apk = new File(FileOperator.SDPATH + "/Runner/", "runner.apk");
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals(Uri.fromFile(apk), install[0].getData());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		assertTrue(apk.length() > 0);
	}

	@Test
	public void startCountsDownThenStartsTheRun() throws Exception {
		signIn();
		SportActivity sport = open();
		sport.startBtn.performClick();
		// Confirming starts the countdown; idling the main looper lets its first frame show d3.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.drawable.d3, shadowOf(sport.digitalIv.getDrawable()).getCreatedFromResId());
		RunTask task = RunTask.getInstance();
		waitFor(() -> task.running);
		// Stopping at once ends the run's timer so it does not reach later tests; by then the
		// countdown image is hidden and RunningActivity has been started.
		task.stop();
		assertEquals(View.GONE, sport.digitalIv.getVisibility());
		next(sport, RunningActivity.class);
	}
}
