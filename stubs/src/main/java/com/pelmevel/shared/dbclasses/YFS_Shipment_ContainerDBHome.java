// Stand-in for the platform: reads shipment containers from YFS_SHIPMENT_CONTAINER.
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Shipment_Container;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.YFCEntity;

import java.util.List;

public class YFS_Shipment_ContainerDBHome {
	private static final YFS_Shipment_ContainerDBHome INSTANCE = new YFS_Shipment_ContainerDBHome();

	public static YFS_Shipment_ContainerDBHome getInstance() {
		return INSTANCE;
	}

	/**
	 * The read runs on the context's own connection, so it sees the context's uncommitted rows.
	 */
	public List listWithWhereUnCommited(Object oContext, PLTQueryBuilder oWhere, int iMaxRecords) {
		return YFCEntity.listWithWhere((YFSContext) oContext, YFS_Shipment_Container::newInstance, oWhere, iMaxRecords);
	}
}
