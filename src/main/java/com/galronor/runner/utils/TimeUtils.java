/*
 * Static date helpers that format a date, name its weekday in Chinese, and measure and format
 * elapsed seconds.
 */
package com.galronor.runner.utils;

import android.annotation.SuppressLint;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtils {

	@SuppressLint("SimpleDateFormat")
	public static String getTimeStr(Date time, String format) {

		time = (time == null) ? new Date() : time;
		format = (format == null) ? "yyyy-MM-dd HH:mm:ss" : format;

		DateFormat dateFormat = new SimpleDateFormat(format);

		return dateFormat.format(time);
	}
	
	
	/**
	 * Calendar counts Sunday as 1, so day 1 gets the Sunday suffix and days 2 to 7 run from Monday
	 * to Saturday.
	 */
	public static String getWeek(Date date){
		 Calendar c=Calendar.getInstance();
		 c.setTime(date);
		 String Week="星期";
		 if(c.get(Calendar.DAY_OF_WEEK)==1){Week+="天";}
		 if(c.get(Calendar.DAY_OF_WEEK)==2){Week+="一";}
		 if(c.get(Calendar.DAY_OF_WEEK)==3){Week+="二";}
		 if(c.get(Calendar.DAY_OF_WEEK)==4){Week+="三";}
		 if(c.get(Calendar.DAY_OF_WEEK)==5){Week+="四";}
		 if(c.get(Calendar.DAY_OF_WEEK)==6){Week+="五";}
		 if(c.get(Calendar.DAY_OF_WEEK)==7){Week+="六";}
		 return Week;
	}

	/**
	 * Truncates to whole seconds and clamps a negative span to 0.
	 */
	public static int getTimeDuration(Date provious, Date end) {

		int timeDura = 0;

		long durTime = end.getTime() - provious.getTime();

		timeDura = (int) (durTime / 1000);

		if (timeDura < 0) {
			timeDura = 0;
		}

		return timeDura;

	}

	/**
	 * Leaves out zero units, so 3725 gives 1时2分5秒 and 3600 gives 1时, while zero or negative input
	 * gives 0秒.
	 */
	public static String formatTimeDuration(int seconds) {

		String timeDuration = "";

		if (seconds >= 0) {

			int hour = seconds / 3600;
			int minite = (seconds % 3600) / 60;
			int second = (seconds % 3600) % 60;

			if (hour > 0) {
				timeDuration = timeDuration + hour + "时";
			}

			if (minite > 0) {
				timeDuration = timeDuration + minite + "分";
			}

			if (second > 0) {
				timeDuration = timeDuration + second + "秒";
			}
		}

		if ("".equals(timeDuration)) {
			timeDuration = "0秒";
		}

		return timeDuration;
	}

}
