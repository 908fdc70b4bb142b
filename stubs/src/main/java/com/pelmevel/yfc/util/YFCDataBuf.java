// Stand-in for the platform: the key values (organization, document type, ...) a rule lookup is made for.
package com.pelmevel.yfc.util;

import java.util.LinkedHashMap;
import java.util.Map;

public class YFCDataBuf {
	private final Map<String, String> oValues = new LinkedHashMap<String, String>();

	public void append(String sName, String sValue) {
		oValues.put(sName, sValue);
	}
}
