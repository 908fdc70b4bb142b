// Stand-in for the platform: the availability manager of the inventory module. No inventory is kept
// here, so there is no inventory item to find and nothing to lock.
package com.pelmevel.shared.inv;

import com.pelmevel.shared.dbi.YFS_Inventory_Item;
import com.pelmevel.shared.ycp.YFSContext;

public class YFSAvailabilityManager {
	public YFS_Inventory_Item getInventoryItem(YFSContext oContext, YFS_INVENTORY_MAIN_STRUCT oInvStruct) {
		return null;
	}

	public void lockInventoryItemForSupplyDemandUpdate(YFSContext oContext, YFS_INVENTORY_MAIN_STRUCT oInvStruct, Object oOptions) {
	}
}
