// Stand-in for the platform: the Manifest entity, a row of YFS_MANIFEST.
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dblayer.YFCEntity;

import java.util.List;

public class YFS_Manifest extends YFCEntity {
	protected YFS_Manifest(YFSContext oContext) {
		super(oContext, "YFS_MANIFEST", "MANIFEST_KEY", "Manifest");
		addChildList("ShipmentList", "Shipments", "Shipment", YFS_Shipment::newInstance, "MANIFEST_KEY", null);
	}

	public static YFS_Manifest newInstance(YFSContext oContext) {
		return new YFS_Manifest(oContext);
	}

	public String getManifest_Closed_Flag() {
		return getString("MANIFEST_CLOSED_FLAG");
	}

	public String getManifest_No() {
		return getString("MANIFEST_NO");
	}

	public void setIs_Hazmat(Object oIsHazmat) {
		set("IS_HAZMAT", oIsHazmat);
	}

	public List<YFS_Shipment> getShipmentList() {
		return getChildList("ShipmentList");
	}
}
