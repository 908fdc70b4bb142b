// Stand-in for the platform: the KitItem entity, a row of YFS_KIT_ITEM.
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dblayer.YFCEntity;

public class YFS_Kit_Item extends YFCEntity {
	protected YFS_Kit_Item(YFSContext oContext) {
		super(oContext, "YFS_KIT_ITEM", "KIT_ITEM_KEY", "KitItem");
	}

	public static YFS_Kit_Item newInstance(YFSContext oContext) {
		return new YFS_Kit_Item(oContext);
	}

	public String getItemID() {
		return getString("ITEM_ID");
	}

	public double getKit_Quantity() {
		return getDouble("KIT_QUANTITY");
	}

	public String getUom() {
		return getString("UOM");
	}
}
