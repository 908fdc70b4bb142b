// Stand-in for the platform: date equality, with or without the time of day.
package com.pelmevel.yfc.util;

import com.pelmevel.yfc.date.YTimestamp;

public class YFCDateUtils {
	public static boolean EQ(YFCDate oFirst, YFCDate oSecond, boolean bIgnoreTime) {
		if (oFirst == null || oSecond == null) {
			return oFirst == oSecond;
		}
		YTimestamp oStamp = oFirst.getYTimestamp();
		return !oStamp.gt(oSecond, bIgnoreTime) && !oStamp.lt(oSecond, bIgnoreTime);
	}
}
