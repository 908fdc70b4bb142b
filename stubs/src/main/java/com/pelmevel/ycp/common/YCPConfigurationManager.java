// Stand-in for the platform: where clauses for configuration tables. There is no inheritance of
// configuration between organizations here, so an organization's configuration is its own rows.
package com.pelmevel.ycp.common;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;

public class YCPConfigurationManager {
	private static final YCPConfigurationManager INSTANCE = new YCPConfigurationManager();

	public static YCPConfigurationManager getInstance() {
		return INSTANCE;
	}

	/**
	 * ORGANIZATION_CODE = the organization, with the value bound as a parameter. The three arguments
	 * the caller passes as null and the table's DB home change nothing here.
	 */
	public PLTQueryBuilder getWhereClauseForConfigTablesPS(YFSContext oContext, String sOrganizationCode, String sArg1,
			String sArg2, String sArg3, Object oDBHome) {
		PLTQueryBuilder oWhere = new PLTQueryBuilder();
		oWhere.appendString("ORGANIZATION_CODE", "=", sOrganizationCode);
		return oWhere;
	}
}
