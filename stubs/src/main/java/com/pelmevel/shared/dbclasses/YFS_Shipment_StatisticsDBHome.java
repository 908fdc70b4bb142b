// Stand-in for the platform: reads shipment statistics from YFS_SHIPMENT_STATISTICS.
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Shipment_Statistics;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.YFCEntity;

import java.util.List;

public class YFS_Shipment_StatisticsDBHome {
	private static final YFS_Shipment_StatisticsDBHome INSTANCE = new YFS_Shipment_StatisticsDBHome();

	public static YFS_Shipment_StatisticsDBHome getInstance() {
		return INSTANCE;
	}

	public YFS_Shipment_Statistics selectWithWhere(Object oContext, PLTQueryBuilder oWhere) {
		List<YFS_Shipment_Statistics> oList = YFCEntity.listWithWhere((YFSContext) oContext, YFS_Shipment_Statistics::newInstance,
				oWhere, 1);
		return oList.isEmpty() ? null : oList.get(0);
	}
}
