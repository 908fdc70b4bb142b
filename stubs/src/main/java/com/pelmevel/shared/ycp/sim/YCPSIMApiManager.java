// Stand-in for the platform: the client of the store inventory server (SIM). It talks to the
// in-process replacement SIMStoreServer; the ship nodes that use SIM are the setting yfs.sim.nodes.
package com.pelmevel.shared.ycp.sim;

import com.pelmevel.shared.dbi.YFS_Ship_Node;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfs.core.YFSSystem;

import java.util.Arrays;

public class YCPSIMApiManager {
	private static final YCPSIMApiManager INSTANCE = new YCPSIMApiManager();

	public static YCPSIMApiManager getInstance() {
		return INSTANCE;
	}

	public boolean isSIMEnabled(YFSContext oContext, YFS_Ship_Node oShipNode, String sShipNode) {
		String sNodes = YFSSystem.getProperty("yfs.sim.nodes");
		return sNodes != null && Arrays.asList(sNodes.split(",")).contains(sShipNode);
	}

	/**
	 * A GET on the server; the answer's elements are named sElementName under the document element.
	 */
	public YFCDocument doSIMGet(YFSContext oContext, String sURL, String sElementName) {
		return SIMStoreServer.getInstance().get(sURL, sElementName);
	}

	public void doSIMPost(YFSContext oContext, String sURL, String sBody, String sContentType) {
		SIMStoreServer.getInstance().post(sURL, sBody);
	}
}
