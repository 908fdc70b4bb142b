// Stand-in for the platform: double comparisons within a small precision.
package com.pelmevel.yfc.util;

import com.pelmevel.yfc.core.YFCObject;

public class YFCDoubleUtils {
	public static boolean equals(double dFirst, double dSecond) {
		return YFCObject.equals(dFirst, dSecond);
	}

	public static boolean greaterThan(double dFirst, double dSecond) {
		return dFirst > dSecond && !equals(dFirst, dSecond);
	}

	public static boolean greaterThanEqualTo(double dFirst, double dSecond) {
		return dFirst > dSecond || equals(dFirst, dSecond);
	}

	public static boolean lessThan(double dFirst, double dSecond) {
		return greaterThan(dSecond, dFirst);
	}

	public static boolean lessThanEqualTo(double dFirst, double dSecond) {
		return greaterThanEqualTo(dSecond, dFirst);
	}
}
