/*
 * Turns the gap between two server times into a relative text, such as a count followed by a
 * localised "minutes ago" suffix. The suffixes come from a context that getInstance stores in a
 * static field, so the static Timeformat returns "null" until getInstance has been given a
 * context. Units step from seconds to minutes, hours, days, 30-day months and 365-day years.
 */
package com.dalvotor.sys.common;

import android.content.Context;

import cn.com.dalvotor.gagamatch.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Relative time texts ("5 minutes ago") from the server's UTC now and an item's UTC time.
 */
public class TimeUtils {

	private static TimeUtils instance;
	private static Context mContext;

	private TimeUtils() {
	}

	public static TimeUtils getInstance(Context context) {
		if (instance == null)
			instance = new TimeUtils();
		if (context != null)
			mContext = context.getApplicationContext();
		return instance;
	}

	/**
	 * Both times are server times "yyyy/MM/dd HH:mm:ss". Returns the text "null" when either
	 * cannot be read.
	 */
	public static String Timeformat(String utcNow, String time) {
		if (mContext == null || StringUtil.isBlank(utcNow) || StringUtil.isBlank(time))
			return "null";
		SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
		Date now;
		Date then;
		try {
			now = format.parse(utcNow.trim());
			then = format.parse(time.trim());
		} catch (ParseException e) {
			return "null";
		}
		// An item time later than now reads as 0 seconds ago.
		long seconds = (now.getTime() - then.getTime()) / 1000;
		if (seconds < 0)
			seconds = 0;
		if (seconds < 60)
			return seconds + mContext.getString(R.string.sencond_ago);
		long minutes = seconds / 60;
		if (minutes < 60)
			return minutes + mContext.getString(R.string.minute_ago);
		long hours = minutes / 60;
		if (hours < 24)
			return hours + mContext.getString(R.string.hour_ago);
		long days = hours / 24;
		if (days < 30)
			return days + mContext.getString(R.string.day_ago);
		long months = days / 30;
		if (months < 12)
			return months + mContext.getString(R.string.month_ago);
		// Example: 360 days gives 12 months, which falls through to here, where 360 / 365 is 0 and
		// the max shows 1.
		return Math.max(1, days / 365) + mContext.getString(R.string.year_ago);
	}
}
