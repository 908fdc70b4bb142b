// Stand-in for the platform: the InventoryNodeControl entity, a row of YFS_INVENTORY_NODE_CONTROL.
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.dblayer.YFCEntity;

public class YFS_Inventory_Node_Control extends YFCEntity {
	protected YFS_Inventory_Node_Control(YFSContext oContext) {
		super(oContext, "YFS_INVENTORY_NODE_CONTROL", "INVENTORY_NODE_CONTROL_KEY", "InventoryNodeControl");
	}

	public static YFS_Inventory_Node_Control newInstance(YFSContext oContext) {
		return new YFS_Inventory_Node_Control(oContext);
	}

	public YTimestamp getInv_Picture_Incorrect_Till_Date() {
		return getTimestamp("INV_PICTURE_INCORRECT_TILL_DATE");
	}

	public void setInv_Picture_Incorrect_Till_Date(Object oInvPictureIncorrectTillDate) {
		set("INV_PICTURE_INCORRECT_TILL_DATE", oInvPictureIncorrectTillDate);
	}

	public void setOrganization_Code(String sOrganizationCode) {
		set("ORGANIZATION_CODE", sOrganizationCode);
	}

	public void setShipnode_Key(String sShipnodeKey) {
		set("SHIPNODE_KEY", sShipnodeKey);
	}

	public void setItem_Id(String sItemId) {
		set("ITEM_ID", sItemId);
	}

	public void setUom(String sUom) {
		set("UOM", sUom);
	}

	public void setProduct_Class(String sProductClass) {
		set("PRODUCT_CLASS", sProductClass);
	}

	public void setInventoryPictureCorrect(boolean bCorrect) {
		set("INV_PICTURE_CORRECT", bCorrect ? "Y" : "N");
	}
}
