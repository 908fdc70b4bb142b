// Stand-in for the platform: shipment line keys.
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.ycp.YFSContext;

public class YFS_Shipment_LineDBHome {
	private static final YFS_Shipment_LineDBHome INSTANCE = new YFS_Shipment_LineDBHome();

	public static YFS_Shipment_LineDBHome getInstance() {
		return INSTANCE;
	}

	/**
	 * A new key for a row of the given table.
	 */
	public String getUniqueKey(YFSContext oContext, Object oTableCode) {
		return oContext.getNewKey();
	}
}
