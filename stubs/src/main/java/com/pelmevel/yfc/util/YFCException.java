// Stand-in for the platform: a runtime error with an error code and attributes.
package com.pelmevel.yfc.util;

import java.util.LinkedHashMap;
import java.util.Map;

public class YFCException extends RuntimeException {
	private final Map<String, Object> oAttributes = new LinkedHashMap<String, Object>();

	public YFCException(String sErrorCode) {
		super(sErrorCode);
	}

	public YFCException(String sErrorCode, Object oDescription) {
		super(sErrorCode);
		setAttribute("ErrorDescription", oDescription);
	}

	public YFCException(Throwable oCause, String sErrorCode) {
		super(sErrorCode, oCause);
	}

	public void setAttribute(String sName, Object oValue) {
		oAttributes.put(sName, oValue);
	}

	public void setAttributes(Map oMap) {
		if (oMap != null) {
			oAttributes.putAll(oMap);
		}
	}

	public String toString() {
		return getMessage() + " " + oAttributes;
	}
}
