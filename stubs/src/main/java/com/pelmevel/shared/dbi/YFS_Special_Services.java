// Stand-in for the platform: the SpecialServices entity, a row of YFS_SPECIAL_SERVICES.
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dblayer.YFCEntity;

public class YFS_Special_Services extends YFCEntity {
	protected YFS_Special_Services(YFSContext oContext) {
		super(oContext, "YFS_SPECIAL_SERVICES", "SPECIAL_SERVICES_KEY", "SpecialServices");
	}

	public static YFS_Special_Services newInstance(YFSContext oContext) {
		return new YFS_Special_Services(oContext);
	}

	public String getSpecial_Services_Key() {
		return getString("SPECIAL_SERVICES_KEY");
	}
}
