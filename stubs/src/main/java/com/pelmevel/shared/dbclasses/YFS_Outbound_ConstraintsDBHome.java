// Stand-in for the platform: reads outbound constraints from YFS_OUTBOUND_CONSTRAINTS.
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Outbound_Constraints;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.YFCEntity;

import java.util.List;

public class YFS_Outbound_ConstraintsDBHome {
	private static final YFS_Outbound_ConstraintsDBHome INSTANCE = new YFS_Outbound_ConstraintsDBHome();

	public static YFS_Outbound_ConstraintsDBHome getInstance() {
		return INSTANCE;
	}

	public YFS_Outbound_Constraints selectWithWhere(YFSContext oContext, PLTQueryBuilder oWhere) {
		List<YFS_Outbound_Constraints> oList = YFCEntity.listWithWhere(oContext, YFS_Outbound_Constraints::newInstance, oWhere, 1);
		return oList.isEmpty() ? null : oList.get(0);
	}
}
