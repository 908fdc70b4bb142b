package com.pelmevel.ydm.business;

import com.pelmevel.shared.dbi.YFS_Load;
import com.pelmevel.shared.dbi.YFS_Load_Shipment;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.log.YFCLogCategory;

import java.util.Iterator;

/**
 * Saves the changes made to a load.
 */
public class YDMManageLoad {

	private static YFCLogCategory _cat = YFCLogCategory.instance(YDMManageLoad.class.getName());

	public YDMManageLoad() {
	}

	/**
	 * Writes the load's load shipment records (new ones are inserted, changed ones updated) and then
	 * the load itself.
	 */
	public void handleChanges(YFSContext oEnv, YFS_Load oLoad) {
		_cat.beginTimer("handleChanges");
		try {
			for (Iterator oIter = oLoad.getLoadShipmentList().iterator(); oIter.hasNext();) {
				YFS_Load_Shipment oLoadShipment = (YFS_Load_Shipment) oIter.next();
				if (oLoadShipment.isNewRecord()) {
					oLoadShipment.insert();
				} else if (oLoadShipment.hasChanged()) {
					oLoadShipment.update();
				}
			}
			oLoad.update();
			_cat.debug("Load " + oLoad.getLoad_No() + " saved");
		} finally {
			_cat.endTimer("handleChanges");
		}
	}
}
