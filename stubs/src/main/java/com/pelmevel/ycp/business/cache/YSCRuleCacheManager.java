// Stand-in for the platform: the cache of rule values. No rules are configured, so every rule value is
// null.
package com.pelmevel.ycp.business.cache;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.util.YFCDataBuf;

public class YSCRuleCacheManager {
	private static final YSCRuleCacheManager INSTANCE = new YSCRuleCacheManager();

	public static YSCRuleCacheManager getInstance() {
		return INSTANCE;
	}

	public String getRuleValue(YFSContext oContext, YFCDataBuf oKeys, String sRuleGroup, String sRuleName) {
		return null;
	}
}
