// Stand-in for the platform: the InventoryItem entity, a row of YFS_INVENTORY_ITEM.
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dblayer.YFCEntity;

public class YFS_Inventory_Item extends YFCEntity {
	protected YFS_Inventory_Item(YFSContext oContext) {
		super(oContext, "YFS_INVENTORY_ITEM", "INVENTORY_ITEM_KEY", "InventoryItem");
	}

	public static YFS_Inventory_Item newInstance(YFSContext oContext) {
		return new YFS_Inventory_Item(oContext);
	}
}
