// Stand-in for the platform: the value-added services module's cache of work orders; reads them from
// YFS_WORK_ORDER.
package com.pelmevel.shared.vas;

import com.pelmevel.shared.dbi.YFS_Work_Order;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dblayer.YFCEntity;

public class VASCache {
	/**
	 * The work order with the key, read from the database each time; null when there is none. Both
	 * callers pass true for the flag, whose meaning they do not show; it changes nothing here.
	 */
	public YFS_Work_Order getWorkOrder(YFSContext oContext, String sWorkOrderKey, boolean bFlag) {
		return YFCEntity.selectWithPK(oContext, YFS_Work_Order::newInstance, sWorkOrderKey);
	}
}
