// Stand-in for the platform: a load that carries shipments, a row of YFS_LOAD.
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dblayer.YFCEntity;

public class YFS_Load extends YFCEntity {
	protected YFS_Load(YFSContext oContext) {
		super(oContext, "YFS_LOAD", "LOAD_KEY", "Load");
	}

	public static YFS_Load newInstance(YFSContext oContext) {
		return new YFS_Load(oContext);
	}

	public String getLoad_Key() {
		return getString("LOAD_KEY");
	}

	public String getLoad_No() {
		return getString("LOAD_NO");
	}
}
