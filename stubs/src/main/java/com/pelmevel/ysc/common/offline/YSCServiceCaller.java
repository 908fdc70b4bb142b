// Stand-in for the platform: services to run later, after the transaction. No such services exist here,
// so a registration is dropped.
package com.pelmevel.ysc.common.offline;

import com.pelmevel.shared.ycp.YFSContext;

public class YSCServiceCaller {
	private static final YSCServiceCaller INSTANCE = new YSCServiceCaller();

	public static YSCServiceCaller getInstance(YFSContext oContext) {
		return INSTANCE;
	}

	public void registerDelayedServiceCall(String sServiceName, String sAfterServiceName) {
	}
}
