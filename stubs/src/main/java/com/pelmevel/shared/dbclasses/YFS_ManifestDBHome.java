// Stand-in for the platform: reads manifests from YFS_MANIFEST.
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Manifest;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dblayer.YFCEntity;

public class YFS_ManifestDBHome {
	private static final YFS_ManifestDBHome INSTANCE = new YFS_ManifestDBHome();

	public static YFS_ManifestDBHome getInstance() {
		return INSTANCE;
	}

	public YFS_Manifest selectWithPK(YFSContext oContext, Object oKey) {
		return YFCEntity.selectWithPK(oContext, YFS_Manifest::newInstance, (String) oKey);
	}
}
