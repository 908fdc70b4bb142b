// Stand-in for the platform: system rules and common codes. None are configured, so a rule is null and
// a common code list is empty.
package com.pelmevel.yfs.common;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.util.YFCDataBuf;

import java.util.ArrayList;
import java.util.List;

public class YFSRuleManager {
	public static String getSystemRules(YFSContext oContext, YFCDataBuf oKeys, String sRuleGroup, String sRuleName) {
		return null;
	}

	public static List getCommonCodeList(YFSContext oContext, String sCodeType, String sOrganizationCode) {
		return new ArrayList();
	}
}
