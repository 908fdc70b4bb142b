// Stand-in for the platform: the Item entity, a row of YFS_ITEM.
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dblayer.YFCEntity;

import java.util.List;

public class YFS_Item extends YFCEntity {
	protected YFS_Item(YFSContext oContext) {
		super(oContext, "YFS_ITEM", "ITEM_KEY", "Item");
		addXMLAlias("ItemID", "ITEM_ID");
		addXMLAlias("UnitOfMeasure", "UOM");
		addChildList("Kit_ItemList", "Components", "Component", YFS_Kit_Item::newInstance, "ITEM_KEY", null);
	}

	public static YFS_Item newInstance(YFSContext oContext) {
		return new YFS_Item(oContext);
	}

	public String getDescription() {
		return getString("DESCRIPTION");
	}

	public String getIs_Hazmat() {
		return getString("IS_HAZMAT");
	}

	public String getItem_Group_Code() {
		return getString("ITEM_GROUP_CODE");
	}

	public String getItem_Id() {
		return getString("ITEM_ID");
	}

	public String getKit_Code() {
		return getString("KIT_CODE");
	}

	public String getOrganization_Code() {
		return getString("ORGANIZATION_CODE");
	}

	public double getUnit_Volume() {
		return getDouble("UNIT_VOLUME");
	}

	public String getUnit_Volume_Uom() {
		return getString("UNIT_VOLUME_UOM");
	}

	public double getUnit_Weight() {
		return getDouble("UNIT_WEIGHT");
	}

	public String getUnit_Weight_Uom() {
		return getString("UNIT_WEIGHT_UOM");
	}

	public String getUom() {
		return getString("UOM");
	}

	public List<YFS_Kit_Item> getKit_ItemList() {
		return getChildList("Kit_ItemList");
	}

	/**
	 * No buyer item cross-reference is configured in the stand-in.
	 */
	public YFS_Item getBuyerItem(Object oBuyerOrganizationCode) {
		return null;
	}

	/**
	 * No packaging is configured in the stand-in.
	 */
	public double getLargestPackageForLPN_Type(String sLPNType) {
		return 0;
	}

	/**
	 * The XML group an item attribute belongs to: the item's own attributes.
	 */
	public String getXMLGroup(String sAttribute) {
		return "Item";
	}

	public boolean isItemAlwaysTagControlled() {
		return "Y".equals(getString("TAG_CONTROL_FLAG"));
	}

	public boolean isItemSometimesTagControlled() {
		return "S".equals(getString("TAG_CONTROL_FLAG"));
	}

	public boolean isSerialCaptureRequired(String sDocumentType, String sProcess, Object oNode, boolean bOutbound) {
		return "Y".equals(getString("IS_SERIAL_TRACKED"));
	}

	public boolean isTagCaptureRequired(int iProcess, String sDocumentType, Object oNode) {
		return isItemAlwaysTagControlled();
	}
}
