// Stand-in for the platform: the LoadShipment entity, a row of YFS_LOAD_SHIPMENT.
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dblayer.YFCEntity;

public class YFS_Load_Shipment extends YFCEntity {
	protected YFS_Load_Shipment(YFSContext oContext) {
		super(oContext, "YFS_LOAD_SHIPMENT", "LOAD_SHIPMENT_KEY", "LoadShipment");
	}

	public static YFS_Load_Shipment newInstance(YFSContext oContext) {
		return new YFS_Load_Shipment(oContext);
	}

	public static String getTableCode() {
		return "YFS_LOAD_SHIPMENT";
	}

	public String getBol_No() {
		return getString("BOL_NO");
	}

	public String getLoad_Key() {
		return getString("LOAD_KEY");
	}

	public String getPro_No() {
		return getString("PRO_NO");
	}

	public String getSeller_Organization_Code() {
		return getString("SELLER_ORGANIZATION_CODE");
	}

	public String getShipment_Key() {
		return getString("SHIPMENT_KEY");
	}

	public String getShipment_No() {
		return getString("SHIPMENT_NO");
	}

	public String getShipnode_Key() {
		return getString("SHIPNODE_KEY");
	}

	public void setBol_No(Object oBolNo) {
		set("BOL_NO", oBolNo);
	}

	public void setLoad_Key(Object oLoadKey) {
		set("LOAD_KEY", oLoadKey);
	}

	public void setPro_No(Object oProNo) {
		set("PRO_NO", oProNo);
	}

	public void setSeller_Organization_Code(Object oSellerOrganizationCode) {
		set("SELLER_ORGANIZATION_CODE", oSellerOrganizationCode);
	}

	public void setShipment_Key(Object oShipmentKey) {
		set("SHIPMENT_KEY", oShipmentKey);
	}

	public void setShipment_No(Object oShipmentNo) {
		set("SHIPMENT_NO", oShipmentNo);
	}

	public void setShipnode_Key(Object oShipnodeKey) {
		set("SHIPNODE_KEY", oShipnodeKey);
	}

	public YFS_Shipment getShipment() {
		return getParent("Shipment", YFS_Shipment::newInstance, "SHIPMENT_KEY");
	}

	public YFS_Load getLoad() {
		return getParent("Load", YFS_Load::newInstance, "LOAD_KEY");
	}

	public YFS_Load_Stop getDropoff_Stop() {
		return getParent("DropoffStop", YFS_Load_Stop::newInstance, "DROPOFF_STOP_KEY");
	}

	public YFS_Load_Stop getPickup_Stop() {
		return getParent("PickupStop", YFS_Load_Stop::newInstance, "PICKUP_STOP_KEY");
	}
}
