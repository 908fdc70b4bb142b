package com.pelmevel.shared.ydm;

import com.pelmevel.shared.ycp.YFSContext;

import java.util.HashMap;
import java.util.Map;

/**
 * Entry point of the shipment module's shared services: the transaction cache of each context and
 * the routing utilities.
 */
public class YDMFactory {
	private static final YDMFactory INSTANCE = new YDMFactory();
	private static final Map<YFSContext, YDMTransactionCache> CACHES = new HashMap<YFSContext, YDMTransactionCache>();
	private final YDMRoutingUtils oRoutingUtils = new YDMRoutingUtils();

	public static YDMFactory getInstance() {
		return INSTANCE;
	}

	/**
	 * The cache of the context's transaction: the same context gets the same cache, so the same
	 * shipment object, until the transaction is committed. The commit drops it, and the next call
	 * reads afresh.
	 */
	public static YDMTransactionCache getCache(final YFSContext oEnv) {
		synchronized (CACHES) {
			YDMTransactionCache oCache = CACHES.get(oEnv);
			if (oCache == null) {
				oCache = new YDMTransactionCache();
				CACHES.put(oEnv, oCache);
				oEnv.addPostCommitListener((oContext, bSuccess) -> {
					synchronized (CACHES) {
						CACHES.remove(oEnv);
					}
				});
			}
			return oCache;
		}
	}

	public YDMRoutingUtils getRoutingUtils() {
		return oRoutingUtils;
	}
}
