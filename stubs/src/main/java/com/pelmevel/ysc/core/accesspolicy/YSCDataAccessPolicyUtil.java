// Stand-in for the platform: the data access policy. No policy restricts anyone here, so every access is
// allowed.
package com.pelmevel.ysc.core.accesspolicy;

import com.pelmevel.shared.ycp.YFSContext;

public class YSCDataAccessPolicyUtil {
	private static final YSCDataAccessPolicyUtil INSTANCE = new YSCDataAccessPolicyUtil();

	public static YSCDataAccessPolicyUtil getInstance(YFSContext oContext) {
		return INSTANCE;
	}

	public boolean validateNodeAndEnterpriseAccess(YFSContext oContext, String sEnterpriseCode, String sShipNode) {
		return true;
	}
}
