// Stand-in for the platform: a date and time, mutable, printed as yyyy-MM-dd'T'HH:mm:ss.
package com.pelmevel.yfc.util;

import com.pelmevel.yfc.date.YTimestamp;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class YFCDate {
	private static final String[] FORMATS = { "yyyy-MM-dd'T'HH:mm:ss", "yyyyMMddHHmmss", "yyyy-MM-dd HH:mm:ss",
			"yyyy-MM-dd", "yyyyMMdd" };
	protected long lTime;

	public YFCDate(String sDate) {
		this(parse(sDate));
	}

	protected YFCDate(long lTime) {
		this.lTime = lTime;
	}

	public static YFCDate getYFCDate(String sDate) {
		return sDate == null || sDate.trim().isEmpty() ? null : new YFCDate(sDate);
	}

	private static long parse(String sDate) {
		for (String sFormat : FORMATS) {
			SimpleDateFormat oFormat = new SimpleDateFormat(sFormat);
			oFormat.setLenient(false);
			try {
				if (sDate.trim().length() == sFormat.replace("'", "").length()) {
					return oFormat.parse(sDate.trim()).getTime();
				}
			} catch (ParseException e) {
				// try the next format
			}
		}
		throw new YFCException("YFC_INVALID_DATE", sDate);
	}

	public long getTime() {
		return lTime;
	}

	public YTimestamp getYTimestamp() {
		return YTimestamp.newTimestamp(this);
	}

	public boolean equals(Object oOther) {
		return oOther instanceof YFCDate && ((YFCDate) oOther).lTime == lTime;
	}

	public int hashCode() {
		return Long.hashCode(lTime);
	}

	public String toString() {
		return new SimpleDateFormat(FORMATS[0]).format(new Date(lTime));
	}
}
