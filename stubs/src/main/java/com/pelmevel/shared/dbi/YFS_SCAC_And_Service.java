// Stand-in for the platform: the SCACAndService entity, a row of YFS_SCAC_AND_SERVICE.
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dblayer.YFCEntity;

public class YFS_SCAC_And_Service extends YFCEntity {
	protected YFS_SCAC_And_Service(YFSContext oContext) {
		super(oContext, "YFS_SCAC_AND_SERVICE", "SCAC_AND_SERVICE_KEY", "SCACAndService");
	}

	public static YFS_SCAC_And_Service newInstance(YFSContext oContext) {
		return new YFS_SCAC_And_Service(oContext);
	}

	public String getCarrier_Type() {
		return getString("CARRIER_TYPE");
	}

	public String getShip_Mode() {
		return getString("SHIP_MODE");
	}
}
