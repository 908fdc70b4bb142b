// Stand-in for the platform: reads load legs of shipments from YFS_LOAD_SHIPMENT.
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Load_Shipment;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.YFCEntity;

import java.util.List;

public class YFS_Load_ShipmentDBHome {
	private static final YFS_Load_ShipmentDBHome INSTANCE = new YFS_Load_ShipmentDBHome();

	public static YFS_Load_ShipmentDBHome getInstance() {
		return INSTANCE;
	}

	public List listWithWhere(YFSContext oContext, PLTQueryBuilder oWhere, int iMaxRecords) {
		return YFCEntity.listWithWhere(oContext, YFS_Load_Shipment::newInstance, oWhere, iMaxRecords);
	}
}
