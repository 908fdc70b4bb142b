// Stand-in for the platform: a timestamp, comparable with or without its time of day.
package com.pelmevel.yfc.date;

import com.pelmevel.yfc.util.YFCDate;

import java.util.Calendar;

public class YTimestamp extends YFCDate {
	public static final YTimestamp HIGH_DATE = new YTimestamp(new YFCDate("25000101000000").getTime());

	protected YTimestamp(long lTime) {
		super(lTime);
	}

	public static YTimestamp newTimestamp(YFCDate oDate) {
		return oDate == null ? null : new YTimestamp(oDate.getTime());
	}

	public static YTimestamp newMutableTimestamp(YFCDate oDate) {
		return newTimestamp(oDate);
	}

	public static YTimestamp newMutableTimestamp(YFCDate oDate, int iSeconds) {
		return new YTimestamp(oDate.getTime() + iSeconds * 1000L);
	}

	public static YTimestamp newMutableTimestamp(YFCDate oDate, YTime oTime) {
		YTimestamp oStamp = new YTimestamp(oDate.getTime());
		oStamp.setBeginOfDay();
		oStamp.lTime += oTime.getSecondsOfDay() * 1000L;
		return oStamp;
	}

	private Calendar calendar() {
		Calendar oCal = Calendar.getInstance();
		oCal.setTimeInMillis(lTime);
		return oCal;
	}

	public void setBeginOfDay() {
		Calendar oCal = calendar();
		oCal.set(Calendar.HOUR_OF_DAY, 0);
		oCal.set(Calendar.MINUTE, 0);
		oCal.set(Calendar.SECOND, 0);
		oCal.set(Calendar.MILLISECOND, 0);
		lTime = oCal.getTimeInMillis();
	}

	public void changeDate(int iDays) {
		Calendar oCal = calendar();
		oCal.add(Calendar.DATE, iDays);
		lTime = oCal.getTimeInMillis();
	}

	public YDate getYDate() {
		YTimestamp oDay = new YTimestamp(lTime);
		oDay.setBeginOfDay();
		return new YDate(oDay.lTime);
	}

	public YTime getYTime() {
		return new YTime((lTime - getYDate().getTime()) / 1000L);
	}

	private long compare(YFCDate oOther, boolean bIgnoreTime) {
		return bIgnoreTime ? getYDate().getTime() - oOther.getYTimestamp().getYDate().getTime() : lTime - oOther.getTime();
	}

	public boolean gt(YFCDate oOther, boolean bIgnoreTime) {
		return compare(oOther, bIgnoreTime) > 0;
	}

	public boolean after(YFCDate oOther) {
		return gt(oOther, false);
	}

	public boolean lt(YFCDate oOther, boolean bIgnoreTime) {
		return compare(oOther, bIgnoreTime) < 0;
	}
}
