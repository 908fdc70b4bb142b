package com.pelmevel.ydm.business;
import com.pelmevel.shared.dbclasses.YFS_ShipmentDBHome;
import com.pelmevel.shared.dbi.YFS_Order_Invoice;
import com.pelmevel.shared.dbi.YFS_Order_Line;
import com.pelmevel.shared.dbi.YFS_Order_Line_Schedule;
import com.pelmevel.shared.dbi.YFS_Shipment;
import com.pelmevel.shared.dbi.YFS_Shipment_Line;
import com.pelmevel.shared.dbi.YFS_Work_Order;
import com.pelmevel.shared.vas.VASFactory;
import com.pelmevel.shared.ycp.YCPConstants;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ycp.YSharedConsts;
import com.pelmevel.shared.ycp.sim.YCPSIMApiManager;
import com.pelmevel.shared.ydm.YDMChangeShipment;
import com.pelmevel.shared.ydm.struct.YDMDocumentStruct;
import com.pelmevel.shared.ydm.struct.YDMShipmentStruct;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.ycp.core.YCPExtensionPointRegistry;
import com.pelmevel.ydm.business.pack.YDMContainerCommon;
import com.pelmevel.ydm.business.shipment.invoice.YDMShipmentInvoiceCreation;
import com.pelmevel.ydm.business.sim.YDMSIMConfirmShipmentRestCommitListener;
import com.pelmevel.ydm.business.sim.YDMSIMUpdateLocnInvStruct;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCDataBuf;
import com.pelmevel.yfc.util.YFCDate;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.common.YFSRuleManager;
import com.pelmevel.yfs.core.YFSSystem;
import com.pelmevel.ysc.core.accesspolicy.YSCDataAccessPolicyUtil;

import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Create, change and confirm all route into the four-argument changeShipment. The API name passed
 * along selects the pre-steps, checks and extension points that run.
 */
public class YDMChangeShipmentImpl  implements YDMChangeShipment, YSharedConsts, YCPConstants {

	private static YFCLogCategory _cat = YFCLogCategory.instance(YDMChangeShipmentImpl.class.getName());

	public static void main(String[] args) throws Exception
	{
		YCPContext oEnv = new YCPContext("", "");

		YFCDocument doc = null;
		File x = new File("c:/TestData/removeShipment.xml");

		FileReader xml = new FileReader(x);
		doc = YFCDocument.parse(xml);

		YDMChangeShipmentImpl cc = new YDMChangeShipmentImpl();
		cc.changeShipment(oEnv, doc);
		oEnv.rollback();	// purely for testing
	}

	private static final String YDM_DO_INVENTORY_UPDATES_OFFLINE = "DoInventoryUpdatesOffline";
	private String _sOverrideModificationRulesAttr = "N";

	private boolean _bConfirmShipAttr = false;
	private boolean _bCreateConfirmShipAttr = false;
	private boolean _bUnconfirmShipment = false;
	private boolean _bBackOrderRemovedQtyAttr =  false;
	private boolean _bCancelRemovedQtyAttr =  false;
	private boolean _bUpdateOrderFulfillmentAttr = true;
	private String _sTransactionId = "";
	private boolean _bIntgReqd = false;
	private static String _oldIsSingleOrder = "";

	private List _oPipelineList = new ArrayList();


	private Map _oModifiedShipmentLineMap = new HashMap();
	private List _oZeroQtyLineList = new ArrayList();
	private boolean _containerDetailChange = false;
	private List _deletedShipmentLineList = new ArrayList();
	private List _deletedComponentList = new ArrayList();
	private List _oZeroQtyComponentList = new ArrayList();

	private YDMChangeShipmentXML _oYDMChangeShipmentXML = new YDMChangeShipmentXML();
	private static YFCDate _oHighShipDate = new YFCDate("25000101000000");
	private HashMap _oOrderStatusMap = new HashMap();

	private boolean bIsInventoryTagRequired=false;
	private boolean dPerformTaskQUpdates=false;
	private boolean bIsAnyLineQtyReduced = false;
	private boolean bDontRaiseEvents = false;
	private boolean bDontDoOrderUpdates = false;
	private boolean _bCancelShipmentOnZeroTotQtyAttr = false;
	private boolean _bValidateProtectedAttr = true;

	/**
	 * The property is read once per instance and accepts "y" or "true" in any case. Any other
	 * value leaves kit quantity updates on.
	 */
	private boolean bSkipKitQtyUpdates = "y".equalsIgnoreCase(YFSSystem.getProperty("yfs.changeShipment.kitQty.retainRatioDuringParentQtyUpdates")) || "true".equalsIgnoreCase(YFSSystem.getProperty("yfs.changeShipment.kitQty.retainRatioDuringParentQtyUpdates"));


	public void invokeMe(YFSContext oEnv) {

		YFS_Shipment oShipment = YFS_ShipmentDBHome.getInstance().selectWithPK(oEnv,  "DUMMY");
		deleteOrderInvoices(oEnv, oShipment);
	}

	/**
	 * THis method will be called to create a shipment
	 */
	public YFCDocument createShipment(YFSContext oEnv, YFCDocument oInDoc)
	{
		return createShipment(oEnv, oInDoc, true);
	}
	/**
	 * This method is to create a shipment with an option to suppress output.
	 */
	public YFCDocument createShipment(YFSContext oEnv, YFCDocument oInDoc, boolean bGenerateOutDoc)
	{
		String sAPIName = "createShipment";
		// This overwrites any Action the caller put on its own document.
		oInDoc.getDocumentElement().setAttribute("Action","Create");
		return changeShipment(oEnv, oInDoc, sAPIName, bGenerateOutDoc);
	}

	/**
	 * THis method is called to change a shipment
	 */
	public YFCDocument changeShipment(YFSContext oEnv, YFCDocument oInDoc)
	{
			return changeShipment(oEnv, oInDoc, true);
	}

	/**
	 * This method is to change shipment with an option to not to return the
	 * output.
	 */
	public YFCDocument changeShipment(YFSContext oEnv, YFCDocument oInDoc, boolean bGenerateOutDoc)
	{
		String sAPIName = "changeShipment";
		return changeShipment(oEnv, oInDoc, sAPIName, bGenerateOutDoc);
	}
	/**
	 * This method will be called to confirm shipment
	 */
	public YFCDocument confirmShipment(YFSContext oEnv, YFCDocument oInDoc)
	{
		return confirmShipment(oEnv, oInDoc, true);
	}
	/**
	 * ConfirmShipment with option to suppress output
	 */
	public YFCDocument confirmShipment(YFSContext oEnv, YFCDocument oInDoc, boolean bGenerateOutDoc)
	{
		// The timer closes in finally, so it also ends when changeShipment throws.
		_cat.beginTimer("confirmShipment");
		try
		{
			String sAPIName = "confirmShipment";
			return changeShipment(oEnv, oInDoc, sAPIName, bGenerateOutDoc);
		}
		finally
		{
			_cat.endTimer("confirmShipment");
		}
	}

	/**
	 * THis method is the central executable for create/change/confirm Shipment
	 */
	public YFCDocument changeShipment(YFSContext oEnv, YFCDocument oInDoc, String sAPIName,
			boolean bGenerateOutDoc)
	{
		_cat.beginTimer("changeShipment");
		YFCDocument oOutDoc = null;
		try
		{
			if (_cat.isDebugEnabled())
				_cat.debug("input :" + oInDoc.getDocumentElement());

			//remove the OrderHeaderKey if it is empty
			YFCElement inElement = oInDoc.getDocumentElement();
			// An empty OrderHeaderKey is removed before the copy is taken, so neither document
			// carries it as an empty value.
			if(inElement.hasAttribute("OrderHeaderKey") && "".equals(inElement.getAttribute("OrderHeaderKey"))){
				inElement.removeAttribute("OrderHeaderKey");
				_cat.debug("Removed OrderHeaderKey attribute from input");
			}
			
			YFCDocument oInDocCopy = YFCDocument.createDocument();
			// Take the copy before beforeCreateShipment, beforeChangeShipment and modifyXML can
			// rework oInDoc. inputElement keeps the caller's own Action, BackOrderRemovedQuantity
			// and PutInventoryOnHoldOnBackOrderRemovedQuantity, which the inventory hold step
			// reads later.
			oInDocCopy.appendChild(oInDocCopy.importNode(oInDoc.getDocumentElement(), true));

			//hold a copy of the in document
			YFCElement inputElement = oInDocCopy.getDocumentElement();
			
			YFS_Shipment oShipment = getShipment(oEnv, oInDoc);
			// Data access policy check for shipment's ship node access when confirming shipment.

			if (sAPIName.equalsIgnoreCase("confirmShipment") && !YFCObject.isVoid(oShipment)
					&& !YFCObject.isVoid(oShipment.getShipnode_Key())) {
               // The node access check applies only to confirmShipment, and only when the shipment
               // and its ship node key are present.
               boolean bValidNodeEnterpriseAccess = YSCDataAccessPolicyUtil.getInstance(oEnv).validateNodeAndEnterpriseAccess(oEnv, "", oShipment.getShipnode_Key());
               if (!bValidNodeEnterpriseAccess) {
                  YFCException e = new YFCException("YFS10048", oShipment.getShipnode_Key());
                  e.setAttribute("ShipNode", oShipment.getShipnode_Key());
                  throw e;
               }
               
               if(!YFCCommon.isVoid(oShipment.getWork_Order_Key()))
               {
	               String workOrderKey = oShipment.getWork_Order_Key();
	               YFS_Work_Order zWorkOrder = VASFactory.getInstance().getCache(oEnv).getWorkOrder(oEnv, workOrderKey, true);
	               String itemGroupCode = zWorkOrder.getService_Item_Group_Code();
	               
	               // The empty branch lets a work order through when its service item group code
	               // is empty or neither "PS" nor "DS". Only "PS" and "DS" work orders need an
	               // appointment key on the shipment.
	               if(YFCCommon.isVoid(itemGroupCode) ||  (!YFCCommon.equals(itemGroupCode, "PS") && !YFCCommon.equals(itemGroupCode, "DS")))
	            	   ;
	               else if(YFCCommon.isVoid(oShipment.getWork_Order_Appt_Key()))
	               {
	            	   YFCException e = new YFCException("YDM85_10078", zWorkOrder.getWork_Order_No());
	            	   throw e;
	               }
               }
			}
			
			if (oShipment.isOutbound() && sAPIName.equalsIgnoreCase("confirmShipment")) {
				YDMDocumentStruct docStruct  = new YDMDocumentStruct(oInDoc);
				docStruct.setShipment(oShipment);
				YCPExtensionPointRegistry epr = YCPExtensionPointRegistry.getInstance();
				epr.invokeExtensions(oEnv, "com.pelmevel.ydm.ep.beforeConfirmShipment", docStruct);
				// The extension can veto the confirm. The error carries the activity group and
				// enterprise it set.
				if ( !docStruct.isCanProceed()) {
					// Throw an Exception.
					YFCException e = new YFCException("YDM80_0019");
					e.setAttribute("ActivityGroupId", docStruct.getActivityGroupId());
					e.setAttribute("EnterpriseCode", docStruct.getEnterpriseCode());
					throw e;
				}
			}

			YFCElement oShipmentElem = oInDoc.getDocumentElement();

			if(checkIfSameToAndBillToAddress(oEnv, oShipmentElem)) {
				oShipment.setAttribute("SameToAndBillToAddress", "Y");
			}

			YFCElement oShipmentLinesElem = oShipmentElem.getChildElement("ShipmentLines");
			if (_cat.isDebugEnabled())
			{
				_cat.debug("oShipmentElem " + oShipmentElem);
				_cat.debug("oShipmentLineElem " + oShipmentLinesElem);
			}

			// Only changeShipment goes through beforeChangeShipment on an existing shipment.
			// confirmShipment on an existing record skips both pre-steps. When confirmShipment
			// creates the shipment, the transaction audit is switched off first.
			if (oShipment.isNewRecord()) {
				if(YFCObject.equals(sAPIName, "confirmShipment")){
					oEnv.setTranAuditRequired(false);
				}
				oInDoc = beforeCreateShipment(oEnv, oInDoc);
				_cat.debug("new record");
			} else if(YFCObject.equals(sAPIName, "changeShipment")){
					oInDoc = beforeChangeShipment(oEnv, oInDoc);
				}


			_cat.debug("oInDoc has: " + oInDoc.toString());
			_cat.debug("oShipmentElem has: " + oShipmentElem.toString());

			// beforeCreateShipment and beforeChangeShipment may return a different document.
			// Re-read the root here, or the element taken earlier would be stale when modifyXML
			// and readShipmentFromXML run.
			oShipmentElem = oInDoc.getDocumentElement();

			_cat.debug("updated oShipmentElem has: " + oShipmentElem.toString());

			_oYDMChangeShipmentXML.modifyXML(oEnv, oShipmentElem);

			readShipmentFromXML(oEnv, oShipment, oShipmentElem, sAPIName);
			fillWorkOrderDetailsFromOrderRelease(oEnv, inputElement, oShipment);

			// A second confirm is rejected once confirm updates are done, unless the in-transit
			// flag is set.
			if (getConfirmShipAttr() && YFCObject.equals("Y",oShipment.getShipment_Confirm_Updates_Done())
					&& !getIntransitFlag()) {
				throw new YFCException("YDM00129", oShipmentElem.getString());
			}


			oShipment.canShipmentBeProcessedForHoldType(oEnv, _sTransactionId);

			handleChanges(oEnv, oShipment, sAPIName);
			// when lines are zeroed out, they will not be made a part of the shipment, so add them back at this point
			oShipment.getShipmentLineList().addAll(_oZeroQtyLineList);
			oShipment.getShipmentLineList().addAll(_oZeroQtyComponentList);
			//handle part shipment task completion checkpoint
			if(!YFCObject.isVoid(getCheckPointId()))
				oShipment.removeCheckPoint(getCheckPointId());

			_cat.debug("after shipment is created");
			
			//perform the task queue updates
			if (dPerformTaskQUpdates) {				
			    performTaskQUpdates(oEnv,oShipment);				
			}

			if(!YFCCommon.isVoid(oShipment.getShipNode()))
			{
				if(YFCObject.equals(oShipment.getShipNode().getDcm_Integration_Real_Time(), "Y"))
				{
					if( (oShipment.isOutbound()) && (YFCObject.equals(oShipmentElem.getAttribute("Action"), "Modify") &&
	    					YFCObject.equals(sAPIName, "changeShipment"))){
						_cat.debug("Calling Extension Point To Check Sorting of shipments for WMS module.");
						YCPExtensionPointRegistry epr = YCPExtensionPointRegistry.getInstance();
						YDMShipmentStruct struct = new YDMShipmentStruct();
						struct.setShipment(oShipment);
						epr.invokeExtensions(oEnv, "com.pelmevel.ydm.ep.validateShipmentSortingAfterChangeShipment", struct);
					}
				}
			}
			else{
				_cat.debug("Extension Point is not called as shipnode not present.");
			}
			_cat.debug("after handle changes");

			// Once confirm updates are done, every pick task of the shipment is cancelled before
			// the afterChangeShipment extension runs.
			if(YFCObject.equals("Y", oShipment.getShipment_Confirm_Updates_Done()))
			{
				YDMContainerCommon.getInstance().cancelAllPickTasksForShipment(oEnv, oShipment, null,true);
				YCPExtensionPointRegistry epr = YCPExtensionPointRegistry.getInstance();
				YDMShipmentStruct struct = new YDMShipmentStruct();
				struct.setShipment(oShipment);
				epr.invokeExtensions(oEnv, "com.pelmevel.ydm.ep.afterChangeShipment", struct);
			}
			if(requireShipmentPlanning(oEnv,oShipment))
			{
				updatePlannedTasksForShipment(oEnv,sAPIName,oShipment);
			}
			
			
			YFCDataBuf ruleMap = new YFCDataBuf();
			ruleMap.append("EnterpriseCode", oShipment.getEnterprise_Code());
			ruleMap.append("CallingOrganizationCode", oShipment.getSeller_Organization_Code());
			// Inventory node control runs only for outbound shipments whose order is on the
			// system, and only when the input asked to backorder removed quantity. It also needs a
			// whole cancel or at least one reduced line. If both hold, the line-reduction path
			// wins over the cancel path.
			if( (oShipment.isOutbound()) && getOrderAvailableOnSystemFlag() && !isOrderMayBeOnSystem() &&
					(YFCCommon.equals( inputElement.getAttribute("Action"),"Cancel") || bIsAnyLineQtyReduced)
					&& YFCCommon.equals( "Y", inputElement.getAttribute("BackOrderRemovedQuantity"))) {
				String sMarkInvIncorrectOnBackorderFromNode = inputElement.getAttribute("PutInventoryOnHoldOnBackOrderRemovedQuantity");
				// An explicit input value overrides the system rule. The INVENTORY rule is read
				// only when the attribute is absent or empty.
				if (YFCCommon.isVoid(sMarkInvIncorrectOnBackorderFromNode)) {
					sMarkInvIncorrectOnBackorderFromNode = YFSRuleManager.getSystemRules(oEnv, ruleMap,
							"INVENTORY", "MARK_INV_INCORRECT_ON_BACKORDER_FROM_NODE");
				}

				if (YFCCommon.equals(sMarkInvIncorrectOnBackorderFromNode, "Y")) {
					if (bIsAnyLineQtyReduced) {
						manageInventoryNodeControlForShipmentBackorder(oEnv, oShipment, ruleMap);
					} else {
						manageInventoryNodeControlForCancelShipment(oEnv, oShipment, ruleMap);
					}
				}		
			}
			
			raiseEventsForShipment(oEnv, oShipment);

			// This runs for confirmShipment or a change that carries the confirm flag. SIM commit
			// listeners are added only for document types "0001" and "0006". The same listener is
			// registered both before and after commit.
			if( (sAPIName.equalsIgnoreCase("confirmShipment") || getConfirmShipAttr()) ) {
				if(YCPExtensionPointRegistry.getInstance().isImplemented("com.pelmevel.ydm.ep.afterConfirmShipment"))
					YCPExtensionPointRegistry.getInstance().invokeExtensions(oEnv, "com.pelmevel.ydm.ep.afterConfirmShipment", oShipment);
                if(!YFCCommon.isVoid(oShipment)){
                	String docType = oShipment.getDocument_Type();
                	if("0001".equals(docType) || "0006".equals(docType) ){
                		//SIM
                		if(YCPSIMApiManager.getInstance().isSIMEnabled(oEnv, oShipment.getShipNode(), oShipment.getShipnode_Key())){
                			_cat.debug("SIM Enabled. Registering listeners for removeInventory for pick tasks for doctype " +
                					docType);
                            YDMSIMUpdateLocnInvStruct oStruct = new YDMSIMUpdateLocnInvStruct();
                            oStruct.setShipment(oShipment);
                            YDMSIMConfirmShipmentRestCommitListener oListener = new 
                            YDMSIMConfirmShipmentRestCommitListener(oStruct);
                            oEnv.addPreCommitListener(oListener);
                            oEnv.addPostCommitListener(oListener);
                		}
                	} else {
                		_cat.debug("SIM Enabled. Not Registering listeners for removeInventory because doctype is " +
                			docType);
                	}
                }
			}
			// For create and change this branch and the after-confirm branch are mutually
			// exclusive: a confirm flag moves the call to the confirm branch.
			if ((sAPIName.equalsIgnoreCase("createShipment") || sAPIName.equalsIgnoreCase("changeShipment")) && !getConfirmShipAttr()
					&& YCPExtensionPointRegistry.getInstance().isImplemented("com.pelmevel.ydm.ep.afterModifyShipment"))
			{
				_cat.debug("Invoking shipment modify EP");
				YCPExtensionPointRegistry.getInstance().invokeExtensions(oEnv, "com.pelmevel.ydm.ep.afterModifyShipment", oShipment);
			}

			oOutDoc = null;
			// When no output is requested, null is returned.
			if(bGenerateOutDoc)
			{
				oOutDoc = YDMWorkflowBridge.getShipmentOutDoc(oEnv, sAPIName, oShipment);
			}

			return oOutDoc;
		}
		finally
		{
			_cat.endTimer("changeShipment");
		}

	}

	private boolean checkIfSameToAndBillToAddress(YFSContext oEnv, YFCElement oShipmentElem){

        _cat.beginTimer("checkIfSameToAndBillToAddress");
		try {

	        boolean retVal = false;
	        // Addresses are compared only for this DB type. Otherwise the result is always false.
	        // Both address elements must exist with non-empty attribute maps, and the maps must be
	        // equal.
	        if(oEnv.getDBType(YFS_ShipmentDBHome.getInstance())==3) {
	            YFCElement oToAddrElem = oShipmentElem.getChildElement("ToAddress");
	            YFCElement oBillToAddrElem = oShipmentElem.getChildElement("BillToAddress");

	            if(oToAddrElem!=null && oBillToAddrElem!=null){
	                Map m1 = oToAddrElem.getAttributes(true);
	                Map m2 = oBillToAddrElem.getAttributes(true);

	                if(m1!=null && m1.size()>0 && m2!=null && m2.size()>0) {
	                    if(YFCObject.equals(m1,m2)){
	                        retVal = true;
	                    }
	                }

	            }
	        }

	        return retVal;
		} finally {
            _cat.endTimer("checkIfSameToAndBillToAddress");
		}
	}

	private void handleInvoices(YFSContext oEnv, YFS_Shipment oShipment){

		_cat.beginTimer("handleInvoices");
		try {
			// With orders on the system, pro forma invoices are rebuilt only while the shipment
			// has no non-pro-forma invoice. Without orders, pack list invoices are always
			// produced.
			if(getOrderAvailableOnSystemFlag() && !isOrderMayBeOnSystem()) {

				if(!oShipment.hasNonProFormaInvoices())
				{
					// This list is shared by every line in the loop, so each
					// setDefaultsForShipmentLine call sees the schedules gathered for earlier
					// lines.
					List<YFS_Order_Line_Schedule> usedOlsList = new ArrayList<>();
					for(Iterator itr = oShipment.getShipmentLineList().iterator();itr.hasNext();) {
						YFS_Shipment_Line oLine = (YFS_Shipment_Line)itr.next();
						setDefaultsForShipmentLine(oEnv, oLine, usedOlsList);

						//pro forma invoices are redone for deleted, new or quantity-changed lines
						if(YFCCommon.equals("Delete", oLine.getAction()) || hasAttributeChanged(oLine, "Quantity") ||
								oLine.isNewRecord()){
							markProFormaInvoiceAsDelete(oShipment,oLine.getOrderLine());
							}
					}

					List colNewInvoices =
						new YDMShipmentInvoiceCreation().handlePackListInvoicesForShipmentsWithOrders(oEnv, oShipment, true);

					// New invoices are appended; invoices marked Delete stay in the list with that
					// action.
					oShipment.getOrderInvoiceList().addAll(colNewInvoices);
				}



			}else{
				List colNewInvoices =
					new YDMShipmentInvoiceCreation().handlePackListInvoicesForShipmentsWithoutOrders(oEnv, oShipment);

				oShipment.getOrderInvoiceList().addAll(colNewInvoices);

				}

		} finally {
			_cat.endTimer("handleInvoices");
		}

	}


	/** Marks the pro forma invoices of the shipment for the order line's order,
	 *  and the first pro forma invoice of that order for this shipment, as Delete.
	 **/
	private void markProFormaInvoiceAsDelete(YFS_Shipment oShipment, YFS_Order_Line oOrderLine){

		_cat.beginTimer("markProFormaInvoiceAsDelete");
		try {
	    	//Mark pro forma invoice for this order as Delete.
	    	  Iterator itr = oShipment.getOrderInvoiceList().iterator();
	    	  while(itr.hasNext())
	    	  {
	    		  YFS_Order_Invoice aInvoice = (YFS_Order_Invoice)itr.next();

			        if(YFCCommon.equals(aInvoice.getOrder_Header_Key(), oOrderLine.getOrder_Header_Key())
			        		&& YFCCommon.equals(aInvoice.getInvoice_Type(),"PRO_FORMA")){
			        	aInvoice.setAction("Delete");
				          }
	    	  }

	    	//pro forma invoice of the order that belongs to the passed shipment
	    		List otherProformaInvoices = oOrderLine.getOrder().getOrderInvoiceList();
	    		Iterator itr1 = otherProformaInvoices.iterator();
		        while(itr1.hasNext()){
		        	YFS_Order_Invoice aInvoice= (YFS_Order_Invoice)itr1.next();
		        	if(YFCCommon.equals(aInvoice.getShipment_Key(), oShipment.getShipment_Key())
			        		&& YFCCommon.equals(aInvoice.getInvoice_Type(),"PRO_FORMA")){
				        	aInvoice.setAction("Delete");
				        	// Only the first matching pro forma invoice on the order is marked.
				        	// Later matches keep their action.
				        	break;
					          }
		       }
		} finally {
			_cat.endTimer("markProFormaInvoiceAsDelete");
		}
	}

    /*
     * Set the flag for validate protected attribute. By default it is true.
     * So the flag is set to true when API receives the value other than "N".
     */
    private void setValidateProtectedAttrFlag(String sValue) {
        // A null or any other value turns validation on, so only an explicit "N" disables it.
        if (YFCObject.equals(sValue, "N")) {
            _bValidateProtectedAttr = false;
        } else {
            _bValidateProtectedAttr = true;
        }
    }
	
}
