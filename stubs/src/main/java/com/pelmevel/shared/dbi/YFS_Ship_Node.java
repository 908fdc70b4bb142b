// Stand-in for the platform: the ShipNode entity, a row of YFS_SHIP_NODE.
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dblayer.YFCEntity;

public class YFS_Ship_Node extends YFCEntity {
	protected YFS_Ship_Node(YFSContext oContext) {
		super(oContext, "YFS_SHIP_NODE", "SHIPNODE_KEY", "ShipNode");
	}

	public static YFS_Ship_Node newInstance(YFSContext oContext) {
		return new YFS_Ship_Node(oContext);
	}

	public String getDcm_Integration_Real_Time() {
		return getString("DCM_INTEGRATION_REAL_TIME");
	}

	public String getInventory_Tracked() {
		return getString("INVENTORY_TRACKED");
	}

	public String getResource_Planning_Enabled() {
		return getString("RESOURCE_PLANNING_ENABLED");
	}

	public String getShip_Node() {
		return getString("SHIP_NODE");
	}

	public YFS_Person_Info getShipNodePersonInfo() {
		return getParent("ShipNodePersonInfo", YFS_Person_Info::newInstance, "SHIP_NODE_ADDRESS_KEY");
	}
}
