// Stand-in for the platform: a ship node, a row of YFS_SHIP_NODE.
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

	public String getShip_Node() {
		return getString("SHIP_NODE");
	}
}
