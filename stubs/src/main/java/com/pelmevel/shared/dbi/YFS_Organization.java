// Stand-in for the platform: the Organization entity, a row of YFS_ORGANIZATION.
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dblayer.YFCEntity;

public class YFS_Organization extends YFCEntity {
	protected YFS_Organization(YFSContext oContext) {
		super(oContext, "YFS_ORGANIZATION", "ORGANIZATION_CODE", "Organization");
	}

	public static YFS_Organization newInstance(YFSContext oContext) {
		return new YFS_Organization(oContext);
	}

	public String getInventory_Organization_Code() {
		return getString("INVENTORY_ORGANIZATION_CODE");
	}

	public String getInventory_Published() {
		return getString("INVENTORY_PUBLISHED");
	}

	public String getIs_Supply_Demand_Kept_Externally() {
		return getString("IS_SUPPLY_DEMAND_KEPT_EXTERNALLY");
	}

	public String getOrganization_Code() {
		return getString("ORGANIZATION_CODE");
	}

	public YFS_Person_Info getCorporatePersonInfo() {
		return getParent("CorporatePersonInfo", YFS_Person_Info::newInstance, "CORPORATE_ADDRESS_KEY");
	}
}
