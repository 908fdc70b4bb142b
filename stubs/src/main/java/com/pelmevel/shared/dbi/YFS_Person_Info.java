// Stand-in for the platform: the PersonInfo entity, a row of YFS_PERSON_INFO.
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dblayer.YFCEntity;

public class YFS_Person_Info extends YFCEntity {
	protected YFS_Person_Info(YFSContext oContext) {
		super(oContext, "YFS_PERSON_INFO", "PERSON_INFO_KEY", "PersonInfo");
	}

	public static YFS_Person_Info newInstance(YFSContext oContext) {
		return new YFS_Person_Info(oContext);
	}

	public String getPerson_Info_Key() {
		return getString("PERSON_INFO_KEY");
	}
}
