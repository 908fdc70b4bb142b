// Stand-in for the platform: void and equality checks, and a tolerant number parse.
package com.pelmevel.util;

import com.pelmevel.yfc.core.YFCObject;

public class YFCUtils {
	public static boolean isVoid(Object oValue) {
		return YFCObject.isVoid(oValue);
	}

	public static boolean equals(Object oFirst, Object oSecond) {
		return YFCObject.equals(oFirst, oSecond);
	}

	public static double doublefromString(String sValue) {
		return isVoid(sValue) ? 0 : Double.parseDouble(sValue.trim());
	}
}
