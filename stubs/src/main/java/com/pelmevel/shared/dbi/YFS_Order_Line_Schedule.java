// Stand-in for the platform: the OrderLineSchedule entity, a row of YFS_ORDER_LINE_SCHEDULE.
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dblayer.YFCEntity;

public class YFS_Order_Line_Schedule extends YFCEntity {
	protected YFS_Order_Line_Schedule(YFSContext oContext) {
		super(oContext, "YFS_ORDER_LINE_SCHEDULE", "ORDER_LINE_SCHEDULE_KEY", "OrderLineSchedule");
		addXMLAlias("ItemID", "ITEM_ID");
		addXMLAlias("UnitOfMeasure", "UOM");
	}

	public static YFS_Order_Line_Schedule newInstance(YFSContext oContext) {
		return new YFS_Order_Line_Schedule(oContext);
	}

	public String getItem_Id() {
		return getString("ITEM_ID");
	}

	public String getOverride_Item_Id() {
		return getString("OVERRIDE_ITEM_ID");
	}

	public String getProduct_Class() {
		return getString("PRODUCT_CLASS");
	}

	public String getUom() {
		return getString("UOM");
	}

	public YFS_Order_Line getOrderLine() {
		return getParent("OrderLine", YFS_Order_Line::newInstance, "ORDER_LINE_KEY");
	}
}
