// Stand-in for the platform: the ShipmentStatistics entity, a row of YFS_SHIPMENT_STATISTICS.
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dblayer.YFCEntity;

public class YFS_Shipment_Statistics extends YFCEntity {
	protected YFS_Shipment_Statistics(YFSContext oContext) {
		super(oContext, "YFS_SHIPMENT_STATISTICS", "SHIPMENT_STATISTICS_KEY", "ShipmentStatistics");
	}

	public static YFS_Shipment_Statistics newInstance(YFSContext oContext) {
		return new YFS_Shipment_Statistics(oContext);
	}

	public String getShipment_Statistics_Key() {
		return getString("SHIPMENT_STATISTICS_KEY");
	}

	public void setReprocess_Required(Object oReprocessRequired) {
		set("REPROCESS_REQUIRED", oReprocessRequired);
	}
}
