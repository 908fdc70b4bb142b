// Stand-in for the platform: the DocumentParams entity, a row of YFS_DOCUMENT_PARAMS.
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dblayer.YFCEntity;

public class YFS_Document_Params extends YFCEntity {
	protected YFS_Document_Params(YFSContext oContext) {
		super(oContext, "YFS_DOCUMENT_PARAMS", "DOCUMENT_PARAMS_KEY", "DocumentParams");
	}

	public static YFS_Document_Params newInstance(YFSContext oContext) {
		return new YFS_Document_Params(oContext);
	}

	public boolean isReturnDocument() {
		return "Y".equals(getString("IS_RETURN_DOCUMENT"));
	}
}
