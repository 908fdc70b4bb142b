// Stand-in for the platform: reads shipments from YFS_SHIPMENT.
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Shipment;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.YFCEntity;

import java.util.List;

public class YFS_ShipmentDBHome {
	private static final YFS_ShipmentDBHome INSTANCE = new YFS_ShipmentDBHome();

	public static YFS_ShipmentDBHome getInstance() {
		return INSTANCE;
	}

	public List listWithWhere(YFSContext oContext, PLTQueryBuilder oWhere, int iMaxRecords) {
		return YFCEntity.listWithWhere(oContext, YFS_Shipment::newInstance, oWhere, iMaxRecords);
	}

	public YFS_Shipment selectWithPK(Object oContext, String sShipmentKey) {
		return YFCEntity.selectWithPK((YFSContext) oContext, YFS_Shipment::newInstance, sShipmentKey);
	}
}
