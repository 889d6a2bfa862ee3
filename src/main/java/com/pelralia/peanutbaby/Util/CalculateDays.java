/*
 * Counts whole days from today to a date written in the pattern yyyy年MM月dd日 and clamps the result
 * to 0 through 279. Past dates and today give 0, and an unparsable date also returns 0.
 */
package com.pelralia.peanutbaby.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CalculateDays {

	public static int caculate(String date) {
		int day = 0;
		Date dNow = new Date();
		SimpleDateFormat year = new SimpleDateFormat("yyyy年MM月dd日");
		String now = year.format(dNow);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
		Calendar cal = Calendar.getInstance();
		try {
			cal.setTime(sdf.parse(date));
			long time1 = cal.getTimeInMillis();
			// Today is formatted and then parsed back so its time of day is dropped. Both values
			// are midnight, so the division yields whole days: a date ten days ahead gives 10.
			cal.setTime(sdf.parse(now));
			long time2 = cal.getTimeInMillis();
			long between_days = (time1 - time2) / (1000 * 3600 * 24);
			day = Integer.parseInt(String.valueOf(between_days));
			//避免越界
			if (day <= 0) {
				day = 0;
			} else if (day > 279) {
				day = 279;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return day;
	}
}
