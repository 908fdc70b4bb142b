// Stand-in for the platform: the order module's copy of shipment dates and attributes onto the orders.
// The orders are not kept up to date here, so it does nothing.
package com.pelmevel.shared.omp;

import com.pelmevel.shared.omp.wf.YFSOrderMessageData;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.date.YTimestamp;

import java.util.List;

public class OMPSyncShipmentAttrWithOrder {
	public void syncActualDatesWithOrder(YFSContext oContext, YFSOrderMessageData oMessageData, YTimestamp tsActualShipmentDate,
			YTimestamp tsActualDeliveryDate) {
	}

	public void syncShipmentAttrWithOrder(YFSContext oContext, List oOrdersToBeUpdated, YFSOrderMessageData oMessageData) {
	}
}
