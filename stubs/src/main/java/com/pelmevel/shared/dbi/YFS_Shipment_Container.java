// Stand-in for the platform: a container of a shipment, a row of YFS_SHIPMENT_CONTAINER.
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dblayer.YFCEntity;

public class YFS_Shipment_Container extends YFCEntity {
	protected YFS_Shipment_Container(YFSContext oContext) {
		super(oContext, "YFS_SHIPMENT_CONTAINER", "SHIPMENT_CONTAINER_KEY", "Container");
	}

	public static YFS_Shipment_Container newInstance(YFSContext oContext) {
		return new YFS_Shipment_Container(oContext);
	}

	public String getShipment_Container_Key() {
		return getString("SHIPMENT_CONTAINER_KEY");
	}

	public String getShipment_Key() {
		return getString("SHIPMENT_KEY");
	}

	public String getContainer_No() {
		return getString("CONTAINER_NO");
	}

	public String getContainer_Scm() {
		return getString("CONTAINER_SCM");
	}

	public String getContainer_Type() {
		return getString("CONTAINER_TYPE");
	}

	public String getTracking_No() {
		return getString("TRACKING_NO");
	}

	public String getEnterprise_Code() {
		return getString("ENTERPRISE_CODE");
	}

	public String getBuyer_Organization_Code() {
		return getString("BUYER_ORGANIZATION_CODE");
	}

	public String getSeller_Organization_Code() {
		return getString("SELLER_ORGANIZATION_CODE");
	}

	public String getLoad_Key() {
		return getString("LOAD_KEY");
	}
}
