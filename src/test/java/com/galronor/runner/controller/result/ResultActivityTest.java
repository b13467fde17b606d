/*
 * Checks the ranking screen under Robolectric against the harness server, reading its views and
 * adapters directly and comparing what they show with a direct call for the same ranks. Loading is
 * asynchronous, so each test polls with waitFor until the screen has filled in before asserting
 * anything. Paging is checked from the harness side, by counting the 303 requests the server
 * received and reading the page number (pz) the last one carried.
 */
package com.galronor.runner.controller.result;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galronor.runner.AppHarness;
import com.galronor.runner.MyApplication;
import com.galronor.runner.R;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ResultActivityTest extends AppHarness {

	/**
	 * Counts data rows only: each list carries a load-more footer, and getCount includes it, so a
	 * page of 4 schools gives getCount 5.
	 */
	private static int rows(ListView lv) {
		return lv.getCount() - lv.getFooterViewsCount();
	}

	/** Lets the list listener's 50 ms delayed post run. */
	private static void afterDelay() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	/**
	 * Page number sent with the most recent 303 request; throws if no 303 request has been sent
	 * yet, since the index would be -1.
	 */
	private static String lastPage() {
		List<Map<String, String>> sent = server.received("303");
		return sent.get(sent.size() - 1).get("pz");
	}

	@Test
	public void showsRanksListsAndSharesTheRank() throws Exception {
		signIn();
		ResultActivity a = Robolectric.buildActivity(ResultActivity.class).setup().get();
		ListView people = a.personalRankLv;
		// The city rank and the personal list arrive separately, so both are waited for; asserting
		// after only one would read an empty view.
		waitFor(() -> a.cityRankTv.length() > 0 && people.getCount() > 0);
		// Asks the server for the ranks directly, so the expected numbers are not fixed in the
		// test.
		JSONObject ranks = call("cno", "301");
		assertEquals("京华大学", a.schoolTv.getText().toString());
		assertEquals(ranks.getString("schoolno"), a.schoolRankTv.getText().toString());
		assertEquals("北京", a.cityTv.getText().toString());
		assertEquals(ranks.getString("cityno"), a.cityRankTv.getText().toString());
		// Each row view is built from the adapter rather than taken from the list's children, so
		// rows outside the visible area are searched too; at least one row must carry the
		// signed-in user's nickname.
		boolean mine = false;
		for (int i = 0; i < people.getCount(); i++) {
			View row = people.getAdapter().getView(i, null, people);
			mine |= ((TextView) row.findViewById(R.id.tvName)).getText().toString().equals(MyApplication.mainUser.getNickname());
		}
		assertTrue(mine);

		// The school tab swaps which panel is visible and fetches school ranks; the last 303
		// request must ask for page 1.
		a.schoolBtn.performClick();
		assertEquals(View.VISIBLE, a.schoolRankLl.getVisibility());
		assertEquals(View.GONE, a.personalRankLl.getVisibility());
		waitFor(() -> rows(a.schoolRankLv) == 4);
		assertEquals("1", lastPage());
		a.personBtn.performClick();
		assertEquals(View.VISIBLE, a.personalRankLl.getVisibility());
		assertEquals(View.GONE, a.schoolRankLl.getVisibility());

		a.findViewById(R.id.btnRight).performClick();
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The whole share text is passed as the failure message, so a mismatch shows what was
		// actually shared.
		String text = send.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.contains("京华大学的排名" + ranks.getString("schoolno"))
				&& text.contains("北京高校里的排名" + ranks.getString("cityno")));
	}

	@Test
	public void shortPageEndsPaging() throws Exception {
		signIn();
		ResultActivity a = Robolectric.buildActivity(ResultActivity.class).setup().get();
		ListView schools = a.schoolRankLv;
		ListAdapter adapter = schools.getAdapter();
		// One-element array so the anonymous observer can count adapter notifications; the first
		// change means the first school page has been loaded.
		int[] changes = { 0 };
		adapter.registerDataSetObserver(new DataSetObserver() {
			public void onChanged() {
				changes[0]++;
			}
		});
		a.schoolBtn.performClick();
		waitFor(() -> changes[0] == 1);
		// Request count after the first page, to show below that the footer click sends no further
		// request.
		int sent = server.received("303").size();
		assertEquals(4, rows(schools));

		// The footer is the adapter's last view; after a page with fewer rows than a full page,
		// clicking it must leave its label, the request count and the rows unchanged.
		TextView footer = (TextView) adapter.getView(adapter.getCount() - 1, null, schools);
		footer.performClick();
		afterDelay();
		assertEquals("查看更多", footer.getText().toString());
		assertEquals(sent, server.received("303").size());
		assertEquals(4, rows(schools));
	}

	@Test
	public void withoutSessionShowsTheServerError() throws Exception {
		// No signIn here, so there is no session; the refusal arrives after the asynchronous
		// request, hence the polling for the toast text.
		Robolectric.buildActivity(ResultActivity.class).setup();
		waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
	}
}
