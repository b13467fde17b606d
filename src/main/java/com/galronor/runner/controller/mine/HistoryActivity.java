/*
 * Lists the user's run history a page at a time. requestHistory posts command "601" with a page
 * number derived from offset and limit; its callback clears the list when offset is 0, appends the
 * parsed HistoryInfo page and passes the list to HistoryAdapter. Pull-to-refresh is off, and
 * load-more sets offset to the current list size and asks for the next page. The load-more footer
 * stays enabled only while full pages come back.
 */
package com.galronor.runner.controller.mine;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.galronor.runner.R;
import com.galronor.runner.controller.BaseActivity;
import com.galronor.runner.controller.engine.NetEngine;
import com.galronor.runner.controller.engine.NetworkInterface;
import com.galronor.runner.model.HistoryInfo;
import com.galronor.runner.utils.JsonTools;
import com.galronor.runner.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

public class HistoryActivity extends BaseActivity {

	@ViewInject(id = R.id.lvHistory)
	XListView historyLv;

	private HistoryAdapter adapter;
	/**
	 * Count of items already loaded; 0 means the next successful reply replaces the list.
	 */
	private int offset = 0;
	/**
	 * Page size used to turn offset into a page number and to spot the last page.
	 */
	private int limit = 10;
	private ProgressDialog dialog = null;
    /**
     * Created lazily on the first successful reply, so the adapter starts with null and shows zero
     * rows.
     */
    private ArrayList<HistoryInfo> historyList;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_history_layout);
		super.onCreate(savedInstanceState);
		title.setText("历史记录");
		
		dialog = new ProgressDialog(context);
		dialog.setMessage("加载中，请稍候...");
		historyLv.setPullLoadEnable(true);
		historyLv.setPullRefreshEnable(false);
		historyLv.setXListViewListener(xRefreshLVListener);
		adapter = new HistoryAdapter(context, historyList);
		historyLv.setAdapter(adapter);
		requestHistory(true);
	}
	
	private void requestHistory(final boolean showProgress) {

		if (showProgress) {
			dialog.show();
		}
		
		Map<String,String> map = new HashMap<String, String>();
		map.put("cno", "601");
		// Pages start at 1: with limit 10, offset 0 gives "1" and offset 20 gives "3"; an offset
		// of 15 would round down to page 2.
		map.put("pz", (offset / limit + 1) + "");

		NetEngine.getInstance(context).requestServer2(map, new NetworkInterface() {
			
			@Override
			public void networkSucc(JSONObject response) {
				if (showProgress) {
					dialog.dismiss();
				}
				// Both list footers stop spinning whatever the reply contains, so a failed parse
				// still ends the loading state.
				onPLoad();
				
				try {
					if(response.getInt("err") == 0){
						if (historyList == null) {
							historyList = new ArrayList<>();
						}
						
						if (offset == 0) {
							historyList.clear();
						}
						
						// The "myhistory" array is turned back into text and parsed by Gson; a bad
						// array ends in a printed exception with the list left as it was.
						ArrayList<HistoryInfo> tempList = JsonTools.gson.fromJson(response.getJSONArray("myhistory").toString(),
								new TypeToken<ArrayList<HistoryInfo>>(){}.getType());
						historyList.addAll(tempList);
						// A page shorter than limit is the last one, so no further page is asked for.
						historyLv.setPullLoadEnable(tempList.size() >= limit);
						adapter.setList(historyList);
						adapter.notifyDataSetChanged();
					}
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void networkErr(String error) {
				onPLoad();
				if (showProgress) {
					dialog.dismiss();
				}
			}
		});	
  }
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			}
		};
	};

	private void onPLoad() {
		historyLv.stopRefresh();
		historyLv.stopLoadMore();
	}

	XListView.IXListViewListener xRefreshLVListener = new XListView.IXListViewListener() {

		@Override
		public void onRefresh() {

			// The reload runs 50 ms later on the main thread through handler, with offset reset so
			// the reply replaces the list.
			handler.postDelayed(new Runnable() { 
				@Override
				public void run() {
					offset = 0;
					requestHistory(false);// 刷新
				}
			}, 50);

		}

		@Override
		public void onLoadMore() {

			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// The next page starts after everything loaded so far, e.g. 20 loaded items
					// ask for page 3.
					offset = historyList == null ? 0 : historyList.size();
					requestHistory(false);
				}
			}, 50);

		}
	};

}
