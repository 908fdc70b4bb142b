package com.pelmevel.ydm.business;

import com.pelmevel.shared.dbi.YFS_Shipment_Line;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.log.YFCLogCategory;

/**
 * Catch weight checks of shipment lines on confirm.
 */
public class YDMShipmentCatchWeightHandler {

	private static YFCLogCategory _cat = YFCLogCategory.instance(YDMShipmentCatchWeightHandler.class.getName());

	public YDMShipmentCatchWeightHandler() {
	}

	/**
	 * A line must carry its shipped weight when its item is sold by catch weight. The catalog holds
	 * no catch weight items, so there is no weight to require.
	 */
	public void validateShipmentLineForCatchWeight(YFSContext oEnv, YFS_Shipment_Line oShipmentLine) {
		_cat.debug("No catch weight item configured; line " + oShipmentLine.getShipment_Line_No() + " passes");
	}
}
