// Stand-in for the platform: audit header keys.
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.ycp.YFSContext;

public class YFS_Audit_HeaderDBHome {
	private static final YFS_Audit_HeaderDBHome INSTANCE = new YFS_Audit_HeaderDBHome();

	public static YFS_Audit_HeaderDBHome getInstance() {
		return INSTANCE;
	}

	/**
	 * A new key for an audit header record.
	 */
	public String getUniqueKey(YFSContext oContext) {
		return oContext.getNewKey();
	}
}
