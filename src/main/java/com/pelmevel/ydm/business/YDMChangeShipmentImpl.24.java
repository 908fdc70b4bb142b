package com.pelmevel.ydm.business;
import com.pelmevel.shared.dbclasses.YFS_Inbound_ComplianceDBHome;
import com.pelmevel.shared.dbclasses.YFS_OrganizationDBHome;
import com.pelmevel.shared.dbclasses.YFS_Outbound_ConstraintsDBHome;
import com.pelmevel.shared.dbclasses.YFS_Planned_TaskDBHome;
import com.pelmevel.shared.dbclasses.YFS_ShipmentDBHome;
import com.pelmevel.shared.dbi.YFS_Inbound_Compliance;
import com.pelmevel.shared.dbi.YFS_Order_Header;
import com.pelmevel.shared.dbi.YFS_Organization;
import com.pelmevel.shared.dbi.YFS_Outbound_Constraints;
import com.pelmevel.shared.dbi.YFS_Shipment;
import com.pelmevel.shared.dbi.YFS_Shipment_Line;
import com.pelmevel.shared.dbi.YFS_Task_Queue;
import com.pelmevel.shared.dbi.YFS_Transaction;
import com.pelmevel.shared.dbi.YFS_Work_Order;
import com.pelmevel.shared.dbi.YFS_Work_Order_Appt;
import com.pelmevel.shared.vas.VASFactory;
import com.pelmevel.shared.ycp.YCPConstants;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ycp.YSharedConsts;
import com.pelmevel.shared.ydm.YDMChangeShipment;
import com.pelmevel.shared.ysc.YSCFactory;
import com.pelmevel.shared.ysc.resourceplanning.YSCResourcePlanningInterface;
import com.pelmevel.ycp.common.YCPAuditHeaderHandler;
import com.pelmevel.ycp.common.YCPConfigurationManager;
import com.pelmevel.ycp.wf.server.YFSWorkFlowManager;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfs.core.YFSSystem;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

public class YDMChangeShipmentImpl implements YDMChangeShipment, YSharedConsts, YCPConstants {
	private static YFCLogCategory _cat = YFCLogCategory.instance(YDMChangeShipmentImpl.class.getName());
	private String _sTransactionId = "";
	// Set when an inventory tag is required for the lines of this shipment.
	private boolean bIsInventoryTagRequired = false;

	// Will fillup the empty fields of the passed in Shipment element from the corresponding fields of the order header.
	private static void fillOrderHeaderAttributes(YFCElement oShipmentElem, YFS_Order_Header oOrderHeader) {
		// With no order header there is nothing to copy from, and the element is left as passed
		// in.
		if (oOrderHeader == null)
			return;

		// DoNotConsolidate is copied only when the order says "Y"; any other order value leaves
		// the shipment attribute void.
		if (YFCObject.isVoid(oShipmentElem.getAttribute("DoNotConsolidate")) && YFCCommon.equals(oOrderHeader.getDo_Not_Consolidate(), "Y")) {
			oShipmentElem.setAttribute("DoNotConsolidate", oOrderHeader.getDo_Not_Consolidate());
		}

		if (YFCObject.isVoid(oShipmentElem.getAttribute("ShipDate")))
			oShipmentElem.setAttribute("ShipDate", oOrderHeader.getReq_Ship_Date());
		if (YFCObject.isVoid(oShipmentElem.getAttribute("DeliveryTS")))
			oShipmentElem.setAttribute("DeliveryTS", oOrderHeader.getReq_Delivery_Date());
		if (YFCObject.isVoid(oShipmentElem.getAttribute("BuyerReceivingNodeId"))) {
			oShipmentElem.setAttribute("BuyerReceivingNodeId", oOrderHeader.getBuyer_Receiving_Node_Id());
		}
		// For a return, the direction is reversed: the order's ship node becomes the receiving
		// node, and its ship-to key becomes the from-address.
		if (oOrderHeader.isReturn()) {
			if (YFCObject.isVoid(oShipmentElem.getAttribute("ReceivingNode")))
				oShipmentElem.setAttribute("ReceivingNode", oOrderHeader.getShip_Node());
			if (YFCObject.isVoid(oShipmentElem.getAttribute("FromAddressKey")))
				oShipmentElem.setAttribute("FromAddressKey", oOrderHeader.getShip_To_Key());
		} else {
			if (YFCObject.isVoid(oShipmentElem.getAttribute("ShipNode")))
				oShipmentElem.setAttribute("ShipNode", oOrderHeader.getShip_Node());
			if (YFCObject.isVoid(oShipmentElem.getAttribute("ToAddressKey")))
				oShipmentElem.setAttribute("ToAddressKey", oOrderHeader.getShip_To_Key());
			if (YFCObject.isVoid(oShipmentElem.getAttribute("ShipToCustomerId")))
				oShipmentElem.setAttribute("ShipToCustomerId", oOrderHeader.getShip_To_Id());
			if (YFCObject.isVoid(oShipmentElem.getAttribute("BillToCustomerId")))
				oShipmentElem.setAttribute("BillToCustomerId", oOrderHeader.getBill_To_Id());
			if (YFCObject.isVoid(oShipmentElem.getAttribute("BillToAddressKey")))
				oShipmentElem.setAttribute("BillToAddressKey", oOrderHeader.getBill_To_Key());
		}
		if (YFCObject.isVoid(oShipmentElem.getAttribute("SCAC")))
			oShipmentElem.setAttribute("SCAC", oOrderHeader.getScac());
		if (YFCObject.isVoid(oShipmentElem.getAttribute("CarrierServiceCode"))) {
			// The choice depends on the order's SCAC, not the shipment's. Without an order SCAC,
			// the order's carrier service code goes only into RequestedCarrierServiceCode, and
			// only if that is still void.
			if (YFCObject.isVoid(oOrderHeader.getScac())) {
				if(YFCObject.isVoid(oShipmentElem.getAttribute("RequestedCarrierServiceCode"))) {
					oShipmentElem.setAttribute("RequestedCarrierServiceCode", oOrderHeader.getCarrier_Service_Code());
				}
			} else {
				oShipmentElem.setAttribute("CarrierServiceCode", oOrderHeader.getCarrier_Service_Code());
			}			
		}			
		if (YFCObject.isVoid(oShipmentElem.getAttribute("FreightTerms")))
			oShipmentElem.setAttribute("FreightTerms", oOrderHeader.getFob());
		if (YFCObject.isVoid(oShipmentElem.getAttribute("DeliveryCode")))
			oShipmentElem.setAttribute("DeliveryCode", oOrderHeader.getDelivery_Code());
		if (YFCObject.isVoid(oShipmentElem.getAttribute("CarrierAccountNo")))
			oShipmentElem.setAttribute("CarrierAccountNo", oOrderHeader.getCustcarrier_Account_No());
		if (YFCObject.isVoid(oShipmentElem.getAttribute("SellerOrganizationCode")))
			oShipmentElem.setAttribute("SellerOrganizationCode", oOrderHeader.getSeller_Organization_Code());
		if (YFCObject.isVoid(oShipmentElem.getAttribute("BuyerOrganizationCode")))
			oShipmentElem.setAttribute("BuyerOrganizationCode", oOrderHeader.getBuyer_Organization_Code());
		if (YFCObject.isVoid(oShipmentElem.getAttribute("DocumentType")))
			oShipmentElem.setAttribute("DocumentType", oOrderHeader.getDocument_Type());
		if (YFCObject.isVoid(oShipmentElem.getAttribute("EnterpriseCode")))
			oShipmentElem.setAttribute("EnterpriseCode", oOrderHeader.getEnterpriseKey());
		if (YFCObject.isVoid(oShipmentElem.getAttribute("OrderType"))) {
			oShipmentElem.setAttribute("OrderType", oOrderHeader.getOrder_Type());
		}
		if (YFCObject.isVoid(oShipmentElem.getAttribute("Currency"))) {
			oShipmentElem.setAttribute("Currency", oOrderHeader.getCurrency());
			// This overwrites the value just set. An order with no currency falls back to the
			// enterprise currency.
			if (YFCObject.isVoid(oOrderHeader.getCurrency()))
				oShipmentElem.setAttribute("Currency", oOrderHeader.getEnterprise_Currency());
		}
	}

	// perform the task Q updates: search for all ESP evaluator tasks belonging to this shipment and
	// change their available date to the current date.

	private void performTaskQUpdates(YFSContext oEnv, YFS_Shipment oShipment) {
		_cat.debug("Inside perform task Q updates");

		String sShipmentKey = oShipment.getShipment_Key();
		String sDocumentType = oShipment.getDocument_Type();
		YFS_Transaction oTran = YFSWorkFlowManager.getTransaction(oEnv, sDocumentType, "ORDER_DELIVERY", "ESP_EVALUATOR");
		// If no ESP_EVALUATOR transaction is configured for this document type, no task is
		// touched.
		if (oTran != null) {
			List taskQList = YFSWorkFlowManager.getTaskQueueList(oEnv, sShipmentKey, YFS_Shipment.getTableCode(), oTran.getTranid());
			if (taskQList == null || taskQList.size() <= 0)
				return;
			for(Iterator i = taskQList.iterator();i.hasNext();) {
				YFS_Task_Queue oTaskQ = (YFS_Task_Queue)i.next();
				// Makes each task available at the database's current date, not the local clock.
				YFSWorkFlowManager.changeAvailDate(oEnv, oTaskQ, oEnv.getDBDate());
				}
		}
	}

	private static void fillComplianceAttributes(YFSContext oEnv, YFCElement oShipmentElem) {

		boolean bIsESPMaintained = false;
		boolean bIsCustApptReqd = false;
		YFS_Inbound_Compliance oInbCompliance = null;
		YFS_Outbound_Constraints oOutbConstr = null;
		String sHubOrg = "";
		String sBuyerOrgCode = oShipmentElem.getAttribute("BuyerOrganizationCode");
		String sEnterpriseCode = oShipmentElem.getAttribute("EnterpriseCode");

		if (!YFCCommon.isVoid(sBuyerOrgCode)) {
			PLTQueryBuilder builder = new PLTQueryBuilder();
			getInboundComplianceWhereClause(sBuyerOrgCode, builder);
			oInbCompliance = YFS_Inbound_ComplianceDBHome.getInstance().selectWithWhere(oEnv, builder);
		}

		if (!YFCCommon.isVoid(sEnterpriseCode)) {

			PLTQueryBuilder builder = getOutboundConstraintsWhereClause(oEnv, sEnterpriseCode);
			oOutbConstr  = YFS_Outbound_ConstraintsDBHome.getInstance().selectWithWhere(oEnv, builder);

		}

		// Only the buyer's inbound compliance decides the appointment flag. Either this record or
		// the enterprise's outbound constraints can turn on the ESP check.
		if (oInbCompliance != null) {
			if (YFCCommon.equals(oInbCompliance.getIs_Appointment_Reqd(), "Y"))
				bIsCustApptReqd = true;
			if (YFCCommon.equals(oInbCompliance.getIs_Esp_Maintained(), "Y"))
				bIsESPMaintained = true;
		}
		if (oOutbConstr != null) {
			if (YFCCommon.equals(oOutbConstr.getIs_Esp_Maintained(), "Y"))
				bIsESPMaintained = true;
		}
		// Fall back to the outbound constraints of the hub organization.
		if (oOutbConstr == null && oInbCompliance == null) 
		{
				YFS_Organization oOrg = YFS_OrganizationDBHome.getInstance()
				.selectWithWhere(oEnv, "WHERE IS_HUB_ORGANIZATION='Y'");

				if (oOrg != null) {
					sHubOrg = oOrg.getOrganization_Code();

					PLTQueryBuilder hubBuilder = new PLTQueryBuilder();
					hubBuilder.appendString("ORGANIZATION_CODE", "=", sHubOrg);
					oOutbConstr = YFS_Outbound_ConstraintsDBHome.getInstance().selectWithWhere(oEnv, hubBuilder);
					if (oOutbConstr != null && YFCCommon.equals(oOutbConstr.getIs_Esp_Maintained(), "Y"))
						bIsESPMaintained = true;
				}
		}

		// Both flags are always written as "Y" or "N", replacing whatever the input element
		// carried.
		if (bIsCustApptReqd)
			oShipmentElem.setAttribute("IsAppointmentReqd", "Y");
		else
			oShipmentElem.setAttribute("IsAppointmentReqd", "N");

		if (bIsESPMaintained)
			oShipmentElem.setAttribute("EspCheckRequired", "Y");
		else
			oShipmentElem.setAttribute("EspCheckRequired", "N");
	}
	
	static PLTQueryBuilder getInboundComplianceWhereClause(String sBuyerOrgCode, PLTQueryBuilder builder)
	{		
		// Appends to the builder passed in and returns that same builder.
		builder.appendString("ORGANIZATION_CODE", "=", sBuyerOrgCode);
		return builder;
	}

	static PLTQueryBuilder getOutboundConstraintsWhereClause(YFSContext oEnv, String sEnterpriseCode)
	{
		PLTQueryBuilder builder = new PLTQueryBuilder();
		builder.appendQueryBuilder(YCPConfigurationManager.getInstance().getWhereClauseForConfigTablesPS(
				oEnv, sEnterpriseCode, null, null, 
				null, YFS_Outbound_ConstraintsDBHome.getInstance()));
		return builder;
		
	}

	/**
	 * @return The bIsInventoryTagRequired.
	 */
	private boolean IsInventoryTagRequired() {
		return bIsInventoryTagRequired;
	}

	private void setIsInventoryTagRequired(YFS_Shipment oShipment) {
		_cat.beginTimer("setIsInventoryTagRequired");
		// The flag is only ever set to true and never cleared, so it stays set for every later
		// shipment handled by this instance.
		if (!YFCCommon.isVoid(oShipment.getShipNode()) && oShipment.isOutbound()&& YFCCommon.equals(oShipment.getOrder_Available_On_System(), "N")
				&& YFCCommon.equals(oShipment.getShipNode().getInventory_Tracked(), "Y"))
			bIsInventoryTagRequired = true;
		_cat.endTimer("setIsInventoryTagRequired");
	}

	private Comparator lineTagComparator = new Comparator() {
		// Compares by item id, then product class, then UOM, then requested tag number. A later
		// key is used only when all earlier ones are equal. All four values must be non-null, or
		// compareTo throws.
		public int compare(Object o1, Object o2) {
			int result = 0;
			YFS_Shipment_Line line1 = (YFS_Shipment_Line) o1;
			YFS_Shipment_Line line2 = (YFS_Shipment_Line) o2;
			String s1, s2;
			s1 = line1.getItem_Id();
			s2 = line2.getItem_Id();
			if (result == 0)
				result = s1.compareTo(s2);
			s1 = line1.getProduct_Class();
			s2 = line2.getProduct_Class();
			if (result == 0)
				result = s1.compareTo(s2);
			s1 = line1.getUom();
			s2 = line2.getUom();
			if (result == 0)
				result = s1.compareTo(s2);
			s1 = line1.getRequested_Tag_No();
			s2 = line2.getRequested_Tag_No();
			if (result == 0)
				result = s1.compareTo(s2);
			return (result);
		}
	};

	private void sortShipmentLines(List oShipmentLineList) {
		Collections.sort(oShipmentLineList, new Comparator() {
			public int compare(Object o1, Object o2) {
				return compare((YFS_Shipment_Line) o1, (YFS_Shipment_Line) o2);
			}

			private int compare(YFS_Shipment_Line o1, YFS_Shipment_Line o2) {
				String sOrderHeaderKey1 = o1.getOrder_Header_Key();
				String sOrderHeaderKey2 = o2.getOrder_Header_Key();

				// A void order header key is treated as "" and sorts first. Collections.sort is
				// stable, so lines of the same order keep their relative order.
				sOrderHeaderKey1 = YFCObject.isVoid(sOrderHeaderKey1) ? "" : sOrderHeaderKey1;
				sOrderHeaderKey2 = YFCObject.isVoid(sOrderHeaderKey2) ? "" : sOrderHeaderKey2;

				return sOrderHeaderKey1.compareTo(sOrderHeaderKey2);
			}
		});
	}
	
	/**
	 * Lines that are equal on item, product class, UOM and requested tag count as duplicates in
	 * this set, so only the first of them is kept.
	 */
	private SortedSet oReqTagLineSet = new TreeSet(lineTagComparator);
	public void synchWorkOrder(YFSContext oEnv, String sWorkOrderKey)
	{

		boolean isChangeNeeded = false;
		YFS_Work_Order oWorkOrder = VASFactory.getInstance().getCache(oEnv).getWorkOrder(oEnv, sWorkOrderKey, true);
		if (oWorkOrder != null) 
		{
			PLTQueryBuilder builder = new PLTQueryBuilder();
			builder.appendString("WORK_ORDER_KEY", "=", sWorkOrderKey);
			List colShipments = YFS_ShipmentDBHome.getInstance().listWithWhere(oEnv, builder, Integer.MAX_VALUE);
			if(colShipments != null && colShipments.size() >0)
			{
				Iterator itr = colShipments.iterator();
				while(itr.hasNext())
				{
					YFS_Shipment oShipment = (YFS_Shipment) itr.next();
					// The shipment's destination follows the work order's service location
					// address.
					if (!YFCCommon.equals(oShipment.getTo_Address_Key(),oWorkOrder.getService_Location_Address_Key()))
					{
						oShipment.setTo_Address_Key(oWorkOrder.getService_Location_Address_Key());
						isChangeNeeded = true;
					} 
					List colAppts = oWorkOrder.getWorkOrderAppointmentList();						
					// The property name is the enterprise code joined directly to the suffix. For
					// enterprise "DEFAULT" it is "DEFAULTDELAY_APPOINTMENT".
					String delayapptRule = YFSSystem.getProperty(oWorkOrder.getOrderHeader().getEnterprise_Code() + "DELAY_APPOINTMENT");
					if (colAppts != null && colAppts.size() >0)
					{
						Iterator itrAppt = colAppts.iterator();
						while(itrAppt.hasNext())
						{
							YFS_Work_Order_Appt oAppt = (YFS_Work_Order_Appt) itrAppt.next();
							// A shipment already on an appointment takes that appointment's
							// promised start as both its expected ship date and its expected
							// delivery date.
							if(YFCCommon.equals(oShipment.getWork_Order_Appt_Key(),oAppt.getWork_Order_Appt_Key()))
							{
								if(!YFCCommon.equals(oShipment.getExpected_Shipment_Date(),oAppt.getPromised_Appt_Start_Date()))
								{
									oShipment.setExpected_Shipment_Date(oAppt.getPromised_Appt_Start_Date());
									oShipment.setExpected_Delivery_Date(oAppt.getPromised_Appt_Start_Date());
									isChangeNeeded = true;
								}
								break;
							}
							else if (YFCCommon.isVoid(oShipment.getWork_Order_Appt_Key()))
							{
								if(!YFCCommon.isVoid(delayapptRule))
								{
									if(YFCCommon.equals(delayapptRule, "Y"))
									{
										oShipment.setWork_Order_Appt_Key(oAppt.getWork_Order_Appt_Key());
										isChangeNeeded = true;
									}
								}
							}
						}
					}
					if(isChangeNeeded)
					{
						handleChanges(oEnv,oShipment, " ");
					}
				}
			}
		}
	}
	
	private void resetShipmentAndRelations(YFS_Shipment oShipment) 
	{
		oShipment.reset();
		// Lines are reset only if they are already loaded, so a reset never forces them to load.
		if (oShipment.isShipmentLineListLoaded())
		{
			Iterator oIter = oShipment.getShipmentLineList().iterator();
			while (oIter.hasNext())
			{
				YFS_Shipment_Line oLine = (YFS_Shipment_Line) oIter.next();
				oLine.reset();
			}
		}
	}

	public void setTransactionId(String sTransactionId)
	{
		_sTransactionId = sTransactionId;
	}
	public void processUnconfirmUpdate(YFSContext oEnv, YFS_Shipment oShipment)
	{
		setUnconfirmShipment(true);
		setCurrNode(oShipment.getShipnode_Key());
		setIntransitFlag(oShipment.getShipnode_Key());
		oShipment.setShipment_Confirm_Updates_Done("N");
		// Unconfirming clears the actual ship date to the high date and restores the ship date to
		// the requested date.
		oShipment.setActual_Shipment_Date(YTimestamp.HIGH_DATE);
		oShipment.setShip_Date(oShipment.getRequested_Shipment_Date());
		// Order updates are skipped only when the order is explicitly not on the system ("N"). A
		// void value still triggers them.
		if(!YFCCommon.equals("N",oShipment.getOrder_Available_On_System()))
		{
			callOrderUpdates(oEnv,oShipment);
		}
		doWMSConfirmUpdates(oEnv,oShipment);
		doSerialUpdates(oEnv, oShipment);
		YDMShipmentMoveStatusStruct oMoveStatus = fillMoveStatusStruct(oShipment);
		// The status is changed before the audit record and the final update, so both see the
		// unconfirmed state.
		new YDMShipmentStatusManager().changeShipmentStatus(oEnv, oMoveStatus, false);
		_cat.debug("creating audit header records for shipment");
		YCPAuditHeaderHandler.createAuditHeaderRecord(oEnv, oShipment, oShipment.getReasonCode(), oShipment.getReasonText());

		oShipment.update();			
	}
	/**
	 * Updates the planned tasks for shipment. 
	 */
	private void updatePlannedTasksForShipment(YFSContext oEnv, String sAPIName,YFS_Shipment oShipment) {

		// Deleted or cancelled shipments lose their planned tasks, and no new effort is computed.
		if (YFCObject.equals(oShipment.getAction(), "Delete")||YFCObject.equals(oShipment.getAction(), "Cancel")){
			deletePlannedTasksOfShipment(oEnv, oShipment);
		} else {
			YSCResourcePlanningInterface oYSCResourcePlanningInterface = YSCFactory.getInstance().getYSCResourcePlanningInterface(oEnv);
			YFCDocument inGetShipmentPlannedEffort = getInputForGetShipmentPlannedEffort(oEnv, oShipment);
			YFCDocument oOutShipmentPlannedEffort = oYSCResourcePlanningInterface.getShipmentPlannedEffort(oEnv, inGetShipmentPlannedEffort);

			PLTQueryBuilder builder = new PLTQueryBuilder();
			getPlannedTasksWhereClauseForShipment(oShipment.getShipment_Key(), builder);
			List oPlannedTasks = YFS_Planned_TaskDBHome.getInstance().listWithWhere(oEnv, builder, Integer.MAX_VALUE);

			// With no existing planned tasks, the computed effort is passed on unchanged.
			if (!YFCObject.isVoid(oPlannedTasks) && oPlannedTasks.size()>0){
				YFCElement ePlannedTasks = oOutShipmentPlannedEffort.getDocumentElement();
				for (Iterator children = (Iterator) ePlannedTasks.getChildren(); children.hasNext();){
					YFCElement ePlannedTask = (YFCElement)children.next();
					_cat.debug("oShipment.getIs_Product_Placing_Complete(): "+ oShipment.getIs_Product_Placing_Complete());
					_cat.debug("ePlannedTask : "+ ePlannedTask);
					compareAndUpdateValues(ePlannedTask,oPlannedTasks);//Compare and update the values in the existing planned tasks.
					// When product placing is complete, incomplete PICK tasks are dropped from the
					// effort document, so they are not passed on to managePlannedTasks.
					if (YFCObject.equals(oShipment.getIs_Product_Placing_Complete(),"Y") && 
							YFCObject.equals(ePlannedTask.getAttribute("PlannedDateType"),"PICK") &&
							YFCObject.equals(ePlannedTask.getAttribute("Completed"),"N")) {
						children.remove();// Remove the incomplete pick planned task.
						ePlannedTasks.removeChild(ePlannedTask);
					}
				}
			}

			YFCDocument inManagePlannedTasksDoc = getInputForManagePlannedTasks(oEnv, oShipment, oOutShipmentPlannedEffort);
			oYSCResourcePlanningInterface.managePlannedTasks(oEnv, inManagePlannedTasksDoc);
		}
	}

	PLTQueryBuilder getPlannedTasksWhereClauseForShipment(String shipmentKey, PLTQueryBuilder builder) {

		// Planned tasks are keyed by entity. This selects those whose entity is the shipment table
		// with this shipment key.
		builder.appendString("ENTITY_NAME", "=",
				YFS_Shipment.getTableCode());
		builder.appendAND();
		builder.appendString("ENTITY_KEY", "=",
				shipmentKey);
		return builder;
	}
}
