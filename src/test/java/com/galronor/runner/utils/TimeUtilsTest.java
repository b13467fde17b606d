/*
 * Pins the TimeUtils rules other tests rely on: 1000 to 3999 ms counts as 2 whole seconds, an end
 * before the start gives 0, and 3725 s formats as 1 hour 2 minutes 5 seconds with zero parts left
 * out.
 */
package com.galronor.runner.utils;

import static com.galronor.runner.utils.TimeUtils.formatTimeDuration;
import static com.galronor.runner.utils.TimeUtils.getTimeDuration;
import static org.junit.Assert.assertEquals;

import java.util.Date;

import org.junit.Test;

public class TimeUtilsTest {

	@Test
	public void durationTruncatesToWholeSecondsAndNeverGoesNegative() {
		assertEquals(2, getTimeDuration(new Date(1000), new Date(3999)));
		assertEquals(0, getTimeDuration(new Date(2500), new Date(0)));
	}

	@Test
	public void formatSkipsZeroParts() {
		assertEquals("1时2分5秒", formatTimeDuration(3725));
		assertEquals("1时5秒", formatTimeDuration(3605));
		assertEquals("2分", formatTimeDuration(120));
		assertEquals("0秒", formatTimeDuration(0));
		assertEquals("0秒", formatTimeDuration(-5));
	}
}
