// Stand-in for the platform: a time of day, from HH:mm or HH:mm:ss.
package com.pelmevel.yfc.date;

public class YTime {
	private final long lSecondsOfDay;

	YTime(long lSecondsOfDay) {
		this.lSecondsOfDay = lSecondsOfDay;
	}

	public static YTime getYTime(String sTime) {
		String[] aParts = sTime.trim().split(":");
		long lSeconds = 0;
		for (int i = 0; i < 3; i++) {
			lSeconds = lSeconds * 60 + (i < aParts.length ? Long.parseLong(aParts[i]) : 0);
		}
		return new YTime(lSeconds);
	}

	long getSecondsOfDay() {
		return lSecondsOfDay;
	}

	public boolean gt(YTime oOther) {
		return lSecondsOfDay > oOther.lSecondsOfDay;
	}
}
