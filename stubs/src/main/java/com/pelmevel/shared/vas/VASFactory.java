// Stand-in for the platform: the entry point of the value-added services module; hands out its cache of
// work orders.
package com.pelmevel.shared.vas;

import com.pelmevel.shared.ycp.YFSContext;

public class VASFactory {
	private static final VASFactory INSTANCE = new VASFactory();
	private final VASCache oCache = new VASCache();

	public static VASFactory getInstance() {
		return INSTANCE;
	}

	public VASCache getCache(YFSContext oContext) {
		return oCache;
	}
}
