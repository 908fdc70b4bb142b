// Stand-in for the platform: reads special services from YFS_SPECIAL_SERVICES.
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Special_Services;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dom.YFCElement;

import java.util.List;

public class YFS_Special_ServicesDBHome {
	private static final YFS_Special_ServicesDBHome INSTANCE = new YFS_Special_ServicesDBHome();

	public static YFS_Special_ServicesDBHome getInstance() {
		return INSTANCE;
	}

	/**
	 * The special service with the element's SpecialServicesCode.
	 */
	public YFS_Special_Services selectWithKey(YFSContext oContext, YFCElement oElem) {
		PLTQueryBuilder oWhere = new PLTQueryBuilder();
		oWhere.appendString("SPECIAL_SERVICES_CODE", "=", oElem.getAttribute("SpecialServicesCode"));
		List<YFS_Special_Services> oList = YFCEntity.listWithWhere(oContext, YFS_Special_Services::newInstance, oWhere, 1);
		return oList.isEmpty() ? null : oList.get(0);
	}
}
