/*
 * Checks that the tab screen hosts real child activities, and that TabUtil.toMain finishes other
 * registered screens and switches to the result tab.
 */
package com.galronor.runner.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.widget.TabHost;

import com.galronor.runner.AppHarness;
import com.galronor.runner.controller.mine.AboutActivity;
import com.galronor.runner.controller.mine.MineActivity;
import com.galronor.runner.controller.result.ResultActivity;
import com.galronor.runner.controller.sport.SportActivity;
import com.galronor.runner.utils.TabUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainTabActivityTest extends AppHarness {

	@Test
	public void tabsHostTheScreensAndToMainShowsResults() throws Exception {
		// Signs in first so the hosted screens find a signed-in user when they are created.
		signIn();
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		TabHost tabs = main.getTabHost();
		LocalActivityManager hosted = main.getLocalActivityManager();
		assertEquals(3, tabs.getTabWidget().getTabCount());
		assertEquals(0, tabs.getCurrentTab());
		// After setup the first tab is current, so its activity is the one the
		// LocalActivityManager reports.
		assertTrue(hosted.getCurrentActivity() instanceof SportActivity);
		Activity other = Robolectric.buildActivity(AboutActivity.class).setup().get();
		// Registers a separate screen so toMain has something to finish.
		TabUtil.addActivitys(other);
		TabUtil.toMain();
		assertTrue(other.isFinishing());
		// toMain reaches onRefresh with code 1, which is the result tab's index.
		assertEquals(1, tabs.getCurrentTab());
		assertTrue(hosted.getCurrentActivity() instanceof ResultActivity);
		tabs.setCurrentTab(2);
		assertTrue(hosted.getCurrentActivity() instanceof MineActivity);
	}
}
