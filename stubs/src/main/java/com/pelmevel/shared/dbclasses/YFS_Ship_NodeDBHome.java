// Stand-in for the platform: reads ship nodes from YFS_SHIP_NODE.
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Ship_Node;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dblayer.YFCEntity;

public class YFS_Ship_NodeDBHome {
	private static final YFS_Ship_NodeDBHome INSTANCE = new YFS_Ship_NodeDBHome();

	public static YFS_Ship_NodeDBHome getInstance() {
		return INSTANCE;
	}

	public YFS_Ship_Node selectWithPK(YFSContext oContext, String sShipNode) {
		return YFCEntity.selectWithPK(oContext, YFS_Ship_Node::newInstance, sShipNode);
	}
}
