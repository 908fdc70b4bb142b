// Stand-in for the platform: the lookup of user exits. None are configured, so there is none to return.
package com.pelmevel.yfs.common;

import com.pelmevel.shared.ycp.YFSContext;

public class YFSUserExitHelper {
	public static Object getUserExit(YFSContext oContext, String sEnterpriseCode, String sUserExitProperty) {
		return null;
	}
}
