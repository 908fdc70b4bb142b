// Stand-in for the platform: the OrderKitLine entity, a row of YFS_ORDER_KIT_LINE.
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dblayer.YFCEntity;

public class YFS_Order_Kit_Line extends YFCEntity {
	protected YFS_Order_Kit_Line(YFSContext oContext) {
		super(oContext, "YFS_ORDER_KIT_LINE", "ORDER_KIT_LINE_KEY", "OrderKitLine");
		addXMLAlias("ItemID", "ITEM_ID");
		addXMLAlias("UnitOfMeasure", "UOM");
	}

	public static YFS_Order_Kit_Line newInstance(YFSContext oContext) {
		return new YFS_Order_Kit_Line(oContext);
	}

	public String getItem_Description() {
		return getString("ITEM_DESCRIPTION");
	}

	public String getItem_Id() {
		return getString("ITEM_ID");
	}

	public double getKit_Qty() {
		return getDouble("KIT_QTY");
	}

	public String getProduct_Class() {
		return getString("PRODUCT_CLASS");
	}

	public String getUom() {
		return getString("UOM");
	}
}
