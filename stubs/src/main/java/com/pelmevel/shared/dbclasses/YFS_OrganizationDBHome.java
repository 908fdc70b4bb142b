// Stand-in for the platform: reads organizations from YFS_ORGANIZATION.
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Organization;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.YFCEntity;

import java.util.List;

public class YFS_OrganizationDBHome {
	private static final YFS_OrganizationDBHome INSTANCE = new YFS_OrganizationDBHome();

	public static YFS_OrganizationDBHome getInstance() {
		return INSTANCE;
	}

	public YFS_Organization selectWithPK(YFSContext oContext, Object oOrganizationCode) {
		return YFCEntity.selectWithPK(oContext, YFS_Organization::newInstance, (String) oOrganizationCode);
	}

	/**
	 * The first organization the where clause ("WHERE ...") selects.
	 */
	public YFS_Organization selectWithWhere(YFSContext oContext, String sWhere) {
		PLTQueryBuilder oWhere = new PLTQueryBuilder();
		oWhere.append(sWhere.trim().replaceFirst("^(?i)WHERE", ""));
		List<YFS_Organization> oList = YFCEntity.listWithWhere(oContext, YFS_Organization::newInstance, oWhere, 1);
		return oList.isEmpty() ? null : oList.get(0);
	}
}
