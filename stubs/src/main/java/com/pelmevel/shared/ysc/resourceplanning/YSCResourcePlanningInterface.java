// Stand-in for the platform: resource planning. No planned effort is configured, so a shipment's effort
// has no planned tasks and managing planned tasks does nothing.
package com.pelmevel.shared.ysc.resourceplanning;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dom.YFCDocument;

public class YSCResourcePlanningInterface {
	/**
	 * An empty PlannedTasks document.
	 */
	public YFCDocument getShipmentPlannedEffort(YFSContext oContext, YFCDocument oInDoc) {
		return YFCDocument.createDocument("PlannedTasks");
	}

	public void managePlannedTasks(YFSContext oContext, YFCDocument oInDoc) {
	}
}
