/*
 * setPullLoadEnable creates the footer the first time it is enabled; after that it only shows or
 * hides it. startLoadMore is the single gate shared by the footer tap and the touch handler. It
 * sets loading and the busy text before calling the listener, and stopLoadMore undoes both.
 */
package com.galronor.runner.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView that asks its listener for more rows when pulled up at the end (or when its footer is
 * tapped), once until it is stopped. Pull-to-refresh is not offered: every caller turns it off.
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private IXListViewListener listener;
	private boolean pullLoadEnable, loading;
	private TextView footer;
	private float downY;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		// The footer is made only once, so enabling again never adds a second footer view.
		if (enable && footer == null) {
			footer = new TextView(getContext());
			footer.setGravity(Gravity.CENTER);
			footer.setPadding(0, 30, 0, 30);
			footer.setText("查看更多");
			footer.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
			addFooterView(footer);
		}
		if (footer != null) {
			footer.setVisibility(enable ? VISIBLE : GONE);
		}
	}

	public void stopRefresh() {
	}

	public void stopLoadMore() {
		loading = false;
		if (footer != null) {
			footer.setText("查看更多");
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_UP) {
			// Positive when the finger moved up. The threshold is 50 dp, for example 100 px at
			// density 2.
			float pulled = downY - ev.getY();
			// ListView positions include the footer, so this holds only when the footer row itself
			// is on screen.
			if (pulled > 50 * getResources().getDisplayMetrics().density && getLastVisiblePosition() == getCount() - 1) {
				startLoadMore();
			}
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * When pullLoadEnable is true, setPullLoadEnable has already created the footer, so footer is
	 * non-null below.
	 */
	private void startLoadMore() {
		if (pullLoadEnable && !loading && listener != null) {
			loading = true;
			footer.setText("加载中...");
			listener.onLoadMore();
		}
	}
}
