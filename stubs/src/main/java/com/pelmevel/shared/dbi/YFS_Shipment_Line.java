// Stand-in for the platform: the ShipmentLine entity, a row of YFS_SHIPMENT_LINE.
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.YFCEntity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class YFS_Shipment_Line extends YFCEntity {
	protected YFS_Shipment_Line(YFSContext oContext) {
		super(oContext, "YFS_SHIPMENT_LINE", "SHIPMENT_LINE_KEY", "ShipmentLine");
		addXMLAlias("ItemID", "ITEM_ID");
		addXMLAlias("UnitOfMeasure", "UOM");
		addChildList("ShipmentTagSerialList", "ShipmentTagSerials", "ShipmentTagSerial", YFS_Shipment_Tag_Serial::newInstance, "SHIPMENT_LINE_KEY", "CONTAINER_DETAIL_KEY IS NULL", "SerialNo", "TagNumber");
		addChildList("ShipmentLineInvAttRequest", null, "ShipmentLineInvAttRequest", YFS_Shipment_Line_Req_Tag::newInstance, "SHIPMENT_LINE_KEY", null);
		addChildList("ShipmentLineInstructionList", "Instructions", "Instruction", YFS_Instruction_Detail::newInstance, "REFERENCE_KEY", null);
	}

	public static YFS_Shipment_Line newInstance(YFSContext oContext) {
		return new YFS_Shipment_Line(oContext);
	}

	public static String getTableCode() {
		return "YFS_SHIPMENT_LINE";
	}

	public String getBuyer_Mark_For_Node_Id() {
		return getString("BUYER_MARK_FOR_NODE_ID");
	}

	public String getCountry_Of_Origin() {
		return getString("COUNTRY_OF_ORIGIN");
	}

	public long getCustomer_Po_Line_No() {
		return getLong("CUSTOMER_PO_LINE_NO");
	}

	public String getCustomer_Po_No() {
		return getString("CUSTOMER_PO_NO");
	}

	public String getDepartment_Code() {
		return getString("DEPARTMENT_CODE");
	}

	public String getGroup_Sequence_Num() {
		return getString("GROUP_SEQUENCE_NUM");
	}

	public String getIs_Hazmat() {
		return getString("IS_HAZMAT");
	}

	public String getIs_Pickable() {
		return getString("IS_PICKABLE");
	}

	public String getItem_Description() {
		return getString("ITEM_DESCRIPTION");
	}

	public String getItem_Id() {
		return getString("ITEM_ID");
	}

	public String getKit_Code() {
		return getString("KIT_CODE");
	}

	public double getKit_Qty() {
		return getDouble("KIT_QTY");
	}

	public String getMark_For_Key() {
		return getString("MARK_FOR_KEY");
	}

	public String getOrder_Header_Key() {
		return getString("ORDER_HEADER_KEY");
	}

	public String getOrder_Line_Key() {
		return getString("ORDER_LINE_KEY");
	}

	public String getOrder_No() {
		return getString("ORDER_NO");
	}

	public String getOrder_Release_Key() {
		return getString("ORDER_RELEASE_KEY");
	}

	public double getOriginal_Quantity() {
		return getDouble("ORIGINAL_QUANTITY");
	}

	public double getOver_Ship_Quantity() {
		return getDouble("OVER_SHIP_QUANTITY");
	}

	public String getParent_Shipment_Line_Key() {
		return getString("PARENT_SHIPMENT_LINE_KEY");
	}

	public long getPrime_Line_No() {
		return getLong("PRIME_LINE_NO");
	}

	public String getProduct_Class() {
		return getString("PRODUCT_CLASS");
	}

	public double getQuantity() {
		return getDouble("QUANTITY");
	}

	public long getRelease_No() {
		return getLong("RELEASE_NO");
	}

	public String getRequested_Serial_No() {
		return getString("REQUESTED_SERIAL_NO");
	}

	public String getRequested_Tag_No() {
		return getString("REQUESTED_TAG_NO");
	}

	public String getShip_To_Customer_Id() {
		return getString("SHIP_TO_CUSTOMER_ID");
	}

	public String getShipment_Consolidation_Group_Id() {
		return getString("SHIPMENT_CONSOLIDATION_GROUP_ID");
	}

	public String getShipment_Key() {
		return getString("SHIPMENT_KEY");
	}

	public String getShipment_Line_Key() {
		return getString("SHIPMENT_LINE_KEY");
	}

	public long getShipment_Line_No() {
		return getLong("SHIPMENT_LINE_NO");
	}

	public long getShipment_Sub_Line_No() {
		return getLong("SHIPMENT_SUB_LINE_NO");
	}

	public double getShortage_Qty() {
		return getDouble("SHORTAGE_QTY");
	}

	public long getSub_Line_No() {
		return getLong("SUB_LINE_NO");
	}

	public String getUom() {
		return getString("UOM");
	}

	public void setBuyer_Mark_For_Node_Id(Object oBuyerMarkForNodeId) {
		set("BUYER_MARK_FOR_NODE_ID", oBuyerMarkForNodeId);
	}

	public void setCountry_Of_Origin(Object oCountryOfOrigin) {
		set("COUNTRY_OF_ORIGIN", oCountryOfOrigin);
	}

	public void setCustomer_Po_Line_No(Object oCustomerPoLineNo) {
		set("CUSTOMER_PO_LINE_NO", oCustomerPoLineNo);
	}

	public void setCustomer_Po_No(Object oCustomerPoNo) {
		set("CUSTOMER_PO_NO", oCustomerPoNo);
	}

	public void setDepartment_Code(Object oDepartmentCode) {
		set("DEPARTMENT_CODE", oDepartmentCode);
	}

	public void setGroup_Sequence_Num(Object oGroupSequenceNum) {
		set("GROUP_SEQUENCE_NUM", oGroupSequenceNum);
	}

	public void setIs_Hazmat(Object oIsHazmat) {
		set("IS_HAZMAT", oIsHazmat);
	}

	public void setIs_Pickable(Object oIsPickable) {
		set("IS_PICKABLE", oIsPickable);
	}

	public void setItem_Description(Object oItemDescription) {
		set("ITEM_DESCRIPTION", oItemDescription);
	}

	public void setItem_Id(Object oItemId) {
		set("ITEM_ID", oItemId);
	}

	public void setKit_Code(Object oKitCode) {
		set("KIT_CODE", oKitCode);
	}

	public void setKit_Qty(Object oKitQty) {
		set("KIT_QTY", oKitQty);
	}

	public void setLevel_Of_Service(Object oLevelOfService) {
		set("LEVEL_OF_SERVICE", oLevelOfService);
	}

	public void setMark_For_Key(Object oMarkForKey) {
		set("MARK_FOR_KEY", oMarkForKey);
	}

	public void setOrder_Header_Key(Object oOrderHeaderKey) {
		set("ORDER_HEADER_KEY", oOrderHeaderKey);
	}

	public void setOrder_Line_Key(Object oOrderLineKey) {
		set("ORDER_LINE_KEY", oOrderLineKey);
	}

	public void setOrder_No(Object oOrderNo) {
		set("ORDER_NO", oOrderNo);
	}

	public void setOrder_Release_Key(Object oOrderReleaseKey) {
		set("ORDER_RELEASE_KEY", oOrderReleaseKey);
	}

	public void setOriginal_Quantity(Object oOriginalQuantity) {
		set("ORIGINAL_QUANTITY", oOriginalQuantity);
	}

	public void setOver_Ship_Quantity(Object oOverShipQuantity) {
		set("OVER_SHIP_QUANTITY", oOverShipQuantity);
	}

	public void setParent_Shipment_Line_Key(Object oParentShipmentLineKey) {
		set("PARENT_SHIPMENT_LINE_KEY", oParentShipmentLineKey);
	}

	public void setPrime_Line_No(Object oPrimeLineNo) {
		set("PRIME_LINE_NO", oPrimeLineNo);
	}

	public void setProduct_Class(Object oProductClass) {
		set("PRODUCT_CLASS", oProductClass);
	}

	public void setQuantity(Object oQuantity) {
		set("QUANTITY", oQuantity);
	}

	public void setRequested_Serial_No(Object oRequestedSerialNo) {
		set("REQUESTED_SERIAL_NO", oRequestedSerialNo);
	}

	public void setRequested_Tag_No(Object oRequestedTagNo) {
		set("REQUESTED_TAG_NO", oRequestedTagNo);
	}

	public void setSegment(Object oSegment) {
		set("SEGMENT", oSegment);
	}

	public void setSegment_Type(Object oSegmentType) {
		set("SEGMENT_TYPE", oSegmentType);
	}

	public void setShip_To_Customer_Id(Object oShipToCustomerId) {
		set("SHIP_TO_CUSTOMER_ID", oShipToCustomerId);
	}

	public void setShipment_Consolidation_Group_Id(Object oShipmentConsolidationGroupId) {
		set("SHIPMENT_CONSOLIDATION_GROUP_ID", oShipmentConsolidationGroupId);
	}

	public void setShipment_Key(Object oShipmentKey) {
		set("SHIPMENT_KEY", oShipmentKey);
	}

	public void setShipment_Line_Key(Object oShipmentLineKey) {
		set("SHIPMENT_LINE_KEY", oShipmentLineKey);
	}

	public void setShipment_Line_No(Object oShipmentLineNo) {
		set("SHIPMENT_LINE_NO", oShipmentLineNo);
	}

	public void setShipment_Sub_Line_No(Object oShipmentSubLineNo) {
		set("SHIPMENT_SUB_LINE_NO", oShipmentSubLineNo);
	}

	public void setSub_Line_No(Object oSubLineNo) {
		set("SUB_LINE_NO", oSubLineNo);
	}

	public void setUom(Object oUom) {
		set("UOM", oUom);
	}

	public static final String QUANTITY = "Quantity";

	public List<YFS_Shipment_Tag_Serial> getShipmentTagSerialList() {
		return getChildList("ShipmentTagSerialList");
	}

	public boolean isShipmentTagSerialListLoaded() {
		return isLoaded("ShipmentTagSerialList");
	}

	public void addShipmentTagSerial(YFS_Shipment_Tag_Serial oShipmentTagSerial) {
		addToChildList("ShipmentTagSerialList", oShipmentTagSerial);
	}

	public List<YFS_Instruction_Detail> getShipmentLineInstructionList() {
		return getChildList("ShipmentLineInstructionList");
	}

	public boolean isShipmentLineInstructionListLoaded() {
		return isLoaded("ShipmentLineInstructionList");
	}

	public YFS_Shipment getShipment() {
		return getParent("Shipment", YFS_Shipment::newInstance, "SHIPMENT_KEY");
	}

	public void setShipment(YFS_Shipment oParent) {
		setParent("Shipment", oParent, "SHIPMENT_KEY");
	}

	public YFS_Order_Header getOrderHeader() {
		return getParent("OrderHeader", YFS_Order_Header::newInstance, "ORDER_HEADER_KEY");
	}

	public void setOrderHeader(YFS_Order_Header oParent) {
		setParent("OrderHeader", oParent, "ORDER_HEADER_KEY");
	}

	public boolean isOrderHeaderLoaded() {
		return isLoaded("OrderHeader");
	}

	public YFS_Order_Line getOrderLine() {
		return getParent("OrderLine", YFS_Order_Line::newInstance, "ORDER_LINE_KEY");
	}

	public void setOrderLine(YFS_Order_Line oParent) {
		setParent("OrderLine", oParent, "ORDER_LINE_KEY");
	}

	public boolean isOrderLineLoaded() {
		return isLoaded("OrderLine");
	}

	public YFS_Order_Release getOrderRelease() {
		return getParent("OrderRelease", YFS_Order_Release::newInstance, "ORDER_RELEASE_KEY");
	}

	public boolean isOrderReleaseLoaded() {
		return isLoaded("OrderRelease");
	}

	public String getValue(String sXMLAttribute) {
		Object oValue = super.getValue(sXMLAttribute);
		return oValue == null ? null : String.valueOf(oValue);
	}

	public boolean equals(YFS_Shipment_Line oOther) {
		return oOther != null && YFCObject.equals(getShipment_Line_Key(), oOther.getShipment_Line_Key());
	}

	/**
	 * The same line: the same object, or a line with the same key.
	 */
	public boolean equals(Object oOther) {
		return this == oOther || (oOther instanceof YFS_Shipment_Line && !YFCObject.isVoid(getShipment_Line_Key())
				&& equals((YFS_Shipment_Line) oOther));
	}

	public int hashCode() {
		return YFS_Shipment_Line.class.hashCode();
	}

	public void setShipmentLineInstructionListLoaded(boolean bLoaded) {
		if (!bLoaded) {
			setChildList("ShipmentLineInstructionList", null);
		}
	}

	public YFS_Shipment_Line_Req_Tag getShipmentLineInvAttRequest() {
		List<YFS_Shipment_Line_Req_Tag> oList = getChildList("ShipmentLineInvAttRequest");
		return oList.isEmpty() ? null : oList.get(0);
	}

	public boolean isShipmentLineInvAttRequestLoaded() {
		return isLoaded("ShipmentLineInvAttRequest");
	}

	public void setShipmentLineInvAttRequest(YFS_Shipment_Line_Req_Tag oRequest) {
		setChildList("ShipmentLineInvAttRequest", new ArrayList<YFS_Shipment_Line_Req_Tag>());
		if (oRequest != null) {
			addToChildList("ShipmentLineInvAttRequest", oRequest);
		}
	}

	/**
	 * The container details of this line among the shipment's containers.
	 */
	public List getContainerDetailList() {
		List<YFS_Container_Details> oDetails = new ArrayList<YFS_Container_Details>();
		if (getShipment() != null) {
			for (Object oContainer : getShipment().getContainerList()) {
				for (Object oDetail : ((YFS_Shipment_Container) oContainer).getContainerDetailList()) {
					if (((YFS_Container_Details) oDetail).getShipmentLine() == this) {
						oDetails.add((YFS_Container_Details) oDetail);
					}
				}
			}
		}
		return oDetails;
	}

	public boolean isContainerDetailListLoaded() {
		return getShipment() != null && getShipment().isContainerListLoaded();
	}

	/**
	 * The line's tags and serials, those of the line itself and those packed in its container details.
	 */
	public List<YFS_Shipment_Tag_Serial> getAllShipmentTagSerialList() {
		List<YFS_Shipment_Tag_Serial> oList = new ArrayList<YFS_Shipment_Tag_Serial>(getShipmentTagSerialList());
		for (Object oDetail : getContainerDetailList()) {
			oList.addAll(((YFS_Container_Details) oDetail).getShipmentTagSerialList());
		}
		return oList;
	}

	public double getContainerizedQty() {
		double dQuantity = 0;
		for (Object oDetail : getContainerDetailList()) {
			if (!"Delete".equals(((YFS_Container_Details) oDetail).getAction())) {
				dQuantity += ((YFS_Container_Details) oDetail).getQuantity();
			}
		}
		return dQuantity;
	}

	public double getShipmentLineTagQty() {
		double dQuantity = 0;
		for (Object oSerial : getShipmentTagSerialList()) {
			dQuantity += ((YFS_Shipment_Tag_Serial) oSerial).getQuantity();
		}
		return dQuantity;
	}

	public double getShipmentLineActualQuantity() {
		return getQuantity();
	}

	/**
	 * The order decides: a shipment without orders (N) has none, one that may have them (M) has one for
	 * a line that names an order.
	 */
	public boolean isOrderAvailableOnSystem() {
		String sFlag = getShipment() == null ? null : getShipment().getOrder_Available_On_System();
		if ("N".equals(sFlag)) {
			return false;
		}
		return !"M".equals(sFlag) || !YFCObject.isVoid(getOrder_Header_Key());
	}

	// Kit and bundle lines: a component line names its parent line by ParentShipmentLineKey; a bundle
	// parent has the kit code BUNDLE.

	private List<YFS_Shipment_Line> getSiblings() {
		return getShipment() == null ? new ArrayList<YFS_Shipment_Line>() : getShipment().getShipmentLineList();
	}

	public YFS_Shipment_Line getKitParentShipmentLine() {
		return getKitParentShipmentLine(false);
	}

	/**
	 * The parent: the line this one was copied from as its component, else the line its
	 * ParentShipmentLineKey names, else the kit line with the same ShipmentLineNo and sub line 0.
	 */
	public YFS_Shipment_Line getKitParentShipmentLine(boolean bReadFromDB) {
		if (isLoaded("KitParentLine")) {
			return getParent("KitParentLine", YFS_Shipment_Line::newInstance, "PARENT_SHIPMENT_LINE_KEY");
		}
		for (YFS_Shipment_Line oLine : getSiblings()) {
			if (oLine != this && (YFCObject.isVoid(getParent_Shipment_Line_Key())
					? !isParentLine() && oLine.isParentLine() && oLine.getShipment_Line_No() == getShipment_Line_No()
							&& oLine.getShipment_Sub_Line_No() == 0
					: YFCObject.equals(getParent_Shipment_Line_Key(), oLine.getShipment_Line_Key()))) {
				return oLine;
			}
		}
		return bReadFromDB ? getParent("ParentLine", YFS_Shipment_Line::newInstance, "PARENT_SHIPMENT_LINE_KEY") : null;
	}

	public YFS_Shipment_Line getBundleParentLine() {
		if (isLoaded("BundleParentLine")) {
			return getParent("BundleParentLine", YFS_Shipment_Line::newInstance, "PARENT_SHIPMENT_LINE_KEY");
		}
		YFS_Shipment_Line oParent = getKitParentShipmentLine();
		return oParent != null && oParent.isBundleParentLine() ? oParent : null;
	}

	public void setBundleParentLine(YFS_Shipment_Line oParent) {
		setParent("BundleParentLine", oParent, "PARENT_SHIPMENT_LINE_KEY");
	}

	public List getComponentShipmentLineList() {
		List<YFS_Shipment_Line> oComponents = new ArrayList<YFS_Shipment_Line>();
		for (YFS_Shipment_Line oLine : getSiblings()) {
			if (oLine != this && oLine.getKitParentShipmentLine() == this) {
				oComponents.add(oLine);
			}
		}
		return oComponents;
	}

	public List getBundleComponentLineList() {
		if (!isLoaded("BundleComponentLineList")) {
			setChildList("BundleComponentLineList", isBundleParentLine() ? getComponentShipmentLineList() : new ArrayList());
		}
		return getChildList("BundleComponentLineList");
	}

	public boolean isBundleComponentLineListLoaded() {
		return isLoaded("BundleComponentLineList");
	}

	public void setBundleComponentLineList(List oList) {
		setChildList("BundleComponentLineList", oList);
	}

	public long getMaxShipmentSubLineNo() {
		long lMax = getShipment_Sub_Line_No();
		for (Object oLine : getComponentShipmentLineList()) {
			lMax = Math.max(lMax, ((YFS_Shipment_Line) oLine).getShipment_Sub_Line_No());
		}
		return lMax;
	}

	public boolean isParentLine() {
		return !YFCObject.isVoid(getKit_Code());
	}

	public boolean isBundleParentLine() {
		return "BUNDLE".equals(getKit_Code());
	}

	/**
	 * A component of a kit; a bundle's components are bundle component lines.
	 */
	public boolean isComponentLine() {
		return getKitParentShipmentLine() != null && !isBundleComponentLine();
	}

	public boolean isBundleComponentLine() {
		return getBundleParentLine() != null;
	}

	/**
	 * No item overrides are configured in the stand-in.
	 */
	public YFS_Item getItemOverride(String sOrganizationCode, YFS_Item oItem) {
		return oItem;
	}

	/**
	 * No attributes are protected in the stand-in.
	 */
	public Collection getColProtectedAttrSet() {
		return new ArrayList<String>();
	}

	/**
	 * Takes the other line's values and makes it this line's parent; the caller then sets what differs.
	 */
	public void copyFrom(YFS_Shipment_Line oOther) {
		copyValuesFrom(oOther);
		setShipment(oOther.getShipment());
		setParent("KitParentLine", oOther, "PARENT_SHIPMENT_LINE_KEY");
	}
}
