// Stand-in for the platform: the SCAC factory of the supply-chain services; reads carrier services from
// YFS_SCAC_AND_SERVICE.
package com.pelmevel.shared.ysc;

import com.pelmevel.shared.dbi.YFS_SCAC_And_Service;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.YFCEntity;

import java.util.List;

public class YSCScacFactory {
	/**
	 * The record of the SCAC and carrier service code; null when there is none.
	 */
	public YFS_SCAC_And_Service getScacAndServiceRecord(YFSContext oContext, String sScac, String sCarrierServiceCode) {
		PLTQueryBuilder oWhere = new PLTQueryBuilder();
		oWhere.appendString("SCAC", "=", sScac);
		oWhere.appendAND().appendString("CARRIER_SERVICE_CODE", "=", sCarrierServiceCode);
		List<YFS_SCAC_And_Service> oList = YFCEntity.listWithWhere(oContext, YFS_SCAC_And_Service::newInstance, oWhere, 1);
		return oList.isEmpty() ? null : oList.get(0);
	}
}
