package com.galronor.runner.view;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;
import android.widget.ArrayAdapter;

import com.galronor.runner.AppHarness;

import java.util.List;

import org.junit.Test;

public class XListViewTest extends AppHarness {

	/** Calls of onRefresh and onLoadMore. */
	private final int[] calls = new int[2];

	private XListView list(boolean pullRefresh) {
		XListView list = new XListView(app);
		list.setPullLoadEnable(true);
		list.setPullRefreshEnable(pullRefresh);
		list.setAdapter(new ArrayAdapter<>(app, android.R.layout.simple_list_item_1, List.of("a")));
		list.setXListViewListener(new XListView.IXListViewListener() {
			public void onRefresh() {
				calls[0]++;
			}

			public void onLoadMore() {
				calls[1]++;
			}
		});
		return list;
	}

	private static void pullDown(XListView list) {
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 0, 200, 0));
	}

	@Test
	public void footerTapLoadsMoreOnceUntilStopped() {
		XListView list = list(false);
		Runnable tapFooter = () -> list.getAdapter().getView(list.getCount() - 1, null, list).performClick();
		tapFooter.run();
		tapFooter.run();
		assertEquals(1, calls[1]);
		list.stopLoadMore();
		tapFooter.run();
		assertEquals(2, calls[1]);
	}

	@Test
	public void pullDownRefreshesOnceUntilStoppedAndOnlyWhenEnabled() {
		XListView list = list(true);
		pullDown(list);
		pullDown(list);
		assertEquals(1, calls[0]);
		list.stopRefresh();
		pullDown(list);
		assertEquals(2, calls[0]);
		pullDown(list(false));
		assertEquals(2, calls[0]);
		assertEquals(0, calls[1]);
	}
}
