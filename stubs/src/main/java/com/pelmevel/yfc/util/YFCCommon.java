// Stand-in for the platform: the same void and equality checks as YFCObject.
package com.pelmevel.yfc.util;

import com.pelmevel.yfc.core.YFCObject;

public class YFCCommon {
	public static boolean isVoid(Object oValue) {
		return YFCObject.isVoid(oValue);
	}

	public static boolean equals(Object oFirst, Object oSecond) {
		return YFCObject.equals(oFirst, oSecond);
	}
}
