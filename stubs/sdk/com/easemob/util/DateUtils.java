// Stand-in for the Easemob chat SDK's DateUtils, written for this project.
package com.easemob.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

	/** Relative time text: 刚刚, N分钟前, 今天 HH:mm, 昨天 HH:mm, else MM-dd HH:mm. */
	public static String getTimestampString(Date date) {
		long minutes = (System.currentTimeMillis() - date.getTime()) / 60000;
		if (minutes < 1) {
			return "刚刚";
		}
		if (minutes < 60) {
			return minutes + "分钟前";
		}
		String time = new SimpleDateFormat("HH:mm", Locale.CHINA).format(date);
		Calendar day = Calendar.getInstance();
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		if (!date.before(day.getTime())) {
			return "今天 " + time;
		}
		day.add(Calendar.DAY_OF_MONTH, -1);
		if (!date.before(day.getTime())) {
			return "昨天 " + time;
		}
		return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(date);
	}
}
