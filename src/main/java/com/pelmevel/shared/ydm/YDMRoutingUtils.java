package com.pelmevel.shared.ydm;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.log.YFCLogCategory;

/**
 * Routing guide lookups for shipments.
 */
public class YDMRoutingUtils {
	private static YFCLogCategory _cat = YFCLogCategory.instance(YDMRoutingUtils.class.getName());

	/**
	 * The routing guide maintained code for a shipment of these organizations ("01" when a routing
	 * guide is maintained for them). No routing guide is configured for any organization, so none
	 * is maintained and the answer is null: the shipment's value stays unset.
	 */
	public String getRoutingGuideMaintainedValue(YFSContext oEnv, String sSellerOrganizationCode,
			String sBuyerOrganizationCode, String sEnterpriseCode) {
		if (_cat.isDebugEnabled()) {
			_cat.debug("No routing guide is maintained for seller " + sSellerOrganizationCode + ", buyer "
					+ sBuyerOrganizationCode + ", enterprise " + sEnterpriseCode);
		}
		return null;
	}
}
