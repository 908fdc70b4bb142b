// Stand-in for the platform: the entry point of the inventory module; hands out its managers.
package com.pelmevel.shared.inv;

import com.pelmevel.shared.ycp.YFSContext;

public class INVFactory {
	private static final INVFactory INSTANCE = new INVFactory();
	private final INVInventoryNodeControlManager oInventoryNodeControlManager = new INVInventoryNodeControlManager();
	private final YFSAvailabilityManager oAvailabilityManager = new YFSAvailabilityManager();

	public static INVFactory getInstance() {
		return INSTANCE;
	}

	public INVInventoryNodeControlManager getInventoryNodeControlManager() {
		return oInventoryNodeControlManager;
	}

	public YFSAvailabilityManager getAvailabilityManager(YFSContext oContext, String sOrganizationCode) {
		return oAvailabilityManager;
	}
}
