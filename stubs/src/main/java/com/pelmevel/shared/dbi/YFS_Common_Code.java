// Stand-in for the platform: the CommonCode entity, a row of YFS_COMMON_CODE.
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dblayer.YFCEntity;

public class YFS_Common_Code extends YFCEntity {
	protected YFS_Common_Code(YFSContext oContext) {
		super(oContext, "YFS_COMMON_CODE", "COMMON_CODE_KEY", "CommonCode");
	}

	public static YFS_Common_Code newInstance(YFSContext oContext) {
		return new YFS_Common_Code(oContext);
	}

	public String getCode_Value() {
		return getString("CODE_VALUE");
	}
}
