/*
 * Builds a TabHost whose three tabs each run their own activity from an intent. On create it
 * clears what TabUtil held and registers itself there. A later Task.onRefresh call then switches
 * tabs by index, which is how TabUtil.toMain brings the result tab forward.
 */
package com.galronor.runner.controller;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import com.galronor.runner.controller.mine.MineActivity;
import com.galronor.runner.controller.result.ResultActivity;
import com.galronor.runner.controller.sport.SportActivity;
import com.galronor.runner.utils.TabUtil;
import com.galronor.runner.utils.Task;

import java.util.HashMap;

/**
 * The main screen: the sport, result and mine tabs. Registered with TabUtil so that
 * TabUtil.toMain can switch tabs through onRefresh.
 */
public class MainTabActivity extends TabActivity implements Task {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TabUtil.removeActivity();
		TabUtil.addActivity(this);
		TabHost tabHost = getTabHost();
		tabHost.addTab(tabHost.newTabSpec("sport").setIndicator("运动")
				.setContent(new Intent(this, SportActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("result").setIndicator("成绩")
				.setContent(new Intent(this, ResultActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("mine").setIndicator("我")
				.setContent(new Intent(this, MineActivity.class)));
	}

	/**
	 * The code is used directly as the tab index, in the order the tabs were added: 0 sport, 1
	 * result, 2 mine.
	 */
	@Override
	public void onRefresh(int code, HashMap<String, Object> params) {
		getTabHost().setCurrentTab(code);
	}
}
