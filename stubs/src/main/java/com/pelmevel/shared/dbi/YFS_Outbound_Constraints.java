// Stand-in for the platform: the OutboundConstraints entity, a row of YFS_OUTBOUND_CONSTRAINTS.
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dblayer.YFCEntity;

public class YFS_Outbound_Constraints extends YFCEntity {
	protected YFS_Outbound_Constraints(YFSContext oContext) {
		super(oContext, "YFS_OUTBOUND_CONSTRAINTS", "OUTBOUND_CONSTRAINTS_KEY", "OutboundConstraints");
	}

	public static YFS_Outbound_Constraints newInstance(YFSContext oContext) {
		return new YFS_Outbound_Constraints(oContext);
	}

	public String getIs_Esp_Maintained() {
		return getString("IS_ESP_MAINTAINED");
	}
}
