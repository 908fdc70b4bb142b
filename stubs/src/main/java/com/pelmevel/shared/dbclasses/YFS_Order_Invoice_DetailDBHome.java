// Stand-in for the platform: invoice detail keys.
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.ycp.YFSContext;

public class YFS_Order_Invoice_DetailDBHome {
	private static final YFS_Order_Invoice_DetailDBHome INSTANCE = new YFS_Order_Invoice_DetailDBHome();

	public static YFS_Order_Invoice_DetailDBHome getInstance() {
		return INSTANCE;
	}

	/**
	 * A new key for an invoice detail.
	 */
	public String getKey(YFSContext oContext, String sProgramId) {
		return oContext.getNewKey();
	}
}
