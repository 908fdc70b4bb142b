// Stand-in for the platform: the Load entity, a row of YFS_LOAD.
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dblayer.YFCEntity;

import java.util.List;

public class YFS_Load extends YFCEntity {
	protected YFS_Load(YFSContext oContext) {
		super(oContext, "YFS_LOAD", "LOAD_KEY", "Load");
		addChildList("LoadShipmentList", "LoadShipments", "LoadShipment", YFS_Load_Shipment::newInstance, "LOAD_KEY", null);
	}

	public static YFS_Load newInstance(YFSContext oContext) {
		return new YFS_Load(oContext);
	}

	public String getHazardous_Material() {
		return getString("HAZARDOUS_MATERIAL");
	}

	public String getLoad_Key() {
		return getString("LOAD_KEY");
	}

	public String getLoad_No() {
		return getString("LOAD_NO");
	}

	public void setHazardous_Material(Object oHazardousMaterial) {
		set("HAZARDOUS_MATERIAL", oHazardousMaterial);
	}

	public void setLoad_No(Object oLoadNo) {
		set("LOAD_NO", oLoadNo);
	}

	public void setEnterprise_Code(Object oEnterpriseCode) {
		set("ENTERPRISE_CODE", oEnterpriseCode);
	}

	public void setSeller_Organization_Code(Object oSellerOrganizationCode) {
		set("SELLER_ORGANIZATION_CODE", oSellerOrganizationCode);
	}

	public void setBuyer_Organization_Code(Object oBuyerOrganizationCode) {
		set("BUYER_ORGANIZATION_CODE", oBuyerOrganizationCode);
	}

	public List<YFS_Load_Shipment> getLoadShipmentList() {
		return getChildList("LoadShipmentList");
	}

	public void updateLoadDestination(String sToAddressKey) {
		set("DESTINATION_ADDRESS_KEY", sToAddressKey);
	}
}
