// Stand-in for the platform: reads inbound compliance from YFS_INBOUND_COMPLIANCE.
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Inbound_Compliance;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.YFCEntity;

import java.util.List;

public class YFS_Inbound_ComplianceDBHome {
	private static final YFS_Inbound_ComplianceDBHome INSTANCE = new YFS_Inbound_ComplianceDBHome();

	public static YFS_Inbound_ComplianceDBHome getInstance() {
		return INSTANCE;
	}

	public YFS_Inbound_Compliance selectWithWhere(YFSContext oContext, PLTQueryBuilder oWhere) {
		List<YFS_Inbound_Compliance> oList = YFCEntity.listWithWhere(oContext, YFS_Inbound_Compliance::newInstance, oWhere, 1);
		return oList.isEmpty() ? null : oList.get(0);
	}
}
