// Stand-in for the platform: a date without its time of day.
package com.pelmevel.yfc.date;

import com.pelmevel.yfc.util.YFCDate;

public class YDate extends YFCDate {
	public YDate(long lTime) {
		super(lTime);
	}

	public static YDate getHighDate() {
		return YTimestamp.HIGH_DATE.getYDate();
	}
}
