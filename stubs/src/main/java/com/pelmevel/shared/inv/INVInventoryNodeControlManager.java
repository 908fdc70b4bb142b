// Stand-in for the platform: reads and writes the inventory node control rows of YFS_INVENTORY_NODE_CONTROL
// (one per inventory organization, ship node, item, UOM and product class).
package com.pelmevel.shared.inv;

import com.pelmevel.shared.dbi.YFS_Inventory_Node_Control;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.YFCEntity;

import java.util.List;

public class INVInventoryNodeControlManager {
	/**
	 * The stored record for these values, else a new (unsaved) record that carries them.
	 */
	public YFS_Inventory_Node_Control getInventoryNodeControl(YFSContext oContext, String sOrganizationCode, String sShipNode,
			String sItemId, String sUom, String sProductClass) {
		PLTQueryBuilder oWhere = new PLTQueryBuilder();
		oWhere.appendString("ORGANIZATION_CODE", "IS NOT DISTINCT FROM", sOrganizationCode);
		oWhere.appendAND().appendString("SHIPNODE_KEY", "IS NOT DISTINCT FROM", sShipNode);
		oWhere.appendAND().appendString("ITEM_ID", "IS NOT DISTINCT FROM", sItemId);
		oWhere.appendAND().appendString("UOM", "IS NOT DISTINCT FROM", sUom);
		oWhere.appendAND().appendString("PRODUCT_CLASS", "IS NOT DISTINCT FROM", sProductClass);
		List<YFS_Inventory_Node_Control> oList = YFCEntity.listWithWhere(oContext, YFS_Inventory_Node_Control::newInstance, oWhere, 1);
		if (!oList.isEmpty()) {
			return oList.get(0);
		}
		YFS_Inventory_Node_Control oControl = YFS_Inventory_Node_Control.newInstance(oContext);
		oControl.setOrganization_Code(sOrganizationCode);
		oControl.setShipnode_Key(sShipNode);
		oControl.setItem_Id(sItemId);
		oControl.setUom(sUom);
		oControl.setProduct_Class(sProductClass);
		return oControl;
	}

	/**
	 * Writes the record: inserts a new one, updates a stored one.
	 */
	public void manageInventoryNodeControl(YFSContext oContext, YFS_Inventory_Node_Control oControl) {
		if (oControl.isNewRecord()) {
			oControl.insert();
		} else {
			oControl.update();
		}
	}
}
