// Stand-in for the platform: the Shipment entity, a row of YFS_SHIPMENT.
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dom.YFCElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class YFS_Shipment extends YFCEntity {
	protected YFS_Shipment(YFSContext oContext) {
		super(oContext, "YFS_SHIPMENT", "SHIPMENT_KEY", "Shipment");
		addXMLAlias("ShipNode", "SHIPNODE_KEY");
		addXMLAlias("SCAC", "SCAC");
		addXMLAlias("ITNNo", "ITN_NO");
		addXMLAlias("ProfileID", "PROFILE_ID");
		addXMLAlias("ProfileIDProvidedBySterling", "PROFILE_ID_PROVIDED_BY_STERLING");
		addChildList("ShipmentLineList", "ShipmentLines", "ShipmentLine", YFS_Shipment_Line::newInstance, "SHIPMENT_KEY", null, "ShipmentLineNo,ShipmentSubLineNo");
		addChildList("ContainerList", "Containers", "Container", YFS_Shipment_Container::newInstance, "SHIPMENT_KEY", null, "ContainerNo");
		addChildList("ShipmentInstructionList", "Instructions", "Instruction", YFS_Instruction_Detail::newInstance, "REFERENCE_KEY", null);
		addChildList("NoteList", "Notes", "Note", YFS_Notes::newInstance, "TABLE_KEY", null);
		addChildList("Shipment_ChargeList", "ShipmentCharges", "ShipmentCharge", YFS_Load_Shipment_Charge::newInstance, "SHIPMENT_KEY", null, "ChargeCategory,ChargeName");
		addChildList("AdditionalDateList", "AdditionalDates", "AdditionalDate", YFS_Additional_Date::newInstance, "REFERENCE_KEY", null, "DateTypeId");
		addChildList("Special_Service_RefList", "SpecialServices", "SpecialService", YFS_Special_Service_Ref::newInstance, "REFERENCE_KEY", null, "SpecialServicesCode");
		addChildList("OrderInvoiceList", "OrderInvoices", "OrderInvoice", YFS_Order_Invoice::newInstance, "SHIPMENT_KEY", null);
		addChildList("LoadShipmentList", "LoadShipments", "LoadShipment", YFS_Load_Shipment::newInstance, "SHIPMENT_KEY", null);
		addChildList("ShipmentStatusAuditList", "ShipmentStatusAudits", "ShipmentStatusAudit", YFS_Shipment_Status_Audit::newInstance, "SHIPMENT_KEY", null);
	}

	public static YFS_Shipment newInstance(YFSContext oContext) {
		return new YFS_Shipment(oContext);
	}

	public static String getTableCode() {
		return "YFS_SHIPMENT";
	}

	public YTimestamp getActual_Delivery_Date() {
		return getTimestamp("ACTUAL_DELIVERY_DATE");
	}

	public double getActual_Freight_Charge() {
		return getDouble("ACTUAL_FREIGHT_CHARGE");
	}

	public YTimestamp getActual_Shipment_Date() {
		return getTimestamp("ACTUAL_SHIPMENT_DATE");
	}

	public String getBill_To_Address_Key() {
		return getString("BILL_TO_ADDRESS_KEY");
	}

	public String getBol_No() {
		return getString("BOL_NO");
	}

	public String getBuyer_Organization_Code() {
		return getString("BUYER_ORGANIZATION_CODE");
	}

	public String getBuyer_Receiving_Node_Id() {
		return getString("BUYER_RECEIVING_NODE_ID");
	}

	public String getCarrier_Service_Code() {
		return getString("CARRIER_SERVICE_CODE");
	}

	public String getCarrier_Type() {
		return getString("CARRIER_TYPE");
	}

	public double getContainerized_Quantity() {
		return getDouble("CONTAINERIZED_QUANTITY");
	}

	public String getCurrency() {
		return getString("CURRENCY");
	}

	public String getCustcarrier_Account_No() {
		return getString("CUSTCARRIER_ACCOUNT_NO");
	}

	public String getDelivery_Code() {
		return getString("DELIVERY_CODE");
	}

	public String getDelivery_Method() {
		return getString("DELIVERY_METHOD");
	}

	public YTimestamp getDelivery_Ts() {
		return getTimestamp("DELIVERY_TS");
	}

	public String getDocument_Type() {
		return getString("DOCUMENT_TYPE");
	}

	public String getEnterprise_Code() {
		return getString("ENTERPRISE_CODE");
	}

	public double getEstimated_Price() {
		return getDouble("ESTIMATED_PRICE");
	}

	public YTimestamp getExpected_Delivery_Date() {
		return getTimestamp("EXPECTED_DELIVERY_DATE");
	}

	public YTimestamp getExpected_Pick_Date() {
		return getTimestamp("EXPECTED_PICK_DATE");
	}

	public YTimestamp getExpected_Shipment_Date() {
		return getTimestamp("EXPECTED_SHIPMENT_DATE");
	}

	public String getFreight_Terms() {
		return getString("FREIGHT_TERMS");
	}

	public String getFrom_Address_Key() {
		return getString("FROM_ADDRESS_KEY");
	}

	public String getHazardous_Material_Flag() {
		return getString("HAZARDOUS_MATERIAL_FLAG");
	}

	public String getITN_No() {
		return getString("ITN_NO");
	}

	public String getIs_Pack_Process_Complete() {
		return getString("IS_PACK_PROCESS_COMPLETE");
	}

	public String getIs_Product_Placing_Complete() {
		return getString("IS_PRODUCT_PLACING_COMPLETE");
	}

	public String getIs_Single_Order() {
		return getString("IS_SINGLE_ORDER");
	}

	public String getLevel_Of_Service() {
		return getString("LEVEL_OF_SERVICE");
	}

	public String getLines_Entered() {
		return getString("LINES_ENTERED");
	}

	public String getManifest_Key() {
		return getString("MANIFEST_KEY");
	}

	public String getManifest_No() {
		return getString("MANIFEST_NO");
	}

	public String getMerge_Node() {
		return getString("MERGE_NODE");
	}

	public YTimestamp getMust_Ship_Before_Date() {
		return getTimestamp("MUST_SHIP_BEFORE_DATE");
	}

	public String getOrder_Available_On_System() {
		return getString("ORDER_AVAILABLE_ON_SYSTEM");
	}

	public String getOrder_Header_Key() {
		return getString("ORDER_HEADER_KEY");
	}

	public String getOrder_No() {
		return getString("ORDER_NO");
	}

	public String getOrder_Release_Key() {
		return getString("ORDER_RELEASE_KEY");
	}

	public String getPack_And_Hold() {
		return getString("PACK_AND_HOLD");
	}

	public String getPipeline_Key() {
		return getString("PIPELINE_KEY");
	}

	public void setPipeline_Key(String sPipelineKey) {
		set("PIPELINE_KEY", sPipelineKey);
	}

	public String getPriority_Code() {
		return getString("PRIORITY_CODE");
	}

	public String getPro_No() {
		return getString("PRO_NO");
	}

	public String getProfile_ID_Provided_By_Sterling() {
		return getString("PROFILE_ID_PROVIDED_BY_STERLING");
	}

	public String getReceiving_Node() {
		return getString("RECEIVING_NODE");
	}

	public String getRequested_Carrier_Service_Code() {
		return getString("REQUESTED_CARRIER_SERVICE_CODE");
	}

	public YTimestamp getRequested_Delivery_Date() {
		return getTimestamp("REQUESTED_DELIVERY_DATE");
	}

	public YTimestamp getRequested_Shipment_Date() {
		return getTimestamp("REQUESTED_SHIPMENT_DATE");
	}

	public String getRouting_Guide_Maintained() {
		return getString("ROUTING_GUIDE_MAINTAINED");
	}

	public String getScac() {
		return getString("SCAC");
	}

	public String getSeller_Organization_Code() {
		return getString("SELLER_ORGANIZATION_CODE");
	}

	public YTimestamp getShip_Date() {
		return getTimestamp("SHIP_DATE");
	}

	public String getShip_Mode() {
		return getString("SHIP_MODE");
	}

	public String getShipment_Confirm_Updates_Done() {
		return getString("SHIPMENT_CONFIRM_UPDATES_DONE");
	}

	public String getShipment_Containerized_Flag() {
		return getString("SHIPMENT_CONTAINERIZED_FLAG");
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

	public String getStatus() {
		return getString("STATUS");
	}

	public YTimestamp getStatus_Date() {
		return getTimestamp("STATUS_DATE");
	}

	public void setStatus(String sStatus) {
		set("STATUS", sStatus);
	}

	public void setStatus_Date(Object oStatusDate) {
		set("STATUS_DATE", oStatusDate);
	}

	public String getTo_Address_Key() {
		return getString("TO_ADDRESS_KEY");
	}

	public double getTotal_Actual_Charge() {
		return getDouble("TOTAL_ACTUAL_CHARGE");
	}

	public double getTotal_Estimated_Charge() {
		return getDouble("TOTAL_ESTIMATED_CHARGE");
	}

	public double getTotal_Quantity() {
		return getDouble("TOTAL_QUANTITY");
	}

	public double getTotal_Volume() {
		return getDouble("TOTAL_VOLUME");
	}

	public String getTotal_Volume_Uom() {
		return getString("TOTAL_VOLUME_UOM");
	}

	public double getTotal_Weight() {
		return getDouble("TOTAL_WEIGHT");
	}

	public String getTotal_Weight_Uom() {
		return getString("TOTAL_WEIGHT_UOM");
	}

	public String getWork_Order_Appt_Key() {
		return getString("WORK_ORDER_APPT_KEY");
	}

	public String getWork_Order_Key() {
		return getString("WORK_ORDER_KEY");
	}

	public void setActual_Delivery_Date(Object oActualDeliveryDate) {
		set("ACTUAL_DELIVERY_DATE", oActualDeliveryDate);
	}

	public void setActual_Freight_Charge(Object oActualFreightCharge) {
		set("ACTUAL_FREIGHT_CHARGE", oActualFreightCharge);
	}

	public void setActual_Shipment_Date(Object oActualShipmentDate) {
		set("ACTUAL_SHIPMENT_DATE", oActualShipmentDate);
	}

	public void setBill_To_Address_Key(Object oBillToAddressKey) {
		set("BILL_TO_ADDRESS_KEY", oBillToAddressKey);
	}

	public void setBol_No(Object oBolNo) {
		set("BOL_NO", oBolNo);
	}

	public void setBuyer_Organization_Code(Object oBuyerOrganizationCode) {
		set("BUYER_ORGANIZATION_CODE", oBuyerOrganizationCode);
	}

	public void setBuyer_Receiving_Node_Id(Object oBuyerReceivingNodeId) {
		set("BUYER_RECEIVING_NODE_ID", oBuyerReceivingNodeId);
	}

	public void setCarrier_Service_Code(Object oCarrierServiceCode) {
		set("CARRIER_SERVICE_CODE", oCarrierServiceCode);
	}

	public void setCarrier_Type(Object oCarrierType) {
		set("CARRIER_TYPE", oCarrierType);
	}

	public void setContainerized_Quantity(Object oContainerizedQuantity) {
		set("CONTAINERIZED_QUANTITY", oContainerizedQuantity);
	}

	public void setCurrency(Object oCurrency) {
		set("CURRENCY", oCurrency);
	}

	public void setCustcarrier_Account_No(Object oCustcarrierAccountNo) {
		set("CUSTCARRIER_ACCOUNT_NO", oCustcarrierAccountNo);
	}

	public void setDelivery_Code(Object oDeliveryCode) {
		set("DELIVERY_CODE", oDeliveryCode);
	}

	public void setDelivery_Method(Object oDeliveryMethod) {
		set("DELIVERY_METHOD", oDeliveryMethod);
	}

	public void setDelivery_Ts(Object oDeliveryTs) {
		set("DELIVERY_TS", oDeliveryTs);
	}

	public void setDocument_Type(Object oDocumentType) {
		set("DOCUMENT_TYPE", oDocumentType);
	}

	public void setEnterprise_Code(Object oEnterpriseCode) {
		set("ENTERPRISE_CODE", oEnterpriseCode);
	}

	public void setEstimated_Price(Object oEstimatedPrice) {
		set("ESTIMATED_PRICE", oEstimatedPrice);
	}

	public void setExpected_Delivery_Date(Object oExpectedDeliveryDate) {
		set("EXPECTED_DELIVERY_DATE", oExpectedDeliveryDate);
	}

	public void setExpected_Pick_Date(Object oExpectedPickDate) {
		set("EXPECTED_PICK_DATE", oExpectedPickDate);
	}

	public void setExpected_Shipment_Date(Object oExpectedShipmentDate) {
		set("EXPECTED_SHIPMENT_DATE", oExpectedShipmentDate);
	}

	public void setFreight_Terms(Object oFreightTerms) {
		set("FREIGHT_TERMS", oFreightTerms);
	}

	public void setFrom_Address_Key(Object oFromAddressKey) {
		set("FROM_ADDRESS_KEY", oFromAddressKey);
	}

	public void setHas_Other_Shipments(Object oHasOtherShipments) {
		set("HAS_OTHER_SHIPMENTS", oHasOtherShipments);
	}

	public void setHazardous_Material_Flag(Object oHazardousMaterialFlag) {
		set("HAZARDOUS_MATERIAL_FLAG", oHazardousMaterialFlag);
	}

	public void setLevel_Of_Service(Object oLevelOfService) {
		set("LEVEL_OF_SERVICE", oLevelOfService);
	}

	public void setLines_Entered(Object oLinesEntered) {
		set("LINES_ENTERED", oLinesEntered);
	}

	public void setMerge_Node(Object oMergeNode) {
		set("MERGE_NODE", oMergeNode);
	}

	public void setMust_Ship_Before_Date(Object oMustShipBeforeDate) {
		set("MUST_SHIP_BEFORE_DATE", oMustShipBeforeDate);
	}

	public void setNext_Alert_Ts(Object oNextAlertTs) {
		set("NEXT_ALERT_TS", oNextAlertTs);
	}

	public void setNum_Of_Cartons(Object oNumOfCartons) {
		set("NUM_OF_CARTONS", oNumOfCartons);
	}

	public void setOrder_Available_On_System(Object oOrderAvailableOnSystem) {
		set("ORDER_AVAILABLE_ON_SYSTEM", oOrderAvailableOnSystem);
	}

	public void setOrder_Header_Key(Object oOrderHeaderKey) {
		set("ORDER_HEADER_KEY", oOrderHeaderKey);
	}

	public void setOrder_No(Object oOrderNo) {
		set("ORDER_NO", oOrderNo);
	}

	public void setOrder_Release_Key(Object oOrderReleaseKey) {
		set("ORDER_RELEASE_KEY", oOrderReleaseKey);
	}

	public void setPack_And_Hold(Object oPackAndHold) {
		set("PACK_AND_HOLD", oPackAndHold);
	}

	public void setPriority_Code(Object oPriorityCode) {
		set("PRIORITY_CODE", oPriorityCode);
	}

	public void setProfile_ID_Provided_By_Sterling(Object oProfileIDProvidedBySterling) {
		set("PROFILE_ID_PROVIDED_BY_STERLING", oProfileIDProvidedBySterling);
	}

	public void setProfile_Id(Object oProfileId) {
		set("PROFILE_ID", oProfileId);
	}

	public void setReceiving_Node(Object oReceivingNode) {
		set("RECEIVING_NODE", oReceivingNode);
	}

	public void setRelease_No(Object oReleaseNo) {
		set("RELEASE_NO", oReleaseNo);
	}

	public void setRequested_Carrier_Service_Code(Object oRequestedCarrierServiceCode) {
		set("REQUESTED_CARRIER_SERVICE_CODE", oRequestedCarrierServiceCode);
	}

	public void setRequested_Delivery_Date(Object oRequestedDeliveryDate) {
		set("REQUESTED_DELIVERY_DATE", oRequestedDeliveryDate);
	}

	public void setRequested_Shipment_Date(Object oRequestedShipmentDate) {
		set("REQUESTED_SHIPMENT_DATE", oRequestedShipmentDate);
	}

	public void setRouting_Error_Code(Object oRoutingErrorCode) {
		set("ROUTING_ERROR_CODE", oRoutingErrorCode);
	}

	public void setRouting_Guide_Maintained(Object oRoutingGuideMaintained) {
		set("ROUTING_GUIDE_MAINTAINED", oRoutingGuideMaintained);
	}

	public void setRouting_Source(Object oRoutingSource) {
		set("ROUTING_SOURCE", oRoutingSource);
	}

	public void setScac(Object oScac) {
		set("SCAC", oScac);
	}

	public void setScac_Integration_Required(Object oScacIntegrationRequired) {
		set("SCAC_INTEGRATION_REQUIRED", oScacIntegrationRequired);
	}

	public void setSeller_Organization_Code(Object oSellerOrganizationCode) {
		set("SELLER_ORGANIZATION_CODE", oSellerOrganizationCode);
	}

	public void setShip_Date(Object oShipDate) {
		set("SHIP_DATE", oShipDate);
	}

	public void setShip_Mode(Object oShipMode) {
		set("SHIP_MODE", oShipMode);
	}

	public void setShipment_Closed_Flag(Object oShipmentClosedFlag) {
		set("SHIPMENT_CLOSED_FLAG", oShipmentClosedFlag);
	}

	public void setShipment_Confirm_Updates_Done(Object oShipmentConfirmUpdatesDone) {
		set("SHIPMENT_CONFIRM_UPDATES_DONE", oShipmentConfirmUpdatesDone);
	}

	public void setShipment_Containerized_Flag(Object oShipmentContainerizedFlag) {
		set("SHIPMENT_CONTAINERIZED_FLAG", oShipmentContainerizedFlag);
	}

	public void setShipment_Deliver_Updates_Done(Object oShipmentDeliverUpdatesDone) {
		set("SHIPMENT_DELIVER_UPDATES_DONE", oShipmentDeliverUpdatesDone);
	}

	public void setShipment_No(Object oShipmentNo) {
		set("SHIPMENT_NO", oShipmentNo);
	}

	public void setShipment_Planned_Flag(Object oShipmentPlannedFlag) {
		set("SHIPMENT_PLANNED_FLAG", oShipmentPlannedFlag);
	}

	public void setShipnode_Key(Object oShipnodeKey) {
		set("SHIPNODE_KEY", oShipnodeKey);
	}

	public void setTo_Address_Key(Object oToAddressKey) {
		set("TO_ADDRESS_KEY", oToAddressKey);
	}

	public void setTotal_Actual_Charge(Object oTotalActualCharge) {
		set("TOTAL_ACTUAL_CHARGE", oTotalActualCharge);
	}

	public void setTotal_Estimated_Charge(Object oTotalEstimatedCharge) {
		set("TOTAL_ESTIMATED_CHARGE", oTotalEstimatedCharge);
	}

	public void setTotal_Quantity(Object oTotalQuantity) {
		set("TOTAL_QUANTITY", oTotalQuantity);
	}

	public void setTotal_Volume(Object oTotalVolume) {
		set("TOTAL_VOLUME", oTotalVolume);
	}

	public void setTotal_Volume_Uom(Object oTotalVolumeUom) {
		set("TOTAL_VOLUME_UOM", oTotalVolumeUom);
	}

	public void setTotal_Weight(Object oTotalWeight) {
		set("TOTAL_WEIGHT", oTotalWeight);
	}

	public void setTotal_Weight_Uom(Object oTotalWeightUom) {
		set("TOTAL_WEIGHT_UOM", oTotalWeightUom);
	}

	public void setWork_Order_Appt_Key(Object oWorkOrderApptKey) {
		set("WORK_ORDER_APPT_KEY", oWorkOrderApptKey);
	}

	public void setWork_Order_Key(Object oWorkOrderKey) {
		set("WORK_ORDER_KEY", oWorkOrderKey);
	}

	public List<YFS_Shipment_Line> getShipmentLineList() {
		return getChildList("ShipmentLineList");
	}

	public boolean isShipmentLineListLoaded() {
		return isLoaded("ShipmentLineList");
	}

	public void addShipmentLine(YFS_Shipment_Line oShipmentLine) {
		addToChildList("ShipmentLineList", oShipmentLine);
	}

	public List<YFS_Shipment_Container> getContainerList() {
		return getChildList("ContainerList");
	}

	public boolean isContainerListLoaded() {
		return isLoaded("ContainerList");
	}

	public void addContainer(YFS_Shipment_Container oShipmentContainer) {
		addToChildList("ContainerList", oShipmentContainer);
	}

	public void setContainerList(ArrayList oList) {
		setChildList("ContainerList", oList);
	}

	public List<YFS_Instruction_Detail> getShipmentInstructionList() {
		return getChildList("ShipmentInstructionList");
	}

	public boolean isShipmentInstructionListLoaded() {
		return isLoaded("ShipmentInstructionList");
	}

	public void addShipmentInstruction(YFS_Instruction_Detail oInstructionDetail) {
		addToChildList("ShipmentInstructionList", oInstructionDetail);
	}

	public void setShipmentInstructionList(ArrayList oList) {
		setChildList("ShipmentInstructionList", oList);
	}

	public List<YFS_Notes> getNoteList() {
		return getChildList("NoteList");
	}

	public boolean isNoteListLoaded() {
		return isLoaded("NoteList");
	}

	public List<YFS_Load_Shipment_Charge> getShipment_ChargeList() {
		return getChildList("Shipment_ChargeList");
	}

	public boolean isShipment_ChargeListLoaded() {
		return isLoaded("Shipment_ChargeList");
	}

	public void addShipment_Charge(YFS_Load_Shipment_Charge oLoadShipmentCharge) {
		addToChildList("Shipment_ChargeList", oLoadShipmentCharge);
	}

	public void setShipment_ChargeList(ArrayList oList) {
		setChildList("Shipment_ChargeList", oList);
	}

	public List<YFS_Additional_Date> getAdditionalDateList() {
		return getChildList("AdditionalDateList");
	}

	public boolean isAdditionalDateListLoaded() {
		return isLoaded("AdditionalDateList");
	}

	public void addAdditionalDate(YFS_Additional_Date oAdditionalDate) {
		addToChildList("AdditionalDateList", oAdditionalDate);
	}

	public void setAdditionalDateList(ArrayList oList) {
		setChildList("AdditionalDateList", oList);
	}

	public List<YFS_Special_Service_Ref> getSpecial_Service_RefList() {
		return getChildList("Special_Service_RefList");
	}

	public boolean isSpecial_Service_RefListLoaded() {
		return isLoaded("Special_Service_RefList");
	}

	public void addSpecial_Service_Ref(YFS_Special_Service_Ref oSpecialServiceRef) {
		addToChildList("Special_Service_RefList", oSpecialServiceRef);
	}

	public void setSpecial_Service_RefList(ArrayList oList) {
		setChildList("Special_Service_RefList", oList);
	}

	public List<YFS_Order_Invoice> getOrderInvoiceList() {
		return getChildList("OrderInvoiceList");
	}

	public boolean isOrderInvoiceListLoaded() {
		return isLoaded("OrderInvoiceList");
	}

	public void setOrderInvoiceList(ArrayList<YFS_Order_Invoice> oList) {
		setChildList("OrderInvoiceList", oList);
	}

	public List<YFS_Load_Shipment> getLoadShipmentList() {
		return getChildList("LoadShipmentList");
	}

	public List<YFS_Shipment_Status_Audit> getShipmentStatusAuditList() {
		return getChildList("ShipmentStatusAuditList");
	}

	public YFS_Ship_Node getShipNode() {
		return getParent("ShipNode", YFS_Ship_Node::newInstance, "SHIPNODE_KEY");
	}

	public YFS_Organization getSeller_Organization() {
		return getParent("SellerOrganization", YFS_Organization::newInstance, "SELLER_ORGANIZATION_CODE");
	}

	public YFS_Manifest getManifest() {
		return getParent("Manifest", YFS_Manifest::newInstance, "MANIFEST_KEY");
	}

	public YFS_Load getOrigin_Load() {
		return getParent("OriginLoad", YFS_Load::newInstance, "ORIGIN_LOAD_KEY");
	}

	public YFS_Person_Info getToAddress() {
		return getParent("ToAddress", YFS_Person_Info::newInstance, "TO_ADDRESS_KEY");
	}

	public boolean isToAddressLoaded() {
		return isLoaded("ToAddress");
	}

	public YFS_Person_Info getBillToAddress() {
		return getParent("BillToAddress", YFS_Person_Info::newInstance, "BILL_TO_ADDRESS_KEY");
	}

	public boolean isBillToAddressLoaded() {
		return isLoaded("BillToAddress");
	}

	public YFS_Person_Info getFromAddress() {
		return getParent("FromAddress", YFS_Person_Info::newInstance, "FROM_ADDRESS_KEY");
	}

	public boolean isFromAddressLoaded() {
		return isLoaded("FromAddress");
	}

	public YFS_Shipment readXML(YFCElement oElem) {
		return (YFS_Shipment) super.readXML(oElem);
	}

	public static boolean isVoid(Object oValue) {
		return YFCObject.isVoid(oValue);
	}

	public boolean equals(YFS_Shipment oOther) {
		return oOther != null && YFCObject.equals(getShipment_Key(), oOther.getShipment_Key());
	}

	public YFS_Shipment_Line getShipmentLine(String sShipmentLineKey) {
		for (Object oLine : getShipmentLineList()) {
			if (YFCObject.equals(sShipmentLineKey, ((YFS_Shipment_Line) oLine).getShipment_Line_Key())) {
				return (YFS_Shipment_Line) oLine;
			}
		}
		return null;
	}

	/**
	 * The lines whose inventory a confirm moves: all the shipment's lines.
	 */
	public List getShipmentLineListForInventoryUpdate() {
		return getShipmentLineList();
	}

	/**
	 * A shipment is inbound when its document type is a return (0003) or a purchase order (0005);
	 * every other shipment is outbound.
	 */
	public boolean isInbound() {
		return "0003".equals(getDocument_Type()) || "0005".equals(getDocument_Type());
	}

	public boolean isOutbound() {
		return !isInbound();
	}

	public boolean isTransfer() {
		return "0006".equals(getDocument_Type());
	}

	public boolean isAppointmentRequired() {
		return "Y".equals(getString("IS_APPOINTMENT_REQD"));
	}

	/**
	 * No item validation is configured in the stand-in.
	 */
	public boolean isItemValidationRequired() {
		return false;
	}

	public YFS_Ship_Node getShipNode(YFSContext oContext, boolean bReadFromCache) {
		return getShipNode();
	}

	private String getShipNodeAttribute(String sAttribute) {
		return getShipNode() == null ? null : getShipNode().getAttribute(sAttribute);
	}

	public String getShipNodeCurrency(YFSContext oContext) {
		return getShipNodeAttribute("Currency");
	}

	public String getShipNodeItemDimensionUom(YFSContext oContext) {
		return getShipNodeAttribute("ItemDimensionUom");
	}

	public String getShipNodeItemVolumeUom(YFSContext oContext) {
		return getShipNodeAttribute("ItemVolumeUom");
	}

	public String getShipNodeItemWeightUom(YFSContext oContext) {
		return getShipNodeAttribute("ItemWeightUom");
	}

	public String getBreakBulkLoadKey() {
		return getString("BREAK_BULK_LOAD_KEY");
	}

	public boolean doesShipmentBelongToLoad(YFSContext oContext) {
		return !getLoadShipmentList().isEmpty();
	}

	/**
	 * The load of the shipment's first load leg.
	 */
	public YFS_Load getLoadFromLoadShipment() {
		List oLegs = getLoadShipmentList();
		return oLegs.isEmpty() ? null : ((YFS_Load_Shipment) oLegs.get(0)).getLoad();
	}

	/**
	 * The load of the shipment's last load leg.
	 */
	public YFS_Load getLastLegLoadForShipment() {
		List oLegs = getLoadShipmentList();
		return oLegs.isEmpty() ? null : ((YFS_Load_Shipment) oLegs.get(oLegs.size() - 1)).getLoad();
	}

	public void removeShipmentFromLoad(YFSContext oContext, YFS_Load oLoad) {
		for (Object oLeg : new ArrayList(getLoadShipmentList())) {
			YFS_Load_Shipment oLoadShipment = (YFS_Load_Shipment) oLeg;
			if (oLoad == null || YFCObject.equals(oLoadShipment.getLoad_Key(), oLoad.getLoad_Key())) {
				oLoadShipment.delete();
				getLoadShipmentList().remove(oLeg);
			}
		}
	}

	public double getMaxNoteSequenceNo() {
		double dMax = 0;
		for (Object oNote : getNoteList()) {
			dMax = Math.max(dMax, ((YFS_Notes) oNote).getSequence_No());
		}
		return dMax;
	}

	public String getReasonCode() {
		return getAttribute("ReasonCode");
	}

	public String getReasonText() {
		return getAttribute("ReasonText");
	}

	/**
	 * An actual freight charge was given for the shipment itself.
	 */
	public boolean hasActualChargePassed() {
		return !YFCObject.isVoid(getAttribute("ActualFreightCharge")) || getActual_Freight_Charge() != 0;
	}

	public boolean hasNonProFormaInvoices() {
		for (Object oInvoice : getOrderInvoiceList()) {
			if (!"PRO_FORMA".equals(((YFS_Order_Invoice) oInvoice).getInvoice_Type())) {
				return true;
			}
		}
		return false;
	}

	public void setIs_Pack_Process_Complete() {
		set("IS_PACK_PROCESS_COMPLETE", "Y");
	}

	public void setIs_Pack_Process_Complete(String sOverrideModificationRules, boolean bComplete) {
		set("IS_PACK_PROCESS_COMPLETE", bComplete ? "Y" : "N");
	}

	public void setIs_Product_Placing_Complete() {
		set("IS_PRODUCT_PLACING_COMPLETE", "Y");
	}

	/**
	 * 01 when nothing is packed, 02 when part of the lines' quantity is in containers, 03 when all of it is.
	 */
	public void setShipment_Containerized_Flag() {
		double dQuantity = 0;
		double dContainerized = 0;
		for (Object oLine : getShipmentLineList()) {
			dQuantity += ((YFS_Shipment_Line) oLine).getQuantity();
			dContainerized += ((YFS_Shipment_Line) oLine).getContainerizedQty();
		}
		set("SHIPMENT_CONTAINERIZED_FLAG", dContainerized <= 0 ? "01" : dContainerized < dQuantity ? "02" : "03");
	}

	// Hold types: the stand-in has no hold types configured, so nothing is held and nothing is raised.

	public void canShipmentBeProcessedForHoldType(YFSContext oContext, String sProcess) {
	}

	public void validateProcessShipment(String sProcess) {
	}

	public void validateHoldTypeChanges(YFSContext oContext) {
	}

	public void registerHoldTypeChanges(YFSContext oContext) {
	}

	public void performHoldTypeUpdates(YFSContext oContext, String sTransactionId) {
	}

	public void raiseHoldTypeEvents(YFSContext oContext, String sTransactionId) {
	}

	public void setAuditKeyOnHoldTypes(YFSContext oContext, String sAuditKey) {
	}

	public boolean isShipmentHoldTypeListLoaded() {
		return false;
	}

	public Set getShipmentHoldEvents() {
		return Collections.emptySet();
	}

	public void setShipmentHoldEvents(Set oEvents) {
	}

	public void setModTypeSet(Set oModTypes) {
	}

	// Node and bill-to validation: the stand-in has no such configuration.

	public void validateNodesForShipment(YFSContext oContext, YFS_Shipment oShipment) {
	}

	public void validateBillToForShipment(YFSContext oContext, YFS_Shipment oShipment) {
	}
}
