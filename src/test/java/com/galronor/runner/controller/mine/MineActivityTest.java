/*
 * Covers the mine area. The main screen shows the user and a web page and opens its three rows.
 * The profile shows the stored values, and logout clears preferences and cookies. History shows
 * ten runs per page with load-more, and the coupon screen loads its page.
 */
package com.galronor.runner.controller.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.galronor.runner.AppHarness;
import com.galronor.runner.MyApplication;
import com.galronor.runner.R;
import com.galronor.runner.controller.common.LoginActivity;
import com.galronor.runner.controller.engine.NetEngine;
import com.galronor.runner.utils.SharedPreUtils;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.apache.http.impl.client.DefaultHttpClient;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

public class MineActivityTest extends AppHarness {

	/**
	 * Clicks the view and expects that exact activity to be the next one started.
	 */
	private static void opens(Activity from, int id, Class<?> to) {
		from.findViewById(id).performClick();
		assertEquals(to.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void loadsPage(Activity a, String path) throws Exception {
		WebView web = a.findViewById(R.id.activity_wv);
		// The URL is loaded after setup returns, so the check waits for it; the expected value is
		// the server base plus the path.
		waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
		assertEquals(server.base() + path, shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void meShowsTheUserAndPageAndOpensItsRows() throws Exception {
		String email = signIn();
		MineActivity me = Robolectric.buildActivity(MineActivity.class).setup().get();
		assertEquals(email, text(me, R.id.tvUserMail));
		assertEquals(MyApplication.mainUser.getNickname(), text(me, R.id.tvUserNickname));
		loadsPage(me, "/page/ad");
		opens(me, R.id.rlUser, ProfileActivity.class);
		opens(me, R.id.rlHistory, HistoryActivity.class);
		opens(me, R.id.rlCoupon, CouponActivity.class);
	}

	@Test
	public void profileShowsTheUserAndLogoutClearsTheSession() throws Exception {
		String email = signIn();
		SharedPreUtils.setSharePre(app, "runnner", "usr", email);
		ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
		assertEquals(email, text(profile, R.id.et_email));
		// signIn registers at school 1, which the stub names as shown here.
		assertEquals("京华大学", text(profile, R.id.tv_school));
		// The 60 sent by signIn comes back as the double 60.0 with kg appended.
		assertEquals("60.0kg", text(profile, R.id.et_weight));
		// Earlier logouts are counted so exactly one new cno 105 request is expected.
		int logouts = server.received("105").size();
		profile.findViewById(R.id.btnExit).performClick();
		waitFor(() -> shadowOf(profile).peekNextStartedActivity() != null);
		assertEquals(LoginActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
		assertEquals(logouts + 1, server.received("105").size());
		assertEquals("", SharedPreUtils.getStrSharePre(app, "runnner", "usr"));
		// The HTTP client is read by reflection from the live NetEngine to confirm that its cookie
		// store was emptied.
		DefaultHttpClient client = ReflectionHelpers.getField(NetEngine.getInstance(app), "mHttpClient");
		assertTrue(client.getCookieStore().getCookies().isEmpty());
	}

	@Test
	public void historyShowsTenRunsAndLoadMoreAppendsTheRestOnce() throws Exception {
		signIn();
		// Twelve runs are created, each started with cno 201 and ended with cno 203 on a different
		// day, which makes two pages of ten.
		for (int day = 1; day <= 12; day++) {
			String sprno = call("cno", "201", "cstartdate", "2024-04-30 08:00:00").getString("sprno");
			call("cno", "203", "sprno", sprno, "cenddate", String.format("2024-05-%02d 09:00:00", day), "runmeter", "3000",
					"runcal", "200");
		}
		HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
		ListView list = history.historyLv;
		// Footer views count in getCount, so they are subtracted to get the number of data rows.
		waitFor(() -> list.getCount() - list.getFooterViewsCount() == 10);
		// The footer sits at the last adapter position, and getView hands back that view itself.
		TextView footer = (TextView) list.getAdapter().getView(list.getCount() - 1, null, list);
		footer.performClick();
		// Advances the looper clock by 50 ms so that posts delayed up to that long also run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		waitFor(() -> list.getCount() - list.getFooterViewsCount() == 12);
		List<Map<String, String>> sent = server.received("601");
		// The second page was requested with pz 2.
		assertEquals("2", sent.get(sent.size() - 1).get("pz"));
		// the short page was the last: load-more asks for nothing more
		footer.performClick();
		// The click goes through startLoadMore, which does nothing once load-more is off, so the
		// text stays idle.
		assertEquals("查看更多", footer.getText().toString());
		assertEquals(View.GONE, footer.getVisibility());
	}

	@Test
	public void couponsLoadTheirPageAndAboutOpens() throws Exception {
		signIn();
		loadsPage(Robolectric.buildActivity(CouponActivity.class).setup().get(), "/page/coupon");
		// Only checks that the about screen sets up without throwing.
		Robolectric.buildActivity(AboutActivity.class).setup();
	}
}
