// Stand-in for the platform: null-safe void and equality checks.
package com.pelmevel.yfc.core;

import com.pelmevel.yfc.util.YFCDate;

import java.util.Collection;
import java.util.Map;

public class YFCObject {
	private static final double PRECISION = 0.00001;

	public static boolean isVoid(Object oValue) {
		if (oValue instanceof String) {
			return ((String) oValue).trim().isEmpty();
		}
		if (oValue instanceof Collection) {
			return ((Collection) oValue).isEmpty();
		}
		if (oValue instanceof Map) {
			return ((Map) oValue).isEmpty();
		}
		return oValue == null;
	}

	public static boolean isNull(Object oValue) {
		return oValue == null;
	}

	/**
	 * Two void values are equal; a date or a number equals the text of the same date or number.
	 */
	public static boolean equals(Object oFirst, Object oSecond) {
		if (isVoid(oFirst) || isVoid(oSecond)) {
			return isVoid(oFirst) && isVoid(oSecond);
		}
		if (oFirst instanceof YFCDate && oSecond instanceof String) {
			return oFirst.equals(new YFCDate((String) oSecond));
		}
		if (oSecond instanceof YFCDate && oFirst instanceof String) {
			return oSecond.equals(new YFCDate((String) oFirst));
		}
		if (oFirst instanceof Number || oSecond instanceof Number) {
			try {
				return equals(Double.parseDouble(String.valueOf(oFirst)), Double.parseDouble(String.valueOf(oSecond)));
			} catch (NumberFormatException e) {
				return false;
			}
		}
		return oFirst.equals(oSecond) || String.valueOf(oFirst).equals(String.valueOf(oSecond));
	}

	public static boolean equals(double dFirst, double dSecond) {
		return Math.abs(dFirst - dSecond) < PRECISION;
	}
}
