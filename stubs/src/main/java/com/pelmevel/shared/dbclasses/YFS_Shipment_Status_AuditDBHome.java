// Stand-in for the platform: reads shipment status audits from YFS_SHIPMENT_STATUS_AUDIT.
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Shipment_Status_Audit;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.YFCEntity;

import java.util.List;

public class YFS_Shipment_Status_AuditDBHome {
	private static final YFS_Shipment_Status_AuditDBHome INSTANCE = new YFS_Shipment_Status_AuditDBHome();

	public static YFS_Shipment_Status_AuditDBHome getInstance() {
		return INSTANCE;
	}

	public List listWithWhere(YFSContext oContext, PLTQueryBuilder oWhere, int iMaxRecords) {
		return YFCEntity.listWithWhere(oContext, YFS_Shipment_Status_Audit::newInstance, oWhere, iMaxRecords);
	}
}
