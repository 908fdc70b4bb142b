package com.pelmevel.ydm.business;
import com.pelmevel.shared.dbclasses.YFS_Audit_HeaderDBHome;
import com.pelmevel.shared.dbclasses.YFS_Inbound_ComplianceDBHome;
import com.pelmevel.shared.dbclasses.YFS_Load_ShipmentDBHome;
import com.pelmevel.shared.dbclasses.YFS_ManifestDBHome;
import com.pelmevel.shared.dbclasses.YFS_Order_InvoiceBase;
import com.pelmevel.shared.dbclasses.YFS_Order_InvoiceDBHome;
import com.pelmevel.shared.dbclasses.YFS_Order_Invoice_DetailDBHome;
import com.pelmevel.shared.dbclasses.YFS_OrganizationDBHome;
import com.pelmevel.shared.dbclasses.YFS_Outbound_ConstraintsDBHome;
import com.pelmevel.shared.dbclasses.YFS_Planned_TaskDBHome;
import com.pelmevel.shared.dbclasses.YFS_Ship_NodeDBHome;
import com.pelmevel.shared.dbclasses.YFS_ShipmentDBHome;
import com.pelmevel.shared.dbclasses.YFS_Shipment_ContainerDBHome;
import com.pelmevel.shared.dbclasses.YFS_Shipment_LineDBHome;
import com.pelmevel.shared.dbclasses.YFS_Shipment_StatisticsDBHome;
import com.pelmevel.shared.dbclasses.YFS_Shipment_Status_AuditDBHome;
import com.pelmevel.shared.dbclasses.YFS_Special_ServicesDBHome;
import com.pelmevel.shared.dbi.YFS_Additional_Date;
import com.pelmevel.shared.dbi.YFS_Common_Code;
import com.pelmevel.shared.dbi.YFS_Container_Details;
import com.pelmevel.shared.dbi.YFS_Container_Inner_Pack;
import com.pelmevel.shared.dbi.YFS_Document_Params;
import com.pelmevel.shared.dbi.YFS_Esp_Terms;
import com.pelmevel.shared.dbi.YFS_Header_Charges;
import com.pelmevel.shared.dbi.YFS_Inbound_Compliance;
import com.pelmevel.shared.dbi.YFS_Instruction_Detail;
import com.pelmevel.shared.dbi.YFS_Inventory_Node_Control;
import com.pelmevel.shared.dbi.YFS_Invoice_Collection;
import com.pelmevel.shared.dbi.YFS_Item;
import com.pelmevel.shared.dbi.YFS_Kit_Item;
import com.pelmevel.shared.dbi.YFS_Line_Charges;
import com.pelmevel.shared.dbi.YFS_Load;
import com.pelmevel.shared.dbi.YFS_Load_Shipment;
import com.pelmevel.shared.dbi.YFS_Load_Shipment_Charge;
import com.pelmevel.shared.dbi.YFS_Load_Stop;
import com.pelmevel.shared.dbi.YFS_Manifest;
import com.pelmevel.shared.dbi.YFS_Notes;
import com.pelmevel.shared.dbi.YFS_Order_Header;
import com.pelmevel.shared.dbi.YFS_Order_Invoice;
import com.pelmevel.shared.dbi.YFS_Order_Invoice_Detail;
import com.pelmevel.shared.dbi.YFS_Order_Kit_Line;
import com.pelmevel.shared.dbi.YFS_Order_Line;
import com.pelmevel.shared.dbi.YFS_Order_Line_Schedule;
import com.pelmevel.shared.dbi.YFS_Order_Release;
import com.pelmevel.shared.dbi.YFS_Organization;
import com.pelmevel.shared.dbi.YFS_Outbound_Constraints;
import com.pelmevel.shared.dbi.YFS_Person_Info;
import com.pelmevel.shared.dbi.YFS_Planned_Task;
import com.pelmevel.shared.dbi.YFS_SCAC_And_Service;
import com.pelmevel.shared.dbi.YFS_Ship_Node;
import com.pelmevel.shared.dbi.YFS_Shipment;
import com.pelmevel.shared.dbi.YFS_Shipment_Container;
import com.pelmevel.shared.dbi.YFS_Shipment_Line;
import com.pelmevel.shared.dbi.YFS_Shipment_Line_Req_Tag;
import com.pelmevel.shared.dbi.YFS_Shipment_Statistics;
import com.pelmevel.shared.dbi.YFS_Shipment_Status_Audit;
import com.pelmevel.shared.dbi.YFS_Shipment_Tag_Serial;
import com.pelmevel.shared.dbi.YFS_Special_Service_Ref;
import com.pelmevel.shared.dbi.YFS_Special_Services;
import com.pelmevel.shared.dbi.YFS_Task_Queue;
import com.pelmevel.shared.dbi.YFS_Tax_Breakup;
import com.pelmevel.shared.dbi.YFS_Transaction;
import com.pelmevel.shared.dbi.YFS_Work_Order;
import com.pelmevel.shared.dbi.YFS_Work_Order_Appt;
import com.pelmevel.shared.inv.INVFactory;
import com.pelmevel.shared.inv.INVInventoryNodeControlManager;
import com.pelmevel.shared.inv.YFSAvailabilityManager;
import com.pelmevel.shared.inv.YFS_INVENTORY_MAIN_STRUCT;
import com.pelmevel.shared.omp.OMPFactory;
import com.pelmevel.shared.omp.OMPSyncShipmentAttrWithOrder;
import com.pelmevel.shared.omp.wf.YFSOrderMessageData;
import com.pelmevel.shared.omp.wf.YFSOrderMessageLine;
import com.pelmevel.shared.vas.VASFactory;
import com.pelmevel.shared.ycm.YCMFactory;
import com.pelmevel.shared.ycm.YCMItemFactory;
import com.pelmevel.shared.ycp.YCPConstants;
import com.pelmevel.shared.ycp.YCPFactory;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ycp.YSharedConsts;
import com.pelmevel.shared.ycp.sim.YCPSIMApiManager;
import com.pelmevel.shared.ycp.wf.YFSWorkFlowMessageData;
import com.pelmevel.shared.ycp.wf.YFSWorkFlowMessageLine;
import com.pelmevel.shared.ydm.YDMChangeShipment;
import com.pelmevel.shared.ydm.YDMFactory;
import com.pelmevel.shared.ydm.YDMTransactionCache;
import com.pelmevel.shared.ydm.struct.YDMContainerConfirmationStruct;
import com.pelmevel.shared.ydm.struct.YDMDocumentStruct;
import com.pelmevel.shared.ydm.struct.YDMInventoryDocumentStruct;
import com.pelmevel.shared.ydm.struct.YDMIsContainerContentRequiredStruct;
import com.pelmevel.shared.ydm.struct.YDMModifiedKitParentMapStruct;
import com.pelmevel.shared.ydm.struct.YDMShipmenValidateLocationStruct;
import com.pelmevel.shared.ydm.struct.YDMShipmentElementStruct;
import com.pelmevel.shared.ydm.struct.YDMShipmentIsSCMReqdStruct;
import com.pelmevel.shared.ydm.struct.YDMShipmentLineStruct;
import com.pelmevel.shared.ydm.struct.YDMShipmentStruct;
import com.pelmevel.shared.ydm.struct.YDMShipmentTaskUpdateStruct;
import com.pelmevel.shared.ysc.YSCFactory;
import com.pelmevel.shared.ysc.resourceplanning.YSCResourcePlanningInterface;
import com.pelmevel.shared.ysc.util.YSCMultiColonyHelper;
import com.pelmevel.util.YFCUtils;
import com.pelmevel.ycp.business.cache.YSCRuleCacheManager;
import com.pelmevel.ycp.common.YCPAuditHeaderHandler;
import com.pelmevel.ycp.common.YCPConfigurationManager;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.ycp.core.YCPExtensionPointRegistry;
import com.pelmevel.ycp.uom.UOMHelper;
import com.pelmevel.ycp.wf.server.YFSMessageMediator;
import com.pelmevel.ycp.wf.server.YFSWorkFlowManager;
import com.pelmevel.ydm.api.YDMUserExitProxy;
import com.pelmevel.ydm.business.pack.YDMChangeShipmentContainer;
import com.pelmevel.ydm.business.pack.YDMContainerCommon;
import com.pelmevel.ydm.business.pack.YDMRemoveFromContainer;
import com.pelmevel.ydm.business.shipment.YDMEspEvaluatorUtils;
import com.pelmevel.ydm.business.shipment.YDMShipmentManager;
import com.pelmevel.ydm.business.shipment.graph.YDMShipmentGraph;
import com.pelmevel.ydm.business.shipment.graph.YDMShipmentGraphNode;
import com.pelmevel.ydm.business.shipment.graph.YDMShipmentGraphUtil;
import com.pelmevel.ydm.business.shipment.invoice.YDMShipmentInvoiceCreation;
import com.pelmevel.ydm.business.sim.YDMSIMConfirmShipmentRestCommitListener;
import com.pelmevel.ydm.business.sim.YDMSIMUpdateLocnInvStruct;
import com.pelmevel.ydm.japi.ue.YDMBeforeChangeShipment;
import com.pelmevel.ydm.japi.ue.YDMBeforeCreateShipment;
import com.pelmevel.yfc.core.YFCIterable;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.date.YDate;
import com.pelmevel.yfc.date.YTime;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCQueryBuilder;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.dom.YFCNodeList;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.log.YFCLogUtil;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCDataBuf;
import com.pelmevel.yfc.util.YFCDate;
import com.pelmevel.yfc.util.YFCDateUtils;
import com.pelmevel.yfc.util.YFCDoubleUtils;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.common.YFSRuleManager;
import com.pelmevel.yfs.common.YFSUserExitHelper;
import com.pelmevel.yfs.core.YFSSystem;
import com.pelmevel.yfs.japi.YFSUserExitException;
import com.pelmevel.ysc.common.offline.YSCServiceCaller;
import com.pelmevel.ysc.core.accesspolicy.YSCDataAccessPolicyUtil;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Create, change and confirm all route into the four-argument changeShipment. The API name passed
 * along selects the pre-steps, checks and extension points that run.
 *
 * The instance flags below decide which extra events raiseEventsForShipment raises, so an instance
 * carries state between calls.
 *
 * Implementation of the changeShipment operation.
 *
 * Holds per-call flags read from the input Shipment element. Instance fields carry state between
 * the helper methods, so one instance serves one shipment call at a time.
 *
 * Implementation of YDMChangeShipment
 *
 * Creates, cancels and deletes shipments and their dependent records, and reports removed
 * quantities back to orders.
 *
 * Implements shipment changes on the load side: builds the load shipment lookup, keeps load
 * shipment records in step with the shipment, and defaults and validates new shipments from their
 * orders.
 *
 * Applies a change to a shipment: it derives shipment and container flags, writes container
 * changes, and confirms serial numbers on lines and containers.
 *
 * Applies container and shipment line changes to a shipment. It keeps per-instance lists of
 * deleted lines and order message lines, so one instance carries state between calls.
 *
 * Modified, zero-quantity and deleted shipment lines are gathered in instance fields. The kit
 * handling and task update steps hand these to extension points.
 *
 * Applies change-shipment updates to tag serials, shipment lines, notes and order invoices, and
 * checks them against rules and protected attributes.
 *
 * Applies the per-record actions carried on a shipment's child lists: an action of "Delete"
 * removes the record, a new record is inserted and a changed record is updated. Each step is
 * checked against the shipment's modification rules.
 *
 * Holds the modified quantity per shipment line between steps. The inventory node control methods
 * read it, so it must be filled before they run.
 */
public class YDMChangeShipmentImpl  implements YDMChangeShipment, YSharedConsts, YCPConstants {

	/**
	 * Stores the log category for this class
	 */
	// Create and initialize Common Logging for this Class
	// Logger Instance
	private static YFCLogCategory _cat = YFCLogCategory.instance(YDMChangeShipmentImpl.class.getName());

	public static void main(String[] args) throws Exception
	{
		YCPContext oEnv = new YCPContext("", "");

		YFCDocument doc = null;
		File x = new File("c:/TestData/removeShipment.xml");

		try (FileReader xml = new FileReader(x)) {
			doc = YFCDocument.parse(xml);
		}

		YDMChangeShipmentImpl cc = new YDMChangeShipmentImpl();
		cc.changeShipment(oEnv, doc);
		oEnv.rollback();	// purely for testing
	}

	private static final String YDM_DO_INVENTORY_UPDATES_OFFLINE = "DoInventoryUpdatesOffline";
    /**
     * Defaults to "N" until a caller sets it.
     */
	private String _sOverrideModificationRulesAttr = "N";

	private boolean _bConfirmShipAttr = false;
	private boolean _bCreateConfirmShipAttr = false;
    /**
     * Handed to the container confirmation extension point so extensions can tell a confirm from
     * an unconfirm.
     */
	private boolean _bUnconfirmShipment = false;
	private boolean _bBackOrderRemovedQtyAttr =  false;
	private boolean _bCancelRemovedQtyAttr =  false;
	private boolean _bUpdateOrderFulfillmentAttr = true;
    /**
     * Empty until setTransactionId runs.
     */
	private String _sTransactionId = "";
	private boolean _bIntgReqd = false;
    /**
     * This is static, so every instance and thread shares it. Each update overwrites it with the
     * last shipment's old IsSingleOrder value.
     */
	private static String _oldIsSingleOrder = "";

	/**
	 * The list that stores the pipeline element.
	 */
	private List _oPipelineList = new ArrayList();


	/**
	 * Maps each cancelled line to its actual quantity before it was set to zero.
	 * Shipment lines whose actual quantity was reduced, mapped to the reduction.
	 * The four collections and the flag below are state built up per call.
	 * isInventoryItemLockRequired reads them to decide whether locking is needed.
	 */
	// Map to hold the quantity which is modified on the shipment line
	private Map _oModifiedShipmentLineMap = new HashMap();
	/**
	 * Holds shipment lines that the shipment itself no longer returns by key; a container detail's
	 * line is looked up here when the shipment lookup gives null.
	 * Lines held here are validated together with the shipment's lines.
	 * Lines kept with zero quantity by a cancel rather than deleted.
	 */
	// Shipment lines whose actual quantity was reduced to zero
	private List _oZeroQtyLineList = new ArrayList();
    /**
     * Becomes true once any container's detail list has been loaded and written back.
     */
	private boolean _containerDetailChange = false;
    /**
     * Shipment lines marked for deletion, checked by validateDeletedShipmentLines. This is
     * per-instance state.
     */
	// Shipment lines that were deleted
	private List _deletedShipmentLineList = new ArrayList();
	/**
	 * Component lines to take out of the shipment's line list once all lines are processed.
	 * Deleted ones are also added to _deletedShipmentLineList.
	 * Component lines deleted together with their parent line.
	 */
	private List _deletedComponentList = new ArrayList();
    /**
     * Component lines zeroed together with their cancelled parent line.
     */
	private List _oZeroQtyComponentList = new ArrayList();

	/**
	 * Helper that creates and modifies the nodes of the <code>Shipment</code> XML
	 */
	private YDMChangeShipmentXML _oYDMChangeShipmentXML = new YDMChangeShipmentXML();
	/**
	 * A date far in the future. A requested delivery date equal to it is treated the same as no
	 * date.
	 * A far-future date that serves as the "not set" value. The defaulting and must-ship checks
	 * treat a date equal to it the same as null, so changing it changes which dates count as
	 * missing.
	 * Single fixed date shared by all instances, used as the ship-by date when none is given.
	 */
	private static YFCDate _oHighShipDate = new YFCDate("25000101000000");
	/**
	 * Order status lines queued for the remove-shipment message. Entries are consumed as the
	 * message is built.
	 * Workflow message lines keyed by getOrderStatusMapKey. Quantities keep adding up for as long
	 * as this instance is used.
	 * Pending order status lines per instance, drained by the include and remove calls.
	 */
	private HashMap _oOrderStatusMap = new HashMap();

	// Set when an inventory tag is required for the lines of this shipment.
	private boolean bIsInventoryTagRequired=false;
	/**
	 * This starts false for each instance and is only ever set to true in this code. A later
	 * shipment handled by the same instance keeps a true value.
	 * Set when any line is deleted, cancelled or created. Based on this we
	 * decide whether task queue updates have to be performed.
	 * Set once any line's actual quantity changes in updateShipmentLine. It is never reset in this
	 * class.
	 */
	private boolean bPerformTaskQUpdates=false;
	/**
	 * Set when a cancelled line still had a positive quantity.
	 * Set once any updated line's new quantity is below its old quantity.
	 */
	private boolean bIsAnyLineQtyReduced = false;
	private boolean bDontRaiseEvents = false;
	private boolean bDontDoOrderUpdates = false;
	private boolean _bCancelShipmentOnZeroTotQtyAttr = false;
	private boolean _bValidateProtectedAttr = true;

	/**
	 * The property is read once per instance and accepts "y" or "true" in any case. Any other
	 * value leaves kit quantity updates on.
	 * Read once per instance. "y" or "true", in any case, keeps the stored kit quantity on
	 * component lines instead of recomputing it from the parent.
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
	               YFS_Work_Order oWorkOrder = VASFactory.getInstance().getCache(oEnv).getWorkOrder(oEnv, workOrderKey, true);
	               String itemGroupCode = oWorkOrder.getService_Item_Group_Code();
	               
	               // The empty branch lets a work order through when its service item group code
	               // is empty or neither "PS" nor "DS". Only "PS" and "DS" work orders need an
	               // appointment key on the shipment.
	               if(YFCCommon.isVoid(itemGroupCode) ||  (!YFCCommon.equals(itemGroupCode, "PS") && !YFCCommon.equals(itemGroupCode, "DS")))
	            	   ;
	               else if(YFCCommon.isVoid(oShipment.getWork_Order_Appt_Key()))
	               {
	            	   throw new YFCException("YDM85_10078", oWorkOrder.getWork_Order_No());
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
			if (bPerformTaskQUpdates) {				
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

	private boolean _bProdPlacFlagChanged = false;
	private boolean _bPackProcFlagChanged = false;

	/**
	 * Method raiseEventsForShipment.
	 * 
	 * @param oEnv
	 * @param oShipment
	 */
	public void raiseEventsForShipment(YFSContext oEnv, YFS_Shipment oShipment) { 
      
        // If DontRaiseEvents flag is set then no events should be processed 
		 
        if(getDontRaiseEvents())
            return ;
 
        //Raise Events for the shipment and the lines 
        YDMWorkflowBridge.raiseOnSuccessEventForShipment(oEnv, getTransactionId(), oShipment); 
 
        // Raise event ON_LINE_QTY_REDUCTION if any line qty is reduced... 
        // Note that this event should only be raised on base transaction. 

        if ((bIsAnyLineQtyReduced) && 
                YDMWorkflowBridge.isBaseTransaction(oEnv, getTransactionId(), "CHANGE_SHIPMENT")) { 

            YDMWorkflowBridge.raiseEventForShipment(oEnv, getTransactionId(), 
                                    "ON_LINE_QTY_REDUCTION", oShipment); 
        }
        
        // Raised only when the flag is Y and was changed in this call, not on every save of an
        // already complete shipment.
        if((YFCObject.equals(oShipment.getIs_Product_Placing_Complete(), "Y")) &&  _bProdPlacFlagChanged){
        
	        //Raise pack complete event once product placing is complete
	        YDMWorkflowBridge.raiseOnPackCompleteEventForShipment(oEnv, "ADD_TO_CONTAINER", oShipment);
	        
        }        
        
        if((YFCObject.equals(oShipment.getIs_Pack_Process_Complete(), "Y")) && _bPackProcFlagChanged){
        	
        	YDMWorkflowBridge.raiseOnPackProcessCompleteEventForShipment(oEnv, "ADD_TO_CONTAINER", oShipment);
        	
			// Pack process completion also raises the success event of the PACK_SHIPMENT_COMPLETE
			// transaction of ORDER_DELIVERY for the shipment's document type.
			String sTranId = YDMWorkflowBridge.getTransactionIdForDocumentType(oEnv, oShipment
					.getDocument_Type(), "ORDER_DELIVERY",
					"PACK_SHIPMENT_COMPLETE");
			YDMWorkflowBridge.raiseOnSuccessEventForShipment(oEnv,
					sTranId, oShipment);
			
        }

		// Raise Hold Events if necessary.
		Set shipmentHoldEvents = oShipment.getShipmentHoldEvents();
		// Each entry in the hold event set is a transaction id.
		if (!YFCObject.isVoid(shipmentHoldEvents)) {
			Iterator oIter = shipmentHoldEvents.iterator();
			while (oIter.hasNext()) {
				String sTranId = (String) oIter.next();
				oShipment.raiseHoldTypeEvents(oEnv, sTranId);
			}
		}
		// Cleared after raising, so a later call does not raise the same hold events again.
		oShipment.setShipmentHoldEvents(null);
	}

	public void propogateNewLineAttributesToShipment(YFSContext oEnv, YFS_Shipment_Line shipmentLine) {
		_cat.beginTimer("propogateNewLineAttributesToShipment");
		try {
			YFS_Shipment oShipment = shipmentLine.getShipment();
			// When the computation below runs, it replaces the shipment totals with this one
			// line's figures in the shipment's UOM, so the old totals are saved first and added
			// back. Example: old volume 10 and a new line of 2 gives 2 after the call, then 10 + 2
			// = 12. The totals are cleared first, so a computation that is skipped adds nothing.
			if (!hasTotalVolumePassed() || !hasTotalWeightPassed()) {
				List aList = new ArrayList();
				aList.add(shipmentLine);
				double dOldVolume = oShipment.getTotal_Volume();
				double dOldWeight = oShipment.getTotal_Weight();
				if (!hasTotalVolumePassed()) {
					oShipment.setTotal_Volume(0);
				}
				if (!hasTotalWeightPassed()) {
					oShipment.setTotal_Weight(0);
				}
				computeNumberOfContainersAndVolume(oEnv, oShipment, aList);
				if (!hasTotalVolumePassed()) {
					oShipment.setTotal_Volume(dOldVolume + oShipment.getTotal_Volume());
				}
				if (!hasTotalWeightPassed()) {
					oShipment.setTotal_Weight(dOldWeight + oShipment.getTotal_Weight());
				}
			}

			if (getOrderAvailableOnSystemFlag()) {
				// Estimated price grows by the line price only when the order is on the system.
				oShipment.setEstimated_Price(oShipment.getEstimated_Price() + getShipmentLinePrice(oEnv, shipmentLine));
			}
		} finally {
			_cat.endTimer("propogateNewLineAttributesToShipment");
		}
	}

    /**
     * Uses every line of the shipment, so the result is the full total rather than an increment.
     */
    public void computeNumberOfContainersAndVolume(YFSContext oEnv, YFS_Shipment oShipment) {
    	computeNumberOfContainersAndVolume(oEnv, oShipment, oShipment.getShipmentLineList());    	
    }

	public void computeNumberOfContainersAndVolume(YFSContext oEnv, YFS_Shipment oShipment, List shipmentLineList) {
	   _cat.beginTimer("computeNumberOfContainersAndVolume");
	    try{
			YFS_Item oItem = null;
			YFS_Shipment_Line oShipmentLine =  null;			
			String sItemId = "";		
			String sUom = "";
			String sProductClass = "";
			String sOrgCode = "";
			String sVolumeUom = "";
			String sWeightUom = "";
			// Captured before the loop's totals overwrite the shipment UOMs, so the final totals
			// can be converted back into the UOMs the shipment had on entry.
			String sShipmentWeightUom = oShipment.getTotal_Weight_Uom();
			String sShipmentVolumeUom = oShipment.getTotal_Volume_Uom();
			String sComputedVolumeUom =oShipment.getShipNodeItemVolumeUom(oEnv);
			String sComputedWeightUom =oShipment.getShipNodeItemWeightUom(oEnv);
			double dQty = 0.0;
			double dPackageQty = 0.0;
			double dNumCntrs = 0.0;
			double dVolume=0.0;
			double dComputedVolume=0.0;
			double dComputedWeight=0.0;
			double dWeight=0.0;
			UOMHelper oUomHelper = new UOMHelper();
			
			sOrgCode = oShipment.getEnterprise_Code();
			
			// Totals are recomputed only on Modify, or on Create while the pack process is not
			// complete. Otherwise the shipment is left untouched.
			if((YFCObject.equals(oShipment.getAction(),"Modify")) || ((YFCObject.equals(oShipment.getAction(),"Create")) && !(YFCObject.equals(oShipment.getIs_Pack_Process_Complete(), "Y")))){
			
				_cat.debug("***Inside computeNumberOfContainersAndVolume:shipmentLineList.size()"+shipmentLineList.size());
		        for( int i =0; i< shipmentLineList.size(); i++)
		        {
					// Get Item Details 
					oShipmentLine = (YFS_Shipment_Line)shipmentLineList.get(i);
			    // Lines with kit code LK or BUNDLE add nothing to volume or weight.
			    if(!(YFCObject.equals(oShipmentLine.getKit_Code(),"LK") || YFCObject.equals(oShipmentLine.getKit_Code(),"BUNDLE")))
			    {
			      _cat.debug("oShipmentLine.getOldValue(YFS_Shipment_Line.QUANTITY)"+oShipmentLine.getOldValue("Quantity"));

					sItemId = oShipmentLine.getItem_Id();
					sUom = oShipmentLine.getUom();
					sProductClass = oShipmentLine.getProduct_Class();

					_cat.debug("sOrgCode"+sOrgCode);
					_cat.debug("sItemId"+sItemId);
					_cat.debug("sUom"+sUom);
					_cat.debug("sProductClass"+sProductClass);
	
					dQty = oShipmentLine.getShipmentLineActualQuantity();
						// Get the ItemDetails
					oItem = YCMFactory.getInstance().getItemFactory().getItemDetails(oEnv, sOrgCode, sItemId, sProductClass, sUom);
					
					oItem = oShipmentLine.getItemOverride(sOrgCode, oItem);
					
					YFS_Order_Line oOrderLine = oShipmentLine.getOrderLine();
					_cat.debug("Inside computeNumberOfContainers: dNumCntrs is - " + dNumCntrs);

					// Prefer the order line's item weight, fall back to the item's unit weight
					double dUnitWeight = 0.0;
					// Weight source order: the order line's item weight and its UOM when above
					// zero, otherwise the item's unit weight and UOM.
					if(oOrderLine !=null){
						dUnitWeight = oOrderLine.getItem_Weight();
						if (YFCDoubleUtils.greaterThan(dUnitWeight, 0.0)) {
							sWeightUom = oOrderLine.getItem_Weight_Uom();
						}
					}

					if (oItem != null & YFCDoubleUtils.lessThanEqualTo(dUnitWeight, 0.0)) {
						dUnitWeight = oItem.getUnit_Weight();
						sWeightUom = oItem.getUnit_Weight_Uom();
					}
					
					// sVolumeUom and sWeightUom are declared outside the loop, so they are
					// reassigned only when this line supplies them. A line without an item has no
					// volume.
					dVolume = 0.0;
					if (oItem!= null) {
						dVolume = dQty * oItem.getUnit_Volume();
						sVolumeUom = oItem.getUnit_Volume_Uom();
					}
  
					dWeight = dQty * dUnitWeight;
					_cat.debug("*Item weight is -"+dWeight);
					// Convert the line volume and weight into the computed UOM
					// and add them to the computed totals
					if (YFCUtils.isVoid(sComputedVolumeUom)) {
						sComputedVolumeUom = sVolumeUom;
						dComputedVolume = dVolume;
					} else if (!YFCUtils.isVoid(sVolumeUom)) {
						if (!YFCUtils.equals(sVolumeUom, sComputedVolumeUom)) {
							dVolume = oUomHelper.convertUOM(sVolumeUom, sComputedVolumeUom, dVolume, oEnv); 
						}
						dComputedVolume += dVolume;
					}
					
					if (YFCUtils.isVoid(sComputedWeightUom)) {
						sComputedWeightUom = sWeightUom;
						dComputedWeight = dWeight;
						_cat.debug("**dComputedWeight-"+dComputedWeight);
						_cat.debug("**sComputedWeightUom-"+sComputedWeightUom);
					} else if (!YFCUtils.isVoid(sWeightUom)) {
						if (!YFCUtils.equals(sWeightUom, sComputedWeightUom)) {
							dWeight = oUomHelper.convertUOM(sWeightUom, sComputedWeightUom, dWeight, oEnv); 
						}
						dComputedWeight += dWeight;
						_cat.debug("**Inside else:dComputedWeight-"+dComputedWeight);
						_cat.debug("**Inside else:sComputedWeightUom-"+sComputedWeightUom);		
						_cat.debug("**Inside else:sWeightUom-"+sWeightUom);												
					} else {
						_cat.debug("******* Item is NULL");
					}
		
			    }    
		        }  //end for loop
			_cat.debug("**dComputedWeight-"+dComputedWeight);

			if (!hasTotalVolumePassed()) {
				if (!YFCObject.isVoid(sComputedVolumeUom)) {
					oShipment.setTotal_Volume_Uom(sComputedVolumeUom);
				}
				oShipment.setTotal_Volume(dComputedVolume);
			}			
			if (!hasTotalWeightPassed()) {
				if (!YFCObject.isVoid(sComputedWeightUom)) {
					oShipment.setTotal_Weight_Uom(sComputedWeightUom);
				}
				oShipment.setTotal_Weight(dComputedWeight);
			}
			// Second pass: totals were written in the computed UOM above, and here they are
			// converted into the shipment's original UOM whenever it had one and the two differ,
			// leaving the shipment's UOM unchanged.
			if (!hasTotalWeightPassed()) {
				if (!YFCObject.isVoid(sShipmentWeightUom) && !YFCObject.equals(sComputedWeightUom, sShipmentWeightUom)) {
					oShipment.setTotal_Weight_Uom(sShipmentWeightUom);
					dWeight = oUomHelper.convertUOM(sComputedWeightUom, sShipmentWeightUom, dComputedWeight, oEnv); 
					oShipment.setTotal_Weight(dWeight);
				} 
			}
			if (!hasTotalVolumePassed()) {
				if (!YFCObject.isVoid(sShipmentVolumeUom) && !YFCObject.equals(sComputedVolumeUom, sShipmentVolumeUom)) {
					oShipment.setTotal_Volume_Uom(sShipmentVolumeUom);
					dVolume = oUomHelper.convertUOM(sComputedVolumeUom, sShipmentVolumeUom, dComputedVolume, oEnv); 
					oShipment.setTotal_Volume(dVolume);
				}
			}			
			_cat.debug("Inside computeNumberOfContainers: Number of Containers - " + dNumCntrs);
			}// end if

			
	    }
	    finally{
	        _cat.endTimer("computeNumberOfContainersAndVolume");
	    }
	}
    
    /**
     * Cartons are the sum over lines of ceil(qty / largest Case package qty). Example: qty 25 with
     * case size 12 gives 3 cartons.
     */
    private void setNumberOfCartonsOnShipment(YFSContext oEnv, YFS_Shipment oShipment) {
        _cat.beginTimer("setNumberOfCartonsOnShipment");
        try{
            boolean bZeroQuantityShipment = true;	        
    		YFS_Item oItem = null;
			YFS_Shipment_Line oShipmentLine =  null;			
			String sItemId = "";		
			String sUom = "";
			String sProductClass = "";
			String sOrgCode = "";
			double dQty = 0.0;
			double dPackageQty = 0.0;
			double dNumCntrs = 0.0;

			sOrgCode = oShipment.getEnterprise_Code();
			if((YFCObject.equals(oShipment.getAction(),"Modify")) || ((YFCObject.equals(oShipment.getAction(),"Create")) && !(YFCObject.equals(oShipment.getIs_Pack_Process_Complete(), "Y")))){
				List shipmentLineList = oShipment.getShipmentLineList();
				_cat.debug("***Inside setNumberOfCartonsOnShipment:shipmentLineList.size()"+shipmentLineList.size());
		        for( int i =0; i< shipmentLineList.size(); i++)
		        {
					// Get Item Details 
					oShipmentLine = (YFS_Shipment_Line)shipmentLineList.get(i);
			    if(!(YFCObject.equals(oShipmentLine.getKit_Code(),"LK") || YFCObject.equals(oShipmentLine.getKit_Code(),"BUNDLE")))
			    {
			      _cat.debug("oShipmentLine.getOldValue(YFS_Shipment_Line.QUANTITY)"+oShipmentLine.getOldValue("Quantity"));
	
					sItemId = oShipmentLine.getItem_Id();
					sUom = oShipmentLine.getUom();
					sProductClass = oShipmentLine.getProduct_Class();
	
					_cat.debug("sOrgCode"+sOrgCode);
					_cat.debug("sItemId"+sItemId);
					_cat.debug("sUom"+sUom);
					_cat.debug("sProductClass"+sProductClass);
					   	 
					dQty = oShipmentLine.getShipmentLineActualQuantity();

							// Get the ItemDetails
					oItem = YCMFactory.getInstance().getItemFactory().getItemDetails(oEnv, sOrgCode, sItemId, sProductClass, sUom);
					
					oItem = oShipmentLine.getItemOverride(sOrgCode, oItem);
					// Get the Largest Case Quantity; a line without an item has no case size.
					dPackageQty = 0.0;
					if (oItem != null) {					
						dPackageQty = oItem.getLargestPackageForLPN_Type("Case");
						_cat.debug("Inside computeNumberOfContainers: Largest Case Qty is - " + dPackageQty);
					}
					
					// Calculate the number of Cartons
					if (YFCDoubleUtils.greaterThan(dPackageQty, 0.0) && YFCDoubleUtils.greaterThan(dQty, 0.0))
					{
						//Cartons should be a whole number always!
						double newNumCntrs = new Double(Math.ceil(dQty / dPackageQty));
						dNumCntrs += newNumCntrs;
					} else if (YFCDoubleUtils.greaterThan(dQty, 0.0)) {
						// Set only by a line with positive quantity and no case size. With no
						// cartons counted, such a shipment takes the passed carton count, or 1 if
						// none was passed.
						bZeroQuantityShipment = false;
					}
					_cat.debug("Inside computeNumberOfContainers: dNumCntrs is - " + dNumCntrs);
			    }
		        }  //end for loop
					// The sum is already whole because each term is a ceiling, so the long
					// conversion drops nothing.
					long lCntrs= new Double(dNumCntrs).longValue();
					if (!bZeroQuantityShipment && lCntrs == 0L) {
						lCntrs = getNumOfCartonsPassed();
						if (lCntrs == 0L) {
							lCntrs = 1L;
						}
					}
					oShipment.setNum_Of_Cartons(lCntrs);
				
					_cat.debug("Inside setNumberOfCartonsOnShipment: Number of Containers - " + dNumCntrs);
			}			
        }
        finally{
            _cat.endTimer("setNumberOfCartonsOnShipment");
        }
    }    

    /**
     * Create always builds a new shipment. Otherwise the lookup is by ShipmentKey, or else by
     * ShipmentNo, ShipNode and SellerOrganizationCode, then reloaded by its key.
     */
    private YFS_Shipment getShipment(YFSContext oEnv, YFCDocument oInDoc) {
        _cat.beginTimer("getShipment");
        try{
	        YFS_Shipment oShipment = null;
	        YFCElement oShipmentElem = oInDoc.getDocumentElement();
	        String sAction = oShipmentElem.getAttribute("Action");
	        if (YFCObject.equals(sAction, "Create")) {
	        	oShipment = YFS_Shipment.newInstance(oEnv);
	        } else {
	            YDMTransactionCache oTranCache = YDMFactory.getCache(oEnv);   
	            if (!YFCObject.isVoid(oShipmentElem.getAttribute("ShipmentKey"))) {
	            	oShipment = oTranCache.getShipment(oEnv, oShipmentElem.getAttribute("ShipmentKey"), true);
	            } else {
	            	oShipment = oTranCache.getShipmentWithUniqueKeys(oEnv, oShipmentElem.getAttribute("ShipmentNo"), oShipmentElem.getAttribute("ShipNode"), oShipmentElem.getAttribute("SellerOrganizationCode"));
	            	if (!YFCObject.isVoid(oShipment)) {
		            	oShipment = oTranCache.getShipment(oEnv, oShipment.getShipment_Key(), true);
	            	}
	            }
		            if (oShipment == null) {
		            	// A missing shipment becomes a new one only for Create-Modify or an empty
		            	// Action. Any other action fails with YDM00017.
		            	if (!(YFCObject.equals(sAction, "Create-Modify") || YFCObject.isVoid(sAction))) {
		            		throw new YFCException("YDM00017", oShipmentElem.getString());
		            	} else {
		            		oShipment = YFS_Shipment.newInstance(oEnv);
		            	}
		            }

		        // Rewrites the caller's Action to Create or Modify, so later steps see only those
		        // two values.
		        if((YFCObject.equals(sAction, "Create-Modify")) || YFCObject.isVoid(sAction)) {
		        	if (oShipment.isNewRecord()) {
		        		oShipmentElem.setAttribute("Action", "Create");
		        	} 
		        	else {
		        		oShipmentElem.setAttribute("Action", "Modify");
		        	}
		        }
	        } // ..else()
	        return oShipment;
        }
        finally{
            _cat.endTimer("getShipment");
        }
    }    
    /**
     * Clears the profile id if it is longer than 200 chars.
     * @param oShipmentElem 
     * sets the profileidprovidedbysterling to 'N' whenever a profile id is present
    */
   private void processElementForProfileid(YFCElement oShipmentElem){
       
        _cat.beginTimer("processElementForProfileid");
        try{
  	    
            String profileId=oShipmentElem.getAttribute("ProfileID");
          	  if(!YFCObject.isVoid(profileId) )
          	  {
          		  // A length of exactly 200 is kept and 201 is cleared. In both cases
          		  // ProfileIDProvidedBySterling becomes N.
          		  if(profileId.length()>200)
          	  	  {
              			_cat.debug("profileid too long ... is being set to empty ");
              			oShipmentElem.setAttribute("ProfileID","");
              			oShipmentElem.setAttribute("ProfileIDProvidedBySterling","N");
              		}
          		  else
          		  {
              			_cat.debug("profileid notsetby sterling");
              			oShipmentElem.setAttribute("ProfileIDProvidedBySterling","N");
          		  } 
          	  }
  	  	}
  	    finally{
  	       _cat.endTimer("processElementForProfileid");
  	    }
 	  }
    
    private YFCDocument beforeChangeShipment(YFSContext oEnv, YFCDocument oInDoc) {
        _cat.beginTimer("beforeChangeShipment");
        try{
	        YFCDocument oExtDoc = callBeforeChangeShipmentUE(oEnv, oInDoc);
	        YFCElement oShipmentElem = oExtDoc.getDocumentElement();
	        // Runs on the user exit output, so profile ids set by the user exit are checked too.
	        processElementForProfileid(oShipmentElem);
	        return oExtDoc;
        }
        finally{
            _cat.endTimer("beforeChangeShipment");
        }
    }

    public YFCDocument callBeforeChangeShipmentUE(YFSContext oEnv, YFCDocument oInDoc) {
		_cat.beginTimer("callBeforeChangeShipmentUE");
    	try{
    		YFCDocument oExtDoc = oInDoc;    	
	    	try {
				String eCode = "";
				YFCElement shipmentElement = oInDoc.getDocumentElement();
				// Without EnterpriseCode the user exit is looked up with an empty code.
				if (shipmentElement.hasAttribute("EnterpriseCode")) {
					eCode = shipmentElement.getAttribute("EnterpriseCode");
				}
				YDMBeforeChangeShipment oUe = (YDMBeforeChangeShipment) YFSUserExitHelper.getUserExit(oEnv, eCode, "ydm.ue.beforeChangeShipment.class");
				if (oUe != null) {
					YDMUserExitProxy proxy = (YDMUserExitProxy)oUe;
					proxy.setDefaultErrorCode("YDM00301");
					// With no user exit configured, the input document is returned unchanged.
					oExtDoc = YFCDocument.getDocumentFor(oUe.beforeChangeShipment(oEnv.getEnvironment(), oInDoc.getDocument()));
				}
			}
	    	catch(YFSUserExitException e) {
	            YFCException ex = new YFCException(e, e.getMessage());
	            ex.setAttribute("UserExit", "ydm.ue.beforeChangeShipment.class");
	            throw ex;
	        }
	    	return oExtDoc;
    	}
    	finally{
    		_cat.endTimer("callBeforeChangeShipmentUE");
    	}
    }    

    private YFCDocument beforeCreateShipment(YFSContext oEnv, YFCDocument oInDoc) {
		_cat.beginTimer("beforeCreateShipment");
		try{
	    	YFCElement oShipmentElem = oInDoc.getDocumentElement();

	    	if (!YFCObject.isVoid(oShipmentElem)) {
	    	    // EnterpriseCode is filled from the release before the user exit runs, so the user
	    	    // exit lookup can use it.
	    	    if (YFCObject.isVoid(oShipmentElem.getAttribute("EnterpriseCode"))) {
	    	        // Attempt to lookup the EnterpriseCode attribute using the OrderRelease, if present
	    	        YFS_Order_Release oOrderRelease = getOrderReleaseFromXML(oEnv, oShipmentElem);
	    	        if (oOrderRelease != null) {
	    	            // Found the order release, set the EnterpriseCode attribute
	    	            oShipmentElem.setAttribute("EnterpriseCode", oOrderRelease.getEnterprise_Key());
	    	        }                
	    	    }
	    	}
	    	
	    	YFCDocument oExtDoc = callBeforeCreateShipmentUE(oEnv, oInDoc);
	    	oShipmentElem = oExtDoc.getDocumentElement();
	        
	        // Any OrderAvailableOnSystem value except N, including none, counts as available.
	        if(YFCObject.isVoid(oShipmentElem.getAttribute("OrderAvailableOnSystem")) || !YFCObject.isVoid(oShipmentElem.getAttribute("OrderAvailableOnSystem")) && !YFCObject.equals(oShipmentElem.getAttribute("OrderAvailableOnSystem"),"N")   ) {
	            // Check if the Order Release is present for the Shipment
	        	YFS_Order_Release oOrderRelease = getOrderReleaseFromXML(oEnv, oShipmentElem);
	            if (oOrderRelease != null) {
	                _cat.debug("oOrderRelease != null");
	    	    	setOverrideReceivingNode(oShipmentElem.getAttribute("OverrideReceivingNode"));
	                fillShipmentAttributesFromOrderRelease(oEnv, oShipmentElem, oOrderRelease);
	            } else {
	                // Derive Shipment Attribute from the passed in XML
	                if(YFCObject.isNull(oShipmentElem.getChildElement("ShipmentLines")) ) {
	                    _cat.debug("NoLines ");
	                    deriveShipmentAttributesFromOrder(oEnv, oShipmentElem);
	                } else {
	                    _cat.debug("oOrderRelease = null && lines are there..");
	                    deriveShipmentAttributes(oEnv, oShipmentElem);
	                }
	            }
	        }
	        // Runs on the user exit output, after the attributes have been derived.
	        processElementForProfileid(oShipmentElem);
	        fillFlags(oEnv, oShipmentElem);
	        return oExtDoc;
		}
		finally{
			_cat.endTimer("beforeCreateShipment");
		}
	}

	private YFCDocument callBeforeCreateShipmentUE(YFSContext oEnv, YFCDocument oInDoc) {
		_cat.beginTimer("callBeforeCreateShipmentUE"); //$NON-NLS-1$
		try {
			String eCode = "";
			YFCDocument oExtDoc = oInDoc;
			YFCElement shipmentElem = oInDoc.getDocumentElement();
			if (shipmentElem.hasAttribute("EnterpriseCode"))
				eCode = shipmentElem.getAttribute("EnterpriseCode");

			_cat.debug("Enterprise Code for YDMBeforeCreateShipment is : " + eCode);
			// The user exit is taken from the enterprise's configuration. Without EnterpriseCode,
			// the lookup runs with a blank code. When no exit is configured, the input document is
			// returned unchanged.
			YDMBeforeCreateShipment oUe = (YDMBeforeCreateShipment) YFSUserExitHelper.getUserExit(oEnv, eCode,
					"ydm.ue.beforeCreateShipment.class");
			if (oUe != null) {
				// The exit must be a YDMUserExitProxy for this cast. Its failures then default to
				// error code YDM00051.
				YDMUserExitProxy proxy = (YDMUserExitProxy) oUe;
				proxy.setDefaultErrorCode("YDM00051");
				oExtDoc = YFCDocument.getDocumentFor(
						oUe.beforeCreateShipment(oEnv.getEnvironment(), oInDoc.getDocument()));
			}
			return oExtDoc;
		} catch (YFSUserExitException e) {
			// The wrapped error records which user exit property failed.
			YFCException ex = new YFCException(e, e.getMessage());
			ex.setAttribute("UserExit", "ydm.ue.beforeCreateShipment.class");
			throw ex;
		} finally {
			_cat.endTimer("callBeforeCreateShipmentUE"); //$NON-NLS-1$
		}
	}

	/**
	 * Method to get OrderRelease object from the input XML
	 * 
	 * @param oShipmentElem
	 *            the Shipment input Element
	 */
	private YFS_Order_Release getOrderReleaseFromXML(YFSContext oEnv, YFCElement oShipmentElem) {
		_cat.beginTimer("getOrderReleaseFromXML");
		try {
			YFS_Order_Release oOrderRelease = null;
			YFS_Order_Header oOrderHeader = null;

			// Check for the <OrderReleases> element.
			YFCElement oOrderReleasesElem = oShipmentElem.getChildElement("OrderReleases");
			if (oOrderReleasesElem != null) {
				// Go with only the first <OrderRelease> element, ignore the rest.
				YFCElement oOrderReleaseElem = oOrderReleasesElem.getChildElement("OrderRelease");
				if (oOrderReleaseElem != null)
					oOrderRelease = getOrderReleaseFromElement(oEnv, oOrderReleaseElem, oOrderHeader, oShipmentElem);
			}

			return oOrderRelease;
		} finally {
			_cat.endTimer("getOrderReleaseFromXML");
		}
	}

	/**
	 * Method to get OrderRelease object from the element
	 * 
	 * @param oOrderReleaseElem
	 *            OrderRelease Element
	 */
	private YFS_Order_Release getOrderReleaseFromElement(YFSContext oEnv, YFCElement oOrderReleaseElem,
			YFS_Order_Header oOrderHeader, YFCElement oShipmentElem) {

		_cat.beginTimer("getOrderReleaseFromElement");
		try {
			YFS_Order_Release oOrderRelease = null;
			String sOrderReleaseKey = oOrderReleaseElem.getAttribute("OrderReleaseKey");
			if (YFCObject.isVoid(sOrderReleaseKey)) {
				// Order release key is not passed
				String sOrderHeaderKey = oOrderReleaseElem.getAttribute("OrderHeaderKey");
				if (YFCObject.isVoid(sOrderHeaderKey)) {
					// Order header key is also not available
					// Check for the XML of <Order> under XML of order release.
					YFCElement oOrderHeaderElem = oOrderReleaseElem.getChildElement("Order");
					if (oOrderHeaderElem == null) {
						// A ShipAdviceNo lookup is scoped to the shipment's ShipNode. The keys
						// found are written back onto the element, so later passes over the same
						// element take the key path.
						if (!YFCCommon.isVoid(oOrderReleaseElem.getAttribute("ShipAdviceNo"))) {
							oOrderRelease = YDMCacheUtil.getOrderReleaseWithShipAdviceNo(oEnv,
									oOrderReleaseElem.getAttribute("ShipAdviceNo"),
									oShipmentElem.getAttribute("ShipNode"));
							if (oOrderRelease != null) {
								oOrderReleaseElem.setAttribute("OrderHeaderKey",
										oOrderRelease.getOrder_Header_Key());
								oOrderReleaseElem.setAttribute("OrderReleaseKey",
										oOrderRelease.getOrder_Release_Key());
								oOrderReleaseElem.setAttribute("ReleaseNo", oOrderRelease.getRelease_No());
								return oOrderRelease;
							} else {
								// The error carries the release element's attributes so the caller
								// can see which ShipAdviceNo failed.
								YFCException yex = new YFCException("YDM75_00001");
								yex.setAttributes(oOrderReleaseElem.getAttributes());
								throw yex;
							}
						} else {
							// Order details are not available, so the order cannot be identified.
							YFCException yex;
							if (YFCCommon.isVoid(oOrderHeaderElem)) {
								// This is reached when the release has no keys, no Order child and
								// no ShipAdviceNo.
								yex = new YFCException("YFS10507");
								yex.setAttribute("Order", ""); //$NON-NLS-1$ //$NON-NLS-2$
							} else {
								yex = new YFCException("YFS10003");
								yex.setAttributes(oOrderHeaderElem.getAttributes());
							}
							throw yex;
						}
					}
					// Check if the order exists otherwise throw the exception
					oOrderHeader = YDMCacheUtil.getOrderHeader(oEnv, oOrderHeaderElem);
					if (oOrderHeader == null) {
						YFCException yex = new YFCException("YFS10003");
						yex.setAttributes(oOrderHeaderElem.getAttributes());
						throw yex;
					}
					sOrderHeaderKey = oOrderHeader.getOrder_Header_Key();
				}
				// Set the resolved order header key on the order release element
				oOrderReleaseElem.setAttribute("OrderHeaderKey", sOrderHeaderKey);
			}
			// oOrderHeader is still null here when either key was passed in.
			oOrderRelease = YDMCacheUtil.getOrderRelease(oEnv, oOrderReleaseElem, oOrderHeader);
			return oOrderRelease;
		} finally {
			_cat.endTimer("getOrderReleaseFromElement");
		}
	}

	/**
	 * Copies the work order key and work order appointment key from the order
	 * release to the shipment. They are cleared when more than one order release
	 * is passed.
	 * 
	 * @param oShipmentElem
	 * @param oShipment
	 */
	private void fillWorkOrderDetailsFromOrderRelease(YFSContext oEnv, YFCElement oShipmentElem,
			YFS_Shipment oShipment) {
		_cat.beginTimer("fillWorkOrderDetailsFromOrderRelease");
		try {
			YFS_Order_Release oOrderRelease = null;
			YFS_Order_Header oOrderHeader = null;
			YFCElement oOrderReleasesElem = oShipmentElem.getChildElement("OrderReleases");
			int count = 0;
			if (oOrderReleasesElem != null) {
				for (Iterator itr = oOrderReleasesElem.getChildren(); itr.hasNext();) {
					// The count is checked before next(), so a second child of any tag name clears
					// the work order keys on both the element and the shipment and ends the loop.
					// Keys are kept only for exactly one release.
					if (++count > 1) {
						oShipmentElem.setAttribute("WorkOrderKey", "");
						oShipmentElem.setAttribute("WorkOrderApptKey", "");
						oShipment.setWork_Order_Key(null);
						oShipment.setWork_Order_Appt_Key(null);
						return;
					}
					YFCElement oOrderReleaseElem = (YFCElement) itr.next();
					if (oOrderReleaseElem != null)
						oOrderRelease = getOrderReleaseFromElement(oEnv, oOrderReleaseElem, oOrderHeader,
								oShipmentElem);
					if (oOrderRelease != null && !YFCCommon.isVoid(oOrderRelease.getWork_Order_Key())
							&& !YFCCommon.isVoid(oOrderRelease.getWork_Order_Appt_Key())) {
						if (YFCCommon.isVoid(oShipment.getWork_Order_Key())) {
							oShipment.setWork_Order_Key(oOrderRelease.getWork_Order_Key());
							oShipment.setWork_Order_Appt_Key(oOrderRelease.getWork_Order_Appt_Key());
						} else if (!YFCCommon.equals(oOrderRelease.getWork_Order_Key(),
								oShipment.getWork_Order_Key())) {
							oShipment.setWork_Order_Key(null);
							oShipment.setWork_Order_Appt_Key(null);
						}

					}
				}
			}
		} finally {
			_cat.endTimer("fillWorkOrderDetailsFromOrderRelease");
		}
	}

	/**
	 * Fills up information from the order release object to the input xml
	 * template (oShipmentElem).
	 * 
	 * @param oShipmentElem
	 * @param oOrderRelease
	 */
	public void fillShipmentAttributesFromOrderRelease(YFSContext oEnv, YFCElement oShipmentElem,
			YFS_Order_Release oOrderRelease) {
		_cat.beginTimer("fillShipmentAttributesFromOrderRelease"); //$NON-NLS-1$
		try {
			YFS_Order_Header oOrderHeader = oOrderRelease.getOrderHeader();
			fillShipmentAttributes(oEnv, oShipmentElem, oOrderHeader, null, oOrderRelease);
			// The work order keys are copied from the release as they are, even when empty.
			oShipmentElem.setAttribute("WorkOrderKey", oOrderRelease.getWork_Order_Key());
			oShipmentElem.setAttribute("WorkOrderApptKey", oOrderRelease.getWork_Order_Appt_Key());
		} finally {
			_cat.endTimer("fillShipmentAttributesFromOrderRelease"); //$NON-NLS-1$
		}
	}

	/**
	 * This checkpoint id is used to mark the shipment and shipment line records.
	 */
	private String _sCheckPointId = null;

	private String getCheckPointId() {
		return _sCheckPointId;
	}

	private void setCheckPointId(String sCheckPointId) {
		_sCheckPointId = sCheckPointId;
	}

	/**
	 * Method responsible for reading the loaded Shipment record so that it can be
	 * processed in future steps.
	 * 
	 * @param oShipment
	 *            Shipment to be loaded
	 * @param oShipmentElem
	 *            The input XML shipment element
	 */
	private void readShipmentFromXML(YFSContext oEnv, YFS_Shipment oShipment, YFCElement oShipmentElem,
			String sAPIName) {
		_cat.beginTimer(" readShipmentFromXML "); //$NON-NLS-1$
		try {
			resetShipmentAndRelations(oShipment);

			validateXMLForOrderNotOnSystem(oEnv, oShipment, oShipmentElem);

			setConfirmShipAttr(oShipmentElem.getAttribute("ConfirmShip"));

			setCreateConfirmShipAttr(oShipment, oShipmentElem.getAttribute("ConfirmShip"));

			setShipmentLinesElem(oEnv, oShipment, oShipmentElem);

			// build the shipment line lookup maps once
			Map oShipmentLineOrderMap = new HashMap();
			Map oShipmentLineNumberMap = new HashMap();
			addShipmentLinesToMap(oShipmentElem, oShipmentLineOrderMap, oShipmentLineNumberMap);

			setContainerDetailsElem(oEnv, oShipment, oShipmentElem, oShipmentLineOrderMap, oShipmentLineNumberMap);

			// Create Check point on shipment and shipment lines.
			createCheckPoint(oShipment);

			// Drop an empty ExpectedShipmentDate
			if (oShipmentElem.hasAttribute("ExpectedShipmentDate")
					&& YFCCommon.isVoid(oShipmentElem.getAttribute("ExpectedShipmentDate"))) {
				oShipmentElem.removeAttribute("ExpectedShipmentDate");
			}

			// The checks from here to readXML compare the input with the stored shipment values,
			// so they must run before readXML overwrites them.
			checkAndRemoveScacAttributes(oEnv, oShipment, oShipmentElem, sAPIName);
			checkAndUpdateStatistics(oEnv, oShipment, oShipmentElem);

			checkForModifiedPlannedDates(oEnv, oShipment, oShipmentElem);

			if (_cat.isDebugEnabled()) {
				_cat.debug("before readXML in changeShipment : " + oShipmentElem.toString());
			}
			// readXML returns the shipment as it was before the input was applied. That copy is
			// used to find the items removed by this call.
			YFS_Shipment oOldShipment = oShipment.readXML(oShipmentElem);

			// Only a new shipment defaults its requested delivery date, taken from DeliveryTS.
			if (oShipment.isNewRecord() && (oShipment.getRequested_Delivery_Date() == null
					|| YFCDateUtils.EQ(oShipment.getRequested_Delivery_Date(), _oHighShipDate, false)) == true) {
				oShipment.setRequested_Delivery_Date(oShipmentElem.getYTimestampAttribute("DeliveryTS"));
			}

			addDeletedItemsToEntityLists(oEnv, oShipment, oOldShipment);

			setFlagsFromXML(oEnv, oShipment, oShipmentElem);
			setWMSUpdatesOffline(oEnv, oShipmentElem.getBooleanAttribute("DoInventoryUpdatesOffline"));
			setIsManifestAtContainerLevel();
		} finally {
			_cat.endTimer(" readShipmentFromXML "); //$NON-NLS-1$
		}
	}

	/**
	 * Keeps the expected pick date and expected shipment date of an existing
	 * shipment in sequence when either of them is changed.
	 * 
	 * @param oShipment
	 * @param oShipmentElem
	 */
	private void checkForModifiedPlannedDates(YFSContext oEnv, YFS_Shipment oShipment, YFCElement oShipmentElem) {
		if (!oShipment.isNewRecord()) {
			YTimestamp oActualExpectedPickDate = oShipment.getExpected_Pick_Date();
			YTimestamp oChangedExpectedPickDate = oShipmentElem.getYTimestampAttribute("ExpectedPickDate");
			// A date missing from the input counts as unchanged, not cleared.
			boolean expectedPickDateChanged = (oChangedExpectedPickDate == null ? false
					: !YFCObject.equals(oActualExpectedPickDate, oChangedExpectedPickDate));

			YTimestamp oActualExpectedShipDate = oShipment.getExpected_Shipment_Date();
			YTimestamp oChangedExpectedShipDate = oShipmentElem.getYTimestampAttribute("ExpectedShipmentDate");
			boolean expectedShipmentDateChanged = (oChangedExpectedShipDate == null ? false
					: !YFCObject.equals(oActualExpectedShipDate, oChangedExpectedShipDate));

			boolean isNotInSequence = false;
			boolean ignoreTimePart = true;
			// The pick date must not fall after the ship date, compared by day only. For example,
			// if the stored ship date is the 10th and the input moves the pick date to the 12th,
			// ExpectedShipmentDate is raised to the 12th in the input.
			if (expectedShipmentDateChanged && expectedPickDateChanged) {
				isNotInSequence = oChangedExpectedPickDate.gt(oChangedExpectedShipDate, ignoreTimePart);
				if (isNotInSequence) {
					oShipmentElem.setAttribute("ExpectedShipmentDate", oChangedExpectedPickDate);
				}

			} else if (expectedPickDateChanged) {
				// When only the pick date changed, it is checked against the stored ship date,
				// since the input gave no new one.
				isNotInSequence = oChangedExpectedPickDate.gt(oActualExpectedShipDate, ignoreTimePart);
				if (isNotInSequence) {
					oShipmentElem.setAttribute("ExpectedShipmentDate", oChangedExpectedPickDate);
				}
			} else if (expectedShipmentDateChanged) {
				if (!YFCObject.isVoid(oActualExpectedPickDate)) {
					isNotInSequence = oChangedExpectedShipDate.lt(oActualExpectedPickDate, ignoreTimePart);
					if (isNotInSequence) {
						oShipmentElem.setAttribute("ExpectedPickDate", oChangedExpectedShipDate);

					}
				} else {
					oShipmentElem.setAttribute("ExpectedPickDate", oChangedExpectedShipDate);
				}

			}

		}
	}

	/**
	 * Check if we need to proceed for shipment planning
	 * 
	 * @param oEnv
	 * @param oShipment
	 * @return
	 */
	private boolean requireShipmentPlanning(YFSContext oEnv, YFS_Shipment oShipment) {
		// In case we are not outbound, we will need not perform any shipment planning.
		if (!oShipment.isOutbound())
			return false;
		// Even if we are outbound, we need to see if resource planning is enabled at
		// linked node.
		// If it is not, we need not do anything.
		YFS_Ship_Node node = oShipment.getShipNode();
		if (YFCObject.isNull(node)) {
			// we need not bother.
			return false;
		}
		// Planning is needed only for outbound shipments whose node has resource planning set to
		// Y.
		if (!YFCObject.equals(node.getResource_Planning_Enabled(), "Y"))
			return false;

		return true;
	}

	/**
	 * This method is to create a checkpoint on the shipment and shipment lines.
	 * 
	 * @param oShipment
	 */
	private void createCheckPoint(YFS_Shipment oShipment) {
		// The checkpoint id comes from this instance, and each call replaces it. The same id marks
		// the shipment and each of its lines. It runs before readXML, so the checkpoint holds the
		// pre-change state.
		setCheckPointId(this.toString());
		oShipment.createCheckPoint(getCheckPointId());
		List oShipLines = oShipment.getShipmentLineList();
		if (!YFCObject.isVoid(oShipLines)) {
			for (Iterator i = oShipLines.iterator(); i.hasNext();) {
				YFS_Shipment_Line oLine = (YFS_Shipment_Line) i.next();
				oLine.createCheckPoint(getCheckPointId());
			}
		}
	}

	/**
	 * Method to remove SCAC and Carrier Service Code from the XML, if the
	 * shipment's values are same
	 * 
	 * @param oShipment
	 *            Shipment to be processed
	 * @param oShipmentElem
	 *            The input XML shipment element
	 */
	public void checkAndRemoveScacAttributes(YFSContext oEnv, YFS_Shipment oShipment, YFCElement oShipmentElem,
			String sAPIName) {
		// Both attributes are dropped only when both match the stored values. If either one
		// differs, both stay in the input.
		if (YFCObject.equals(oShipment.getScac(), oShipmentElem.getAttribute("SCAC"))
				&& YFCObject.equals(oShipment.getCarrier_Service_Code(),
						oShipmentElem.getAttribute("CarrierServiceCode"))) {

			oShipmentElem.removeAttribute("SCAC");
			oShipmentElem.removeAttribute("CarrierServiceCode");
		}
	}

	/**
	 * Method responsible to invoke processing of Statistics Records
	 * 
	 * @param oEnv
	 *            Environment
	 * @param oShipment
	 *            Shipment to be processed
	 * @param oShipmentElem
	 *            The input XML shipment element
	 */
	private void checkAndUpdateStatistics(YFSContext oEnv, YFS_Shipment oShipment, YFCElement oShipmentElem) {
		if (YFCLogUtil.isVerboseEnabled()) {
			_cat.verbose(" Inside CheckAndUpdateStatistics " + oShipment.getAction());
		}
		if (hasStatisticsAttributesChanged(oShipment, oShipmentElem)) {
			if (YFCLogUtil.isVerboseEnabled()) {
				_cat.verbose(" Statistics Attribute Changed");
			}
			// The record is looked up by the stored date and node, before readXML applies the new
			// ones, so the old day's statistics get flagged for reprocessing.
			YFS_Shipment_Statistics oStats = getStatisticsRecord(oShipment);
			if (oStats != null) {
				if (YFCLogUtil.isVerboseEnabled()) {
					_cat.verbose(" Statistics Obtained " + oStats.getShipment_Statistics_Key());
				}
				// Set reprocess required flag
				oStats.setReprocess_Required("Y");
				oStats.update();
			}

		}
	}

	/**
	 * Method to check if the Statistics required attributes have changed
	 * 
	 * @param oShipment
	 *            Shipment to be processed
	 * @param oShipmentElem
	 *            The input XML shipment element
	 * @return Whether the statistics attributes have changed or not
	 * 
	 */
	private boolean hasStatisticsAttributesChanged(YFS_Shipment oShipment, YFCElement oShipmentElem) {
		boolean hasChanged = false;

		YTimestamp oChangedExpectedDate = oShipmentElem.getYTimestampAttribute("ExpectedShipmentDate");

		// Any one of these six attributes given in the input and differing from the stored shipment
		// marks the statistics as changed. SCAC is absent here when it equals the stored value.
		if (oShipmentElem.hasAttribute("ExpectedShipmentDate") && !YFCObject.equals(oShipment.getExpected_Shipment_Date(), oChangedExpectedDate)) {
			hasChanged = true;
		}
		if (oShipmentElem.hasAttribute("SCAC") && !YFCObject.equals(oShipment.getScac(), oShipmentElem.getAttribute("SCAC"))) {
			hasChanged = true;
		}

		if (oShipmentElem.hasAttribute("EnterpriseCode") && !YFCObject.equals(oShipment.getEnterprise_Code(), oShipmentElem.getAttribute("EnterpriseCode"))) {
			hasChanged = true;
		}

		if (oShipmentElem.hasAttribute("ShipMode") && !YFCObject.equals(oShipment.getShip_Mode(), oShipmentElem.getAttribute("ShipMode"))) {
			hasChanged = true;
		}
		if (oShipmentElem.hasAttribute("ShipNode") && !YFCObject.equals(oShipment.getShipnode_Key(), oShipmentElem.getAttribute("ShipNode"))) {
			hasChanged = true;
		}
		if (oShipmentElem.hasAttribute("DocumentType") && !YFCObject.equals(oShipment.getDocument_Type(), oShipmentElem.getAttribute("DocumentType"))) {
			hasChanged = true;
		}

		return hasChanged;
	}

	/**
	 * Method to get the Shipment Statistics record based on the expected shipment
	 * date and the ship node
	 * 
	 * @param oShipment
	 *            The shipment to be processed
	 * @return Shipment Statistics record
	 */
	private YFS_Shipment_Statistics getStatisticsRecord(YFS_Shipment oShipment) {
		YFS_Shipment_Statistics oStatistics = null;
		YTimestamp oShipmentDate = YTimestamp.newTimestamp(oShipment.getExpected_Shipment_Date());

		// No statistics query is made when there is no expected ship date or when it equals the
		// high date.
		if (oShipmentDate != null && !YFCDateUtils.EQ(oShipmentDate, YDate.getHighDate(), false)) {
			PLTQueryBuilder builder = new PLTQueryBuilder();
			// Statistics rows are per day, so the timestamp is moved to the start of its day
			// before matching.
			oShipmentDate.setBeginOfDay();
			builder.appendYTimestamp("STATISTICS_DATE", "=", oShipmentDate);
			// Without a ship node key, the match is on date alone.
			if (!YFCObject.isVoid(oShipment.getShipnode_Key())) {
				builder.appendAND().appendString("SHIPNODE_KEY", "=", oShipment.getShipnode_Key());
			}
			oStatistics = YFS_Shipment_StatisticsDBHome.getInstance().selectWithWhere(oShipment.getDBContext(), builder);
		}
		return oStatistics;
	}

	PLTQueryBuilder getStatisticsWhereClauseForShipment(YTimestamp oExpectedShipDate, PLTQueryBuilder builder) {
		builder.appendYTimestamp("STATISTICS_DATE", "=", oExpectedShipDate);
		return builder;
	}

	/**
	 * Puts the shipment lines of the shipment element into maps, keyed by order
	 * line details and by shipment line number, for future reference.
	 * 
	 * @param oShipmentElem
	 *            the Shipment input Element
	 */
	private void addShipmentLinesToMap(YFCElement oShipmentElem,
			Map<String, YFCElement> oShipmentLineOrderMap, Map<String, YFCElement> oShipmentLineNumberMap) {
		YFCElement oShipmentLinesElem = oShipmentElem.getChildElement("ShipmentLines");
		if (oShipmentLinesElem != null) {
			for (Iterator itr = oShipmentLinesElem.getChildren(); itr.hasNext();) {
				YFCElement oShipmentLineElem = (YFCElement) itr.next();
				if (YFCObject.equals(oShipmentLineElem.getTagName(), "ShipmentLine")) {
					String sKey = getShipmentLineMapKey(oShipmentLineElem);
					String sNumKey = getShipmentLineNumMapKey(oShipmentLineElem);
					// If two lines form the same key, the later one replaces the earlier one.
					oShipmentLineOrderMap.put(sKey, oShipmentLineElem);
					// A key holding only the delimiter has no line numbers, so such lines stay out
					// of the number map and don't collide on one entry.
					if (!YFCObject.equals(sNumKey, "|")) {
						oShipmentLineNumberMap.put(sNumKey, oShipmentLineElem);
					}
				}
			}
		}
	}

	/**
	 * This method forms a key from ShipmentLineNo and ShipmentSubLineNo using | as
	 * a delimiter
	 * 
	 * @param oShipmentLineElem
	 *            Element of the input shipment line document
	 * @return shipment line number key
	 */
	private String getShipmentLineNumMapKey(YFCElement oShipmentLineElem) {
		String sLineNo = oShipmentLineElem.getAttribute("ShipmentLineNo");
		String sSubLineNo = oShipmentLineElem.getAttribute("ShipmentSubLineNo");

		return getTrimmedString(sLineNo) + "|" + getTrimmedString(sSubLineNo);
	}

	/**
	 * This method takes the input Document and forms key based on the following
	 * elements using | as a delimiter OrderNo PrimeLineNo SubLineNo ReleaseNo
	 * RequestedTagNo ItemID UnitOfMeasure
	 * 
	 * @param oShipmentLineElem
	 *            Element of the input shipment line document
	 * @return shipment lines key
	 */
	private String getShipmentLineMapKey(YFCElement oShipmentLineElem) {
		String sOrderNo = oShipmentLineElem.getAttribute("OrderNo");
		long lPrimeLineNo = oShipmentLineElem.getLongAttribute("PrimeLineNo", 0);
		long lSubLineNo = oShipmentLineElem.getLongAttribute("SubLineNo", 0);
		long lReleaseNo = oShipmentLineElem.getLongAttribute("ReleaseNo", 0);
		String sRequestedTagNo = oShipmentLineElem.getAttribute("RequestedTagNo");
		String sItemId = oShipmentLineElem.getAttribute("ItemID");
		String sUom = oShipmentLineElem.getAttribute("UnitOfMeasure");

		// A zero or absent number gives an empty part. For example, OrderNo A1, PrimeLineNo 2,
		// SubLineNo 1, ReleaseNo 0, tag T, item X, UOM EA gives "A1|2|1||T|X|EA".
		String sKey = getTrimmedString(sOrderNo) + "|"
				+ (lPrimeLineNo != 0 ? getTrimmedString(Long.toString(lPrimeLineNo)) : "") + "|"
				+ (lSubLineNo != 0 ? getTrimmedString(Long.toString(lSubLineNo)) : "") + "|"
				+ (lReleaseNo != 0 ? getTrimmedString(Long.toString(lReleaseNo)) : "") + "|"
				+ getTrimmedString(sRequestedTagNo) + "|" + getTrimmedString(sItemId) + "|" + getTrimmedString(sUom);

		_cat.debug(" formed key = " + sKey);

		return sKey;
	}

	/**
	 * Stores whether the <code>Shipment</code> input XML is for a an inbound/
	 * intransit shipment. This is found out by comparing the
	 * <code>CurrentNode</code> with the ship node of the shipment.
	 */
	private boolean _bIsIntransit = false;

	/**
	 * Helper method. Returns whether the shipment is handled at an intransit node.
	 */
	private boolean getIntransitFlag() {
		return _bIsIntransit;
	}

	/**
	 * Helper method. Called to set whether the hop being remembered here is
	 * an inbound/ intransit hop or not.
	 */
	private void setIntransitFlag(String sShipnode) {
		// The flag is only ever set to true here. It becomes true when a current node is given and
		// differs from the shipment's ship node.
		if ((!YFCObject.isVoid(getCurrNode()))
				&& (!(YFCObject.equals(getCurrNode(), sShipnode))))
			_bIsIntransit = true;
	}

	/**
	 *  Stores whether <code>Load</code> is being marked confirmed
	 */
	private boolean _bLoadBeingConfirmed = false;

	/**
	 * Helper method. Called to returns flag
	 */
	private boolean getLoadBeingConfirmed() {
		return _bLoadBeingConfirmed;
	}

	/**
	 * Helper method. Called to sets flag
	 */
	private void setLoadBeingConfirmed(String sLoadBeingConfirmed) {
		// Only an exact "Y" turns the flag on. Void or any other value leaves it false.
		_bLoadBeingConfirmed = YFCObject.equals(sLoadBeingConfirmed, "Y");
	}

	/**
	 * Stores the node who is making changes
	 */
	private String _sCurrNode = null;

	/**
	 * Helper method. Called to returns the node who is making changes
	 */
	private String getCurrNode() {
		return _sCurrNode;
	}

	/**
	 * Helper method. Called to sets the node who is making changes
	 */
	private void setCurrNode(String sNode) {
		_sCurrNode = sNode;
	}

	/**
	 * Stores whether BOL Nos need to be generated.
	 */
	private boolean _bGenBolNo = false;

	/**
	 * Helper method. Called to returns the generate bol no flag
	 */
	private boolean getGenerateBolFlag() {
		return _bGenBolNo;
	}

	/**
	 * Helper method. Called to sets the generate bol no flag
	 */
	private void setGenerateBolFlag(String sGenBolNo) {
		_bGenBolNo = YFCObject.equals(sGenBolNo, "Y");
	}

	/**
	 * Stores whether the <code>Shipment</code> is marked pack complete, for
	 * purposes of creating shipment statuses
	 */
	private boolean _bShipmentPackComplete = false;

	/**
	 * Helper method. Called to return flag
	 */
	private boolean getShipmentPackCompleteFlag() {
		return _bShipmentPackComplete;
	}

	/**
	 * Helper method. Called to set flag
	 */
	private void setShipmentPackCompleteFlag(String sShipmentPackCompleteFlag) {
		_bShipmentPackComplete = YFCObject.equals(sShipmentPackCompleteFlag, "Y");
	}

	/**
	 * Stores the <code>ShipmentStatusAudit</code> element
	 */
	private YFCElement _oStatusAuditElem = null;

	/**
	 * Helper method. Called to set the status audit element
	 */
	public void setStatusAuditElem(YFCElement oStatusAuditElem) {
		_oStatusAuditElem = oStatusAuditElem;
	}

	/**
	 * Helper method. Called to return the status audit element
	 */
	private YFCElement getStatusAuditElem() {
		return _oStatusAuditElem;
	}

	/**
	 * stores the number of cartons passed in the input XML
	 */
	private long _lNumOfCartons = 0;

	/**
	 * Helper method. Called to set the number of cartons passed
	 */
	private void setNumOfCartonsPassed(long lNumOfCartons) {
		_lNumOfCartons = lNumOfCartons;
	}

	/**
	 * Helper method called to return the number of cartons passed
	 */
	private long getNumOfCartonsPassed() {
		return _lNumOfCartons;
	}

	/**
	 * stores whether the total weight was passed in the input XML
	 */
	private boolean _bWeightPassed = false;

	/**
	 * Helper method. Called to set whether the total weight was passed
	 */
	private void setHasTotalWeightPassed(boolean bWeightPassed) {
		_bWeightPassed = bWeightPassed;
	}

	/**
	 * Helper method. Called to return whether the total weight was passed
	 */
	private boolean hasTotalWeightPassed() {
		return _bWeightPassed;
	}

	/**
	 * stores whether the total volume was passed in the input XML
	 */
	private boolean _bVolumePassed = false;

	/**
	 * Helper method. Called to set whether the total volume was passed
	 */
	private void setHasTotalVolumePassed(boolean bVolumePassed) {
		_bVolumePassed = bVolumePassed;
	}

	/**
	 * Helper method. Called to return whether the total volume was passed
	 */
	private boolean hasTotalVolumePassed() {
		return _bVolumePassed;
	}


	/**
	 * Stores whether the input XML indicated that the shipping window was
	 * being overridden
	 */
	private boolean _bOverrideShippingWindow = true;

	/**
	 * Helper method. Called to set the override shipping window flag
	 */
	private void setOverrideShippingWindow(String sOverrideShippingWindow) {
		// Inverted default: the window is overridden unless the input says exactly "N". A missing
		// attribute keeps it overridden.
		_bOverrideShippingWindow = !(YFCObject.equals(sOverrideShippingWindow,
				"N"));
	}

	/**
	 * Helper method. Called to return the override shipping window flag
	 */
	private boolean getOverrideShippingWindow() {
		return _bOverrideShippingWindow;
	}


	private boolean _bShippingDatesCalculated = false;

	private void setIsShippingDatesCalculated(String sShippingDatesCalculated)
	{
		// Only "Y" marks the shipping dates as already computed.
		_bShippingDatesCalculated = YFCObject.equals(sShippingDatesCalculated, "Y");

	}
	
	private boolean getIsShippingDatesCalculated(){
		return _bShippingDatesCalculated;
	}

	private boolean _bDoNotMixEnterprisesInLoad=false;

	private void setDoNotMixEnterprisesInLoad(
		String sDoNotMixEnterprisesInLoad) {
		// Only "Y" keeps enterprises from being mixed in a load.
		_bDoNotMixEnterprisesInLoad = YFCObject.equals(
				sDoNotMixEnterprisesInLoad, "Y");
	}

	private boolean isDoNotMixEnterprisesInLoadEnabled() {
		return _bDoNotMixEnterprisesInLoad;
	}
	/**
	 * Stores whether the addition of shipments to a load is overridden.
	 */
	private boolean _bOverrideAddnOfShipmentsToLoad = false;
	/**
	 * Sets whether the addition of shipments to a load is overridden.
	 * @param sOverrideAddnOfShipmentsToLoad
	 */
	private void setOverrideAddnOfShipmentsToLoad(
        String sOverrideAddnOfShipmentsToLoad) {
		_bOverrideAddnOfShipmentsToLoad
				= YFCObject.equals(sOverrideAddnOfShipmentsToLoad, "Y");
	}
	/**
	 * Returns whether the addition of shipments to a load is overridden.
	 * @return bOverrideAddnOfShipmentsToLoad
	 */
	private boolean isAddnOfShipmentsToLoadOverridden() {
		_cat.debug("isAddnOfShipmentsToLoadOverridden ---> "+_bOverrideAddnOfShipmentsToLoad);
		return _bOverrideAddnOfShipmentsToLoad;
	}
	/**
	 * Stores whether the receiving node of the Shipment may be overridden.
	 */
	private boolean bOverrideReceivingNode = false;

	/**
	 * Returns the flag that indicates whether the Receivng Node for Shipment needs to be overrided.
	 * @return the override receiving node flag
	 */
	private boolean isOverrideReceivingNode() {
		return bOverrideReceivingNode;
	}

	/**
	 * Sets the flag from the OverrideReceivingNode attribute
	 * @param sOverrideReceivingNode
	 */
	private void setOverrideReceivingNode(String sOverrideReceivingNode) {
		this.bOverrideReceivingNode = YFCObject.equals(sOverrideReceivingNode, "Y");
	}

	/**
	 * Stores the Container being modified
	 */
	private String sContainerBeingModified = "";

	/**
	 * Helper method. Gets the Container being modified
	 */
	private String getContainerBeingModified() {
		return sContainerBeingModified;
	}

	/**
	 * Helper method. Sets the Container being modified
	 */
	private void setContainerBeingModified(String containerModified) {
		this.sContainerBeingModified = containerModified;
	}


	/**
	 * Called to set all instance variable for flags set in the input XML.
	 */
	private void setFlagsFromXML(YFSContext oEnv, YFS_Shipment oShipment,
			YFCElement oShipmentElem) {
		_cat.beginTimer("setFlagsFromXML");
		if (_cat.isDebugEnabled())
		{
			_cat.debug("Inside setFlagsFromXML : " + oShipmentElem);
		}
		setOverrideModificationRulesAttr(oShipmentElem
				.getAttribute("OverrideModificationRules"));
		setBackOrderRemovedQtyAttr(oShipmentElem
				.getAttribute("BackOrderRemovedQuantity"));
		setCancelRemovedQtyAttr(oShipmentElem.getBooleanAttribute(
				"CancelRemovedQuantity", false));
		setCancelShipmentOnZeroTotQtyAttr(oShipmentElem.getBooleanAttribute(
				"CancelShipmentOnZeroTotalQuantity", false));
		setUpdateOrderFulfillmentAttr(oShipmentElem
				.getAttribute("UpdateOrderFulfillment"));
		setTransactionId(oEnv, oShipment);
		setManifestBeingClosed(oShipmentElem
				.getBooleanAttribute("ManifestBeingClosed"));
		setOrderAvailableOnSystemFlag( oShipment );
		setValidateProtectedAttrFlag(oShipmentElem.getAttribute("ValidateProtectedAttributes"));
		setGenerateBolFlag(oShipmentElem.getAttribute("GenerateBolNo"));
		// CurrentNode must be set before setIntransitFlag compares it with the ship node. When
		// absent it defaults to the ship node, so the shipment is not treated as intransit.
		setCurrNode(oShipmentElem.getAttribute("CurrentNode"));
		if (YFCObject.isVoid(getCurrNode()))
			setCurrNode(oShipment.getShipnode_Key());

		// LoadBeingConfirmed and the intransit check apply only when the shipment is being
		// confirmed.
		if (getConfirmShipAttr()) {
			setIntransitFlag(oShipment.getShipnode_Key());
			// LoadBeingConfirmed is only read when the shipment is being confirmed.
			setLoadBeingConfirmed(oShipmentElem
					.getAttribute("LoadBeingConfirmed"));
			// At an intransit node a shipment can only be confirmed as part of a load
			// confirmation. The error carries the current node.
			if ((getIntransitFlag()) && (!getLoadBeingConfirmed())) {
				Map oErrorDetails = new HashMap();
				oErrorDetails.put("CurrentNode", getCurrNode());
				throwErrorForShipment(oEnv, oShipment,
						"Only shipments belonging to loads can be confirmed at intranist nodes",
						oErrorDetails);
			}
		}
		setShipmentPackCompleteFlag(oShipmentElem
				.getAttribute("ShipmentPackComplete"));
		// A missing ShipmentStatusAudit child leaves the audit element null.
		setStatusAuditElem(oShipmentElem.getChildElement("ShipmentStatusAudit"));
		setHasTotalWeightPassed(!YFCObject.isVoid(oShipmentElem
				.getAttribute("TotalWeight")));
		setHasTotalVolumePassed(!YFCObject.isVoid(oShipmentElem
				.getAttribute("TotalVolume")));
		setNumOfCartonsPassed(oShipmentElem.getLongAttribute("NumOfCartons"));
		setOverrideShippingWindow(oShipmentElem
				.getAttribute("OverrideShippingWindow"));
		setIsShippingDatesCalculated
			(oShipmentElem.getAttribute("ShippingDatesComputed"));

		setDoNotMixEnterprisesInLoad(oShipmentElem
				.getAttribute("DoNotMixEnterprisesInLoad"));

		setOverrideAddnOfShipmentsToLoad(oShipmentElem
				.getAttribute("OverrideAddnOfShipmentsToLoad"));
		setOverrideReceivingNode(oShipmentElem.getAttribute("OverrideReceivingNode"));

		setContainerBeingModified(oShipmentElem.getAttribute("ContainerBeingModified"));

		_cat.endTimer("setFlagsFromXML");
	}

	/**
	 * Defaults apply until setOrderAvailableOnSystemFlag runs: the order is treated as available
	 * and may be on the system.
	 * When _bValidateProtectedAttr is false, these two flags decide whether order lookups are
	 * tried at all.
	 */
	private boolean _bOrderAvailableOnSystem = true;
	private boolean _bOrderMayBeOnSystem = true;

	private void setOrderAvailableOnSystemFlag( YFS_Shipment oShipment )
	{
		// Only an explicit "N" means the order is not on the system; a void value counts as
		// available. "M" leaves the order available and also sets the may-be flag.
		_bOrderAvailableOnSystem = !YFCObject.equals(oShipment.getOrder_Available_On_System(), "N");
		_bOrderMayBeOnSystem = YFCObject.equals(oShipment.getOrder_Available_On_System(), "M");
	}
	private boolean isOrderMayBeOnSystem()
	{
		return _bOrderMayBeOnSystem;
	}
	private boolean getOrderAvailableOnSystemFlag()
	{
		return _bOrderAvailableOnSystem;
	}
	private void validateXMLForOrderNotOnSystem(YFSContext oEnv, YFS_Shipment oShipment, YFCElement oShipmentElem)
	{
		YFCElement oOrderReleasesElem = oShipmentElem.getChildElement("OrderReleases");
		boolean bOrderRlsInfoPassed = false;
		if( oOrderReleasesElem != null )
		{
			YFCNodeList oNodeList = oOrderReleasesElem.getElementsByTagName("OrderRelease");
			if( oNodeList != null && oNodeList.getLength() > 0 )
			{
				bOrderRlsInfoPassed = true;
			}
		}

		// An error is raised when release lines are passed for an order marked as not on the
		// system. For a new shipment the input OrderAvailableOnSystem attribute decides. For an
		// existing shipment the stored value decides.
		if( bOrderRlsInfoPassed && 
				( (oShipment.isNewRecord() && YFCObject.equals(oShipmentElem.getAttribute("OrderAvailableOnSystem"), "N"))
				|| (!oShipment.isNewRecord() && YFCObject.equals(oShipment.getOrder_Available_On_System(), "N")) ) )
		{
			// throw error
			Map oErrDtls = new HashMap();
			// A new shipment has no stored record yet, so all input attributes go into the error
			// details. OrderAvailableOnSystem is then forced to N.
			if( oShipment.isNewRecord() )
				oErrDtls.putAll(oShipmentElem.getAttributes());
			oErrDtls.put("OrderAvailableOnSystem", "N");
			throwErrorForShipment(oEnv, oShipment, "YDM80_0011", oErrDtls);
		}
	}

	/**
	 * Called to setup shipment lines in the input shipment.
	 */	
	private void setShipmentLinesElem(YFSContext oEnv, YFS_Shipment oShipment,
			YFCElement oShipmentElem) {
		// Shipment lines are generated from the OrderReleases element when it is passed.
		YFCElement oShipmentLinesElem = oShipmentElem
				.getChildElement("ShipmentLines");
		YFCElement oOrderReleasesElem = oShipmentElem
				.getChildElement("OrderReleases");
		if (oOrderReleasesElem != null) {
			// OrderReleases is taken out of the input and turned into shipment lines. An empty
			// ShipmentLines element is created when none was passed, so releases always have a
			// target.
			oShipmentElem.removeChild(oOrderReleasesElem);
			if (oShipmentLinesElem == null) {
				oShipmentLinesElem = oShipmentElem.getOwnerDocument()
						.createElement("ShipmentLines");
				oShipmentElem.appendChild(oShipmentLinesElem);
			}
		}
		// Generate nodes under each shipment line.
		if (oShipmentLinesElem != null) {
			{
				// The DocumentType is needed before the shipment lines are generated.
				if (YFCObject.isVoid(oShipment.getDocument_Type()))
					oShipment.setDocument_Type(oShipmentElem.getAttribute("DocumentType"));

				if( oOrderReleasesElem != null )
				{
					_oYDMChangeShipmentXML.createShipmentLineNodes(oEnv,
							oShipmentLinesElem, oOrderReleasesElem,
							_oPipelineList, oShipment.getDocument_Type(), oShipment.getShipnode_Key());
				}

				// defaulting the EnterpriseCode to the incoming Shipment.
				if (YFCObject.isVoid(oShipment.getEnterprise_Code())) {
					oShipment.setEnterprise_Code(oShipmentElem.getAttribute("EnterpriseCode"));
				}
				
				// A stored value wins. For a new shipment the input attribute is copied here, so
				// the "Y" check below sees it.
				if(YFCObject.isVoid(oShipment.getOrder_Available_On_System())){
					oShipment.setOrder_Available_On_System(oShipmentElem.getAttribute("OrderAvailableOnSystem"));
				}
				
				// The enterprise and document type of the shipment are used to look up the
				// order line of the first shipment line, whose buyer receiving node is then defaulted.
				if(YFCObject.equals(oShipment.getOrder_Available_On_System(),"Y")) {
					if(_cat.isDebugEnabled()) {
						_cat.debug("oShipmentLinesElem is "+oShipmentLinesElem) ;
					}
					YFCElement firstLine = oShipmentLinesElem.getChildElement("ShipmentLine") ;
					if(_cat.isDebugEnabled()) {
						_cat.debug("firstLine is "+firstLine) ;
					}
					String sEnterpriseCode = oShipment.getEnterprise_Code() ;
					String sDocumentType = oShipment.getDocument_Type() ;
					_cat.debug("sEnterpriseCode in setshipmentlines is "+sEnterpriseCode) ;
					if(!YFCObject.isVoid(firstLine)) {
						// EnterpriseCode is put on the line only for the order lookup. It is
						// removed again once an order header is found. DocumentType stays on the
						// line.
						firstLine.setAttribute("EnterpriseCode", sEnterpriseCode) ;
						if(!YFCObject.isVoid(sDocumentType))
							firstLine.setAttribute("DocumentType", sDocumentType) ;
						YFS_Order_Header oOrderHeader = getOrderHeaderFromShipmentElement
				  		(oEnv, firstLine) ;
						_cat.debug("oOrderHeader is " + oOrderHeader) ;
						if(!YFCObject.isVoid(oOrderHeader)) {
							YFS_Order_Line oOrderLine = getOrderLineFromShipmentElement(oEnv,firstLine,oOrderHeader) ;
							_cat.debug("oOrderLine is " + oOrderLine) ;
							firstLine.removeAttribute("EnterpriseCode") ;
							// An existing buyer receiving node on the shipment is never replaced.
							// It is only filled when void and an order line was found.
							if(YFCObject.isVoid(oShipment.getBuyer_Receiving_Node_Id()) && !YFCObject.isVoid(oOrderLine)) {
								String buyerReceiving = oOrderLine.getBuyer_Receiving_Node_Id();
								_cat.debug("buyer receiivng node id "+buyerReceiving);
								oShipment.setBuyer_Receiving_Node_Id(oOrderLine.getBuyer_Receiving_Node_Id());
							}
						}
					}
				}

				if((!YFCObject.isVoid(oShipmentElem.getDateAttribute("ExpectedShipmentDate")))&&(!YFCObject.equals(oShipment.getExpected_Shipment_Date(),oShipmentElem.getAttribute("ExpectedShipmentDate")))){

					oShipment.setExpected_Shipment_Date((YFCDate)oShipmentElem.getDateAttribute("ExpectedShipmentDate")) ;
				}
				if((!YFCObject.isVoid(oShipmentElem.getDateAttribute("MustShipBeforeDate")))&& (!YFCObject.equals(oShipment.getMust_Ship_Before_Date(),oShipmentElem.getAttribute("MustShipBeforeDate")))){

					oShipment.setMust_Ship_Before_Date((YFCDate)oShipmentElem.getDateAttribute("MustShipBeforeDate")) ;
				}
				// Ship node and buyer organization come from the input only when the shipment has
				// none. Stored values are kept.
				if(YFCObject.isVoid(oShipment.getShipnode_Key()))
					oShipment.setShipnode_Key(oShipmentElem.getAttribute("ShipNode"));
				if(YFCObject.isVoid(oShipment.getBuyer_Organization_Code()))
					oShipment.setBuyer_Organization_Code(oShipmentElem.getAttribute("BuyerOrganizationCode"));
				
				// Mark-for handling runs before the line nodes are modified, and both see the
				// shipment values defaulted above.
				_oYDMChangeShipmentXML.modifyElemForMarkFor(oEnv, oShipmentElem, oShipment);
				// now modify nodes if required
				_oYDMChangeShipmentXML.modifyShipmentLinesNodes(oEnv,
						oShipmentLinesElem, oShipment, getConfirmShipAttr());
			}
		}
	}

	/**
	 * This method is called to process the <code>Containers</code> element defined inside
	 * <code>Shipment</code> element: each container detail is modified and, when the
	 * shipment is being confirmed, inner pack quantities are checked against the
	 * container detail quantities.
	 */
	private void setContainerDetailsElem(YFSContext oEnv, YFS_Shipment oShipment,
			YFCElement oShipmentElem, Map oShipmentLineOrderMap, 
			Map oShipmentLineNumberMap)
	{
		_cat.debug("inside setContainerDetailsElem");
		// These flags are set to true by any container and are not reset per container.
		boolean bInnerPacksPassed = false;
		boolean bContainerDetailsPassed = false;

		YFCElement oShipmentContainersElem = oShipmentElem
				.getChildElement("Containers");
		if (oShipmentContainersElem != null)
		{
			// This list is shared by every container detail in every container of the shipment, so
			// schedules recorded for one detail are seen when later details are modified.
			List<YFS_Order_Line_Schedule> usedOlsList = new ArrayList<YFS_Order_Line_Schedule>();
			for (Iterator oIter = oShipmentContainersElem.getChildren(); oIter
					.hasNext();)
			{	
				Map oContainerDetailsMap = new HashMap();
				Map oContainerInnerPackMap = new HashMap();
				YFCElement oShipmentContainerElem = (YFCElement) oIter.next();
				if(oShipmentContainerElem != null )
				{
					YFCElement oContainerDetailsElem = oShipmentContainerElem
							.getChildElement("ContainerDetails");
					if (oContainerDetailsElem != null)
					{
						bContainerDetailsPassed = true;
						Double dQty = null;
						for (Iterator oIter1 = oContainerDetailsElem
								.getChildren(); oIter1.hasNext();)
						{
							YFCElement oContainerDetailElem = (YFCElement) oIter1
									.next();

							_oYDMChangeShipmentXML.modifyContainerDetailNodes(oEnv, oContainerDetailElem,
									oShipment, oShipmentLineOrderMap, 
									oShipmentLineNumberMap, false, 
									getConfirmShipAttr(), usedOlsList);
							String sKey = getMapKey(oContainerDetailElem);
							if (!oContainerDetailsMap.containsKey(sKey))
							{
								// Details with the same key are summed. Two details for the same
								// item and unit, with quantities 3 and 2, give 5. A missing
								// Quantity adds 0.
								dQty = new Double(oContainerDetailElem
										.getDoubleAttribute("Quantity", 0));
								oContainerDetailsMap.put(sKey, dQty);
							} else
							{
								dQty = (Double) oContainerDetailsMap.get(sKey);
								dQty = new Double(dQty.doubleValue()+ oContainerDetailElem.getDoubleAttribute("Quantity", 0));
								oContainerDetailsMap.put(sKey, dQty);
							}
						}
					}

					YFCElement oContainerInnerPacksElem = oShipmentContainerElem
							.getChildElement("ContainerInnerPacks");
					if (oContainerInnerPacksElem != null)
					{
						bInnerPacksPassed = true;
						Double dQty = null;
						for (Iterator oIter1 = oContainerInnerPacksElem
								.getChildren(); oIter1.hasNext();)
						{
							YFCElement oContainerInnerPackElem = (YFCElement) oIter1
									.next();
							String sKey = getMapKey(oContainerInnerPackElem);
							if (!oContainerInnerPackMap.containsKey(sKey))
							{
								// The inner pack quantity is InnerPackQuantity times
								// NoOfInnerPacks. For example, 4 per pack times 3 packs gives 12,
								// which must equal the summed ContainerDetail Quantity for the
								// same key. A missing factor counts as 0, which makes the product
								// 0.
								dQty = new Double(oContainerInnerPackElem
										.getDoubleAttribute("InnerPackQuantity",
												0)
										* oContainerInnerPackElem
												.getDoubleAttribute(
														"NoOfInnerPacks", 0));
								oContainerInnerPackMap.put(sKey, dQty);
							} else {
								dQty = (Double) oContainerInnerPackMap
										.get(sKey);
								double dNewQty = oContainerInnerPackElem
										.getDoubleAttribute("InnerPackQuantity",
												0)
										* oContainerInnerPackElem
												.getDoubleAttribute(
														"NoOfInnerPacks", 0);

								dQty = new Double(dQty.doubleValue()+dNewQty);
								oContainerInnerPackMap.put(sKey, dQty);
							}
						}
					}
					_cat.debug("inside setContainerDetailsElem "+getConfirmShipAttr()+"|"+getCreateConfirmShipAttr()+"|"+bInnerPacksPassed+"|"+bContainerDetailsPassed);
					// The quantity check runs once per container, against that container's own
					// detail and inner pack maps. It applies only when the shipment is being
					// confirmed or created and confirmed. Any mismatch raises YDM00263.
					if(  (getConfirmShipAttr()||getCreateConfirmShipAttr()) && bInnerPacksPassed && bContainerDetailsPassed && oContainerInnerPackMap.size()>0 && oContainerDetailsMap.size()>0 )
					{
						// Both maps must hold the same set of item keys. The sizes are compared
						// first, then each inner pack key must exist among the details with an
						// equal total. Totals are compared as exact doubles, so 12.0 and
						// 12.0000001 count as different.
						if (!YFCObject.equals(oContainerInnerPackMap.size(),oContainerDetailsMap.size()))
						{
							throw new YFCException(
									"YDM00263");
						}
						Iterator oIter1 = oContainerInnerPackMap.keySet()
								.iterator();
						while (oIter1.hasNext())
						{
							String sInnerPackMapKey = (String) oIter1.next();
							double dInnerPackQty = ((Double)oContainerInnerPackMap.get(sInnerPackMapKey)).doubleValue();
							if (!oContainerDetailsMap.containsKey(sInnerPackMapKey))
							{
								throw new YFCException(
										"YDM00263");
							}
							double dContainerDtlsQty = ((Double) oContainerDetailsMap
									.get(sInnerPackMapKey)).doubleValue();
							if (!YFCObject.equals(dContainerDtlsQty,
									dInnerPackQty))
							{
								throw new YFCException(
										"YDM00263");
							}
						}
					}
				}
			}
		}
	}
	/**
	 * Helper method that builds a key from the item attributes of a container detail
	 * or inner pack, for comparing qty in ContainerDetails/ContainerInnerPacks
	 *
	 */
	private String getMapKey(YFCElement oElem)
	{
		// The key joins each non-void attribute followed by "|", and void attributes are left out.
		// An element with ItemID ITEM1 and UnitOfMeasure EACH only gives "ITEM1|EACH|". Details
		// and inner packs must therefore carry the same attributes to match.
		String sKey = "";
		if (!YFCObject.isVoid(oElem.getAttribute("ItemID")))
			sKey += oElem.getAttribute("ItemID") + "|";
		if (!YFCObject.isVoid(oElem.getAttribute("ProductClass")))
			sKey += oElem.getAttribute("ProductClass") + "|";

		if (!YFCObject.isVoid(oElem.getAttribute("UnitOfMeasure")))
			sKey += oElem.getAttribute("UnitOfMeasure") + "|";

		if (!YFCObject.isVoid(oElem.getAttribute("CountryOfOrigin")))
			sKey += oElem.getAttribute("CountryOfOrigin") + "|";

		if (!YFCObject.isVoid(oElem.getAttribute("FifoNo")))
			sKey += oElem.getAttribute("FifoNo") + "|";

		_cat.debug("sKey :" + sKey);
		return sKey;
	}

    static {

        _cat = YFCLogCategory.instance(YDMChangeShipmentImpl.class.getName());
    }

    /*
     * Entities that exist on the old shipment but are missing from the
     * input are marked with Action Delete and added to the input's lists.
     */
    private void addDeletedItemsToEntityLists(YFSContext oEnv,
            YFS_Shipment oShipment, YFS_Shipment oOldShipment) {
        // Only child lists that were loaded on the old shipment are compared. An unloaded list has
        // nothing to diff against, so none of its rows get marked for deletion.
        _cat.beginTimer(" addDeletedItemsToEntityLists ");
        if (oOldShipment.isContainerListLoaded()) {
            // Containers are handled before their instructions and details. The containers just
            // appended as Delete are then skipped by the child passes, because those passes ignore
            // entries whose Action is already Delete.
            addDeletedShipmentContainers(oEnv, oShipment, oOldShipment);
            addDeletedShipmentContainerInstructions(oEnv, oShipment,
                    oOldShipment);
            addDeletedContainerDetails(oEnv, oShipment, oOldShipment);
        }
        if (oOldShipment.isShipmentInstructionListLoaded()) {
            addDeletedShipmentInstructions(oEnv, oShipment, oOldShipment);
        }
        if (oOldShipment.isShipment_ChargeListLoaded()) {
            addDeletedShipmentCharges(oEnv, oShipment, oOldShipment);
        }
        if (oOldShipment.isAdditionalDateListLoaded()) {
            addDeletedAdditionalDates(oEnv, oShipment, oOldShipment);
        }
        if (oOldShipment.isSpecial_Service_RefListLoaded()) {
            addSpecialServiceRefs(oEnv, oShipment, oOldShipment);
        }
        // Lines are handled before tag serials for the same reason. A line appended here as Delete
        // is not searched again for removed serials.
        if (oOldShipment.isShipmentLineListLoaded()) {
            addDeletedShipmentLines(oEnv, oShipment, oOldShipment);
            addDeletedTagSerials(oEnv, oShipment, oOldShipment);
        }
        _cat.endTimer(" addDeletedItemsToEntityLists ");
    }

    /**
     * Walks the input containers, not the old ones. Deleted and new containers are skipped: a
     * deleted one takes its children with it, and a new one has no old counterpart. The rest are
     * paired with the old container that List.indexOf reports as equal.
     */
    private void addDeletedContainerDetails(YFSContext oEnv,
            YFS_Shipment oShipment, YFS_Shipment oOldShipment) {
        List oOldShipmentContainerList = oOldShipment.getContainerList();
        Iterator oIter = oShipment.getContainerList().iterator();
        while (oIter.hasNext()) {
            YFS_Shipment_Container oShipmentContainer = (YFS_Shipment_Container) oIter
                    .next();
            if (!YFCObject.equals(oShipmentContainer.getAction(), "Delete")
                    && !oShipmentContainer.isNewRecord()) {
                int i = oOldShipmentContainerList.indexOf(oShipmentContainer);
                if (i >= 0) {
                    YFS_Shipment_Container oOldShipmentContainer = (YFS_Shipment_Container) oOldShipmentContainerList
                            .get(i);
                    // Details and tag serials are both gated on the old detail list being loaded,
                    // because the tag serials hang off the details.
                    if (oOldShipmentContainer.isContainerDetailListLoaded()) {
                        addDeletedContainerDetails(oEnv, oShipmentContainer,
                                oOldShipmentContainer);
                        addDeletedTagSerials(oEnv, oShipmentContainer,
                                oOldShipmentContainer);
                    }
                }
            }
        }
    }

    /**
     * Must run after addDeletedContainerDetails. Details just appended as Delete are then skipped
     * here rather than searched for removed serials.
     */
    private void addDeletedTagSerials(YFSContext oEnv,
            YFS_Shipment_Container oShipmentContainer,
            YFS_Shipment_Container oOldShipmentContainer) {
        List oOldContainerDetailList = oOldShipmentContainer
                .getContainerDetailList();
        Iterator oIter = oShipmentContainer.getContainerDetailList().iterator();
        while (oIter.hasNext()) {
            YFS_Container_Details oContainerDetail = (YFS_Container_Details) oIter
                    .next();
            if (!YFCObject.equals(oContainerDetail.getAction(), "Delete")
                    && !oContainerDetail.isNewRecord()) {
                int i = oOldContainerDetailList.indexOf(oContainerDetail);
                if (i >= 0) {
                    YFS_Container_Details oOldContainerDetail = (YFS_Container_Details) oOldContainerDetailList
                            .get(i);
                    if (oOldContainerDetail.isShipmentTagSerialListLoaded()) {
                        addDeletedTagSerials(oEnv, oContainerDetail,
                                oOldContainerDetail);
                    }
                }
            }
        }
    }

    /**
     * Any detail on the old container that is not contained in the input container is marked
     * Delete. It is re-parented to the input container and appended, so one save of the input
     * graph removes it.
     */
    private void addDeletedContainerDetails(YFSContext oEnv,
            YFS_Shipment_Container oShipmentContainer,
            YFS_Shipment_Container oOldShipmentContainer) {
        Iterator oIter = oOldShipmentContainer.getContainerDetailList()
                .iterator();
        while (oIter.hasNext()) {
            YFS_Container_Details oContainerDetail = (YFS_Container_Details) oIter
                    .next();
            if (!oShipmentContainer.getContainerDetailList().contains(
                    oContainerDetail)) {
                oContainerDetail.setAction("Delete");
                oContainerDetail.setShipmentContainer(oShipmentContainer);
                oShipmentContainer.addContainerDetail(oContainerDetail);
            }
        }
    }

    /**
     * Old containers absent from the input are marked Delete and moved onto the input shipment.
     * Each pass iterates the old list and appends to the input list, so entries appended here are
     * never re-examined in the same loop.
     */
    private void addDeletedShipmentContainers(YFSContext oEnv,
            YFS_Shipment oShipment, YFS_Shipment oOldShipment) {
        Iterator oIter = oOldShipment.getContainerList().iterator();
        while (oIter.hasNext()) {
            YFS_Shipment_Container oShipmentContainer = (YFS_Shipment_Container) oIter
                    .next();
            if (!oShipment.getContainerList().contains(oShipmentContainer)) {
                oShipmentContainer.setAction("Delete");
                oShipmentContainer.setShipment(oShipment);
                oShipment.addContainer(oShipmentContainer);
            }
        }
    }

    private void addDeletedShipmentInstructions(YFSContext oEnv,
            YFS_Shipment oShipment, YFS_Shipment oOldShipment) {
        Iterator oIter = oOldShipment.getShipmentInstructionList().iterator();
        while (oIter.hasNext()) {
            YFS_Instruction_Detail oInstruction = (YFS_Instruction_Detail) oIter
                    .next();
            if (!oShipment.getShipmentInstructionList().contains(oInstruction)) {
                oInstruction.setAction("Delete");
                oInstruction.setShipment(oShipment);
                oShipment.addShipmentInstruction(oInstruction);
            }
        }
    }

    private void addDeletedShipmentCharges(YFSContext oEnv,
            YFS_Shipment oShipment, YFS_Shipment oOldShipment) {
        Iterator oIter = oOldShipment.getShipment_ChargeList().iterator();
        while (oIter.hasNext()) {
            YFS_Load_Shipment_Charge oShipmentCharge = (YFS_Load_Shipment_Charge) oIter
                    .next();
            if (!oShipment.getShipment_ChargeList().contains(oShipmentCharge)) {
                oShipmentCharge.setAction("Delete");
                oShipmentCharge.setShipment(oShipment);
                oShipment.addShipment_Charge(oShipmentCharge);
            }
        }
    }

    private void addDeletedAdditionalDates(YFSContext oEnv,
            YFS_Shipment oShipment, YFS_Shipment oOldShipment) {
        Iterator oIter = oOldShipment.getAdditionalDateList().iterator();
        while (oIter.hasNext()) {
            YFS_Additional_Date oAdditionalDate = (YFS_Additional_Date) oIter
                    .next();
            if (!oShipment.getAdditionalDateList().contains(oAdditionalDate)) {
                oAdditionalDate.setAction("Delete");
                oAdditionalDate.setShipment(oShipment);
                oShipment.addAdditionalDate(oAdditionalDate);
            }
        }
    }

    /**
     * Unlike the other passes, this one sets Action through setAttribute rather than setAction.
     */
    private void addSpecialServiceRefs(YFSContext oEnv,
            YFS_Shipment oShipment, YFS_Shipment oOldShipment) {
        Iterator oIter = oOldShipment.getSpecial_Service_RefList().iterator();
        while (oIter.hasNext()) {
            YFS_Special_Service_Ref oSpecialServiceRef = (YFS_Special_Service_Ref) oIter
                    .next();
            if (!oShipment.getSpecial_Service_RefList().contains(
                    oSpecialServiceRef)) {
                oSpecialServiceRef.setAttribute("Action", "Delete");
                oSpecialServiceRef.setShipment(oShipment);
                oShipment.addSpecial_Service_Ref(oSpecialServiceRef);
            }
        }
    }

    /**
     * Same pairing rule as the container-detail pass: only surviving, previously stored containers
     * are diffed, and only when the old container's instruction list was loaded.
     */
    private void addDeletedShipmentContainerInstructions(YFSContext oEnv,
            YFS_Shipment oShipment, YFS_Shipment oOldShipment) {
        List oOldShipmentContainerList = oOldShipment.getContainerList();
        Iterator oIter = oShipment.getContainerList().iterator();
        while (oIter.hasNext()) {
            YFS_Shipment_Container oShipmentContainer = (YFS_Shipment_Container) oIter
                    .next();
            if (!YFCObject.equals(oShipmentContainer.getAction(), "Delete")
                    && !oShipmentContainer.isNewRecord()) {
                int i = oOldShipmentContainerList.indexOf(oShipmentContainer);
                if (i >= 0) {
                    YFS_Shipment_Container oOldShipmentContainer = (YFS_Shipment_Container) oOldShipmentContainerList
                            .get(i);
                    if (oOldShipmentContainer.isContainerInstructionListLoaded()) {
                        addDeletedShipmentContainerInstructions(oEnv,
                                oShipmentContainer, oOldShipmentContainer);
                    }
                }
            }
        }
    }

    /**
     * Only surviving, previously stored lines are diffed. A line must be matched in the old list
     * and have its tag serial list loaded before any serial can be marked Delete.
     */
    private void addDeletedTagSerials(YFSContext oEnv,
            YFS_Shipment oShipment, YFS_Shipment oOldShipment) {
        List oOldShipmentLineList = oOldShipment.getShipmentLineList();
        Iterator oIter = oShipment.getShipmentLineList().iterator();
        while (oIter.hasNext()) {
            YFS_Shipment_Line oShipmentLine = (YFS_Shipment_Line) oIter.next();
            if (!YFCObject.equals(oShipmentLine.getAction(), "Delete")
                    && !oShipmentLine.isNewRecord()) {
                int i = oOldShipmentLineList.indexOf(oShipmentLine);
                if (i >= 0) {
                    YFS_Shipment_Line oOldShipmentLine = (YFS_Shipment_Line) oOldShipmentLineList
                            .get(i);
                    if (oOldShipmentLine.isShipmentTagSerialListLoaded()) {
                        addDeletedTagSerials(oEnv, oShipmentLine,
                                oOldShipmentLine);
                    }
                }
            }
        }
    }

    private void addDeletedShipmentContainerInstructions(YFSContext oEnv,
            YFS_Shipment_Container oShipmentContainer,
            YFS_Shipment_Container oOldShipmentContainer) {
        Iterator oIter = oOldShipmentContainer.getContainerInstructionList()
                .iterator();
        while (oIter.hasNext()) {
            YFS_Instruction_Detail oInstruction = (YFS_Instruction_Detail) oIter
                    .next();
            if (!oShipmentContainer.getContainerInstructionList().contains(
                    oInstruction)) {
                oInstruction.setAction("Delete");
                oInstruction.setShipmentContainer(oShipmentContainer);
                oShipmentContainer.addContainerInstruction(oInstruction);
            }
        }
    }

    private void addDeletedTagSerials(YFSContext oEnv,
            YFS_Container_Details oContainerDetail,
            YFS_Container_Details oOldContainerDetail) {
        Iterator oIter = oOldContainerDetail.getShipmentTagSerialList()
                .iterator();
        while (oIter.hasNext()) {
            YFS_Shipment_Tag_Serial oTagSerial = (YFS_Shipment_Tag_Serial) oIter
                    .next();
            if (!oContainerDetail.getShipmentTagSerialList().contains(oTagSerial)) {
                oTagSerial.setAction("Delete");
                oTagSerial.setContainerDetail(oContainerDetail);
                oContainerDetail.addShipmentTagSerial(oTagSerial);
            }
        }
    }

    private void addDeletedTagSerials(YFSContext oEnv,
            YFS_Shipment_Line oShipmentLine, YFS_Shipment_Line oOldShipmentLine) {
        Iterator oIter = oOldShipmentLine.getShipmentTagSerialList().iterator();
        while (oIter.hasNext()) {
            YFS_Shipment_Tag_Serial oTagSerial = (YFS_Shipment_Tag_Serial) oIter
                    .next();
            if (!oShipmentLine.getShipmentTagSerialList().contains(oTagSerial)) {
                oTagSerial.setAction("Delete");
                oTagSerial.setShipmentLine(oShipmentLine);
                oShipmentLine.addShipmentTagSerial(oTagSerial);
            }
        }
    }

    private void addDeletedShipmentLines(YFSContext oEnv,
            YFS_Shipment oShipment, YFS_Shipment oOldShipment) {
        _cat.debug("Old shipment line list size:"
                + oOldShipment.getShipmentLineList().size());
        Iterator oIter = oOldShipment.getShipmentLineList().iterator();
        while (oIter.hasNext()) {
            YFS_Shipment_Line oShipmentLine = (YFS_Shipment_Line) oIter.next();
            if (!oShipment.getShipmentLineList().contains(oShipmentLine)) {
                oShipmentLine.setAction("Delete");
                oShipmentLine.setShipment(oShipment);
                oShipment.addShipmentLine(oShipmentLine);
            }
        }
    }

    private void setOverrideModificationRulesAttr(String sValue) {
        _sOverrideModificationRulesAttr = sValue;
    }

    private String getOverrideModificationRulesAttr() {
        return _sOverrideModificationRulesAttr;
    }

    /**
     * Only an exact "Y" turns confirmation on; null or any other value turns it off.
     */
    private void setConfirmShipAttr(String sValue) {
        _cat.debug("Setting confirm ship attribute " + sValue);
        if (YFCObject.equals(sValue, "Y")) {
            _bConfirmShipAttr = true;
        } else {
            _bConfirmShipAttr = false;
        }
    }

    private boolean getConfirmShipAttr() {
        return _bConfirmShipAttr;
    }

    private void setUnconfirmShipment(boolean bValue) {
        _bUnconfirmShipment = bValue;
    }

    private boolean isUnconfirmShipment() {
        return _bUnconfirmShipment;
    }

    private void setManifestBeingClosed(boolean manifestBeingClosed) {
        _manifestBeingClosed = manifestBeingClosed;
    }

    private boolean _manifestBeingClosed = false;

    private boolean isManifestBeingClosed() {
        return _manifestBeingClosed;
    }

    private boolean bIsManifestAtContainerLevel = false;

    /**
     * This only ever sets the flag to true. When the property is missing or not "Y", the earlier
     * value, false by default, is kept.
     */
    private void setIsManifestAtContainerLevel() {
        String svalue = YFSSystem
                .getProperty("yfs.manifest.manifestAtContainerLevelForDomesticParcelShipment");
        if (YFCObject.equals(svalue, "Y")) {
            bIsManifestAtContainerLevel = true;
        }
    }

    private void setCreateConfirmShipAttr(YFS_Shipment oShipment,
            String sValue) {
        // Create-confirm applies only to a new shipment sent with "Y".
        if (oShipment.isNewRecord() && YFCObject.equals(sValue, "Y")) {
            _bCreateConfirmShipAttr = true;
        } else {
            _bCreateConfirmShipAttr = false;
        }
    }

    private boolean getCreateConfirmShipAttr() {
        return _bCreateConfirmShipAttr;
    }

    /**
     * Only an exact "Y" enables backordering of removed quantity; null means no.
     */
    private void setBackOrderRemovedQtyAttr(String sValue) {
        if (YFCObject.equals(sValue, "Y")) {
            _bBackOrderRemovedQtyAttr = true;
        } else {
            _bBackOrderRemovedQtyAttr = false;
        }
    }

    private boolean getBackOrderRemovedQtyAttr() {
        return _bBackOrderRemovedQtyAttr;
    }

    public void setCancelRemovedQtyAttr(boolean cancelRemovedQtyAttr) {
        _bCancelRemovedQtyAttr = cancelRemovedQtyAttr;
    }

    public boolean getCancelRemovedQtyAttr() {
        return _bCancelRemovedQtyAttr;
    }

    /**
     * Unlike the other flags this one defaults on. Only an exact "N" disables it, so null or an
     * empty value keeps order fulfillment updates enabled.
     */
    private void setUpdateOrderFulfillmentAttr(String sValue) {
        if (YFCObject.equals(sValue, "N")) {
            _bUpdateOrderFulfillmentAttr = false;
        } else {
            _bUpdateOrderFulfillmentAttr = true;
        }
    }

    private boolean getUpdateOrderFulfillmentAttr() {
        return _bUpdateOrderFulfillmentAttr;
    }

    public void setDontRaiseEvents(boolean bValue) {
        bDontRaiseEvents = bValue;
    }

    private boolean getDontRaiseEvents() {
        return bDontRaiseEvents;
    }

    private String getTransactionId() {
        return _sTransactionId;
    }

    public void setDontDoOrderUpdates(boolean bValue) {
        bDontDoOrderUpdates = bValue;
    }

    private boolean getDontDoOrderUpdates() {
        return bDontDoOrderUpdates;
    }

    public void setCancelShipmentOnZeroTotQtyAttr(boolean bValue) {
        _bCancelShipmentOnZeroTotQtyAttr = bValue;
    }

    public boolean getCancelShipmentOnZeroTotQtyAttr() {
        return _bCancelShipmentOnZeroTotQtyAttr;
    }

    /**
     * The checks run in a fixed order: Create first, then Cancel, then confirm, then plain change.
     * A Create with confirm set yields CREATE_CONFIRM_SHIPMENT, and a Cancel ignores the confirm
     * flag.
     */
    private void setTransactionId(YFSContext oEnv, YFS_Shipment oShipment) {
        String sBaseTransactionId = null;
        String sProcessTypeKey = null;
        if (YFCObject.equals(oShipment.getAction(), "Create")) {
            // A new shipment without a document type gets "0001" before the process type lookup,
            // so the lookup always has a type.
            if (YFCObject.isVoid(oShipment.getDocument_Type())) {
                oShipment.setDocument_Type("0001");
            }
            // The process type key is looked up only for Create. For every other action it stays
            // null when the transaction id is resolved.
            sProcessTypeKey = YDMWorkflowBridge.getProcessTypeForDocumentType(
                    oEnv, oShipment.getDocument_Type(), "ORDER_DELIVERY");
            if (getConfirmShipAttr()) {
                sBaseTransactionId = "CREATE_CONFIRM_SHIPMENT";

            } else {
                sBaseTransactionId = "CREATE_SHIPMENT";
            }
        } else if (YFCObject.equals(oShipment.getAction(), "Cancel")) {
            sBaseTransactionId = "CANCEL_SHIPMENT";
        } else if (getConfirmShipAttr()) {
            sBaseTransactionId = "CONFIRM_SHIPMENT";
        } else {
            sBaseTransactionId = "CHANGE_SHIPMENT";
        }

        _sTransactionId = YDMWorkflowBridge
                .getTransactionIdForBaseTransactionId(oEnv, oShipment
                        .getPipeline_Key(), sProcessTypeKey, sBaseTransactionId);
    }

    private boolean getCarrierIntegrationRequiredFlag() {
        return _bIntgReqd;
    }

    private void setCarrierIntegrationRequiredFlag(YFSContext oEnv,
            YFS_Shipment oShipment) {
        // Reset first so a value left over from an earlier shipment handled by this instance does
        // not carry over.
        _bIntgReqd = false;

        // Integration is checked only when both SCAC and ship node are present. Otherwise the flag
        // stays false.
        if (!YFCObject.isVoid(oShipment.getScac())
                && !YFCObject.isVoid(oShipment.getShipnode_Key())) {
            _bIntgReqd = YDMSCACUtils.isCarrierIntegrationRequired(oEnv,
                    oShipment.getScac(), oShipment.getShipnode_Key(), oShipment
                            .getTableName(), oShipment.getTo_Address_Key(),
                    oShipment.getEnterprise_Code(), " ");

        }

        // The shipment always ends with an explicit "Y" or "N", never an unset value.
        if (_bIntgReqd)
            oShipment.setScac_Integration_Required("Y");
        else
            oShipment.setScac_Integration_Required("N");
    }

    private void handleChanges(YFSContext oEnv, YFS_Shipment oShipment,
            String sAPIName) {

        _cat.beginTimer("handleChanges");

        try {

            // Delete and Cancel share deleteShipment; the boolean marks the cancel case. Neither
            // path inserts addresses or runs update validation.
            if (YFCObject.equals(oShipment.getAction(), "Delete")) {
                deleteShipment(oEnv, oShipment, false);
            } else if (YFCObject.equals(oShipment.getAction(), "Cancel")) {
                deleteShipment(oEnv, oShipment, true);
            } else {
                // Addresses are inserted before the shipment is created or updated, so the person
                // info keys already exist when the shipment row refers to them.
                if (oShipment.isToAddressLoaded()
                        && !YFCObject.isVoid(oShipment.getToAddress())) {
                    oShipment.getToAddress().insert();
                    oShipment.setTo_Address_Key(oShipment.getToAddress()
                            .getPerson_Info_Key());
                }
                if (oShipment.isFromAddressLoaded()
                        && !YFCObject.isVoid(oShipment.getFromAddress())) {
                    oShipment.getFromAddress().insert();
                    oShipment.setFrom_Address_Key(oShipment.getFromAddress()
                            .getPerson_Info_Key());
                }
                if (oShipment.isBillToAddressLoaded()
                        && !YFCObject.isVoid(oShipment.getBillToAddress())) {
                    // The To address key is reused only when it is set and SameToAndBillToAddress
                    // is exactly "Y". This depends on the To address having been inserted just
                    // above, otherwise the key may be empty or stale. In every other case a
                    // separate Bill To address is inserted.
                    if (!YFCObject.isVoid(oShipment.getTo_Address_Key())
                            && !YFCObject.isVoid(oShipment
                                    .getAttribute("SameToAndBillToAddress"))
                            && YFCObject
                                    .equals(oShipment
                                            .getAttribute("SameToAndBillToAddress"),
                                            "Y")) {
                        oShipment.setBill_To_Address_Key(oShipment
                                .getTo_Address_Key());
                    } else {
                        oShipment.getBillToAddress().insert();
                        oShipment.setBill_To_Address_Key(oShipment
                                .getBillToAddress().getPerson_Info_Key());
                    }
                }
                if (oShipment.isNewRecord()) {
                    createShipment(oEnv, oShipment, sAPIName);
                } else {
                    // An existing shipment with no changed attributes skips update validation but
                    // still goes through updateShipment below.
                    if (oShipment.hasChanged()) {
                        validateUpdateShipment(oEnv, oShipment);
                    }
                }
                // Hold type changes are validated only when hold types were supplied and the
                // shipment has a status.
                if (oShipment.isShipmentHoldTypeListLoaded()
                        && !YFCObject.isVoid(oShipment.getStatus())) {
                    oShipment.validateHoldTypeChanges(oEnv);
                }

                validateMustShipByDate(oEnv, oShipment);
                _cat.debug("before update shipments");
                updateShipment(oEnv, oShipment, sAPIName);
            }
            // Reached on every path, including Delete and Cancel, so each call writes an audit
            // header.
            _cat.debug("creating audit header records for shipment");
            YCPAuditHeaderHandler.createAuditHeaderRecord(oEnv, oShipment,
                    oShipment.getReasonCode(), oShipment.getReasonText());
            String sAuditKey = YFS_Audit_HeaderDBHome.getInstance()
                    .getUniqueKey(oEnv);
            oShipment.setAuditKeyOnHoldTypes(oEnv, sAuditKey);
            // The mod type set is cleared only after the audit header has been written.
            oShipment.setModTypeSet(null);
        } finally {
            // The timer is closed even if any step above throws.
            _cat.endTimer("handleChanges");
        }
    }

    /**
     * With bCancel the shipment row is kept and its status is moved. Otherwise the row and its
     * status audit are deleted. Instructions and the beforeDelete extension apply only to the
     * delete path.
     */
    private void deleteShipment(YFSContext oEnv, YFS_Shipment oShipment,
                                boolean bCancel) {
        _cat.beginTimer("deleteShipment");
        try {
            validateDeleteShipment(oEnv, oShipment, bCancel);
            // Containers are removed before lines, and lines before the order update, which reads
            // _oOrderStatusMap.
            deleteShipmentContainers(oEnv, oShipment);
            deleteShipmentLines(oEnv, oShipment, bCancel);
            doTaskUpdates(oEnv, oShipment);

            if (!bCancel) {
              deleteShipmentInstructions(oEnv, oShipment);
              
              YCPExtensionPointRegistry   epr     = YCPExtensionPointRegistry.getInstance();
              YDMShipmentStruct           struct  = new YDMShipmentStruct();
              
              struct.setShipment(oShipment);
              epr.invokeExtensions(oEnv, "com.pelmevel.ydm.ep.YFS_Shipment.beforeDelete", struct);
            }
            deleteShipmentCharges(oEnv, oShipment);
            deleteAdditionalDates(oEnv, oShipment);
            deleteSpecialServiceRefs(oEnv, oShipment); 
            deleteOrderInvoices(oEnv, oShipment);
            callOrderUpdateForRemoveShipment(oEnv, oShipment);
            deleteShipmentNotes(oEnv, oShipment);

            if (bCancel) {
                YDMShipmentMoveStatusStruct oMoveStatusStruct;

                oMoveStatusStruct = fillMoveStatusStruct(oShipment);
                new YDMShipmentStatusManager().changeShipmentStatus(oEnv, oMoveStatusStruct, false);
                oShipment.update();
            }
            else {
                oShipment.delete();
                // Audit rows are removed only on a true delete, never on cancel.
                deleteShipmentAudit(oEnv, oShipment);
            }

        }
        finally {
            _cat.endTimer("deleteShipment");
        }
    }


    private void deleteShipmentAudit(YFSContext oEnv, YFS_Shipment oShipment) {
        
        _cat.beginTimer("deleteShipmentAudit");
        try {
            String sShipmentKey = oShipment.getShipment_Key();
            List oShipmentAuditList = new ArrayList();
            PLTQueryBuilder builder = new PLTQueryBuilder();
            getShipmentWhereClauseToDeleteAudit(sShipmentKey, builder);
            // Integer.MAX_VALUE removes any row limit, so every audit row for the shipment is
            // loaded and deleted.
            oShipmentAuditList = YFS_Shipment_Status_AuditDBHome.getInstance().listWithWhere(oEnv, builder, Integer.MAX_VALUE);
    
            Iterator shipmentAuditIter = oShipmentAuditList.iterator();
    
            while(shipmentAuditIter.hasNext()) {
                YFS_Shipment_Status_Audit oShipmentStatusAudit = (YFS_Shipment_Status_Audit)shipmentAuditIter.next();
                oShipmentStatusAudit.delete();
            }
        }
        finally {
            _cat.endTimer("deleteShipmentAudit");
        }
    }

    /**
     * Appends the shipment key condition to the given builder and returns that same builder.
     */
    PLTQueryBuilder getShipmentWhereClauseToDeleteAudit(String sShipmentKey, PLTQueryBuilder builder) {
        builder.appendString("SHIPMENT_KEY", "=", sShipmentKey);  
        return builder;
    }


    private void callOrderUpdateForRemoveShipment(YFSContext oEnv, 
            YFS_Shipment oShipment) {

        _cat.beginTimer("callOrderUpdateForRemoveShipment");
        try {
            // This returns before the map is read, so queued entries stay in _oOrderStatusMap.
            if (getDontDoOrderUpdates()) {
                return;
            }
            YFSWorkFlowMessageData oMessageData = new YFSWorkFlowMessageData();

            String sBaseProcessType = "ORDER_FULFILLMENT";
            String sBaseTransactionId = "";
            String sTransactionId = "";
            String sBaseDropStatus = "";
            boolean bFoundAtleastOneLine = false;

            sBaseTransactionId = "REMOVE_SHIPMENT";

            Iterator oIter = _oOrderStatusMap.entrySet().iterator();
            while (oIter.hasNext()) {
                _cat.debug("iterating _oOrderStatusMap");
                Map.Entry oMapEntry = (Map.Entry) oIter.next();
                YFSWorkFlowMessageLine oMessageLine = (YFSWorkFlowMessageLine) oMapEntry.getValue();
                // Each queued order line is sent with its quantity negated, so a line recorded as
                // 5 goes out as -5. The object in the map is changed in place, which is safe only
                // because the entry is removed at the end of this iteration.
                oMessageLine.setQuantity(-1.0 * oMessageLine.getQuantity());
                bFoundAtleastOneLine = true;
                sTransactionId = YDMWorkflowBridge.getTransactionIdForDocumentType(
                        oEnv, 
                        oShipment.getDocument_Type(),
                        sBaseProcessType,
                        sBaseTransactionId);

                Map oMessageLineMap = oMessageLine.getKeyMap();
                //updating the transaction id

                oMessageLineMap.put("TransactionId", sTransactionId);

                if(oMessageLineMap.containsKey("OrderHeaderKey")){
                String sOrderHeaderKey = ((String)oMessageLineMap.get("OrderHeaderKey"));
                  if(!YFCUtils.isVoid(sOrderHeaderKey)){
                    // The transaction id is set on the order header only when the entry carries a
                    // non-void order header key and the header is found.
                    YFS_Order_Header oOrderHeader = OMPFactory.getInstance().getOrderHeader(oEnv, sOrderHeaderKey,null,null,null,null);
                    
                    if(!YFCCommon.isVoid(oOrderHeader)){
                        oOrderHeader.setTransactionId(sTransactionId);
                        }
                  }
                }
                String sReleaseKey = (String)oMessageLineMap.get("OrderReleaseKey");
                // Drop status precedence: the backorder flag wins over the cancel flag, and either
                // wins over the presence of a release key. Only when none applies is 1100 used.
                if (getBackOrderRemovedQtyAttr()) {
                    sBaseDropStatus = "1300";
                    
                    String sShipNode = "";
                    String sProcureNode = "";
                    YFS_Order_Line oOrderLine = getOrderLineFromCache(oEnv, (String)oMessageLineMap.get("OrderLineKey"));
                    
                    // When the order line is not found, ShipNode and ProcureFromNode are still put
                    // into the key map, as empty strings.
                    if(oOrderLine != null){
                    	sShipNode  = oOrderLine.getShipnode_Key();
                    	sProcureNode = oOrderLine.getProcure_From_Node();
                    }
                    oMessageLineMap.put("ShipNode" , sShipNode);
                    oMessageLineMap.put("ProcureFromNode" , sProcureNode);
                    
                    
                } else if (getCancelRemovedQtyAttr()) {
                    sBaseDropStatus = "9000";
                } else if (!YFCObject.isVoid(sReleaseKey)) {
                	sBaseDropStatus = "3200";
                } else {
                    sBaseDropStatus = "1100";
                }
                oMessageLineMap.put("BaseDropStatus", sBaseDropStatus);
                addModificationReasonsForOrder(oEnv, oMessageLineMap, oShipment);
                oMessageData.getMessageLineList().add(oMessageLine);
                // Removing the entry empties the map as lines are sent, so a second call on this
                // instance sends nothing for lines already reported.
                oIter.remove();
            }
            // A message is sent only if the map held at least one entry. With an empty map, no
            // workflow call is made.
            if (bFoundAtleastOneLine) {
                YFSMessageMediator oMediator = YFSMessageMediator.getMediator("99");
                oMediator.sendMessageToBaseTransaction(oEnv,
                        sBaseProcessType, sBaseTransactionId, oMessageData);
            }
        }
        finally {
            _cat.endTimer("callOrderUpdateForRemoveShipment");
        }

    }

    private void validateDeleteShipment(YFSContext oEnv, YFS_Shipment oShipment,
                                        boolean bCancel) {
        _cat.beginTimer("validateDeleteShipment");
        try {
            YDMShipmentStatusModify.validateModification(oEnv,
                    "SHIPMENT_DELETE", oShipment,
                    getOverrideModificationRulesAttr());

            // A shipment on any load is detached from its origin load here, before the manifest
            // check below.
            if (oShipment.getLoadShipmentList().size() > 0) {
                YFS_Load oLoad = oShipment.getOrigin_Load();
                oShipment.removeShipmentFromLoad(oEnv, oLoad);
            }
            // A cancel is refused with YDM00210 when the shipment carries a manifest key.
            if (bCancel && !YFCObject.isVoid(oShipment.getManifest_Key())) {
                throwErrorForShipment(oEnv, oShipment,
                                      "YDM00210",
                                      null);
            }

        }
        finally {
            _cat.endTimer("validateDeleteShipment");
        }
    }


    private void deleteShipmentLines(YFSContext oEnv,
                                     YFS_Shipment oShipment,
                                     boolean bCancel) {
        _cat.beginTimer("deleteShipmentLines");
        try {
            List lstRemoveShilmentLines = new ArrayList();
            List<YFS_Order_Line_Schedule> usedOlsList = new ArrayList<YFS_Order_Line_Schedule>();

            // Lines are gathered and removed after the loop, so the list being iterated is not
            // modified during iteration.
            Iterator oIter = oShipment.getShipmentLineList().iterator();
            while (oIter.hasNext()) {
                YFS_Shipment_Line oShipmentLine = (YFS_Shipment_Line) oIter.next();
                deleteShipmentLine(oEnv, oShipmentLine, bCancel, usedOlsList);
                lstRemoveShilmentLines.add(oShipmentLine);
            }

            // The component lists are instance fields. Whatever they hold at this point is removed
            // from the shipment along with its own lines.
            lstRemoveShilmentLines.addAll(_oZeroQtyComponentList);
            lstRemoveShilmentLines.addAll(_deletedComponentList);

            oShipment.getShipmentLineList().removeAll(lstRemoveShilmentLines);
            // Deleted lines are remembered only on a real delete, not on cancel.
            if (!bCancel) {
                _deletedShipmentLineList.addAll(lstRemoveShilmentLines);
            }
        }
        finally {
            _cat.endTimer("deleteShipmentLines");
        }
    }

    private void deleteShipmentContainers(YFSContext oEnv,
                                          YFS_Shipment oShipment) {
        _cat.beginTimer("deleteShipmentContainers");
        try {
            Iterator oIter = oShipment.getContainerList().iterator();
            while (oIter.hasNext()) {
                YFS_Shipment_Container oShipmentContainer =
                    (YFS_Shipment_Container) oIter.next();
                
                YFS_Ship_Node oShipNode = oShipment.getShipNode(); 
                
                // Containers are deleted locally unless the ship node exists and has real-time
                // integration set to "Y". In that case deletion is handed to
                // YDMChangeShipmentContainer with an empty Container element and fresh maps.
                if(YFCObject.isVoid(oShipNode) || !YFCObject.equals(oShipNode.getDcm_Integration_Real_Time(), "Y")){
                	deleteContainerDetails(oEnv, oShipmentContainer);
                    deleteShipmentContainerInstructions(oEnv, oShipmentContainer);
                    oShipmentContainer.delete();
                } else {
                	 new YDMChangeShipmentContainer().deleteShipmentContainer(oEnv, YFCDocument.createDocument("Container").getDocumentElement(), oShipmentContainer, new HashMap(), new HashMap());
                }
            }
            // The list is reset so the in-memory shipment no longer refers to deleted containers.
            // The same pattern follows in the other delete helpers.
            oShipment.setContainerList(new ArrayList());
        }
        finally {
            _cat.endTimer("deleteShipmentContainers");
        }
    }

    private void deleteContainerDetails(YFSContext oEnv,
                                        YFS_Shipment_Container oShipmentContainer) {
        _cat.beginTimer("deleteContainerDetails");
        try {
            Iterator oIter =
                oShipmentContainer.getContainerDetailList().iterator();
            while (oIter.hasNext()) {
                YFS_Container_Details oContainerDetail =
                    (YFS_Container_Details) oIter.next();
                deleteContainerDetail(oEnv, oContainerDetail,
                                      oShipmentContainer.getShipment());
            }
        }
        finally {
            _cat.endTimer("deleteContainerDetails");
        }
    }

    private void deleteShipmentInstructions(YFSContext oEnv,
                                            YFS_Shipment oShipment) {
        _cat.beginTimer("deleteShipmentInstructions");
        try {
            Iterator oIter =
                oShipment.getShipmentInstructionList().iterator();
            while (oIter.hasNext()) {
                YFS_Instruction_Detail oInstruction =
                    (YFS_Instruction_Detail) oIter.next();
                oInstruction.delete();
            }
            oShipment.setShipmentInstructionList(new ArrayList());
        }
        finally {
            _cat.endTimer("deleteShipmentInstructions");
        }
    }

    private void deleteShipmentContainerInstructions(YFSContext oEnv,
            YFS_Shipment_Container oShipmentContainer) {
        _cat.beginTimer("deleteShipmentContainerInstructions");
        try {
            Iterator oIter =
                oShipmentContainer.getContainerInstructionList().iterator();
            while (oIter.hasNext()) {
                YFS_Instruction_Detail oInstruction =
                    (YFS_Instruction_Detail) oIter.next();
                oInstruction.delete();
            }
            oShipmentContainer.setContainerInstructionList(new ArrayList());
        }
        finally {
            _cat.endTimer("deleteShipmentContainerInstructions");
        }
    }
    private void deleteShipmentCharges(YFSContext oEnv,
                                       YFS_Shipment oShipment) {
        _cat.beginTimer("deleteShipmentCharges");
        try {
            Iterator oIter = oShipment.getShipment_ChargeList().iterator();
            while (oIter.hasNext()) {
                YFS_Load_Shipment_Charge oCharge =
                    (YFS_Load_Shipment_Charge) oIter.next();
                oCharge.delete();
            }
            oShipment.setShipment_ChargeList(new ArrayList());
        }
        finally {
            _cat.endTimer("deleteShipmentCharges");
        }
    }

    private void deleteAdditionalDates(YFSContext oEnv,
                                       YFS_Shipment oShipment) {
        _cat.beginTimer("deleteAdditionalDates");
        try {
            Iterator oIter = oShipment.getAdditionalDateList().iterator();
            while (oIter.hasNext()) {
                YFS_Additional_Date oDate =
                    (YFS_Additional_Date) oIter.next();
                oDate.delete();
            }
            oShipment.setAdditionalDateList(new ArrayList());
        }
        finally {
            _cat.endTimer("deleteAdditionalDates");
        }
    }

    private void deleteSpecialServiceRefs(YFSContext oEnv,
            YFS_Shipment oShipment) {
        _cat.beginTimer("deleteSpecialServiceRefs");
        try {
            Iterator oIter = oShipment.getSpecial_Service_RefList().iterator();
            while (oIter.hasNext()) {
                YFS_Special_Service_Ref oSpecialServiceRef = 
                    (YFS_Special_Service_Ref) oIter.next();
                oSpecialServiceRef.delete();
            }
            oShipment.setSpecial_Service_RefList(new ArrayList());
        }
        finally {
            _cat.endTimer("deleteSpecialServiceRefs");
        }
    }

    private void createShipment(YFSContext oEnv,
                                YFS_Shipment oShipment, String sAPIName) {
        _cat.beginTimer("createShipment");
        try {

        	YFS_Order_Header oOrderHeader = null;
        	
        	// Order defaults are filled only for single-order shipments, and only when the order
        	// is available on this system.
        	if(YFCObject.equals(oShipment.getIs_Single_Order(), "Y"))
        	{
        		if(this.getOrderAvailableOnSystemFlag())
        		{
		        	oOrderHeader = fillDefaultsFromOrder(oEnv, oShipment);
        		}
        	}
        	
            fillAddresses(oEnv, oShipment);
            validateCreateShipment(oEnv, oShipment);
            fillDefaultsForCreateShipment(oEnv, oShipment);

            // For multi-order shipments, the header comes from special-service validation instead,
            // after defaults are filled.
            if(!YFCObject.equals(oShipment.getIs_Single_Order(), "Y")){
            	oOrderHeader = validateSplServicesCanBeDefaulted(oEnv, oShipment, sAPIName);
            }            
            // Pre-created invoices are handled before the insert.
            OMPFactory.getInstance().getInvoiceManager().handlePrecreatedInvoices(oEnv, oShipment);
            
            oShipment.insert();
            
            // Special service refs are defaulted from the order only after the shipment row has
            // been inserted.
            if(oOrderHeader != null){
            	validateSplServicesCanBeDefaultedFromOrder(oEnv, oShipment, oOrderHeader);
            	defaultSplServiceRefFromOrder(oShipment, oOrderHeader);
            }            
        }
        finally {
            _cat.endTimer("createShipment");
        }
    }

    /**
     * These lists are instance fields; updateLoadShipmentRecord clears them on each call.
     */
    List oOldLoadShipmentList               = new ArrayList();
    List oNewLoadShipmentList               = new ArrayList();

    private void updateLoadShipmentRecord(YFSContext oEnv,
                                          YFS_Shipment oShipment) {
        _cat.beginTimer("updateLoadShipmentRecord");
        try {
            oOldLoadShipmentList.clear();
            oNewLoadShipmentList.clear();
            // Each comparator keeps only the fields that match that way. For example, node N1 with
            // BOL B7 gives "|N1||B7|", so an empty BOL or PRO still compares equal to another
            // empty one on the same node.
            String sBolComparator = prepKey(null, oShipment.getShipnode_Key(), null, oShipment.getBol_No() , null);
            String sProComparator = prepKey(null, oShipment.getShipnode_Key(), null, null , oShipment.getPro_No());
            String sShipmentComparator = prepKey(oShipment.getShipment_No(), oShipment.getShipnode_Key(), oShipment.getSeller_Organization_Code(), null, null);

            List oList = getLoadShipmentListFromDB(oEnv, oShipment.getShipment_No(), oShipment.getShipnode_Key(), oShipment.getEnterprise_Code(), oShipment.getSeller_Organization_Code(), oShipment.getBol_No(), oShipment.getPro_No());

            Iterator itr = oList.iterator();
            while(itr.hasNext()) {
                YFS_Load_Shipment oLoadShipment = (YFS_Load_Shipment)itr.next();

                String oLSShipmentComparator = prepKey(oLoadShipment.getShipment_No(), oLoadShipment.getShipnode_Key(), oLoadShipment.getSeller_Organization_Code(), null, null);

                String oLSBOLComparator = prepKey(null, oLoadShipment.getShipnode_Key(), null, oLoadShipment.getBol_No(), null);
                String oLSPROComparator = prepKey(null, oLoadShipment.getShipnode_Key(), null, null, oLoadShipment.getPro_No());
                
                // Matching order: an exact shipment number, node and seller match with no shipment
                // key always goes to the old list. A BOL or PRO match with no shipment key is
                // taken only as the first old record. One owned by a different shipment is taken
                // only as the first new record.
                if(YFCCommon.equals(sShipmentComparator, oLSShipmentComparator) && 
                        YFCCommon.isVoid(oLoadShipment.getShipment_Key())) {
                    oOldLoadShipmentList.add(oLoadShipment);
                } else if(YFCCommon.equals(sBolComparator, oLSBOLComparator)) {
                    if(YFCCommon.isVoid(oLoadShipment.getShipment_Key())) {
                        if(oOldLoadShipmentList.size() == 0)
                            oOldLoadShipmentList.add(oLoadShipment);
                    } else if(!YFCCommon.equals(oShipment.getShipment_Key(), oLoadShipment.getShipment_Key()) && oNewLoadShipmentList.size() == 0) {
                        oNewLoadShipmentList.add(oLoadShipment);
                    }
                } else if(YFCCommon.equals(sProComparator, oLSPROComparator)) {
                    if(YFCCommon.isVoid(oLoadShipment.getShipment_Key())) {
                        if(oOldLoadShipmentList.size() == 0)
                            oOldLoadShipmentList.add(oLoadShipment);
                    } else if(!YFCCommon.equals(oShipment.getShipment_Key(), oLoadShipment.getShipment_Key()) && oNewLoadShipmentList.size() == 0) {
                        oNewLoadShipmentList.add(oLoadShipment);
                    }
                }
            }
            // Unattached records take priority. The new list is used only when no old record
            // matched at all.
            if(oOldLoadShipmentList.size() > 0)
                addLoadShipmentRecords(oEnv, oOldLoadShipmentList, oShipment, true);
            else
                addLoadShipmentRecords(oEnv, oNewLoadShipmentList, oShipment, false);

            
        }
        finally {
            _cat.endTimer("updateLoadShipmentRecord");
        }
    }
    
    // Joins the given values with "|" into a comparison key; void values leave their slot empty.
    private String prepKey(String sShipmentNo, String sShipNodeKey, String sSellerOrgCode, String sBolNo, String sProNo) {
        // There are always four separators, so every key has five slots. For example, (null, "N1",
        // null, "B7", null) yields "|N1||B7|".
        StringBuffer key = new StringBuffer();
        if(!YFCObject.isVoid(sShipmentNo))
            key.append(sShipmentNo);
        key.append("|");
        if(!YFCObject.isVoid(sShipNodeKey))
            key.append(sShipNodeKey);
        key.append("|");
        if(!YFCObject.isVoid(sSellerOrgCode))
            key.append(sSellerOrgCode);       
        key.append("|");
        if(!YFCObject.isVoid(sBolNo))
            key.append(sBolNo);
        key.append("|");
        if(!YFCObject.isVoid(sProNo))
            key.append(sProNo);

        return key.toString();
    }

    private List getLoadShipmentListFromDB(YFSContext oEnv, String shipment_No, String shipnode_Key, String enterprise_code, String seller_Organization_Code, String bol_No, String pro_No) {
        PLTQueryBuilder builder = new PLTQueryBuilder();
        getLoadShipmentWhereClause(shipment_No, shipnode_Key, enterprise_code, seller_Organization_Code, bol_No, pro_No, builder);
        // No row limit: every load shipment record matching the where clause is returned.
        return YFS_Load_ShipmentDBHome.getInstance().listWithWhere(oEnv, builder, Integer.MAX_VALUE);
    }

    /**
     * Purpose:- This method fetches LOad Shipment SQL where clause to check the existing Load Shipment and
     * formulate the Load.
     *
     * @param shipment_No
     * @param shipnode_Key
     * @param enterprise_code
     * @param seller_Organization_Code
     * @param bol_No
     * @param pro_No
     * @param builder
     * @return
     */
    PLTQueryBuilder getLoadShipmentWhereClause(String shipment_No, String shipnode_Key,
            String enterprise_code, String seller_Organization_Code, String bol_No,
            String pro_No, PLTQueryBuilder builder) {
        String sLoadShipmentTableName = YFS_Load_Shipment.getTableCode();

        // Wraps the whole OR chain so that the enterprise filter added at the end covers every
        // alternative.
        if (isDoNotMixEnterprisesInLoadEnabled()) {
            builder.appendOpenParenthesis();
        }

        // Two parentheses open here. The inner one closes right after the seller term and the
        // outer one just after it. The resulting shape is ((no AND node AND seller)) OR ((node AND
        // bol)) OR ((node AND pro)).
        builder.appendOpenParenthesis();
        builder.appendOpenParenthesis();
        // shipment no
        builder.appendOpenParenthesis();
        builder.appendString(sLoadShipmentTableName + ".SHIPMENT_NO", "=", shipment_No);
        builder.appendCloseParenthesis();
        builder.appendAND();

        // shipnode
        builder.appendOpenParenthesis();
        builder.appendString(sLoadShipmentTableName + ".SHIPNODE_KEY", "=", shipnode_Key);
        builder.appendCloseParenthesis();
        builder.appendAND();

        // seller
        builder.appendOpenParenthesis();
        builder.appendString(sLoadShipmentTableName + ".SELLER_ORGANIZATION_CODE", "=", seller_Organization_Code);
        builder.appendCloseParenthesis();
        builder.appendCloseParenthesis();

        builder.appendCloseParenthesis();
        // A void BOL number adds no alternative. When it is present, the BOL match is still
        // limited to the same ship node.
        if (!YFCObject.isVoid(bol_No)) {
            builder.appendOR();
            builder.appendOpenParenthesis();
            builder.appendOpenParenthesis();
            // shipnode
            builder.appendOpenParenthesis();
            builder.appendString(sLoadShipmentTableName + ".SHIPNODE_KEY", "=", shipnode_Key);
            builder.appendCloseParenthesis();
            builder.appendAND();

            // bol_no
            builder.appendOpenParenthesis();
            builder.appendString(sLoadShipmentTableName + ".BOL_NO", "=", bol_No);
            builder.appendCloseParenthesis();
            builder.appendCloseParenthesis();
            builder.appendCloseParenthesis();
        }
        // Same rule as for BOL: a void PRO number adds nothing, and a PRO match is limited to the
        // same ship node.
        if (!YFCObject.isVoid(pro_No)) {
            builder.appendOR();
            builder.appendOpenParenthesis();
            builder.appendOpenParenthesis();
            // shipnode
            builder.appendOpenParenthesis();
            builder.appendString(sLoadShipmentTableName + ".SHIPNODE_KEY", "=", shipnode_Key);
            builder.appendCloseParenthesis();
            builder.appendAND();

            // pro_no
            builder.appendOpenParenthesis();
            builder.appendString(sLoadShipmentTableName + ".PRO_NO", "=", pro_No);
            builder.appendCloseParenthesis();
            builder.appendCloseParenthesis();
            builder.appendCloseParenthesis();
        }

        // The parenthesis opened at the start must close here, before AND EXISTS. SQL binds AND
        // tighter than OR, so without it the enterprise check would cover only the last OR
        // alternative. The flag is read twice, so both reads must agree or the clause is left
        // unbalanced.
        if (isDoNotMixEnterprisesInLoadEnabled()) {
            builder.appendCloseParenthesis();

            // Keeps only load shipments whose load, joined on LOAD_KEY, belongs to the given
            // enterprise.
            builder.append("AND EXISTS (  SELECT '1' FROM YFS_LOAD WHERE ");

            // Enterprise
            builder.appendString("YFS_LOAD.ENTERPRISE_CODE", "=", enterprise_code);

            // join Load Shipment and Load tables
            builder.appendAND().append("YFS_LOAD.LOAD_KEY = YFS_LOAD_SHIPMENT.LOAD_KEY )");
        }
        // Get the latest record
        builder.appendOrderBy("SHIPMENT_KEY DESC");
        return builder;
    }

    /**
     * Purpose:- This method adds YFS_Load_Shipment LOad Shipment to the LOad Level.
     * 
     * @param oEnv
     * @param oList
     * @param oShipment
     */
    private void addLoadShipmentRecords(YFSContext oEnv, List oList, YFS_Shipment oShipment,
            boolean isOldRecordListPassed) {
        _cat.beginTimer("addLoadShipmentRecords");
        try {
            YFS_Load oCacheLoad;
            // Map maintaining Updated Load Records from cache
            Map oToUpdateLoadMap = new HashMap();
            // Iterate over the List
            Iterator itr1 = oList.iterator();
            while (itr1.hasNext()) {
                YFS_Load_Shipment oLoadShipment = (YFS_Load_Shipment) itr1.next();
                oCacheLoad = YDMFactory.getCache(oEnv).getLoad(oEnv, oLoadShipment.getLoad_Key(), true);
                List oCacheLSList = oCacheLoad.getLoadShipmentList();
                // Existing records are replaced rather than edited. The matching cached record is
                // cloned, the original is removed from the list and deleted, and the clone takes
                // its place after being refreshed from the shipment and marked new. Each passed
                // record must already be in its load's cached list, found through its equals.
                if (isOldRecordListPassed) {
                    YFS_Load_Shipment oCacheLS = (YFS_Load_Shipment) oCacheLSList.get(oCacheLSList
                            .indexOf(oLoadShipment));
                    YFS_Load_Shipment oNewCacheLS = (YFS_Load_Shipment) oCacheLS.clone();
                    oCacheLSList.remove(oCacheLS);
                    oCacheLS.delete();
                    setShipmentparametersLS(oNewCacheLS, oShipment);
                    oCacheLSList.add(oNewCacheLS);
                } else {
                    // In this path the passed record only supplies the load. A fresh record is
                    // built from the shipment and attached to the cached load.
                    oLoadShipment = YFS_Load_Shipment.newInstance(oEnv);
                    setShipmentparametersLS(oLoadShipment, oShipment);

                    // Set after the shipment values, so the key comes from the cached load.
                    oLoadShipment.setLoad_Key(oCacheLoad.getLoad_Key());
                    oCacheLSList.add(oLoadShipment);
                }
                // Records each touched load once, so handleChanges runs once per load even when
                // several records point at the same load.
                if (!oToUpdateLoadMap.containsKey(oCacheLoad.getLoad_Key())) {
                    oToUpdateLoadMap.put(oCacheLoad.getLoad_Key(), oCacheLoad);
                }
            }
            // handle the changes on every load that was touched
            Iterator iter = oToUpdateLoadMap.values().iterator();
            // Runs only after every record has been added, so each load is handled with its
            // complete updated shipment list.
            while (iter.hasNext()) {
                YFS_Load oLoad = (YFS_Load) iter.next();
                // manage the LOad.
                new YDMManageLoad().handleChanges(oEnv, oLoad);
            }
        } finally {
            _cat.endTimer("addLoadShipmentRecords");
        }
    }

    /**
     * Copies the shipment identifiers onto the load shipment and marks it as a new record.
     *
     * @param oLoadShipment
     * @param oShipment
     */
    private void setShipmentparametersLS(YFS_Load_Shipment oLoadShipment, YFS_Shipment oShipment) {
        // set the values fro this new instance
        oLoadShipment.setShipment_Key(oShipment.getShipment_Key());
        oLoadShipment.setShipment_No(oShipment.getShipment_No());
        oLoadShipment.setShipnode_Key(oShipment.getShipnode_Key());
        oLoadShipment.setSeller_Organization_Code(oShipment.getSeller_Organization_Code());
        oLoadShipment.setBol_No(oShipment.getBol_No());
        oLoadShipment.setPro_No(oShipment.getPro_No());
        // Set in both paths of addLoadShipmentRecords, including for clones of existing records.
        oLoadShipment.setNewRecord(true);
    }

    /**
     * Purpose:- This method fills missing addresses on the shipment.
     *
     * @param oEnv
     * @param oShipment
     */
    private void fillAddresses(YFSContext oEnv, YFS_Shipment oShipment) {
        _cat.beginTimer("fillAddresses");
        try {

            String sToAddressKey = oShipment.getTo_Address_Key();
            String sFromAddressKey = oShipment.getFrom_Address_Key();
            String sBillToAddressKey = oShipment.getBill_To_Address_Key();

            // The To address is filled only when void. The receiving node's address is tried
            // first, with the buyer organization's corporate address as fallback. An existing key
            // is never overwritten, and if neither source yields a key the shipment is left
            // unchanged.
            if (YFCObject.isVoid(sToAddressKey)) {
                _cat.debug("To address is null");

                if (!YFCObject.isVoid(oShipment.getReceiving_Node())) {
                    _cat.debug("Recv Node is not void " + oShipment.getReceiving_Node());

                    YFS_Ship_Node recvNode = YFS_Ship_NodeDBHome.getInstance().selectWithPK(oEnv,
                            oShipment.getReceiving_Node());
                    if (recvNode != null) {
                        YFS_Person_Info piForShipment = YSCFactory.getInstance().getUpdatedPersonInfo(oEnv,
                                recvNode.getShipNodePersonInfo(), oShipment.getTableName());
                        if (piForShipment != null) {
                            sToAddressKey = piForShipment.getPerson_Info_Key();
                        }
                    }
                }

                // The fallback runs only when the receiving node gave no key: there is no
                // receiving node, it was not found, or it has no updated person info.
                if (YFCObject.isVoid(sToAddressKey) && !YFCObject.isVoid(oShipment.getBuyer_Organization_Code())) {
                    YFS_Organization oBuyerOrg = YFS_OrganizationDBHome.getInstance().selectWithPK(oEnv,
                            oShipment.getBuyer_Organization_Code());

                    if (oBuyerOrg != null) {
                        YFS_Person_Info piForShipment = YSCFactory.getInstance().getUpdatedPersonInfo(oEnv,
                                oBuyerOrg.getCorporatePersonInfo(), oShipment.getTableName());
                        if (piForShipment != null) {
                            sToAddressKey = piForShipment.getPerson_Info_Key();
                        }
                    }
                }

                if (!YFCObject.isVoid(sToAddressKey)) {
                    oShipment.setTo_Address_Key(sToAddressKey);
                }
                if (_cat.isDebugEnabled()) {
                    _cat.debug("setting To address " + sToAddressKey);
                }
            }
            if (!YFCObject.isVoid(sBillToAddressKey)) {
                oShipment.setBill_To_Address_Key(sBillToAddressKey);
            }

            // The From address mirrors the To address: the ship node's address first, then the
            // seller's corporate address.
            if (YFCObject.isVoid(sFromAddressKey)) {
                // The node object is checked as well as its key, since a key may be set while the
                // node is not found.
                if (!YFCObject.isVoid(oShipment.getShipnode_Key()) && oShipment.getShipNode() != null) {
                    YFS_Person_Info piForShipment = YSCFactory.getInstance().getUpdatedPersonInfo(oEnv,
                            oShipment.getShipNode().getShipNodePersonInfo(), oShipment.getTableName());
                    if (piForShipment != null) {
                        sFromAddressKey = piForShipment.getPerson_Info_Key();
                    }
                }

                if (YFCObject.isVoid(sFromAddressKey) && !YFCObject.isVoid(oShipment.getSeller_Organization_Code())) {

                    YFS_Organization oSellerOrg = YFS_OrganizationDBHome.getInstance().selectWithPK(oEnv,
                            oShipment.getSeller_Organization_Code());

                    if (oSellerOrg != null) {
                        YFS_Person_Info piForShipment = YSCFactory.getInstance().getUpdatedPersonInfo(oEnv,
                                oSellerOrg.getCorporatePersonInfo(), oShipment.getTableName());
                        if (piForShipment != null) {
                            sFromAddressKey = piForShipment.getPerson_Info_Key();
                        }
                    }
                }

                if (!YFCObject.isVoid(sFromAddressKey)) {
                    oShipment.setFrom_Address_Key(sFromAddressKey);
                }
                if (_cat.isDebugEnabled()) {
                    _cat.debug("setting From address " + sFromAddressKey);
                }
            }
        } finally {
            _cat.endTimer("fillAddresses");
        }
    }

    /**
     * Purpose:- This method validates a shipment being created. It validates Enterprise Code, seller
     * Organization Code, the nodes, the bill to, Document Type and, where applicable, the order and the
     * ship nodes.
     *
     * @param oEnv
     * @param oShipment
     */
    private void validateCreateShipment(YFSContext oEnv, YFS_Shipment oShipment) {
        _cat.beginTimer("validateCreateShipment");
        try {
            // The checks run in this order, so when several fields are bad, the first one reached
            // decides the error code.
            if (YFCObject.isVoid(oShipment.getEnterprise_Code())) {
                throwErrorForShipment(oEnv, oShipment, "YDM00012", null);
            }

            if (YFCObject.isVoid(oShipment.getSeller_Organization_Code())) {
                throwErrorForShipment(oEnv, oShipment, "YDM00094", null);
            }

            oShipment.validateNodesForShipment(oEnv, oShipment);

            oShipment.validateBillToForShipment(oEnv, oShipment);

            if (YFCObject.isVoid(oShipment.getDocument_Type())) {
                throwErrorForShipment(oEnv, oShipment, "YDM00013", null);
            }

            // Order validation applies only to single-order shipments.
            if (YFCObject.equals(oShipment.getIs_Single_Order(), "Y")) {
                validateShipmentsOrder(oEnv, oShipment);
            }

            // Node checks run only when the order-available-on-system flag is false.
            if (!getOrderAvailableOnSystemFlag()) {
                validateShipnodes(oEnv, oShipment);
            }
        } finally {
            _cat.endTimer("validateCreateShipment");
        }
    }

    /**
     * Rejects a ship node or receiving node that is inventory tracked but not integrated in real
     * time. A null ship node is skipped. The receiving node is read by key, and the error details
     * name the offending node.
     */
    private void validateShipnodes(YFSContext oEnv, YFS_Shipment oShipment) {
        // inventory tracked nodes that are not integrated in real time are rejected
        YFS_Ship_Node oShipNode = oShipment.getShipNode();
        if ((oShipNode != null && (!YFCObject.equals(oShipNode.getDcm_Integration_Real_Time(), "Y"))
                && (YFCObject.equals(oShipNode.getInventory_Tracked(), "Y")))) {
            Map oErrorDetails = new HashMap();
            oErrorDetails.put("Node", oShipNode.getShip_Node());
            throwErrorForShipment(oEnv, oShipment, "YDM00138", oErrorDetails);
        }
        if (!YFCObject.isVoid(oShipment.getReceiving_Node())) {
            YFS_Ship_Node oRecvNode = YFS_Ship_NodeDBHome.getInstance().selectWithPK(oEnv,
                    oShipment.getReceiving_Node());
            if ((!YFCObject.equals(oRecvNode.getDcm_Integration_Real_Time(), "Y"))
                    && (YFCObject.equals(oRecvNode.getInventory_Tracked(), "Y"))) {
                Map oErrorDetails = new HashMap();
                oErrorDetails.put("Node", oRecvNode.getShip_Node());
                throwErrorForShipment(oEnv, oShipment, "YDM00138", oErrorDetails);
            }
        }
    }

    /**
     * <b> Description </b> This method fetches the value of the specified attribute from the passed in
     * Order Release rec and, if it is void there, from the Order header.
     *
     * @param oOrderHeader
     * @param oOrderRelease
     * @param sAttributeName
     * @return String
     */
    private String getAttributeFromOrder(YFSContext oEnv, YFS_Order_Header oOrderHeader,
            YFS_Order_Release oOrderRelease, String sAttributeName) {
        _cat.beginTimer("getAttributeFromOrder");
        String sAttribute = "";
        // The release value takes precedence. The header is used only when there is no release or
        // its value is void, so the header must not be null.
        if (oOrderRelease != null) {
            sAttribute = (String) oOrderRelease.getAttrForXMLName(sAttributeName);
        }

        if (YFCObject.isVoid(sAttribute)) {
            sAttribute = (String) oOrderHeader.getAttrForXMLName(sAttributeName);
        }
        _cat.endTimer("getAttributeFromOrder");
        return sAttribute;
    }

    /**
     * Defaults shipment fields from the order
     *
     * @param oEnv
     * @param oShipment
     * @return YFS_Order_Header
     */
    private YFS_Order_Header fillDefaultsFromOrder(YFSContext oEnv, YFS_Shipment oShipment) {
        _cat.beginTimer("fillDefaultsFromOrder");
        try {
            YFS_Order_Header oOrderHeader = getOrderHeaderFromCache(oEnv, oShipment.getOrder_Header_Key());
            if (_cat.isDebugEnabled()) {
                _cat.debug("Order Header Key :-" + oShipment.getOrder_Header_Key());
            }
            // With no order found, no defaults are applied and null is returned.
            if (oOrderHeader == null) {
                return oOrderHeader;
            }

            YFS_Order_Release oOrderRelease = null;
            if (!YFCObject.isVoid(oShipment.getOrder_Release_Key())) {
                oOrderRelease = getOrderReleaseFromCache(oEnv, oShipment.getOrder_Release_Key());
            }

            String sScac = getAttributeFromOrder(oEnv, oOrderHeader, oOrderRelease, "SCAC");
            String sCarrierServiceCode = getAttributeFromOrder(oEnv, oOrderHeader, oOrderRelease,
                    "CarrierServiceCode");
            String sShipnode = getAttributeFromOrder(oEnv, oOrderHeader, oOrderRelease, "ShipNode");
            String sMergeNode = getAttributeFromOrder(oEnv, oOrderHeader, oOrderRelease, "MergeNode");
            String sLevelOfService = getAttributeFromOrder(oEnv, oOrderHeader, oOrderRelease, "LevelOfService");

            // Every default below fills a field only when it is void, so values already on the
            // shipment always win.
            if (YFCObject.isVoid(oShipment.getDocument_Type())) {
                oShipment.setDocument_Type(oOrderHeader.getDocument_Type());
            }

            if (YFCObject.isVoid(oShipment.getEnterprise_Code())) {
                // The enterprise code defaults from the header's enterprise key.
                oShipment.setEnterprise_Code(oOrderHeader.getEnterprise_Key());
            }

            if (YFCObject.isVoid(oShipment.getBuyer_Organization_Code())) {
                oShipment.setBuyer_Organization_Code(oOrderHeader.getBuyer_Organization_Code());
            }

            if (YFCObject.isVoid(oShipment.getSeller_Organization_Code())) {
                oShipment.setSeller_Organization_Code(oOrderHeader.getSeller_Organization_Code());
            }

            if (YFCObject.isVoid(oShipment.getShip_Date())) {
                oShipment.setShip_Date(oOrderHeader.getReq_Ship_Date());
            }

            if (YFCObject.isVoid(oShipment.getDelivery_Ts())) {
                oShipment.setDelivery_Ts(oOrderHeader.getReq_Delivery_Date());
            }

            if (YFCObject.isVoid(oShipment.getScac())) {
                oShipment.setScac(sScac);
            }

            if (YFCObject.isVoid(oShipment.getCarrier_Service_Code())) {
                oShipment.setCarrier_Service_Code(sCarrierServiceCode);
            }

            if (YFCObject.isVoid(oShipment.getLevel_Of_Service())) {
                oShipment.setLevel_Of_Service(sLevelOfService);
            }

            if (YFCObject.isVoid(oShipment.getFreight_Terms())) {
                // Freight terms default from the order's FOB.
                oShipment.setFreight_Terms(oOrderHeader.getFob());
            }

            if (YFCObject.isVoid(oShipment.getCustcarrier_Account_No())) {
                oShipment.setCustcarrier_Account_No(oOrderHeader.getCustcarrier_Account_No());
            }

            if (YFCObject.isVoid(oShipment.getDelivery_Code())) {
                oShipment.setDelivery_Code(oOrderHeader.getDelivery_Code());
            }

            if (YFCObject.isVoid(oShipment.getMerge_Node())) {
                oShipment.setMerge_Node(sMergeNode);
            }

            // for returns the order's ship node and ship to become the receiving side
            if (!oOrderHeader.isReturn()) {

                // For non-return orders, the order's ship node is the shipping node and its
                // ship-to is the destination.
                if (YFCObject.isVoid(oShipment.getShipnode_Key())) {
                    oShipment.setShipnode_Key(sShipnode);
                }

                if (YFCObject.isVoid(oShipment.getTo_Address_Key())) {
                    oShipment.setTo_Address_Key(oOrderHeader.getShip_To_Key());
                }
            } else {
                if (YFCObject.isVoid(oShipment.getReceiving_Node())) {
                    oShipment.setReceiving_Node(sShipnode);
                }

                if (YFCObject.isVoid(oShipment.getFrom_Address_Key())) {
                    oShipment.setFrom_Address_Key(oOrderHeader.getShip_To_Key());
                }
            }
            return oOrderHeader;
        } finally {
            _cat.endTimer("fillDefaultsFromOrder");
        }

    }

    /**
     * <b> Description </b> Copies the order's special service references onto the shipment.
     *
     * @param oShipment
     * @param oOrderHeader
     */
    private void defaultSplServiceRefFromOrder(YFS_Shipment oShipment, YFS_Order_Header oOrderHeader) {
        _cat.beginTimer("defaultSplServiceRefFromOrder");
        try {
            // The order's own reference objects are re-pointed at the shipment, given a cleared
            // key and inserted. After this loop the in-memory order list holds these changed
            // objects.
            Iterator oIter = oOrderHeader.getSpecial_Service_RefList().iterator();
            while (oIter.hasNext()) {
                YFS_Special_Service_Ref oSpecialServiceRef = (YFS_Special_Service_Ref) oIter.next();

                oSpecialServiceRef.setReference_Key(oShipment.getShipment_Key());
                oSpecialServiceRef.setReference_Type(YFS_Shipment.getTableCode());
                oSpecialServiceRef.setSpecial_Service_Ref_Key("");
                oSpecialServiceRef.insert();
            }
        } finally {
            _cat.endTimer("defaultSplServiceRefFromOrder");
        }
    }

    /**
     * <b> Description </b> Validates the order's special service references against those of the
     * shipment, when the shipment has any.
     */
    private void validateSplServicesCanBeDefaultedFromOrder(YFSContext oEnv, YFS_Shipment oShipment,
            YFS_Order_Header oOrderHeader) {
        _cat.beginTimer("validateSplServicesCanBeDefaultedFromOrder");
        try {
            List orderSplServicelist = oOrderHeader.getSpecial_Service_RefList();
            List shipmentSplServicelist = oShipment.getSpecial_Service_RefList();

            if (_cat.isDebugEnabled()) {
                _cat.debug("shipmentSplServicelist.size():-" + shipmentSplServicelist.size());
                _cat.debug("orderSplServicelist.size():-" + orderSplServicelist.size());
            }

            // With no references on the shipment there is nothing to compare, so it returns
            // without validating.
            if (shipmentSplServicelist.size() == 0) {
                return;
            }
            // No second order is involved here, so null is passed in its place.
            validateSplServices(orderSplServicelist, shipmentSplServicelist, oOrderHeader, null, oShipment);
        } finally {
            _cat.endTimer("validateSplServicesCanBeDefaultedFromOrder");
        }
    }

    /**
     * <b> Description </b> Finds the first order on the shipment lines and validates the special service
     * references of the other lines' orders against it. Returns the first order header.
     */
    private YFS_Order_Header validateSplServicesCanBeDefaulted(YFSContext oEnv, YFS_Shipment oShipment,
            String sAPIName) {
        _cat.beginTimer("validateSplServicesCanBeDefaulted");
        try {
            List shipmentLineList = oShipment.getShipmentLineList();
            YFS_Order_Header oFirstOrderHeader = null;
            YFS_Shipment_Line oShipmentLine = null;

            if (_cat.isDebugEnabled()) {
                _cat.debug("shipmentLineList.size():-" + shipmentLineList.size());
            }

            // Takes the first line whose order is on the system and skips lines without one. With
            // no lines, or none on the system, null is returned and nothing is validated.
            if (shipmentLineList.size() > 0) {
                Iterator oIter = shipmentLineList.iterator();
                while (oIter.hasNext()) {
                    oShipmentLine = (YFS_Shipment_Line) oIter.next();
                    if (oShipmentLine.isOrderAvailableOnSystem()) {
                        oFirstOrderHeader = oShipmentLine.getOrderHeader();
                        break;
                    }
                }
            }

            // consolidateToShipment needs only the first order header, so the cross-order check is
            // skipped.
            if (YFCObject.equals(sAPIName, "consolidateToShipment")) {
                return oFirstOrderHeader;
            }
            if ((oFirstOrderHeader != null) && (oShipmentLine != null)) {
                List firstOrderSplServicesRefList = oFirstOrderHeader.getSpecial_Service_RefList();
                int i = 1;

                // Each later line whose order is on the system is checked against the first
                // order's references, not against the other lines.
                for (i = 1; i < shipmentLineList.size(); i++) {
                    oShipmentLine = (YFS_Shipment_Line) shipmentLineList.get(i);
                    if (oShipmentLine.isOrderAvailableOnSystem()) {
                        List currentOrderSplServicesRefList = oShipmentLine.getOrderHeader().getSpecial_Service_RefList();

                        if (_cat.isDebugEnabled()) {
                            _cat.debug("firstOrderSplServicesRefList.size():-"
                                    + firstOrderSplServicesRefList.size());
                            _cat.debug("currentOrderSplServicesRefList.size():-"
                                    + currentOrderSplServicesRefList.size());
                        }

                        validateSplServices(firstOrderSplServicesRefList, currentOrderSplServicesRefList,
                                oFirstOrderHeader, oShipmentLine.getOrderHeader(), oShipment);
                    }
                }
            }
            return oFirstOrderHeader;
        } finally {
            _cat.endTimer("validateSplServicesCanBeDefaulted");
        }
    }

	private void validateSplServices(List splServicesRefList1, List splServicesRefList2, YFS_Order_Header oOrderHeader1,
			YFS_Order_Header oOrderHeader2, YFS_Shipment oShipment) {
		_cat.beginTimer("validateSplServices");
		try {
			// Lists of different sizes fail before any matching is tried.
			if (!YFCObject.equals(splServicesRefList1.size(), splServicesRefList2.size())) {
				throwErrorForSplServices(oOrderHeader1, oOrderHeader2, oShipment);
			}
			boolean bMatched = true;
			bMatched = YDMSCACUtils.isSpecialServicesMatch(splServicesRefList1, splServicesRefList2);
			if (_cat.isDebugEnabled()) {
				_cat.debug("Is Special services matched:-" + bMatched);
			}
			if (!bMatched) {
				throwErrorForSplServices(oOrderHeader1, oOrderHeader2, oShipment);
			}
		} finally {
			_cat.endTimer("validateSplServices");
		}
	}

	/**
	 * This always throws. When both headers are given, the second header's key and number
	 * overwrite the first one's in the error attributes.
	 */
	private void throwErrorForSplServices(YFS_Order_Header oOrderHeader1, YFS_Order_Header oOrderHeader2,
			YFS_Shipment oShipment) {
		YFCException oEx = new YFCException("YDM00259");
		if (oOrderHeader1 != null) {
			oEx.setAttribute("OrderHeaderKey", oOrderHeader1.getOrder_Header_Key());
			oEx.setAttribute("OrderNo", oOrderHeader1.getOrder_No());
		}
		if (oOrderHeader2 != null) {
			oEx.setAttribute("OrderHeaderKey", oOrderHeader2.getOrder_Header_Key());
			oEx.setAttribute("OrderNo", oOrderHeader2.getOrder_No());
		}
		if (oShipment != null) {
			oEx.setAttribute("ShipmentKey", oShipment.getShipment_Key());
			oEx.setAttribute("ShipmentNo", oShipment.getShipment_No());
		}
		throw oEx;
	}

	private void validateShipmentsOrder(YFSContext oEnv, YFS_Shipment oShipment) {
		YFS_Order_Header oOrderHeader = getOrderHeaderFromCache(oEnv, oShipment.getOrder_Header_Key());
		if (oOrderHeader == null) {
			return;
		} else if (!YFCObject.equals(oShipment.getEnterprise_Code(), oOrderHeader.getEnterprise_Key())) {
			Map oErrorDetails = new HashMap();
			oErrorDetails.put("Name", "EnterpriseCode");
			throwErrorForShipment(oEnv, oShipment, "YDM00131", oErrorDetails);
		} else if (!YFCObject.equals(oShipment.getBuyer_Organization_Code(), oOrderHeader.getBuyer_Organization_Code())) {
			Map oErrorDetails = new HashMap();
			oErrorDetails.put("Name", "BuyerOrganizationCode");
			throwErrorForShipment(oEnv, oShipment, "YDM00131", oErrorDetails);
		} else if (!YFCObject.equals(oShipment.getSeller_Organization_Code(),
				oOrderHeader.getSeller_Organization_Code())) {
			Map oErrorDetails = new HashMap();
			oErrorDetails.put("Name", "SellerOrganizationCode");
			throwErrorForShipment(oEnv, oShipment, "YDM00131", oErrorDetails);
		} else if (!YFCObject.equals(oShipment.getDocument_Type(), oOrderHeader.getDocument_Type())) {
			Map oErrorDetails = new HashMap();
			oErrorDetails.put("Name", "DocumentType");
			throwErrorForShipment(oEnv, oShipment, "YDM00131", oErrorDetails);
		}
	}

    private void fillDefaultsForCreateShipment(YFSContext oEnv, YFS_Shipment oShipment) {
        _cat.beginTimer("fillDefaultsForCreateShipment");
        try {
            if (YFCObject.isVoid(oShipment.getShipment_No())) {
                // A shipment number is drawn from the sequence only when none was passed, so a
                // caller-supplied number is kept.
                oShipment.setShipment_No(String.valueOf(YSCMultiColonyHelper.getNextDBSeqNo(oEnv, "SEQ_YFS_SHIPMENT_NO",
                        40, oShipment.getEnterprise_Code())));
            }

            // Set some required fields as N
            oShipment.setHas_Other_Shipments("N");
            oShipment.setShipment_Planned_Flag("N");
            oShipment.setShipment_Closed_Flag("N");
            oShipment.setShipment_Confirm_Updates_Done("N");
            oShipment.setShipment_Deliver_Updates_Done("N");
            oShipment.setShipment_Containerized_Flag("01");

            // Set date defaults
            if (oShipment.getShip_Date() == null) {
                oShipment.setShip_Date(_oHighShipDate);
            }
            if (oShipment.getDelivery_Ts() == null) {
                oShipment.setDelivery_Ts(_oHighShipDate);
            }
            if ((oShipment.getRequested_Shipment_Date() == null)
                    || YFCDateUtils.EQ(oShipment.getRequested_Shipment_Date(), _oHighShipDate, false)) {
                oShipment.setRequested_Shipment_Date(oShipment.getShip_Date());
            }
            if ((oShipment.getExpected_Shipment_Date() == null)
                    || YFCDateUtils.EQ(oShipment.getExpected_Shipment_Date(), _oHighShipDate, false)) {
                oShipment.setExpected_Shipment_Date(oShipment.getShip_Date());
            }
            // This must run after the expected shipment date is settled, since the pick date
            // copies that value and not Ship_Date.
            if ((oShipment.getExpected_Pick_Date() == null) || 
                YFCDateUtils.EQ(oShipment.getExpected_Pick_Date(), _oHighShipDate, false)) {
                oShipment.setExpected_Pick_Date(oShipment.getExpected_Shipment_Date());
            }
            if (oShipment.getActual_Shipment_Date() == null) {
                oShipment.setActual_Shipment_Date(_oHighShipDate);
            }
            if ((oShipment.getRequested_Delivery_Date() == null)
                    || YFCDateUtils.EQ(oShipment.getRequested_Delivery_Date(), _oHighShipDate, false)) {
                oShipment.setRequested_Delivery_Date(oShipment.getDelivery_Ts());
            }
            if ((oShipment.getExpected_Delivery_Date() == null)
                    || YFCDateUtils.EQ(oShipment.getExpected_Delivery_Date(), _oHighShipDate, false)) {
                oShipment.setExpected_Delivery_Date(oShipment.getDelivery_Ts());
            }
            if (oShipment.getActual_Delivery_Date() == null) {
                oShipment.setActual_Delivery_Date(_oHighShipDate);
            }

            // Must ship before date
            if (oShipment.getMust_Ship_Before_Date() == null) {
                oShipment.setMust_Ship_Before_Date(_oHighShipDate);
            }

            // Set alert defaults
            oShipment.setNext_Alert_Ts(new YFCDate("19000101000000"));
            if (YFCObject.isVoid(oShipment.getTotal_Weight_Uom())) {
                oShipment.setTotal_Weight_Uom(oShipment.getShipNodeItemWeightUom(oEnv));
            }
            if (YFCObject.isVoid(oShipment.getTotal_Volume_Uom())) {
                oShipment.setTotal_Volume_Uom(oShipment.getShipNodeItemVolumeUom(oEnv));
            }
            if (YFCObject.isVoid(oShipment.getCurrency())) {
                oShipment.setCurrency(oShipment.getShipNodeCurrency(oEnv));
            }
            oShipment.setRouting_Guide_Maintained(YDMFactory.getInstance().getRoutingUtils()
                    .getRoutingGuideMaintainedValue(oEnv, oShipment.getSeller_Organization_Code(),
                            oShipment.getBuyer_Organization_Code(), oShipment.getEnterprise_Code()));

			// When the order is not available on the system, the delivery method is forced to SHP
			// regardless of input.
			if (!getOrderAvailableOnSystemFlag()) {
				oShipment.setDelivery_Method("SHP");
			}
            // Default the requestedCarrierServiceCode from CarrierServiceCode
            if (YFCObject.isVoid(oShipment.getRequested_Carrier_Service_Code())
                    && !YFCObject.isVoid(oShipment.getCarrier_Service_Code())) {
                // We need to change this only if we have to default the values. If we have passed values then don't
                // mess it up.
                oShipment.setRequested_Carrier_Service_Code(oShipment.getCarrier_Service_Code());
            }

        } finally {
            _cat.endTimer("fillDefaultsForCreateShipment");
        }

    }

	private void fillDefaultsForShipment(YFSContext oEnv, YFS_Shipment oShipment) {
		_cat.beginTimer("fillDefaultsForShipment");
		try {
			// This captures the flag per call into instance state, which the getter then returns.
			setIsItemValidationRequiredFlag(oShipment);

			if (YFCObject.isVoid(oShipment.getScac()) || YFCObject.isVoid(oShipment.getCarrier_Service_Code())) {
				// Default the values to blank.
				oShipment.setCarrier_Type(" ");
				oShipment.setShip_Mode(" ");
			} else {
				// Carrier type and ship mode are looked up again only on create, when SCAC or
				// service code changed since the checkpoint, or when either is missing. Otherwise
				// the stored values stand.
				if (YFCObject.equals(oShipment.getAction(), "Create") || oShipment.getOldValue(getCheckPointId(), "SCAC") != null
						|| oShipment.getOldValue(getCheckPointId(), "CarrierServiceCode") != null || YFCObject.isVoid(oShipment.getCarrier_Type())
						|| YFCObject.isVoid(oShipment.getShip_Mode())) {
					setCarrierIntegrationRequiredFlag(oEnv, oShipment);
					YFS_SCAC_And_Service oScacService = YSCFactory.getInstance().getScacFactory().getScacAndServiceRecord(oEnv, oShipment.getScac(),
							oShipment.getCarrier_Service_Code());
					// An unknown SCAC and service pair blanks both fields to a single space rather
					// than failing.
					if (oScacService == null) {
						oShipment.setCarrier_Type(" ");
						oShipment.setShip_Mode(" ");
					} else {
						oShipment.setCarrier_Type(oScacService.getCarrier_Type());
						oShipment.setShip_Mode(oScacService.getShip_Mode());
					}
				}

			}
			
			//If Priority Code is changed, priority is set to the lower of the old and new values
			
			String sOldVal = (String)oShipment.getOldValue("PriorityCode");
			
			if(hasAttributeChanged(oShipment, "PriorityCode") && !YFCObject.isVoid(sOldVal) &&
					!YFCObject.isVoid(oShipment.getPriority_Code())){
				// This is a string comparison, not a numeric one. Old "2" and new "5" keeps "2",
				// but old "10" and new "9" also keeps "10", because "10" sorts before "9".
				if(sOldVal.compareTo(oShipment.getPriority_Code()) < 0){
					oShipment.setPriority_Code(sOldVal);
				}
			}

			if (YFCObject.isVoid(oShipment.getShip_Mode())) {
				// We don't have a shipMode.
				// In this case default the ShipMode to carrierType
				oShipment.setShip_Mode(oShipment.getCarrier_Type());

			}

			if (!YFCObject.equals(oShipment.getAction(), "Create")) {
				if (YFCObject.isVoid(oShipment.getScac()) && YFCObject.isVoid(oShipment.getCarrier_Service_Code())) {
					oShipment.setRouting_Source("");
				} else {
					// When SCAC or ServiceCode is changed in an update, the routing source is reset.
					if (hasAttributeChanged(oShipment, "SCAC")
							|| hasAttributeChanged(oShipment, "CarrierServiceCode")) {

						// A changed SCAC or service code clears the routing error and sets the
						// source to 04, even when the carrier type is unchanged.
						oShipment.setRouting_Error_Code(" ");
						oShipment.setRouting_Source("04");
						// The carrier type was already refreshed from the SCAC and service lookup
						// above. This therefore compares the checkpoint value with the new type,
						// and that lookup must stay ahead of this step.
						String sOldCarrierType = (String) oShipment.getOldValue(getCheckPointId(), "CarrierType");
						if (!YFCObject.isVoid(sOldCarrierType) && !YFCObject.equals(sOldCarrierType, oShipment.getCarrier_Type())) {
							// Now as the Carrier type has been changed, Load creation needs to be done
							boolean bLoadCreationRequired = isLoadCreationRequired(oShipment);
							if (_cat.isDebugEnabled()) {
								_cat.debug("Is Load Creation Required:-" + bLoadCreationRequired);
							}
							if (bLoadCreationRequired) {
								List oShipmentList = new ArrayList();
								oShipmentList.add(oShipment);
								new YDMShipmentManager().createLoadForShipments(oEnv, oShipmentList, oShipment, false);
							}

						}
					}
				}
			} else {
				// On create, only the SCAC decides the routing source; the service code is not
				// consulted.
				if (YFCObject.isVoid(oShipment.getScac())) {
					oShipment.setRouting_Source("");
				} else {
					// When SCAC is passed in on create, Routing Source is defaulted to 02
					oShipment.setRouting_Source("02");
				}
			}

			// A BOL number is generated only when the flag is on, a current node exists, and the
			// shipment has no BOL yet.
			if (getGenerateBolFlag() && !YFCObject.isVoid(getCurrNode()) && YFCObject.isVoid(oShipment.getBol_No())) {
				oShipment.setBol_No(YDMSCACUtils.getBolNumber(oEnv, getCurrNode(), oShipment.getEnterprise_Code()));
			}
              // If the total weight or total volume passed to the shipment header is different from the
              // existing weight or volume, set the task queue update flag.
              if ((hasTotalWeightPassed()) || (hasTotalVolumePassed())) {
                Object oOldWeight = oShipment.getOldValue(getCheckPointId(), "TotalWeight");
                Object oOldVolume = oShipment.getOldValue(getCheckPointId(), "TotalVolume");
                // The old value is null when the field was not touched since the checkpoint, and
                // that case never triggers task queue updates.
                if ((oOldWeight != null) && (!YFCDoubleUtils.equals(((Double) oOldWeight).doubleValue(), 
                        oShipment.getTotal_Weight()))) {
                    bPerformTaskQUpdates = true;
                }
                if ((oOldVolume != null) && (!YFCDoubleUtils.equals(((Double) oOldVolume).doubleValue(),
                        oShipment.getTotal_Volume()))) {
                    bPerformTaskQUpdates = true;
                }
            }
		} finally {
			_cat.endTimer("fillDefaultsForShipment");
		}

    }

    private boolean isLoadCreationRequired(YFS_Shipment oShipment) {
        // Load creation needs routing guide value 01 and a carrier type of exactly LTL or TL.
        return YFCObject.equals(oShipment.getRouting_Guide_Maintained(), "01")
                && (YFCObject.equals(oShipment.getCarrier_Type(), "LTL") || YFCObject.equals(
                        oShipment.getCarrier_Type(), "TL"));
    }

    private boolean _bIsItemValidationRequired = false;

    private void setIsItemValidationRequiredFlag(YFS_Shipment oShipment) {
        _bIsItemValidationRequired = oShipment.isItemValidationRequired();
    }

    private boolean getIsItemValidationRequiredFlag() {
        return _bIsItemValidationRequired;
    }

	private void validateWorkOrder(YFSContext oEnv, YFS_Shipment oShipment) {
		_cat.beginTimer("validateWorkOrder");
		try {
			if (YFCCommon.isVoid(oShipment.getWork_Order_Key()) && !YFCCommon.isVoid(oShipment.getWork_Order_Appt_Key())) {
				Map errorMap = new HashMap();
				errorMap.put("WorkOrderKey", oShipment.getWork_Order_Key());
				errorMap.put("WorkOrderApptKey", oShipment.getWork_Order_Appt_Key());
 /*-----------------------------------------------------------------------------------------
 * This is thrown when the work order key passed is void, and work order appt key is not.
 *-----------------------------------------------------------------------------------------*/
				throwErrorForShipment(oEnv, oShipment, "YDM00253", errorMap);
			}

			// validate the lines belonging to the shipment with the work order passed.
			if (!YFCCommon.isVoid(oShipment.getWork_Order_Key())) {
				List colSLines = oShipment.getShipmentLineList();

				if (colSLines != null && colSLines.size() > 0) {
					Iterator itrSLine = colSLines.iterator();
					while (itrSLine.hasNext()) {
						YFS_Shipment_Line oSL = (YFS_Shipment_Line) itrSLine.next();
						// Lines with zero quantity, bundle parents, lines without an order line,
						// and lines with no current work order are skipped. The first line tied to
						// a different work order throws.
						if (oSL.getOrderLine() != null && !oSL.getOrderLine().isBundleParent() && !YFCCommon.isVoid(oSL.getOrderLine().getCurrent_Work_Order_Key())
								&& !YFCCommon.equals(oSL.getOrderLine().getCurrent_Work_Order_Key(), oShipment.getWork_Order_Key())
								&& !YFCDoubleUtils.equals(oSL.getQuantity(), 0.0)) {
							// A shipment line can not be added to a work order, if it's a part of another work order.
							Map errorMap = new HashMap();
							errorMap.put("WorkOrderKey", oShipment.getWork_Order_Key());
							throwErrorForShipment(oEnv, oShipment, "YDM00253", errorMap);
						}
					}
				}
			}
		} finally {
			_cat.endTimer("validateWorkOrder");
		}
	}
    
	/**
	 * Two passes are needed. The first finds the highest existing sequence number, and the second
	 * numbers every entry at or below zero after it, in list order. A blank instruction type
	 * becomes OTHER.
	 */
	private void fillInstructionSeqNo(YFSContext oEnv, List colInstr) {
		_cat.beginTimer("fillInstructionSeqNo");
		long maxSeqNo = 0;
		// get the max seqNo
		for (Iterator i = colInstr.iterator(); i.hasNext();) {
			YFS_Instruction_Detail obj = (YFS_Instruction_Detail) i.next();
			// Example: sequence numbers 3, 0, -1, 5 give a max of 5, and then become 3, 6, 7, 5.
			// An empty list changes nothing.
			maxSeqNo = (obj.getSequence_No() > maxSeqNo) ? obj.getSequence_No() : maxSeqNo;
		}
		// if any value is 0 or less, assign maxSeqNo++.
		for (Iterator i = colInstr.iterator(); i.hasNext();) {
			YFS_Instruction_Detail obj = (YFS_Instruction_Detail) i.next();
			if (obj.getSequence_No() <= 0) {
				obj.setSequence_No(++maxSeqNo);
			}
			if (YFCUtils.isVoid(obj.getInstruction_Type())) {
				obj.setInstruction_Type("OTHER");
			}
		}
		_cat.endTimer("fillInstructionSeqNo");
	}

  /**
   * These validations run in this order, and the beforeUpdate extension runs last, so extensions
   * see only shipments that passed every check.
   */
  private void validateUpdateShipment(YFSContext oEnv, YFS_Shipment oShipment) {
    _cat.beginTimer("validateUpdateShipment");
    try {
        validateScacChange(oEnv, oShipment);
        validateWorkOrder(oEnv, oShipment);
        validateDeliveryMethodChange(oEnv, oShipment);
        conditionallyDisallowCertainModifications(oEnv, oShipment);
        validateChangeITNNo(oEnv, oShipment);
    
        YDMShipmentStatusModify.validateAttrModifications(oEnv, oShipment, getOverrideModificationRulesAttr(),
                getCheckPointId());
        _cat.debug("Status modify has gone thruuuuuu..........");

        _oldIsSingleOrder = (String) oShipment.getOldValue("IsSingleOrder");
        YCPExtensionPointRegistry epr = YCPExtensionPointRegistry.getInstance();
        YDMShipmenValidateLocationStruct oDMShipmenValidateLocationStruct = new YDMShipmenValidateLocationStruct();
        oDMShipmenValidateLocationStruct.setShipment(oShipment);
        oDMShipmenValidateLocationStruct.setCheckPointId(getCheckPointId());
        epr.invokeExtensions(oEnv, "com.pelmevel.ydm.ep.YFS_Shipment.beforeUpdate", oDMShipmenValidateLocationStruct);
    } finally {
        _cat.endTimer("validateUpdateShipment");
    }

  }
    
	private void validateDeliveryMethodChange(YFSContext oEnv, YFS_Shipment oShipment) {
		_cat.beginTimer("validateDeliveryMethodChange");
		try {
			Collection oColChangeAttrs = oShipment.getChangedAttributes(getCheckPointId());
			// a modification to deliveryMethod must check if the change is allowed or not.
			if (oColChangeAttrs.contains("DeliveryMethod")) {
				_cat.debug("Has delivery method in change");
				String oldValueForDeliveryMethod = (String) oShipment.getOldValue("DeliveryMethod");
				String newValueForDeliveryMethod = (String) oShipment.getValue("DeliveryMethod");
				// The only change from old to new value allowed here is either SHP to PICK or PICK to SHP.
				if ("SHP".equals(oldValueForDeliveryMethod) && "PICK".equals(newValueForDeliveryMethod)
						|| "PICK".equals(oldValueForDeliveryMethod) && "SHP".equals(newValueForDeliveryMethod)) {
					// allowed change, nothing to do
				} else {
					YFCException oEx = new YFCException("YDM77_00003");
					oEx.setAttribute("ShipmentKey", oShipment.getShipment_Key());
					oEx.setAttribute("ShipmentNo", oShipment.getShipment_No());
					oEx.setAttribute("Name", "DeliveryMethod");
					throw oEx;
				}
				_cat.debug("modification is fine");
			}
		} finally {
			_cat.endTimer("validateDeliveryMethodChange");
		}
	}
    
	private void validateMustShipByDate(YFSContext oEnv, YFS_Shipment oShipment) {
		_cat.beginTimer("validateMustShipByDate");
		// Assigning the must ship by date, based on RSD
		if (!YFCObject.equals(oShipment.getOrder_Available_On_System(), "Y")
				&& !YFCObject.equals(oShipment.getRequested_Shipment_Date(), _oHighShipDate.getYTimestamp())
				&& YFCObject.equals(oShipment.getMust_Ship_Before_Date(), _oHighShipDate.getYTimestamp())) {
			oShipment.setMust_Ship_Before_Date(oShipment.getRequested_Shipment_Date());
		}
		_cat.endTimer("validateMustShipByDate");
	}

	/**
	 * updateShipmentLines only sets this to true, on any deleted, cancelled or changed line.
	 */
	boolean	recomputeShipmentAttributes = false;

	private void updateShipment(YFSContext oEnv, YFS_Shipment oShipment, String sAPIName) {
		_cat.beginTimer("updateShipment");
		try {

			// first fill in default values for required fields.
			fillDefaultsForShipment(oEnv, oShipment);

			// Setting Is_Inventory_Tag_Required on the shipment
			setIsInventoryTagRequired(oShipment);

			if (getConfirmShipAttr() == true && oShipment.isOutbound()) {
				oShipment.validateProcessShipment("CONFIRM");
			}

			boolean bSynchProforma = false;
			if (!YFCCommon.equals(sAPIName, "confirmShipment")) {
				bSynchProforma = true;
			}

			// Lines are processed on every API except confirmShipment, because bSynchProforma is
			// true for all other API names.
			if (oShipment.isShipmentLineListLoaded() || getConfirmShipAttr() || bSynchProforma == true) {
				_cat.debug("line loaded ");
				updateShipmentLines(oEnv, oShipment);
				// This check comes after updateShipmentLines so the total reflects the changed
				// lines. When it deletes, the rest of the method is skipped, including
				// oShipment.update().
				if (getCancelShipmentOnZeroTotQtyAttr() && YFCDoubleUtils.equals(oShipment.getTotal_Quantity(), 0.00)) {
					_cat.debug(" calling cancel Shipment because zero quantity ");
					//done to avoid unnecessary database access and save time as shipment is going to
					// be deleted
					deleteShipment(oEnv ,oShipment, true);
					return;
				}

				// Container count and volume are recomputed only when the caller did not pass both
				// total weight and total volume.
				if ((hasTotalWeightPassed() == false || hasTotalVolumePassed() == false)
						&& recomputeShipmentAttributes()) {
					computeNumberOfContainersAndVolume(oEnv, oShipment);
				}
				doTaskUpdates(oEnv, oShipment);
			}
			if (oShipment.isContainerListLoaded()) {
				_cat.debug("containerListloaded");
				updateShipmentContainers(oEnv, oShipment);
			}
			//if containers got changed (including added)
			if (oShipment.isShipmentLineListLoaded() || _containerDetailChange) {
				oShipment.setShipment_Containerized_Flag();
				doValidations(oShipment);
				validateDeletedShipmentLines(oEnv, oShipment);
			}

			if (oShipment.isShipmentInstructionListLoaded()) {
				updateShipmentInstructions(oEnv, oShipment);
			}
			if (oShipment.isShipment_ChargeListLoaded()) {
				updateShipmentCharges(oEnv, oShipment);
			}
			if (oShipment.isAdditionalDateListLoaded()) {
				updateAdditionalDates(oEnv, oShipment);
			}
			if (oShipment.isSpecial_Service_RefListLoaded()) {
				validateUpdateSpecialServiceRefs(oEnv, oShipment);
				updateSpecialServiceRefs(oEnv, oShipment);
				checkForReturnLabels(oEnv, oShipment);
			}
			if (oShipment.isOrderInvoiceListLoaded()) {
				updateOrderInvoices(oEnv, oShipment);
			}

			updateLoadDestination(oEnv, oShipment);

			if (oShipment.isNoteListLoaded()) {
				updateShipmentNotes(oEnv, oShipment);
			}

			// carry the override modification rules flag on the shipment
			oShipment.setAttribute("OverrideModificationRules", "N");
			if (YFCObject.equals(getOverrideModificationRulesAttr(), "Y")) {
				oShipment.setAttribute("OverrideModificationRules", "Y");
			}
			// reset all of the computed values
			_cat.debug("reset shipment attributes called");
			resetShipmentAttributes(oEnv, oShipment);

			// doing all this stuff after the call to reset shipment attributes
			if (getConfirmShipAttr()) {

				doSerialUpdates(oEnv, oShipment);

			}
			if (getOrderAvailableOnSystemFlag() && !getIntransitFlag()) {
				callOrderUpdates(oEnv, oShipment);
			}

			if (getConfirmShipAttr()) {
				doWMSConfirmUpdates(oEnv, oShipment);
			}

			// Capture both completion flags before the hold type and real-time node updates below,
			// so the comparisons after registerHoldTypeChanges can detect a change. Once set, the
			// changed flags are never reset here.
			String sProdPlacComplete = oShipment.getIs_Product_Placing_Complete();
			String sPackProcComplete = oShipment.getIs_Pack_Process_Complete();

			oShipment.performHoldTypeUpdates(oEnv, _sTransactionId);

			// A non-create call that is not a confirm, or is in transit, only marks product
			// placing and pack process complete, and only for an outbound shipment at a real-time
			// integrated node. Create and plain confirm change the shipment status instead.
			if (!YFCObject.equals(oShipment.getAction(), "Create") && (!getConfirmShipAttr() || getIntransitFlag())) {
				if (getIntransitFlag() == false && oShipment.isOutbound() && getShipmentPackCompleteFlag() == false
						&& YFCObject.isVoid(getCurrNode()) == false) {
					YFS_Ship_Node oShipNode = YCPFactory.getInstance().getShipNode(oEnv, getCurrNode());
					if (YFCObject.isVoid(oShipNode) == false
							&& YFCObject.equals(oShipNode.getDcm_Integration_Real_Time(), "Y")) {
						oShipment.setIs_Product_Placing_Complete();
						oShipment.setIs_Pack_Process_Complete();
					}
				}
			} else {
				_cat.debug("calling fillmove and changing the shipment status");
				YDMShipmentMoveStatusStruct oMoveStatus = fillMoveStatusStruct(oShipment);
				new YDMShipmentStatusManager().changeShipmentStatus(oEnv, oMoveStatus, false);
			}
			if (YFCObject.equals(oShipment.getAction(), "Create")) {
				YFCDataBuf oDataBuf = new YFCDataBuf();
				if (YFCObject.isVoid(oShipment.getEnterprise_Code()) == false) {
					oDataBuf.append("EnterpriseCode", oShipment.getEnterprise_Code());
				}
				// The installation rule is looked up per enterprise when the shipment has an
				// enterprise code.
				if ("Y".equalsIgnoreCase(YSCRuleCacheManager.getInstance().getRuleValue(oEnv, oDataBuf,
						"INSTALLATION", "ALLOW_ADDITION_OF_SHIPMENT_NA_YANTRA_TO_LOAD"))
						&& isAddnOfShipmentsToLoadOverridden() == false) {
					updateLoadShipmentRecord(oEnv, oShipment);
				}
			}
			_cat.debug("Now trying to register hold type changes....");
			oShipment.registerHoldTypeChanges(oEnv);

			if (!YFCObject.equals(sProdPlacComplete, oShipment.getIs_Product_Placing_Complete()))
				_bProdPlacFlagChanged = true;
			if (!YFCObject.equals(sPackProcComplete, oShipment.getIs_Pack_Process_Complete()))
				_bPackProcFlagChanged = true;

			if (getOrderAvailableOnSystemFlag() && recomputeShipmentAttributes()) {
				setShipmentEstPrice(oEnv, oShipment);
			}

			// When planning is required and no pick date is given, the pick date defaults to the
			// expected shipment date.
			if (requireShipmentPlanning(oEnv, oShipment) && YFCObject.isVoid(oShipment.getExpected_Pick_Date())) {
				oShipment.setExpected_Pick_Date(oShipment.getExpected_Shipment_Date());
			}
			_cat.debug("setting shipment flags");
			setShipmentFlags(oEnv, oShipment);
			if (getDontRaiseEvents()) {
				oShipment.setAttribute("HoldTypeEventRaiseRequired", "N");
			} else {
				oShipment.setAttribute("HoldTypeEventRaiseRequired", "Y");

			}
			
			// This runs before update() so that the profile id set there is persisted with the
			// shipment.
			assignShipmentgroup(oEnv, oShipment);
			oShipment.update();
		} finally {
			_cat.endTimer("updateShipment");
		}

	}

	// builds a profile id from the shipment lines of an outbound shipment at a
	// real time integrated node and invokes the shipment group extension point
	private void assignShipmentgroup(YFSContext oEnv, YFS_Shipment oShipment) {
		_cat.beginTimer("assignShipmentgroup");
		try {
			if (YFCObject.equals(oShipment.getAction(), "Delete")
					|| YFCObject.equals(oShipment.getAction(), "Cancel")) {
				return;
			}

			// only if the shipment status is less than 1200
			if (oShipment.getStatus().compareTo("1200") >= 0) {
				return;
			}

			if (YFCObject.isVoid(oShipment.getShipnode_Key())) {
				return;
			}

			YFS_Ship_Node oShipNode = YCPFactory.getInstance().getShipNode(oEnv, oShipment.getShipnode_Key());

			if (!YFCObject.equals(oShipNode.getDcm_Integration_Real_Time(), "Y")) {
				return;
			}

			//only outbound
			if (!oShipment.isOutbound()) {
				return;
			}

			// A profile id is built only when the flag is empty or "Y". Any other value keeps the
			// profile id already on the shipment untouched.
			if (YFCObject.isVoid(oShipment.getProfile_ID_Provided_By_Sterling())
					|| YFCObject.equals(oShipment.getProfile_ID_Provided_By_Sterling(), "Y")) {

				List shipmentLineList = oShipment.getShipmentLineList();

				//list for all the shipment line ids 
				List ProfileIdSortedList = new ArrayList<String>();

				String profileId = "";

				// Only shipments with 1 to 4 lines get a generated profile id. An empty list or 5
				// or more lines clears the id to "" and the flag to " ".
				if (shipmentLineList.size() < 5 && shipmentLineList.size() > 0) {
					Iterator iter = shipmentLineList.iterator();
					while (iter.hasNext()) {
						YFS_Shipment_Line outShipmentLine = (YFS_Shipment_Line) iter.next();

						// The quantity is truncated to a long, so 2.0 and 2.7 of item "ABC" both
						// give "2-ABC".
						String shipmentLineId = (long) outShipmentLine.getQuantity() + "-"
								+ outShipmentLine.getItem_Id();

						ProfileIdSortedList.add(shipmentLineId);
					}

					//sorting the id list 
					Collections.sort(ProfileIdSortedList);

					// iterating through the sorted list 
					Iterator iter1 = ProfileIdSortedList.iterator();
					while (iter1.hasNext()) {
						String profileIdTemp = (String) iter1.next();
						profileId = profileId + profileIdTemp;
						if (iter1.hasNext())
							profileId = profileId + "|";
					}

					// An id longer than 200 characters is dropped instead of being cut short, and
					// the flag is blanked as in the other case.
					if (profileId.length() <= 200) {
						oShipment.setProfile_Id(profileId);
						oShipment.setProfile_ID_Provided_By_Sterling("Y");
					} else {
						oShipment.setProfile_Id("");
						oShipment.setProfile_ID_Provided_By_Sterling(" ");
					}

				} else {
					oShipment.setProfile_Id(profileId);
					oShipment.setProfile_ID_Provided_By_Sterling(" ");

				}

			}

			// The extension runs whenever the early returns pass, including when the profile id
			// was supplied by the caller.
			YCPExtensionPointRegistry epr = YCPExtensionPointRegistry.getInstance();

			YDMShipmentStruct struct = new YDMShipmentStruct();
			struct.setShipment(oShipment);

			epr.invokeExtensions(oEnv, "com.pelmevel.ydm.ep.assignShipmentGroupBeforeUpdateShipment", struct);

		} finally {

			_cat.endTimer("assignShipmentgroup");
		}

	}

	private void validateUpdateSpecialServiceRefs(YFSContext oEnv, YFS_Shipment oShipment) {

		_cat.beginTimer("validateUpdateSpecialServiceRefs");
		try {
			// Once the shipment is on a manifest, any new, changed or deleted special service
			// reference is rejected with the manifest key and number.
			if (YFCObject.isVoid(oShipment.getManifest_Key()) == false) {
				Map oErrorMap = new HashMap();
				oErrorMap.put("ManifestKey", oShipment.getManifest_Key());
				oErrorMap.put("ManifestNo", oShipment.getManifest_No());

				List oSpecialServiceRefList = oShipment.getSpecial_Service_RefList();
				Iterator iter = oSpecialServiceRefList.iterator();
				while (iter.hasNext()) {
					YFS_Special_Service_Ref oSpecialServiceRef = (YFS_Special_Service_Ref) iter.next();

					if (oSpecialServiceRef.isNewRecord()
							|| oSpecialServiceRef.hasChanged()
							|| YFCObject.equals(oSpecialServiceRef.getAttribute("Action"), "Delete")) {
						throwErrorForShipment(oEnv, oShipment, "YDM00278", oErrorMap);
					}
				}
			}

		} finally {
			_cat.endTimer("validateUpdateSpecialServiceRefs");
		}
	}

	private void updateSpecialServiceRefs(YFSContext oEnv, YFS_Shipment oShipment) {

		_cat.beginTimer("updateSpecialServiceRefs");
		try {
			Iterator oIter = oShipment.getSpecial_Service_RefList().iterator();
			while (oIter.hasNext()) {
				YFS_Special_Service_Ref oSpecialServiceRef = (YFS_Special_Service_Ref) oIter.next();
				if (YFCObject.equals(oSpecialServiceRef.getAttribute("Action"), "Delete")) {
					deleteSpecialServiceRef(oEnv, oSpecialServiceRef);
				} else {
					if (oSpecialServiceRef.isNewRecord()) {
						createSpecialServiceRef(oEnv, oSpecialServiceRef, oShipment.getOrder_Header_Key());
					} else if (oSpecialServiceRef.hasChanged()) {
						// Existing references cannot be modified; they can only be added or
						// deleted.
						throwErrorForShipment(oEnv, oShipment, "YDM00227", null);
					}
				}
			}
		} finally {
			_cat.endTimer("updateSpecialServiceRefs");
		}
	}

	private void deleteSpecialServiceRef(YFSContext oEnv, YFS_Special_Service_Ref oSpecialServiceRef) {
		_cat.beginTimer("deleteSpecialServiceRef");
		// validate shipment status.
		YDMShipmentStatusModify.validateModification(oEnv, "REMOVE_SPECIAL_SERVICE", oSpecialServiceRef.getShipment(),
				getOverrideModificationRulesAttr());

		oSpecialServiceRef.delete();
		_cat.endTimer("deleteSpecialServiceRef");
	}

	private void createSpecialServiceRef(YFSContext oEnv, YFS_Special_Service_Ref oSpecialServiceRef,
			String sOrderHeaderKey) {
		_cat.beginTimer("createSpecialServiceRef");
		// fill in required fields.

		validateSpecialServiceRefAndSetDefaults(oEnv, oSpecialServiceRef, sOrderHeaderKey);

		oSpecialServiceRef.insert();
		_cat.endTimer("createSpecialServiceRef");
	}

	private void validateSpecialServiceRefAndSetDefaults(YFSContext oEnv, YFS_Special_Service_Ref oSpecialServiceRef,
			String sOrderHeaderKey) {
		_cat.beginTimer("validateSpecialServiceRefAndSetDefaults");
		try {

			YFS_Shipment oShipment = oSpecialServiceRef.getShipment();

			YFCDocument oTempDoc = YFCDocument.createDocument("SpecialService");
			YFCElement oTempDocElem = oTempDoc.getDocumentElement();
			oTempDocElem.setAttribute("SpecialServicesCode", oSpecialServiceRef.getSpecial_Services_Code());

			YFS_Special_Services oSpecialService = YFS_Special_ServicesDBHome.getInstance().selectWithKey(oEnv,
					oTempDocElem);

			// The special service code must exist before a reference to it is inserted.
			if (oSpecialService == null) {
				YFCException yex = new YFCException("OMP11027");
				yex.setAttribute("SpecialServicesCode", oSpecialServiceRef.getSpecial_Services_Code());
				throw yex;
			}

			if (!YFCObject.equals(oShipment.getAction(), "Create")) {
				// in case of create, we do not need to do shipment status validation
				YDMShipmentStatusModify.validateModification(oEnv, "ADD_SPECIAL_SERVICE", oShipment,
						getOverrideModificationRulesAttr());
			}

			// The reference is tied to the shipment key, not to the order header key that was
			// passed in.
			oSpecialServiceRef.setSpecial_Service_Key(oSpecialService.getSpecial_Services_Key());
			oSpecialServiceRef.setReference_Key(oShipment.getShipment_Key());

		} finally {
			_cat.endTimer("validateSpecialServiceRefAndSetDefaults");
		}
	}

	private void setShipmentEstPrice(YFSContext oEnv, YFS_Shipment oShipment) {
		_cat.beginTimer("setShipmentEstPrice");
		try {
			List oShipmentLineList = oShipment.getShipmentLineList();
			Iterator oIter = oShipmentLineList.iterator();
			double dShipEstPrice = 0.00;
			while (oIter.hasNext()) {
				YFS_Shipment_Line oShipmentLine = (YFS_Shipment_Line) oIter.next();
				dShipEstPrice = dShipEstPrice + getShipmentLinePrice(oEnv, oShipmentLine);
			}
			oShipment.setEstimated_Price(dShipEstPrice);
		} finally {
			_cat.endTimer("setShipmentEstPrice");
		}
	}

	/**
	 * Component lines and lines whose order is not on the system add 0. For example, 3 units at
	 * 4.50 plus 2 units at 10.00 give an estimated price of 33.50.
	 */
	private double getShipmentLinePrice(YFSContext oEnv, YFS_Shipment_Line oShipmentLine) {
		if (oShipmentLine.isOrderAvailableOnSystem() && oShipmentLine.isComponentLine() == false) {
			YFS_Order_Line oOrderLine = YDMCacheUtil.getOrderLine(oEnv, oShipmentLine.getOrder_Line_Key(), null);
			return oShipmentLine.getShipmentLineActualQuantity() * oOrderLine.getUnit_Price();
		} else {
			return 0.00;
		}
	}

	private void doSerialUpdates(YFSContext oEnv, YFS_Shipment oShipment) {

		_cat.beginTimer("doSerialUpdates");
		try {
			// Serials are not confirmed here for a real-time integrated node, and never while in
			// transit.
			if (YFCObject.isVoid(getCurrNode()) == false) {
				YFS_Ship_Node oShipNode = YCPFactory.getInstance().getShipNode(oEnv, getCurrNode());
				if (YFCObject.isVoid(oShipNode) == false
						&& YFCObject.equals(oShipNode.getDcm_Integration_Real_Time(), "Y")) {
					return;
				}
			}
			if (getIntransitFlag() == false) {
				confirmSerials(oEnv, oShipment);
			}
		} finally {
			_cat.endTimer("doSerialUpdates");
		}

	}

	private void doWMSConfirmUpdates(YFSContext oEnv, YFS_Shipment oShipment) {

		_cat.beginTimer("doWMSConfirmUpdates");
		try {
			// Container and line confirmation apply only when the current node is a real-time
			// integrated node.
			if (YFCObject.isVoid(getCurrNode())) {
				return;
			}
			YFS_Ship_Node oShipNode = YCPFactory.getInstance().getShipNode(oEnv, getCurrNode());
			if (oShipNode == null) {
				return;
			}
			if (YFCObject.equals(oShipNode.getDcm_Integration_Real_Time(), "Y") == false) {
				return;
			}

			// first confirm all the containers
			if (isUnconfirmShipment() == false && oShipment.getLoadShipmentList() != null
					&& oShipment.getLoadShipmentList().size() > 0) {
				if (getLoadBeingConfirmed() == false) {
					throwErrorForShipment(oEnv, oShipment, "YDM00198", null);
				}
			}
			// Containers are confirmed before lines. Lines are skipped while in transit.
			confirmContainers(oEnv, oShipment);
			if (getIntransitFlag() == false) {

				confirmLines(oEnv, oShipment);
			}
		} finally {
			_cat.endTimer("doWMSConfirmUpdates");
		}

	}

	private void confirmLines(YFSContext oEnv, YFS_Shipment oShipment) {
		_cat.beginTimer("confirmLines");
		try {
			// A TreeMap is used so the inventory adjustments are applied in key order.
			SortedMap oInvDocMap = new TreeMap();
			YFCDocument oInvDoc = YFCDocument.createDocument();
			Iterator oIter = oShipment.getShipmentLineListForInventoryUpdate().iterator();
			while (oIter.hasNext()) {
				YFS_Shipment_Line oShipmentLine = (YFS_Shipment_Line) oIter.next();
				// Parent lines carry no inventory of their own, so only their child lines are
				// adjusted.
				if (oShipmentLine.isParentLine()) {
					continue;
				}

				Map oContainerizedInvDocMap = YDMInventoryUtil.getInvListForContainerizedQty(oEnv, oInvDoc,
						oShipmentLine, oShipment, getCurrNode(), isUnconfirmShipment());
				addLineMapToMasterMap(oEnv, oContainerizedInvDocMap, oInvDocMap);

				// The uncontainerized part is added only when some quantity is outside containers.
				// For example, actual 10 with 6 containerized leaves 4.
				if (YFCDoubleUtils.greaterThan(oShipmentLine.getShipmentLineActualQuantity(),
						oShipmentLine.getContainerizedQty())) {
					Map oUnContainerizedInvDocMap = YDMInventoryUtil.getInvListForUnContainerizedQty(oEnv, oInvDoc,
							oShipmentLine, oShipment, getCurrNode(), isUnconfirmShipment());
					addLineMapToMasterMap(oEnv, oUnContainerizedInvDocMap, oInvDocMap);
				}
			}

			doInventoryUpdates(oEnv, oInvDoc, oInvDocMap, oShipment);
		} finally {
			_cat.endTimer("confirmLines");
		}

	}

	private void doInventoryUpdates(YFSContext oEnv, YFCDocument oInvDoc, SortedMap oInvDocMap,
			YFS_Shipment oShipment) {
		_cat.beginTimer("doInventoryUpdates");
		try {
			Iterator oIter = oInvDocMap.values().iterator();
			while (oIter.hasNext()) {
				List oInvDocList = (List) oIter.next();
				Iterator oIter1 = oInvDocList.iterator();
				while (oIter1.hasNext()) {
					YFCElement oAdjLocInvDocElem = (YFCElement) oIter1.next();

					// The shared document holds one adjustment at a time. The element is appended,
					// passed to the extension and removed again, so every call sees only its own
					// entry.
					oInvDoc.appendChild(oAdjLocInvDocElem);

					YFCElement sourceElem = oInvDoc.getDocumentElement().getChildElement("Source");

					removeNonUniqueAttributes(sourceElem);

					oInvDoc = sourceElem.getOwnerDocument();

					if (YFCLogUtil.isVerboseEnabled()) {
						_cat.verbose("Calling adjustLocationInventory : " + oInvDoc.getString());
					}

					YCPExtensionPointRegistry epr = YCPExtensionPointRegistry.getInstance();

					YDMInventoryDocumentStruct struct = new YDMInventoryDocumentStruct();

					struct.setInvDocument(oInvDoc);
					struct.setShipment(oShipment);

					epr.invokeExtensions(oEnv,
							"com.pelmevel.ydm.ep.doInventoryUpdatesOnConfirmShipmentLines", struct);

					oInvDoc.removeChild(oAdjLocInvDocElem);
				}
			}
		} finally {
			_cat.endTimer("doInventoryUpdates");
		}

	}

    /**
     * Strips CountryOfOrigin and FifoNo from the Inventory child and its InventoryItem child. A
     * void element or a missing child makes this a no-op.
     */
    private static void removeNonUniqueAttributes(YFCElement inSourceElem) {
        _cat.beginTimer("removeNonUniqueAttributes");
        if (!YFCObject.isVoid(inSourceElem)) {
            YFCElement inventoryElem = inSourceElem.getChildElement("Inventory");
            if (!YFCObject.isVoid(inventoryElem)) {
                if (inventoryElem.hasAttribute("CountryOfOrigin")) {
                    inventoryElem.removeAttribute("CountryOfOrigin");
                }

                if (inventoryElem.hasAttribute("FifoNo")) {
                    inventoryElem.removeAttribute("FifoNo");
                }

                YFCElement invItemElem = inventoryElem.getChildElement("InventoryItem");
                if (!YFCObject.isVoid(invItemElem)) {
                    if (invItemElem.hasAttribute("CountryOfOrigin")) {
                        invItemElem.removeAttribute("CountryOfOrigin");
                    }

                    if (invItemElem.hasAttribute("FifoNo")) {
                        invItemElem.removeAttribute("FifoNo");
                    }
                }
            }

        }
        _cat.endTimer("removeNonUniqueAttributes");

    }

    /**
     * Line serials are confirmed before container serials.
     */
    private void confirmSerials(YFSContext oEnv, YFS_Shipment oShipment) {
        _cat.beginTimer("confirmSerials");
        try {
            confirmLineSerials(oEnv, oShipment);
            confirmContainerSerials(oEnv, oShipment);
        } finally {
            _cat.endTimer("confirmSerials");
        }
    }

    private void confirmContainerSerials(YFSContext oEnv, YFS_Shipment oShipment) {
        _cat.beginTimer("confirmContainerSerials");
        try {
            Iterator iter = oShipment.getContainerList().iterator();
            while (iter.hasNext()) {
                YFS_Shipment_Container oContainer = (YFS_Shipment_Container) iter.next();
                Iterator dtlIter = oContainer.getContainerDetailList().iterator();
                while (dtlIter.hasNext()) {
                    YFS_Container_Details oContainerDtl = (YFS_Container_Details) dtlIter.next();
                    // Only details with positive quantity are considered, and only tag serials
                    // with positive quantity and a serial number are confirmed.
                    if (YFCDoubleUtils.greaterThan(oContainerDtl.getQuantity(), 0.0)) {
                        YFS_Item oItem = YDMItemUtils.getItem(oEnv, oContainerDtl, oShipment);
                        // The operation depends only on the shipment, so it is the same for every
                        // detail.
                        String sOperationForSerialCapture = getOperationForSerialTracking(oEnv, oShipment);
                        if (!YFCObject.isVoid(oItem) && oItem.isSerialCaptureRequired(sOperationForSerialCapture, oShipment.getShipnode_Key(), oShipment.getBuyer_Organization_Code(), oShipment.isTransfer())) {
                            Iterator tagIter = oContainerDtl.getShipmentTagSerialList().iterator();
                            while (tagIter.hasNext()) {
                                YFS_Shipment_Tag_Serial oTagSerial = (YFS_Shipment_Tag_Serial) tagIter.next();
                                if (YFCDoubleUtils.greaterThan(oTagSerial.getQuantity(), 0.0)) {
                                    if (!YFCObject.isVoid(oTagSerial.getSerial_No())) {
                                        YDMInventoryUtil.updateGlobalSerialForShipping(oEnv, oShipment, oContainer, oContainerDtl, oTagSerial, isUnconfirmShipment());
                                    }
                                }
                            }
                        }
                    }
                }

            }
        } finally {
            _cat.endTimer("confirmContainerSerials");
        }
    }

    /**
     * A null or outbound shipment uses SHIPPING. An inbound shipment uses RETURNS for a return
     * document type and RECEIVING otherwise.
     */
    private String getOperationForSerialTracking(YFSContext oEnv, YFS_Shipment oShipment) {
        if (YFCObject.isVoid(oShipment) || oShipment.isInbound() == false) {
            return "SHIPPING";
        } else {
            _cat.debug(" Is Inbound shipment...");
            YFS_Document_Params oDocParams = YCPFactory.getInstance().getDocument(oEnv,
                    oShipment.getDocument_Type());
            if (oDocParams.isReturnDocument()) {
                _cat.debug(" Is return shipment.....");
                return "RETURNS";
            } else {
                _cat.debug(" Is inbound.....");
                return "RECEIVING";
            }
        }
    }

    private void confirmLineSerials(YFSContext oEnv, YFS_Shipment oShipment) {
        _cat.beginTimer("confirmLineSerials");
        try {
            Iterator iter = oShipment.getShipmentLineList().iterator();

            while (iter.hasNext()) {
                YFS_Shipment_Line oShipmentLine = (YFS_Shipment_Line) iter.next();
                // Zero-quantity lines and tag serials are skipped, as are items that need no
                // serial capture for this operation, node, buyer and transfer status.
                if (oShipmentLine.getQuantity() > 0) {
                    YFS_Item oItem = YDMItemUtils.getItem(oEnv, oShipmentLine, oShipment);
                    String sOperationForSerialCapture = getOperationForSerialTracking(oEnv, oShipment);

                    if (!YFCObject.isVoid(oItem) && oItem.isSerialCaptureRequired(sOperationForSerialCapture, oShipment.getShipnode_Key(), oShipment.getBuyer_Organization_Code(), oShipment.isTransfer())) {
                        Iterator tagIter = oShipmentLine.getShipmentTagSerialList().iterator();
                        while (tagIter.hasNext()) {
                            YFS_Shipment_Tag_Serial oTagSerial = (YFS_Shipment_Tag_Serial) tagIter.next();
                            if (oTagSerial.getQuantity() > 0) {
                                if (YFCObject.isVoid(oTagSerial.getSerial_No()) == false) {
                                    YDMInventoryUtil.updateGlobalSerialForShipping(oEnv, oShipment, oShipmentLine, oTagSerial, isUnconfirmShipment());
                                }
                            }
                        }
                    }
                }
            }
        } finally {
            _cat.endTimer("confirmLineSerials");
        }
    }

    /**
     * Each key's list is merged into the master map. An empty map leaves the master unchanged.
     */
    private void addLineMapToMasterMap(YFSContext oEnv, Map oMapToBeAdded, SortedMap oMasterMap) {
        _cat.beginTimer("addLineMapToMasterMap");
        try {
            Iterator oIter1 = oMapToBeAdded.keySet().iterator();

            while (oIter1.hasNext()) {
                String sInvDocMapKey = (String) oIter1.next();
                List oInvDocList = (List) oMapToBeAdded.get(sInvDocMapKey);
                YDMInventoryUtil.addInvDocListToInvMap(oEnv, oMasterMap, sInvDocMapKey, oInvDocList);
            }
        } finally {
            _cat.endTimer("addLineMapToMasterMap");
        }
    }

    private void confirmContainers(YFSContext oEnv, YFS_Shipment oShipment) {
        _cat.beginTimer("confirmContainers");
        try {
            // The containers to confirm are chosen before the extension below runs.
            List oContainerListToBeConfirmed = YDMContainerCommon.getInstance().getContainersToConfirm(oEnv, oShipment);
            YCPExtensionPointRegistry epr = YCPExtensionPointRegistry.getInstance();
            YDMShipmentIsSCMReqdStruct oStruct = new YDMShipmentIsSCMReqdStruct();
            oStruct.setShipment(oShipment);
            // The extension decides through the struct whether SCM labels are required.
            epr.invokeExtensions(oEnv, "com.pelmevel.ydm.ep.beforeChangeShipmentConfirmContainer", oStruct);

            // if SCM labels are required, the shipment must have at least one container.
            if (oShipment.getContainerList().size() == 0 && oStruct.isSCMReqd()) {
                Map oErrorDetails = new HashMap();
                oErrorDetails.put("SCMLabelReqd", "Y");
                oErrorDetails.put("ConfirmShip", "Y");
                throwErrorForShipment(oEnv, oShipment, "YDM00229", oErrorDetails);
            }

            Iterator oIter = oContainerListToBeConfirmed.iterator();

            while (oIter.hasNext()) {
                YFS_Shipment_Container oContainer = (YFS_Shipment_Container) oIter.next();

                // a container loaded into a parent container of the inventory group
                // is physically detached from it before being confirmed.
                if (!isUnconfirmShipment() && YFCObject.equals(oContainer.getParent_Container_Group(), "INVENTORY")) {
                    new YDMRemoveFromContainer().removeFromContainer(oEnv, oContainer, oContainer.getParentContainer(), false, true);
                }

                // Raise Event to Confirm/Unconfirm Containers
                epr = YCPExtensionPointRegistry.getInstance();
                YDMContainerConfirmationStruct struct = new YDMContainerConfirmationStruct();
                struct.setContainer(oContainer);
                struct.setIsUnconfirmShipment(_bUnconfirmShipment);
                epr.invokeExtensions(oEnv, "com.pelmevel.ydm.ep.confirmUnConfirmContainersBeforeConfirmShipment",
                        struct);
            }
        } finally {
            _cat.endTimer("confirmContainers");
        }
    }

    private void setShipmentFlags(YFSContext oEnv, YFS_Shipment oShipment) {
        _cat.beginTimer("setShipmentFlags");
        List oShipmentLineList = oShipment.getShipmentLineList();

        // Lines_Entered must be set before setOrderFlag runs, because setOrderFlag reads it to
        // decide whether lines are checked against the order.
        oShipment.setLines_Entered("Y");
        if (oShipmentLineList == null || oShipmentLineList.size() == 0)
            oShipment.setLines_Entered("N");

        setHazmatFlag(oEnv, oShipment, oShipmentLineList);
        setOrderFlag(oEnv, oShipment, oShipmentLineList);
        setPackAndHoldFlag(oEnv, oShipment);
        _cat.endTimer("setShipmentFlags");
        return;
    }

    private void setHazmatFlag(YFSContext oEnv, YFS_Shipment oShipment, List oShipmentLineList) {
        _cat.beginTimer("setHazmatFlag");
        try {
            // Two separate results are kept. The shipment flag becomes Y only for a hazmat line
            // with non-zero quantity. A container becomes Y for any hazmat line it holds, even one
            // at zero quantity. Example: a hazmat line of quantity 0 packed in container C leaves
            // the shipment at N but sets C to Y.
            String sHazmatFlag = "N";
            String sIsHazmat = "N";
            String sContainerIsHazmat = "N";
            Map contHazmatMap = new HashMap();
            /* Iterate through all the shipment lines and check them for 
                       the hazmat flag and if at least one shipment line has hazmat flag
            		   set to 'Y' then set shipment hazmat flag also to 'Y'.
            		   store the container keys of every hazmat shipment line
            */
            Iterator oIter = oShipmentLineList.iterator();
            while (oIter.hasNext()) {
                YFS_Shipment_Line oShipmentLine = (YFS_Shipment_Line) oIter.next();
                if (oShipmentLine != null && YFCObject.equals(oShipmentLine.getIs_Hazmat(), "Y")) {
                    sIsHazmat = oShipmentLine.getIs_Hazmat();
                    if (!YFCDoubleUtils.equals(oShipmentLine.getQuantity(), 0.0)) {
                        sHazmatFlag = "Y";
                    }
                    Iterator oIter2 = oShipmentLine.getContainerDetailList().iterator();
                    while (oIter2.hasNext()) {
                        YFS_Container_Details oContDtls = (YFS_Container_Details) oIter2.next();
                        // Only hazmat lines reach this point, so every stored value is Y and
                        // keeping the first entry for a container loses nothing.
                        if (!contHazmatMap.containsKey(oContDtls.getShipment_Container_Key())) {
                            contHazmatMap.put(oContDtls.getShipment_Container_Key(), sIsHazmat);
                        }
                    }
                }
            }
            _cat.debug("hazmat flag is " + sHazmatFlag);
            oShipment.setHazardous_Material_Flag(sHazmatFlag);
            // if ANY of the line of the shipment is hazmat, the load is hazmat so set the load.
            if (YFCObject.equals(sHazmatFlag, "Y") && oShipment.doesShipmentBelongToLoad(oEnv)) {
                _cat.debug("Does shipment belong to load : true");
                YFS_Load oLoadFromShipment = oShipment.getLoadFromLoadShipment();
                if (!YFCObject.isVoid(oLoadFromShipment) && !YFCObject.equals("Y", oLoadFromShipment.getHazardous_Material())) {
                    String loadKey = oLoadFromShipment.getLoad_Key();
                    _cat.debug("loadkey is " + loadKey);
                    // The load is fetched again by key from the cache, and that copy is the one
                    // updated.
                    YFS_Load oLoad = YDMFactory.getCache(oEnv).getLoad(oEnv, loadKey, true);
                    _cat.debug("getting hazmat flag of load " + oLoad.getHazardous_Material());
                    _cat.debug("setting hazardous mat flag on load... ");
                    oLoad.setHazardous_Material(sHazmatFlag);
                    oLoad.update();
                }
            }
            Iterator oIter1 = oShipment.getContainerList().iterator();
            while (oIter1.hasNext()) {
                YFS_Shipment_Container oContainer = (YFS_Shipment_Container) oIter1.next();
                String sContainerHazmatFlag = oContainer.getIs_Hazmat();
                if (contHazmatMap.containsKey(oContainer.getShipment_Container_Key())) {
                    sContainerIsHazmat = (String) contHazmatMap.get(oContainer.getShipment_Container_Key());
                } else { //if the container is not present in the map, that means it is not part of any shipment line and hence set the hazmat flag to No
                    sContainerIsHazmat = "N";
                }
                oContainer.setIs_Hazmat(sContainerIsHazmat);
                // A container is written, and its parent told, only when its value really changed,
                // so unchanged containers cause no update.
                if (!YFCObject.equals(sContainerHazmatFlag, oContainer.getIs_Hazmat())) {
                    oContainer.update();
                    YDMContainerCommon.getInstance().propagateHazmatToParentContainer(oContainer);
                }
            }
            // Load and manifest are recomputed only when the shipment flag differs from its value
            // at the checkpoint.
            if (oShipment.hasAttributeChanged(getCheckPointId(), "HazardousMaterialFlag")) {
                propagateHazmatflag(oShipment);
            }
        } finally {
            _cat.endTimer("setHazmatFlag");
        }
    }

    /**
     * When this shipment is hazmat, the load and manifest are marked Y. Otherwise each one is
     * recomputed from its other shipments. Example: a load holding this shipment, now N, and
     * shipment B at Y stays Y; if B is also N, the load becomes N.
     */
    private void propagateHazmatflag(YFS_Shipment oShipment) {
        _cat.beginTimer("propagateHazmatflag");
        try {
            YFS_Load oLoad = oShipment.getLoadFromLoadShipment();
            YFS_Manifest oManifest = oShipment.getManifest();
            if (YFCObject.equals(oShipment.getHazardous_Material_Flag(), "Y")) {
                if (oLoad != null) {
                    oLoad.setHazardous_Material("Y");
                } if (oManifest != null) {
                    oManifest.setIs_Hazmat("Y");
                    oManifest.update();
                }
            } else {
                if (oLoad != null) {
                    String sHazmatFlag = "N";
                    Iterator oIter = oLoad.getLoadShipmentList().iterator();
                    while (oIter.hasNext()) {
                        YFS_Load_Shipment oLoadShipment = (YFS_Load_Shipment) oIter.next();
                        if (oLoadShipment.getShipment() == null) {
                            continue;// skip load shipments without a shipment
                        }
                        YFS_Shipment oTempShipment = oLoadShipment.getShipment();
                        // This shipment is left out, so only the other shipments on the load
                        // decide its flag.
                        if ((oLoadShipment != null) && YFCObject.equals(oTempShipment.getHazardous_Material_Flag(), "Y") && !oShipment.equals(oTempShipment)) {
                            sHazmatFlag = "Y";
                            break;
                        }
                    }
                    oLoad.setHazardous_Material(sHazmatFlag);
                    oLoad.update();
                }
                if (oManifest != null) {
                    oManifest.setIs_Hazmat("N");
                    Iterator oIter = oManifest.getShipmentList().iterator();
                    while (oIter.hasNext()) {
                        YFS_Shipment oTempShipment = (YFS_Shipment) oIter.next();
                        // As for the load, the manifest stays Y only if another shipment on it is
                        // hazmat.
                        if ((oTempShipment != null) && YFCObject.equals(oTempShipment.getHazardous_Material_Flag(), "Y") && !oShipment.equals(oTempShipment)) {
                            oManifest.setIs_Hazmat("Y");
                            break;
                        }
                    }
                    oManifest.update();
                }
            }
        } finally {
            _cat.endTimer("propagateHazmatflag");
        }
    }

    /**
     * For a single order shipment that has lines, every line must carry the shipment's order
     * number, or YDM00124 is raised. For any other shipment the order header, order number,
     * release key and release number are cleared, and the release number is set to 0.
     */
    private void setOrderFlag(YFSContext oEnv, YFS_Shipment oShipment, List oShipmentLineList) {
        _cat.beginTimer("setOrderFlag");
        try {
            if (YFCObject.equals(oShipment.getIs_Single_Order(), "Y")) {
                if (YFCObject.equals(oShipment.getLines_Entered(), "Y")) {
                    // A shipment whose earlier value was N cannot become a single order shipment
                    // once lines exist.
                    if (YFCObject.equals(_oldIsSingleOrder, "N")) {
                        YFCException yex = new YFCException("YDM00126");
                        yex.setAttribute("Flag ", "IsSingleOrder");
                        yex.setAttribute("Old Value ", _oldIsSingleOrder);
                        yex.setAttribute("New Value ", oShipment.getIs_Single_Order());
                        yex.setAttribute("LinesEntered", "Y");
                        throw yex;
                    }
                    String orderNo = oShipment.getOrder_No();
                    Iterator oIter = oShipmentLineList.iterator();
                    while (oIter.hasNext()) {
                        YFS_Shipment_Line oShipmentLine = (YFS_Shipment_Line) oIter.next();
                        if (!YFCObject.equals(orderNo, oShipmentLine.getOrder_No())) {
                            YFCException yex = new YFCException("YDM00124");
                            yex.setAttribute("ShipmentOrderNo", oShipment.getOrder_No());
                            yex.setAttribute("ShipmentLineOrderNo", oShipmentLine.getOrder_No());
                            throw yex;
                        }
                    }
                }
            } else {
                oShipment.setOrder_Header_Key(null);
                oShipment.setOrder_No(null);
                oShipment.setOrder_Release_Key(null);
                oShipment.setRelease_No(0L);
            }
        } finally {
            _cat.endTimer("setOrderFlag");
        }
    }
    /**
     * When true, any new, changed or deleted container raises YDM00218 instead of being written.
     * When true, container-level tag serials cannot be changed.
     * Starts false. When true, updateInstructions rejects any change to container-level or
     * line-level instructions.
     */
    private boolean _bWMSNode = false;

    /**
     * This method performs or delegates the database operations to update the
     * containers information to the database. this method deletes the
     * containers if it is marked as to be deleted and inserts/updates if it
     * exists and has changed.
     *
     * @param oEnv
     * @param oShipment
     */
    private void updateShipmentContainers(YFSContext oEnv, YFS_Shipment oShipment) {

        _cat.beginTimer("updateShipmentContainers");
        try {
            List oShipmentContainerList = oShipment.getContainerList();
            List oDeletedContainersList = new ArrayList();
            Iterator oIter;

            int count = 0;
            // The node check is made once, before any container is looked at.
            if(!YFCObject.isVoid(getCurrNode()) && YDMContainerCommon.getInstance().isWMSNodeIntgrWithDCM(oEnv, getCurrNode())) {
                _bWMSNode = true;
            }
            oIter = oShipmentContainerList.iterator();
            while (oIter.hasNext()) {
                YFS_Shipment_Container oShipmentContainer = (YFS_Shipment_Container) oIter.next();
                count++;
                _cat.debug("no of containers = " + count);
                // This check runs before the delete branch, so on such a node even a delete is
                // refused.
                if (_bWMSNode && (YFCObject.equals(oShipmentContainer.getAction(), "Delete")
                        || oShipmentContainer.isNewRecord() || oShipmentContainer.hasChanged())) {
                    Map oErrorDetails = new HashMap();

                    oErrorDetails.put("TableName", YFS_Shipment_Container.getTableCode());
                    oErrorDetails.put("Action", oShipmentContainer.getAction());
                    throwErrorForShipmentContainer(oEnv, oShipmentContainer, "YDM00218", oErrorDetails);
                }

                if (YFCObject.equals(oShipmentContainer.getAction(), "Delete")) {
                    validateDeleteShipmentContainer(oEnv, oShipmentContainer);
                    // Deletions are collected and handled only after every other container has
                    // been created or updated.
                    oDeletedContainersList.add(oShipmentContainer);
                    continue;
                }
                if (oShipmentContainer.isNewRecord()) {
                    // A new container takes the shipment's key before it is created.
                    oShipmentContainer.setShipment_Key(oShipment.getShipment_Key());
                    createShipmentContainer(oEnv, oShipmentContainer);
                } else if (oShipmentContainer.hasChanged()) {
                    updateShipmentContainer(oEnv, oShipmentContainer);
                }

                if (oShipmentContainer.isContainerDetailListLoaded()) {
                    updateContainerDetails(oEnv, oShipmentContainer);
                    _containerDetailChange = true;
                }

                // Inner Pack Count is only updated during the confirm shipment flow
                if (getConfirmShipAttr() && oShipmentContainer.isContainerInnerPackListLoaded()) {
                    updateInnerPacks(oEnv, oShipmentContainer);
                }

                if (oShipmentContainer.isContainerInstructionListLoaded()) {
                    updateShipmentContainerInstructions(oEnv, oShipmentContainer);
                }
            }

            // for each container marked for deletion, remove its details from
            // the shipment lines and then unpack it.
            oIter = oDeletedContainersList.iterator();
            while (oIter.hasNext()) {
                YFS_Shipment_Container oShipmentContainer = (YFS_Shipment_Container) oIter.next();
                // Details are removed from their shipment lines before the container is unpacked.
                deleteContainerDetailOnShipmentLine(oEnv, oShipment, oShipmentContainer.getContainerDetailList());
                new YDMUnpackShipment().unpackContainer(oEnv, oShipment, oShipmentContainer);
            }

        } finally {
            _cat.endTimer("updateShipmentContainers");
        }
    }

    /**
     * For each container detail, its shipment line is found and the detail is removed from that
     * line's detail list. YDM00123 is raised when the line is found but does not hold the detail.
     * A detail whose line is found nowhere is passed over without error.
     */
    private void deleteContainerDetailOnShipmentLine(YFSContext oEnv, YFS_Shipment shipment, List oContainerDetailList) {
        _cat.beginTimer("deleteContainerDetailOnShipmentLine");
        try {
            Iterator oIter = oContainerDetailList.iterator();
            while (oIter.hasNext()) {
                YFS_Container_Details oContainerDetail = (YFS_Container_Details) oIter.next();
                YFS_Shipment_Line oShipmentLine = shipment.getShipmentLine(oContainerDetail.getShipment_Line_Key());
                // lines with zero quantity are looked up in the kept copy of such lines
                if (oShipmentLine == null && _oZeroQtyLineList.size() > 0) {
                    // This lookup depends on the line object's equality, not on the key.
                    int index = _oZeroQtyLineList.indexOf(oContainerDetail.getShipmentLine());
                    if (index != -1) {
                        oShipmentLine = (YFS_Shipment_Line) _oZeroQtyLineList.get(index);
                    }
                }
                if (oShipmentLine != null) {
                    List oShipmentLineContainerDetailList = oShipmentLine.getContainerDetailList();
                    int index = oShipmentLineContainerDetailList.indexOf(oContainerDetail);
                    if (index != -1) {
                        oShipmentLineContainerDetailList.remove(index);
                    } else {
                        _cat.debug("Container Details not part of any Shipment Line: " + oContainerDetail.getContainer_Details_Key());
                        throw new YFCException("YDM00123");
                    }
                }
            }
        } finally {
            _cat.endTimer("deleteContainerDetailOnShipmentLine");
        }
    }

    /**
     * This method validates the deletion of a shipment container
     *
     * @param oEnv - the YFSContext environment object
     * @param oShipmentContainer - the shipment container to be deleted
     */
    private void validateDeleteShipmentContainer(YFSContext oEnv,
      YFS_Shipment_Container oShipmentContainer) {
        _cat.beginTimer("validateDeleteShipmentContainer");
        try {
            YFS_Shipment oShipment = oShipmentContainer.getShipment();
            // A container that is still a new record cannot be deleted (YDM00072).
            if (oShipmentContainer.isNewRecord()) {
                throwErrorForShipmentContainer(oEnv, oShipmentContainer,
                  "YDM00072", null);
            }
            /* Validate if modification is allowed */
            YDMShipmentStatusModify.validateModification(oEnv,
              "SHIPMENT_MODIFY_CONTAINER", oShipment,
              getOverrideModificationRulesAttr());
            /* Validate if there are no details for this container */
            List oContainerDtlList = oShipmentContainer.getContainerDetailList();
            // A null or empty detail list skips the detail check; otherwise the first detail is
            // validated.
            if (oContainerDtlList != null && oContainerDtlList.size() >
              0) {
                validateDeleteContainerDetail(oEnv,
                  (YFS_Container_Details)
                  oContainerDtlList.get(0));
            }
        } finally {
            _cat.endTimer("validateDeleteShipmentContainer");
        }
    }

    /**
     * This method creates a new shipment container
     *
     * @param oEnv - the YFSContext environment object
     * @param oShipmentContainer - the shipment container to be created
     */
    private void createShipmentContainer(YFSContext oEnv,
      YFS_Shipment_Container oShipmentContainer) {
        _cat.beginTimer("createShipmentContainer");
        try {
            // Order matters. Validation runs before defaults are filled, so a void container
            // number skips the self-parent check. The insert must come before
            // updateParentContainer, which calls update() on this container.
            validateCreateShipmentContainer(oEnv, oShipmentContainer);
            fillDefaultsForCreateShipmentContainer(oEnv,
              oShipmentContainer);
            oShipmentContainer.insert();
            YFS_Shipment oShipment = oShipmentContainer.getShipment();
            // A new container's charge is added to the shipment total. For example, 100 + 15 =
            // 115. Nothing is added once the actual charge has passed.
            if (!oShipment.hasActualChargePassed())
                oShipment.setActual_Freight_Charge
                  (oShipment.getActual_Freight_Charge()
                  + oShipmentContainer.getActual_Freight_Charge());
            // Update the parent container record, if needed
            if (!YFCObject.isVoid(oShipmentContainer.getParent_Container_No())) {
                updateParentContainer(oEnv, oShipmentContainer);
            }
        } finally {
            _cat.endTimer("createShipmentContainer");
        }
    }

    /**
     * This method fills in the default attributes for creating a new shipment
     * container
     *
     * @param oEnv - the YFSContext environment object
     * @param oContainer - the shipment container to be created
     */
    private void fillDefaultsForCreateShipmentContainer(YFSContext oEnv,
      YFS_Shipment_Container oContainer) {
        _cat.beginTimer("fillDefaultsForCreateShipmentContainer");
        try {
            // A void container number is filled from the SEQ_YFS_CONTAINER_NO sequence.
            if (YFCObject.isVoid(oContainer.getContainer_No()))
                oContainer.setContainer_No(String.valueOf
                  (oEnv.getNextDBSeqNo("SEQ_YFS_CONTAINER_NO", 40)));
            // default the unit of measure attributes from the ship node
            YFS_Shipment oShipment = oContainer.getShipment();
            // Only void UOMs are defaulted. Length, width and height take the ship node's
            // dimension UOM; gross and net weight take its weight UOM.
            if (YFCObject.isVoid(oContainer.getContainer_Length_Uom()))
                oContainer.setContainer_Length_Uom(oShipment.getShipNodeItemDimensionUom(oEnv));
            _cat.debug("################Set Length UOM:" +
              oContainer.getContainer_Length_Uom());
            if (YFCObject.isVoid(oContainer.getContainer_Width_Uom()))
                oContainer.setContainer_Width_Uom(oShipment.getShipNodeItemDimensionUom(oEnv));
            if (YFCObject.isVoid(oContainer.getContainer_Height_Uom()))
                oContainer.setContainer_Height_Uom(oShipment.getShipNodeItemDimensionUom(oEnv));
            if (YFCObject.isVoid(oContainer.getContainer_Gross_Weight_Uom()))
                oContainer.setContainer_Gross_Weight_Uom(oShipment.getShipNodeItemWeightUom(oEnv));
            if (YFCObject.isVoid(oContainer.getContainer_Net_Weight_Uom()))
                oContainer.setContainer_Net_Weight_Uom(oShipment.getShipNodeItemWeightUom(oEnv));
        } finally {
            _cat.endTimer("fillDefaultsForCreateShipmentContainer");
        }
    }

    /**
     * This method validates the creation of a shipment container
     *
     * @param oEnv - the YFSContext environment object
     * @param oShipmentContainer - the shipment container to be created
     */
    private void validateCreateShipmentContainer(YFSContext oEnv,
      YFS_Shipment_Container oShipmentContainer) {
        _cat.beginTimer("validateCreateShipmentContainer");
        try {
            // A container may not name itself as its parent. A void container number skips this
            // check.
            if (!YFCObject.isVoid(oShipmentContainer.getContainer_No())
              && YFCObject.equals(oShipmentContainer.getContainer_No(),
              oShipmentContainer.getParent_Container_No())) {
                YFCException yex = new YFCException("YDM91_0001");
                yex.setAttribute("ContainerNo", oShipmentContainer.getContainer_No());
                yex.setAttribute("ParentContainerNo", oShipmentContainer.getParent_Container_No());

                throw yex;
            }
            YFS_Shipment oShipment = oShipmentContainer.getShipment();
            // Modification rules are not checked while the shipment itself is being created.
            if (!YFCObject.equals(oShipment.getAction(), "Create"))
                YDMShipmentStatusModify.validateModification(oEnv,
                  "SHIPMENT_MODIFY_CONTAINER", oShipment, getOverrideModificationRulesAttr());
            if (!YFCObject.isVoid(oShipmentContainer.getContainer_Scm()))
                validateSCM(oEnv, oShipmentContainer);
            Map oErrorDetails = new HashMap();
            oErrorDetails.put("ContainerNo", oShipmentContainer.getContainer_No());
            validateActionForCreate(oEnv, oShipmentContainer, "Container", oErrorDetails);
        } finally {
            _cat.endTimer("validateCreateShipmentContainer");
        }
    }

    /**
     * This method validates the SCM of a container is unique to a Seller Org
     * and a ship node
     * @param oEnv - environment object
     * @param oContainer - the Shipment container YFS object to be validated
     */
    private void validateSCM(YFSContext oEnv,
      YFS_Shipment_Container oContainer) {
        YFCDocument oTempDoc = YFCDocument.createDocument("Temp");
        YFCElement oTempElem = oTempDoc.getDocumentElement();

        oTempElem.setAttribute("ContainerScm",
          oContainer.getContainer_Scm());
        YFCElement eShipment = oTempElem.createChild("Shipment");

        eShipment.setAttribute("ShipNode",
          oContainer.getShipment().getShipnode_Key());
        eShipment.setAttribute("SellerOrganizationCode",
          oContainer.getShipment().getSeller_Organization_Code());

        YFCQueryBuilder.EntityNode entity = YFS_Shipment_ContainerDBHome.getInstance().getWhereClauseNode(oEnv,
          oTempElem);

        // Integer.MAX_VALUE means there is no row limit, so every matching container is checked.
        List oContainerList = YFS_Shipment_ContainerDBHome.getInstance().listWithWhere(oEnv,
          new YFCQueryBuilder().getWhereClause(entity),Integer.MAX_VALUE);

        if (oContainerList != null) {
            Iterator oIter = oContainerList.iterator();
            while (oIter.hasNext()) {
                YFS_Shipment_Container oShipmentContainer =
                  (YFS_Shipment_Container)
                  oIter.next();
                YFS_Shipment oShipment = oShipmentContainer.getShipment();
                // Containers whose shipment has confirm updates done ("Y") are ignored, so an SCM
                // may be reused after that shipment is confirmed. Any other match, at the same
                // node and seller, fails with YDM00132.
                if (!YFCObject.equals(oShipment.getShipment_Confirm_Updates_Done
                  (),"Y")) {
                    throwErrorForShipmentContainer(oEnv, oContainer, "YDM00132",
                      oTempElem.getAttributes());
                }
            }
        }
    }

    /**
     * This method links a shipment container to its parent container and
     * flags the parent container as holding other containers
     *
     * @param oEnv - the YFSContext environment object
     * @param oShipmentContainer - the shipment container with a parent container number
     */
    private void updateParentContainer(YFSContext oEnv,
      YFS_Shipment_Container oShipmentContainer) {
        _cat.beginTimer("updateParentContainer");
        try {
            YFS_Shipment oShipment = oShipmentContainer.getShipment();
            List oShipmentContainerList = oShipment.getContainerList();
            YFS_Shipment_Container oParentShipmentContainer = YFS_Shipment_Container.newInstance(oEnv);
            oParentShipmentContainer.setShipment_Key(oShipmentContainer.getShipment_Key());
            oParentShipmentContainer.setContainer_No(oShipmentContainer.getParent_Container_No());
            // The probe holds only the shipment key and the parent container number. The parent is
            // looked up in the shipment's in-memory container list, so a parent created earlier in
            // the same call can be found before it is stored.
            int iIndex = oShipmentContainerList.indexOf(oParentShipmentContainer);
            // A parent container number that is not on this shipment is rejected with YDM00010.
            if (iIndex < 0) {
                throwErrorForShipmentContainer(oEnv, oShipmentContainer,
                  "YDM00010", null);
            }
            oParentShipmentContainer = (YFS_Shipment_Container)
              oShipmentContainerList.get(iIndex);
            oShipmentContainer.setParent_Container_Key(oParentShipmentContainer.getShipment_Container_Key());
            oShipmentContainer.update();
            // Set the has other container flag in the parent container
            if (!YFCObject.equals(oParentShipmentContainer.getHas_Other_Containers(), "Y")) {
                oParentShipmentContainer.setHas_Other_Containers("Y");
                // A parent that is still a new record is not updated here; the flag stays on the
                // in-memory object.
                if (!oParentShipmentContainer.isNewRecord())
                    oParentShipmentContainer.update();
            }
        } finally {
            _cat.endTimer("updateParentContainer");
        }
    }

    /**
     * This method modifies a shipment container
     *
     * @param oEnv - the YFSContext environment object
     * @param oShipmentContainer - the shipment container to be modified
     */
    private void updateShipmentContainer(YFSContext oEnv,
      YFS_Shipment_Container oShipmentContainer) {
        _cat.beginTimer("updateShipmentContainer");
        try {
            validateUpdateShipmentContainer(oEnv, oShipmentContainer);
            oShipmentContainer.update();
            YFS_Shipment oShipment = oShipmentContainer.getShipment();
            if (!oShipment.hasActualChargePassed()
              && oShipmentContainer.getOldValue("ActualFreightCharge") != null) {
                // Replaces the container's old charge with its new one in the shipment total. For
                // example, a shipment at 100 whose container goes from 20 to 35 ends at 100 - 20 +
                // 35 = 115. This is skipped once the actual charge has passed, or when no old
                // charge value is recorded.
                oShipment.setActual_Freight_Charge(oShipment.getActual_Freight_Charge
                  () - (Double) oShipmentContainer.getOldValue(
                  "ActualFreightCharge") + oShipmentContainer.getActual_Freight_Charge());
            }
            // Update the parent container record, if needed
            if (!YFCObject.isVoid(oShipmentContainer.getParent_Container_No())) {
                updateParentContainer(oEnv, oShipmentContainer);
            }
        } finally {
            _cat.endTimer("updateShipmentContainer");
        }
    }

    /**
     * This method validates the updation of a shipment container
     *
     * @param oEnv - the YFSContext environment object
     * @param oShipmentContainer - the shipment container to be modified
     */
    private void validateUpdateShipmentContainer(YFSContext oEnv,
      YFS_Shipment_Container oShipmentContainer) {
        _cat.beginTimer("validateUpdateShipmentContainer");
        try {
            YFS_Shipment oShipment = oShipmentContainer.getShipment();
            YDMShipmentStatusModify.validateModification(oEnv,
              "SHIPMENT_MODIFY_CONTAINER", oShipment, getOverrideModificationRulesAttr());
            if (!YFCObject.isVoid(oShipmentContainer.getContainer_Scm())) {
                // An unchanged SCM is not rechecked, since the query would find this container's
                // own stored row and reject it.
                boolean bChangedFlag = hasAttributeChanged(oShipmentContainer, "ContainerScm");
                if (bChangedFlag)
                    validateSCM(oEnv, oShipmentContainer);
            }
            Map oErrorDetails = new HashMap();
            oErrorDetails.put("ContainerNo", oShipmentContainer.getContainer_No());
            validateActionForUpdate(oEnv, oShipmentContainer, "Container", oErrorDetails);
            _cat.debug("could validate update container");
        } finally {
            _cat.endTimer("validateUpdateShipmentContainer");
        }
    }

    /**
     * This method trims the leading and trailing space from the string passed
     * and if a null is passed in, returns an empty string
     *
     * @param sStr - the String
     * @return - the trimmed string
     */

    private static String getTrimmedString(String sStr) {
        // Null is turned into "" so that a missing key part adds an empty segment instead of the
        // text "null".
        if (sStr == null) {
            return "";
        }
        return sStr.trim();
    }

    /**
     * This method returns the list of additional items for given item and given attribute.
     *
     * @param sInvOrg - Item Inventory Organization
     * @param oItem - the YFSItem object
     * @return List<YFS_Item> - the list of additional items, or null if there is no attribute to match on
     */
    public List<YFS_Item> getAdditionalItemsForXMLAttribute(YFSContext env, String sInvOrg, YFS_Item oItem, String sXMLAttribute) {
        String sItemAttrForAdditionalItems = sXMLAttribute;
        // With no attribute name given, the name comes from the INVENTORY rule
        // READ_AVAIL_ACROSS_ITEM_XML_ATTR for the enterprise passed as sInvOrg.
        if (YFCCommon.isVoid(sItemAttrForAdditionalItems)) {
            YFCDataBuf ruleBuf = new YFCDataBuf();
            ruleBuf.append("EnterpriseCode", sInvOrg);
            sItemAttrForAdditionalItems = YFSRuleManager.getSystemRules(env, ruleBuf, "INVENTORY",
                    "READ_AVAIL_ACROSS_ITEM_XML_ATTR");
        }
        // Returns null when there is no attribute name or the item has no value for it.
        if (YFCCommon.isVoid(sItemAttrForAdditionalItems)
                || YFCCommon.isVoid(oItem.getAttrForXMLName(sItemAttrForAdditionalItems))) {
            return null;
        }
        _cat.debug("Adding additional items based on XMLName: " + sItemAttrForAdditionalItems);
        YFCElement elem = YFCDocument.createDocument("Item").getDocumentElement();
        if (YFCCommon.isVoid(oItem.getUom())) {
            // A void UOM is sent as a single space instead of being left off.
            elem.setAttribute("UnitOfMeasure", " ");
        } else {
            elem.setAttribute("UnitOfMeasure", oItem.getUom());
        }
        elem.setAttribute("OrganizationCode", oItem.getOrganization_Code());
        elem.setAttribute("GetUnpublishedItems",true);
        elem.setAttribute("ExcludeItemsInPriceList",false);
        elem.setAttribute("ExcludeChildItemsOfModelItems",false);
        elem.setAttribute("IgnoreInvalidItems", false);
        String sXMLGroup = oItem.getXMLGroup(sItemAttrForAdditionalItems);
        // The attribute goes on a child element named after its XML group, unless the group is
        // "Item", in which case it goes on the root.
        if (!YFCCommon.equals("Item", sXMLGroup)) {
            elem.createChild(sXMLGroup).setAttribute(sItemAttrForAdditionalItems, (String) oItem.getAttrForXMLName(sItemAttrForAdditionalItems));
        } else {
            elem.setAttribute(sItemAttrForAdditionalItems, (String) oItem.getAttrForXMLName(sItemAttrForAdditionalItems));
        }
        return YCMFactory.getInstance().getItemFactory().getItemListObjects(env, elem, null);
    }

    /**
     * This method adds the order line information for a shipment line to
     * the list of workFlowMessageLine objects stored in a HashMap keyed by
     * OrderHeaderKey, OrderLineKey, OrderReleaseKey, RequestedTagNo and ItemID
     *
     * @param oEnv - the YFSContext environment object
     * @param oShipmentLine - the YFSShipmentLine object
     *
     * @param dQtyAdded - the quantity to be added to the order message line for this
     * shipment line
     * @param usedOlsList - the order line schedules already matched to shipment lines
     */
    private void addShipmentLineToOrderMap(YFSContext oEnv,
      YFS_Shipment_Line oShipmentLine, double dQtyAdded, List<YFS_Order_Line_Schedule> usedOlsList) {
        _cat.beginTimer("addShipmentLineToOrderMap");
        try {
            // Nothing is recorded unless orders are on this system for both the call and this
            // shipment line.
            if (!getOrderAvailableOnSystemFlag())
                return;
            if (!oShipmentLine.isOrderAvailableOnSystem()) // only process lines whose order is on this system
                return;
            // kit component and bundle parent lines are skipped
            if (oShipmentLine.isComponentLine() ||
              oShipmentLine.isBundleParentLine())
                return;
            _cat.verbose("Forming ShipmentLine msg whose KitCode is: " +
              oShipmentLine.getKit_Code() +
              " and line# is : " + oShipmentLine.getShipment_Line_No());
            // Not needed for confirmshipment api
            if (!getCreateConfirmShipAttr()) {
                String sKey = getOrderStatusMapKey(oEnv, oShipmentLine);
                YFS_Order_Line oOrderLine = getOrderLineFromCache(oEnv,
                  oShipmentLine.getOrder_Line_Key());
                /* The item id of the matching schedule takes precedence over the order line's */
                YFS_Order_Line_Schedule ols = getOrderLineScheduleForShipmentLine(oEnv, oShipmentLine, usedOlsList, oOrderLine);

                // Without a matching schedule, the order line's item is the expected item.
                String itemId = ols == null
                        ? oOrderLine.getItem_Id() : ols.getItem_Id();
                List<YFS_Item> listItems = null;
                Boolean doNotThrowerrorForGTIN = false;

                // The item has to be one of the additional items for the order line.
                if (YFCCommon.isVoid(ols)
                        || !YFCCommon.isVoid(ols) && !YFCObject.equals(oShipmentLine.getItem_Id(),
                        itemId)) {

                    YFS_Item oItem = YDMItemUtils.getItem(oEnv,
                            oShipmentLine, oShipmentLine.getShipment());

                    listItems = getAdditionalItemsForXMLAttribute(oEnv,
                            oOrderLine.getEnterpriseKey(), oItem, null);

                    if (listItems != null) {
                        // A shipment line whose item equals the order line's item is accepted, but
                        // only when an additional-item list exists.
                        if (oOrderLine.getItem_Id().equals(oShipmentLine.getItem_Id())) {
                            doNotThrowerrorForGTIN = true;
                        } else {
                            // Otherwise the shipment line's item must appear in the
                            // additional-item list. The loop does not stop at the first match;
                            // later matches change nothing.
                            Iterator<YFS_Item> itr = listItems.iterator();
                            while (itr.hasNext() ) {
                                YFS_Item item = itr.next();
                                if (item.getItem_Id().equals(
                                        oShipmentLine.getItem_Id())){
                                    doNotThrowerrorForGTIN = true;
                                }
                            }
                        }
                    }
                }

                // An item that matches neither the expected item nor an additional item fails with
                // YFS10345, reporting the found and expected values.
                if (!YFCObject.equals(oShipmentLine.getItem_Id(), itemId) &&
                        !doNotThrowerrorForGTIN) {
                    Map oErrorDetails = new HashMap();
                    oErrorDetails.put("Found Value ", oShipmentLine.getItem_Id());
                    oErrorDetails.put("Expected Value ", itemId);
                    throwErrorForShipmentLine(oEnv, oShipmentLine, "YFS10345",
                      oErrorDetails);
                }

                YFSWorkFlowMessageLine oMessageLine = null;
                // Lines with the same key share one message line, and their quantities add up. For
                // example, lines of 3 and 2 give 5. The key map is built only for the first line,
                // so later lines keep its dates and attributes.
                if (_oOrderStatusMap.containsKey(sKey)) {
                    oMessageLine = (YFSWorkFlowMessageLine) _oOrderStatusMap.get(sKey);
                } else {
                    /* For this shipment line, we do not have a message
                     * line in the map. So, create a new message line and
                     * add it in the map
                     */
                    oMessageLine = new YFSWorkFlowMessageLine();
                    HashMap oMap = new HashMap();
                    oMap.put("OrderHeaderKey", oShipmentLine.getOrder_Header_Key());
                    oMap.put("OrderLineKey", oShipmentLine.getOrder_Line_Key());
                    oMap.put("OrderReleaseKey", oShipmentLine.getOrder_Release_Key());
                    oMap.put("TagNumber", oShipmentLine.getRequested_Tag_No());
                    oMap.put("ExactMatchFromTagNo", "Y");
                    // expected dates are not passed when a cancel backorders the removed quantity
                    if (!YFCObject.equals(oShipmentLine.getShipment().getAction(),
                      "Cancel") || !getBackOrderRemovedQtyAttr()) {
                        _cat.debug("Set expected dates on ordermessagelines from shipment");
                        oMap.put("FromExpectedShipDate",
                          oShipmentLine.getShipment().getExpected_Shipment_Date());
                        oMap.put("FromExpectedDeliveryDate",
                          oShipmentLine.getShipment().getExpected_Delivery_Date());
                    }
                    oMap.put("ItemID", oShipmentLine.getItem_Id());
                    oMap.put("UnitOfMeasure", oShipmentLine.getUom());
                    oMap.put("ProductClass", oShipmentLine.getProduct_Class());
                    _cat.debug("creating message line key = " + sKey);
                    oMessageLine.setKeyMap(oMap);
                }

                _cat.debug("adding qty = " + dQtyAdded);
                oMessageLine.setQuantity(oMessageLine.getQuantity() + dQtyAdded);
                // Needed for a newly created message line; for an existing one it puts back the
                // same object.
                _oOrderStatusMap.put(sKey, oMessageLine);
            }
        } finally {
            _cat.endTimer("addShipmentLineToOrderMap");
        }
    }

    /**
     * This is the key for the hash map of order status messaages
     *
     * @param oEnv - the YFSContext environment object
     * @param oShipmentLine - the shipment line to take the order information
     * @return String the key
     */
    private String getOrderStatusMapKey(YFSContext oEnv,
      YFS_Shipment_Line oShipmentLine) {
        // The key is header, line, release, tag and item, trimmed and joined with "|". A null part
        // becomes empty; for example, "OH1|OL1||T1|ITEM1" has no release key. Values that differ
        // only in outer spaces map to the same key.
        return getTrimmedString(oShipmentLine.getOrder_Header_Key())
          + "|" +
          getTrimmedString(oShipmentLine.getOrder_Line_Key()) + "|" +
          getTrimmedString(oShipmentLine.getOrder_Release_Key()) +
          "|" +
          getTrimmedString(oShipmentLine.getRequested_Tag_No()) +
          "|" + getTrimmedString(oShipmentLine.getItem_Id());
    }

    /**
     * This method validates the deleted shipment lines for a shipment
     *
     * @param oEnv - the environment parameter
     * @param oShipment - the shipment
     */

    private void validateDeletedShipmentLines(YFSContext oEnv,
      YFS_Shipment oShipment) {
        _cat.beginTimer("validateDeletedShipmentLines");
        try {
            YFS_Shipment_Line oShipmentLine;
            Iterator oIter = _deletedShipmentLineList.iterator();
            while (oIter.hasNext()) {
                oShipmentLine = (YFS_Shipment_Line) oIter.next();
                // A deleted shipment line that still has container details is rejected with
                // YDM00112.
                if (oShipmentLine.getContainerDetailList().size() > 0) {
                    throwErrorForShipmentLine(oEnv, oShipmentLine,
                      "YDM00112", null);
                }
            }
        } finally {
            _cat.endTimer("validateDeletedShipmentLines");
        }
    }

	private void doValidations (YFS_Shipment oShipment) {
		_cat.beginTimer("doValidations");
		try {
			List oShipmentLineList = oShipment.getShipmentLineList();
			List oTempShipmentLineList = new ArrayList();
			// Works on a copy so the lines in _oZeroQtyLineList are checked too without adding
			// them to the shipment's own list.
			oTempShipmentLineList.addAll(oShipmentLineList);
			oTempShipmentLineList.addAll(_oZeroQtyLineList);

			boolean bShipmentContainerized = false;

			Iterator oIter = oTempShipmentLineList.iterator ();
			while (oIter.hasNext ()) {
				YFS_Shipment_Line oShipmentLine = (YFS_Shipment_Line) oIter.next();

				// Recomputed for every line, so the value left from the last line decides whether
				// the container-level check after the loop runs. With no lines it stays false and
				// that check runs.
				bShipmentContainerized = YFCDoubleUtils.greaterThan(oShipment.getContainerized_Quantity(), 0)
						|| oShipmentLine.isContainerDetailListLoaded();

				_cat.debug("bShipmentContainerized: "+bShipmentContainerized);

				boolean shipmentLineQtyChanged = oShipmentLine.hasAttributeChanged(getCheckPointId(), "Quantity") ||
						oShipmentLine.hasAttributeChanged(getCheckPointId(), "OverShipQuantity");
				// Parent lines are never checked. Other lines are checked only when their quantity
				// changed since the checkpoint or the shipment is containerized.
				if (!oShipmentLine.isParentLine () &&	(shipmentLineQtyChanged || bShipmentContainerized)) {
					double actualLineQty = oShipmentLine.getShipmentLineActualQuantity();
					double cntrzQty = 0.0;
					if (bShipmentContainerized) {
						cntrzQty = oShipmentLine.getContainerizedQty();
					}
					
					double tagQty = 0.0;
					// New lines count tags only when the tag list is loaded. Existing lines also
					// count them when the quantity changed since the last commit, which is a wider
					// test than the checkpoint test above.
					if (oShipmentLine.isNewRecord()) {
						if (oShipmentLine.isShipmentTagSerialListLoaded()) {
							tagQty = oShipmentLine.getShipmentLineTagQty();
						}
					} else if (oShipmentLine.hasAttributeChanged("", "Quantity") 
							|| oShipmentLine.hasAttributeChanged("", "OverShipQuantity")
							|| oShipmentLine.isShipmentTagSerialListLoaded()) {
						tagQty = oShipmentLine.getShipmentLineTagQty();
					}
					
					// A line's actual quantity must cover what is packed plus what is tagged. For
					// example, actual 10, containerized 6 and tagged 5 gives 11, which throws
					// YDM00120.
					if (YFCDoubleUtils.lessThan(actualLineQty, cntrzQty + tagQty)) {
						YFCException yex = new YFCException("YDM00120");

						yex.setAttribute ("ShipmentLineNo", Long.toString (oShipmentLine.getShipment_Line_No ()));
						yex.setAttribute ("ShipmentSubLineNo", Long.toString (oShipmentLine.getShipment_Sub_Line_No ()));
						yex.setAttribute ("ContainerDetails Quantity", Double.toString (oShipmentLine.getContainerizedQty()));
						yex.setAttribute ("Tagged Quantity", Double.toString (oShipmentLine.getShipmentLineTagQty()));
						yex.setAttribute ("ShipmentLine Quantity", Double.toString (oShipmentLine.getQuantity ()));
						yex.setAttribute ("ShipmentLine OverShipQuantity",
								Double.toString (oShipmentLine.getOver_Ship_Quantity ()));
						throw yex;
					}
				}

				if (bShipmentContainerized) {
					Iterator oIter2 = oShipmentLine.getContainerDetailList ().iterator ();
					while (oIter2.hasNext()) {
						YFS_Container_Details oContainerDetail = (YFS_Container_Details) oIter2.next();

						double tagSerialQty = 0.0;
						double cntrDtlQty   = oContainerDetail.getQuantity();
						_cat.debug("oContainerDetail.isNewRecord() --> " + oContainerDetail.isNewRecord() + " | " + oContainerDetail.isShipmentTagSerialListLoaded());
						if (oContainerDetail.isNewRecord()) {
							if (oContainerDetail.isShipmentTagSerialListLoaded()) {
								tagSerialQty = oContainerDetail.getTagSerialQty();
							}
						} else if (oContainerDetail.hasAttributeChanged("", "Quantity")
								|| oContainerDetail.isShipmentTagSerialListLoaded()
								|| (!YFCObject.isVoid(oContainerDetail.getShipmentTagSerialList())
										&& oContainerDetail.getShipmentTagSerialList().size() > 0)) {
							_cat.debug("oContainerDetail.isNewRecord() --> " + oContainerDetail.hasAttributeChanged("", "Quantity") + " | " + oContainerDetail.isShipmentTagSerialListLoaded());
							tagSerialQty = oContainerDetail.getTagSerialQty();
						}

						_cat.debug("cntrDtlQty | tagSerialQty --> " + cntrDtlQty + " | " + tagSerialQty);
						
						// Each container detail must hold at least as much as its tag serials. For
						// example, detail 4 with tags 5 throws YDM00121.
						if (YFCDoubleUtils.lessThan(cntrDtlQty, tagSerialQty)) {
								YFCException yex = new YFCException ("YDM00121");
								yex.setAttribute ("ShipmentTagSerial Quantity", Double.toString (oContainerDetail.getTagSerialQty()));
								yex.setAttribute ("ContainerDetail Quantity", Double.toString (oContainerDetail.getQuantity()));
								throw yex;
						}
					}
				}
			}

			// When no line marked the shipment containerized, the same detail check runs through
			// the shipment's containers instead.
			if (!bShipmentContainerized) {
				Iterator oIter1 = oShipment.getContainerList ().iterator ();
				while (oIter1.hasNext ()) {
					YFS_Shipment_Container oContainer = (YFS_Shipment_Container) oIter1.next ();
					Iterator oIter2 = oContainer.getContainerDetailList ().iterator ();
					while (oIter2.hasNext ()) {
						YFS_Container_Details oContainerDetail = (YFS_Container_Details) oIter2.next();

						double tagSerialQty = 0.0;
						double cntrDtlQty   = oContainerDetail.getQuantity();

						_cat.debug("2oContainerDetail.isNewRecord() --> " + oContainerDetail.isNewRecord() + " | " + 
								oContainerDetail.isShipmentTagSerialListLoaded());
						if (oContainerDetail.isNewRecord()) {
							if (oContainerDetail.isShipmentTagSerialListLoaded()) {
								tagSerialQty = oContainerDetail.getTagSerialQty();
							}
						} else if (oContainerDetail.hasAttributeChanged("", "Quantity")
								|| oContainerDetail.isShipmentTagSerialListLoaded()
								|| (!YFCObject.isVoid(oContainerDetail.getShipmentTagSerialList()) 
										&& oContainerDetail.getShipmentTagSerialList().size() > 0)) {
							_cat.debug("2oContainerDetail.isNewRecord() --> " + oContainerDetail.hasAttributeChanged("", "Quantity") + " | " + 
									oContainerDetail.isShipmentTagSerialListLoaded());
							tagSerialQty = oContainerDetail.getTagSerialQty();
						}
						
						_cat.debug("2cntrDtlQty | tagSerialQty --> " + cntrDtlQty + " | " + tagSerialQty);
						
						if (YFCDoubleUtils.lessThan(cntrDtlQty, tagSerialQty)) {
							YFCException yex = new YFCException ("YDM00121");
							yex.setAttribute ("ShipmentTagSerial Quantity", Double.toString (oContainerDetail.getTagSerialQty()));
							yex.setAttribute ("ContainerDetail Quantity", Double.toString (oContainerDetail.getQuantity()));
							throw yex;
						}
					}
				}
			}
		} finally {
			_cat.endTimer("doValidations");
		}
	}

	private void setDefaultsForTagSerial (YFSContext oEnv, YFS_Shipment_Tag_Serial oTagSerial) {
        //set ship-by-date on the shipment-tag-serial if the ship_by_date is not set
        if(YFCObject.isVoid(oTagSerial.getShip_By_Date())) {
        	oTagSerial.setShip_By_Date(_oHighShipDate);
        }
	}
	
	/**
	 * Fills blank shipment line fields from the order, order line, line schedule and item. Most
	 * fields are set only when blank; the exceptions are noted below.
	 */
	private void setDefaultsForShipmentLine (
		YFSContext oEnv, YFS_Shipment_Line oShipmentLine, List<YFS_Order_Line_Schedule> usedOlsList) {
		_cat.beginTimer("setDefaultsForShipmentLine");
		try {
			YFS_Order_Line_Schedule ols;
			YFS_Order_Line oOrderLine = null;
			if (YFCObject.equals (oShipmentLine.getShipment().getOrder_Available_On_System(), "Y")
				|| oShipmentLine.isOrderAvailableOnSystem()) {
				// Resolves the header by order number when the key is blank. If no order is found,
				// the key stays void.
				if (YFCObject.isVoid (oShipmentLine.getOrder_Header_Key ())) {
					YFS_Order_Header oOrder = OMPFactory.getInstance().getOrderHeader (oEnv, "",
						oShipmentLine.getShipment().getEnterprise_Code (), oShipmentLine.getOrder_No (),
						oShipmentLine.getShipment().getDocument_Type (), "NONE");
					if (oOrder != null) {
						oShipmentLine.setOrder_Header_Key (oOrder.getOrder_Header_Key ());
						oShipmentLine.setOrderHeader (oOrder);
					}
				}

				oOrderLine = OMPFactory.getInstance().findLineInReadOrders (oEnv, "",
					oShipmentLine.getPrime_Line_No (), oShipmentLine.getSub_Line_No(), oShipmentLine.getOrder_Header_Key ());
				if (oOrderLine != null) {
					if (!oShipmentLine.isComponentLine() && YFCObject.isVoid (oShipmentLine.getKit_Code ())) {
						oShipmentLine.setKit_Code (oOrderLine.getKit_Code ());
					}
					
					// Overwrites the line's kit quantity whenever the order line has one.
					if (oOrderLine.getKit_Qty () != null) {
						oShipmentLine.setKit_Qty (oOrderLine.getKit_Qty());
					}
					
					if (YFCObject.isVoid (oShipmentLine.getOrder_Line_Key ())) {
						oShipmentLine.setOrder_Line_Key (oOrderLine.getOrder_Line_Key ());
						oShipmentLine.setOrderLine (oOrderLine);
					}

					ols = getOrderLineScheduleForShipmentLine (oEnv, oShipmentLine, usedOlsList, oOrderLine);
					
					// The UOM is copied only when the kit codes match, so a component line does
					// not take the parent order line's UOM.
					if (YFCObject.isVoid (oShipmentLine.getUom ())
						&& YFCObject.equals (oShipmentLine.getKit_Code(), oOrderLine.getKit_Code())) {
						oShipmentLine.setUom (ols == null ? oOrderLine.getUom () : ols.getUom ());
					}

					String itemId = ols == null ? oOrderLine.getItem_Id() : ols.getItem_Id();
					if (YFCObject.isVoid (oShipmentLine.getItem_Id ())) {
						oShipmentLine.setItem_Id (itemId);
						oShipmentLine.setProduct_Class (ols == null
									      ? oOrderLine.getProduct_Class () : ols.getProduct_Class ());
					}
					else if (!YFCObject.equals(oShipmentLine.getItem_Id(), itemId)
						&& oShipmentLine.getShipment_Sub_Line_No () == 0) {
						setLineNosFromAndToParent (oEnv, oShipmentLine);
					}

					// Hook to set the shipment line Item Description to the Order OverRide Item Details
					// Item Description
					if (YFCObject.isVoid(oShipmentLine.getItem_Description())) {
		                YFS_Item oItem = null;
		                String itemDesc = null;

		                if (ols == null) {
		                	itemDesc = oOrderLine.getItem_Description();
		                } else if (!YFCCommon.isVoid(ols.getOverride_Item_Id())) {
		                	//If there is an Override item in ols, the description of the item is
		                	//taken from the master catalog
		                	oItem = null;
		                	YCMItemFactory oItemMgr = YCMFactory.getInstance ().getItemFactory ();
		                	oItem = oItemMgr.getItemDetails((YFSContext) ols.getDBContext(),
		                			ols.getOrderLine().getEnterpriseKey(), 
		                			ols.getItem_Id() , ols.getProduct_Class(),
		                			ols.getUom());
		                	// If the catalog description is empty, itemDesc stays null and the
		                	// item default below fills it.
		                	if (null != oItem.getDescription() && !oItem.getDescription().isEmpty()) {
		                		itemDesc = oItem.getDescription();
		                	} 
		                } else {
		                	itemDesc = oOrderLine.getItem_Description();
		                }		          
		                
		                oShipmentLine.setItem_Description(itemDesc);
		            }	


					// Unlike the other fields, these three are always overwritten from the order
					// line.
					oShipmentLine.setRequested_Serial_No (oOrderLine.getSerial_No ());
					oShipmentLine.setSegment (oOrderLine.getSegment ());
					oShipmentLine.setSegment_Type (oOrderLine.getSegment_Type ());

					if (YFCObject.isVoid (oShipmentLine.getMark_For_Key ())) {
						if (!YFCObject.isVoid (oOrderLine.getMark_For_Key ())) {
							oShipmentLine.setMark_For_Key (oOrderLine.getMark_For_Key ());
						} else {
							// Falls back to the order header when the order line has no value.
							oShipmentLine.setMark_For_Key (oOrderLine.getOrder ().getMark_For_Key ());
						}
					}

					if (YFCObject.isVoid (oShipmentLine.getBuyer_Mark_For_Node_Id ())) {
						if (!YFCObject.isVoid (oOrderLine.getBuyer_Mark_For_Node_Id ())) {
							oShipmentLine.setBuyer_Mark_For_Node_Id (oOrderLine.getBuyer_Mark_For_Node_Id ());
						} else {
							oShipmentLine.setBuyer_Mark_For_Node_Id (oOrderLine.getOrder ().getBuyer_Mark_For_Node_Id ());
						}
					}

					if (YFCObject.isVoid (oShipmentLine.getShipment_Consolidation_Group_Id ())) {
						oShipmentLine.setShipment_Consolidation_Group_Id (oOrderLine.getShipment_Consolidation_Group_Id ());
					}

					if (YFCObject.isVoid (oShipmentLine.getShip_To_Customer_Id ())) {
						oShipmentLine.setShip_To_Customer_Id (oOrderLine.getShip_To_Id ());
					}

					if (YFCObject.isVoid (oShipmentLine.getCustomer_Po_No ())) {
						if (!YFCObject.isVoid (oOrderLine.getCustomer_Po_No ())) {
							oShipmentLine.setCustomer_Po_No (oOrderLine.getCustomer_Po_No ());
						} else {
							oShipmentLine.setCustomer_Po_No (oOrderLine.getOrder ().getCustomer_Po_No ());
						}
					}

					if (YFCObject.isVoid (oShipmentLine.getCustomer_Po_Line_No ())) {
						oShipmentLine.setCustomer_Po_Line_No (oOrderLine.getCustomer_Po_Line_No ());
					}

					if (YFCObject.isVoid (oShipmentLine.getDepartment_Code ())) {
						oShipmentLine.setDepartment_Code (oOrderLine.getDepartment_Code ());
					}

					if (YFCObject.isVoid (oShipmentLine.getCountry_Of_Origin ())) {
						oShipmentLine.setCountry_Of_Origin (oOrderLine.getCountry_Of_Origin ());
					}

					// If not set try & set from order line
					if (YFCObject.isVoid (oShipmentLine.getGroup_Sequence_Num ())) {
						oShipmentLine.setGroup_Sequence_Num (oOrderLine.getGroup_Sequence_Num ());
					}
				}

				// Bundle parent lines never get a release key.
				if (YFCObject.isVoid (oShipmentLine.getOrder_Release_Key ())
				    && !oShipmentLine.isBundleParentLine ()) {
					YFS_Order_Release oOrderRelease = OMPFactory.getInstance ().getOrderRelease (oEnv, "",
						oShipmentLine.getOrder_Header_Key (), oShipmentLine.getRelease_No (), "NONE");
					if (oOrderRelease != null) {
						oShipmentLine.setOrder_Release_Key (oOrderRelease.getOrder_Release_Key ());
					}
				}
			}
			
			// The item lookup runs for every line, whether or not the order is on the system.
			YFS_Item oItem = YDMItemUtils.getItem (oEnv, oShipmentLine, oShipmentLine.getShipment ());
			if (YFCObject.isVoid (oOrderLine) && !oShipmentLine.isComponentLine() 
			    && YFCObject.isVoid (oShipmentLine.getKit_Code ())) {
				oShipmentLine.setKit_Code (oItem.getKit_Code ());
			}
				   
			if (YFCObject.isVoid (oShipmentLine.getItem_Description ())) {
				oShipmentLine.setItem_Description (oItem.getDescription ());
			}

			String sIsItemHazmat = oItem.getIs_Hazmat ();
			String sShipmentLineHazmat = oShipmentLine.getIs_Hazmat ();
			// Copies the item's flag when the item is hazmat or the line has no value yet, so a
			// value given on the line is kept unless the item is hazmat.
			if ("Y".equals (sIsItemHazmat) || YFCObject.isVoid (sShipmentLineHazmat)) {
				oShipmentLine.setIs_Hazmat (sIsItemHazmat);
			}

			// LK and BUNDLE lines are not pickable, and their sub line number is reset to 0.
			if (YFCObject.equals (oShipmentLine.getKit_Code (), "LK")
			    || YFCObject.equals (oShipmentLine.getKit_Code (), "BUNDLE")) {
				oShipmentLine.setIs_Pickable ("N");
				oShipmentLine.setShipment_Sub_Line_No (0);
			} else {
				oShipmentLine.setIs_Pickable ("Y");
			}

			if (!oShipmentLine.isOrderAvailableOnSystem() &&
			    !oShipmentLine.isParentLine () && oShipmentLine.getShipment_Sub_Line_No () == 0) {
				setLineNosFromAndToParent (oEnv, oShipmentLine);
			}

			// Kit quantity is the component quantity divided by the parent quantity, for example 6
			// / 2 = 3. It is skipped when the parent quantity is 0, to avoid dividing by zero, or
			// when the property above is set.
			if (oShipmentLine.isComponentLine()
				&& oShipmentLine.getKitParentShipmentLine() != null
				&& !YFCDoubleUtils.equals(oShipmentLine.getKitParentShipmentLine().getShipmentLineActualQuantity(),0.0d)
				&& !this.bSkipKitQtyUpdates) {
				oShipmentLine.setKit_Qty(
						oShipmentLine.getShipmentLineActualQuantity()
						/oShipmentLine.getKitParentShipmentLine().getShipmentLineActualQuantity());
			}
			
			if (oShipmentLine.isBundleComponentLine()) {
				oShipmentLine.getBundleParentLine();
			}

		} finally {
			_cat.endTimer("setDefaultsForShipmentLine");
		}
	}

/**
 * Picks the order line schedule for the line. The transaction id depends on whether the shipment
 * is being created and on the quantity change.
 */
public YFS_Order_Line_Schedule getOrderLineScheduleForShipmentLine(
		YFSContext oEnv, YFS_Shipment_Line oShipmentLine,
		List<YFS_Order_Line_Schedule> usedOlsList, YFS_Order_Line oOrderLine) {
	YFS_Shipment shipment = oShipmentLine.getShipment();
	
	double changeInQty = 0.0;
	if(hasAttributeChanged(oShipmentLine, "Quantity")){
		// New quantity minus the last stored one, for example 8 - 5 = 3. It stays 0 when the
		// quantity has not changed.
		changeInQty = oShipmentLine.getQuantity() - (Double)oShipmentLine.getOldValue("Quantity");
	}
	
	String sTranId = YDMInventoryUtil.getTranIdForPickupStatuses (oEnv,
		shipment.isNewRecord() || YFCCommon.equals("Create", shipment.getAction()) || getCreateConfirmShipAttr(), 
		getConfirmShipAttr (), shipment.getDocument_Type (), shipment.getAction(), oShipmentLine.getAction(), changeInQty);
	return YDMInventoryUtil.getOrderLineScheduleForShipmentLine (oEnv, usedOlsList,
		sTranId, oOrderLine, oShipmentLine.getOrder_Release_Key (), oShipmentLine, shipment);
}

/**
 * The kit parent and component share one shipment line number. The component gets the next sub
 * line number under the parent. Without a parent, nothing changes.
 */
public void setLineNosFromAndToParent (YFSContext oEnv, YFS_Shipment_Line oShipmentLine) {
	//get kit parent shipment line
	YFS_Shipment_Line oParentShipmentLine = oShipmentLine.getKitParentShipmentLine (true);
	if (oParentShipmentLine != null) {
		// Share the shipment line no between parent and component line.
		if (oParentShipmentLine.getShipment_Line_No () == 0) {
			oParentShipmentLine.setShipment_Line_No (oShipmentLine.getShipment_Line_No ());
		}
		else {
			oShipmentLine.setShipment_Line_No (oParentShipmentLine.getShipment_Line_No ());
		}

		// For example, a parent with highest sub line 2 gives this line 3.
		oShipmentLine.setShipment_Sub_Line_No (oParentShipmentLine.getMaxShipmentSubLineNo () + 1);
	}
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

	/**
	 * Kept in lineTagComparator order. It is passed to the inventory tag update when tags are
	 * required and the order is not on the system.
	 * Lines that are equal on item, product class, UOM and requested tag count as duplicates in
	 * this set, so only the first of them is kept.
	 */
	private SortedSet oReqTagLineSet = new TreeSet(lineTagComparator);

	/**
	 * Blank order, release and item values on the detail are filled from the shipment line. A
	 * value that differs from the line's raises YFS10125, YFS10127 or YFS10345. Product class and
	 * UOM are only defaulted, never compared.
	 */
	private void setDefaultsForContainerDetails(YFSContext oEnv,
			YFS_Container_Details oContainerDetail,
			YFS_Shipment_Line oShipmentLine) {
		_cat.debug("set defaults for containerDetails");
		if (YFCObject.isVoid(oContainerDetail.getOrder_Line_Key())) {
			oContainerDetail.setOrder_Line_Key(oShipmentLine
					.getOrder_Line_Key());
			oContainerDetail.setOrder_Header_Key(oShipmentLine
					.getOrder_Header_Key());
		} else if (!YFCObject.equals(oContainerDetail.getOrder_Line_Key(),
				oShipmentLine.getOrder_Line_Key())) {
			throwErrorForContainerDetail(
					oEnv,
					oContainerDetail,
					"YFS10125",
					null);
		}
		if (YFCObject.isVoid(oContainerDetail.getOrder_Release_Key())) {
			oContainerDetail.setOrder_Release_Key(oShipmentLine
					.getOrder_Release_Key());
		} else if (!YFCObject.equals(oContainerDetail.getOrder_Release_Key(),
				oShipmentLine.getOrder_Release_Key())) {
			throwErrorForContainerDetail(
					oEnv,
					oContainerDetail,
					"YFS10127",
					null);
		}
		if (YFCObject.isVoid(oContainerDetail.getItem_Id())) {
			oContainerDetail.setItem_Id(oShipmentLine.getItem_Id());
		} else if (!YFCObject.equals(oContainerDetail.getItem_Id(), 
				oShipmentLine.getItem_Id()))
		{
			Map oErrorDetails = new HashMap();
			oErrorDetails.put("ContainerDetail ItemID",
					oContainerDetail.getItem_Id());
			oErrorDetails.put("ShipmentLine ItemID",
					oShipmentLine.getItem_Id());
			throwErrorForContainerDetail(
				oEnv,
				oContainerDetail,
				"YFS10345",
				oErrorDetails);
		}
		if (YFCObject.isVoid(oContainerDetail.getProduct_Class())) {
			oContainerDetail.setProduct_Class(oShipmentLine.getProduct_Class());
		}
		if (YFCObject.isVoid(oContainerDetail.getUom())) {
			oContainerDetail.setUom(oShipmentLine.getUom());
		}
	}

	private void updateContainerDetails(YFSContext oEnv,
			YFS_Shipment_Container oShipmentContainer) {
		_cat.beginTimer("updateContainerDetails");
		try {
			List oContainerDetailList = oShipmentContainer
					.getContainerDetailList();
			List oParentContainerDtlList = new ArrayList();
			YFS_Shipment oShipment = oShipmentContainer.getShipment();
			Iterator oIter = oContainerDetailList.iterator();
			while (oIter.hasNext()) {
				YFS_Container_Details oContainerDetail = (YFS_Container_Details) oIter
						.next();
				oContainerDetail.setShipment(oShipment);
				// On a WMS node any container detail that is being deleted, is new or has changed
				// raises YDM00218, so only unchanged details get past this check.
				if ((_bWMSNode)) {
					// No create, update or delete of container details is allowed on a WMS node
					if (YFCObject.equals(oContainerDetail.getAction(),
								"Delete")
							|| oContainerDetail.isNewRecord()
							|| oContainerDetail.hasChanged()) {
						Map oErrorDetails = new HashMap();
						oErrorDetails.put("TableName", YFS_Container_Details
								.getTableCode());
						oErrorDetails.put("Action", oContainerDetail
								.getAction());
						throwErrorForContainerDetail(oEnv, oContainerDetail,
								"YDM00218", oErrorDetails);
					}
				}
				_cat.debug("updating container Detail "
						+ oContainerDetail.getShipment_Line_Key());
				// A deleted detail is dropped from the container's list and skips the shipment
				// line lookup and tag serial handling below.
				if (YFCObject.equals(oContainerDetail.getAction(), "Delete")) {
					deleteContainerDetail(oEnv, oContainerDetail, oShipment);
					oIter.remove();
					continue;
				} else if (oContainerDetail.isNewRecord()) {
					_cat.debug("containerDetails is new"
							+ oContainerDetail.getContainer_Details_Key());
					oContainerDetail.setShipment_Key(oShipmentContainer
							.getShipment_Key());
					oContainerDetail
							.setShipment_Container_Key(oShipmentContainer
									.getShipment_Container_Key());
					// A new detail without a shipment line key is tied to the matching line
					// already in the shipment's list. If that line has no shipment key, it is
					// given the detail's key first. No match raises YDM00073.
					if (YFCObject.isVoid(oContainerDetail
							.getShipment_Line_Key())) {
						YFS_Shipment_Line oReadShipmentLine = oContainerDetail
								.getShipmentLine();
						if (YFCObject.isVoid(oReadShipmentLine))
							_cat
									.debug("containerDetails doesn't have shipment line info...");
						if (!YFCObject.isVoid(oReadShipmentLine)
								&& YFCObject.isVoid(oReadShipmentLine
										.getShipment_Key()))
							oReadShipmentLine.setShipment_Key(oContainerDetail
									.getShipment_Key());
						int iIndex = oShipment.getShipmentLineList().indexOf(
								oReadShipmentLine);
						if (iIndex < 0) {
							throwErrorForContainerDetail(
									oEnv,
									oContainerDetail,
									"YDM00073",
									null);
						}
						YFS_Shipment_Line oShipmentLine = (YFS_Shipment_Line) oShipment
								.getShipmentLineList().get(iIndex);
						oContainerDetail.setShipment_Line_Key(oShipmentLine
								.getShipment_Line_Key());
						oContainerDetail.setShipmentLine(oShipmentLine);
					}
					// Details for which createContainerDetail returns true are collected here.
					// They are expanded and removed from the container only after this loop ends,
					// so the running iterator is not disturbed.
					if (createContainerDetail(oEnv, oContainerDetail, oShipment))
						oParentContainerDtlList.add(oContainerDetail);
				} else if (oContainerDetail.hasChanged()) {
					_cat.debug("containerDetails is modified "
							+ oContainerDetail.getContainer_Details_Key());
					updateContainerDetail(oEnv, oContainerDetail, oShipment);
				}
				saveShipmentLineForContainerDetail(oEnv, oContainerDetail);

				if (oContainerDetail.isShipmentTagSerialListLoaded())
					updateTagSerials(oEnv, null, oContainerDetail);
			}
			handleKitContainerDetails(oEnv, oShipment, oShipmentContainer,
					oParentContainerDtlList);
		} finally {
			_cat.endTimer("updateContainerDetails");
		}
	}

	/*
	 * In order to support Inner Packs We are updating container inner pack as
	 * well.
	 */
	private void updateInnerPacks(YFSContext oEnv,
			YFS_Shipment_Container oShipmentContainer) {
		_cat.beginTimer("updateInnerPacks");
		try {
			List oContainerInnerPackList = oShipmentContainer
					.getContainerInnerPackList();

			YFS_Shipment oShipment = oShipmentContainer.getShipment();

			Iterator oIter = oContainerInnerPackList.iterator();
			while (oIter.hasNext()) {
				YFS_Container_Inner_Pack oContainerInnerPack = (YFS_Container_Inner_Pack) oIter
						.next();
				oContainerInnerPack.setShipment(oShipment);
				_cat.debug("updating container inner pack "
						+ oContainerInnerPack.getShipment_Key());
				if (oContainerInnerPack.isNewRecord()) {
					_cat.debug("oContainerInnerPack is new"
							+ oContainerInnerPack
									.getContainer_Inner_Pack_Key());
					oContainerInnerPack.setShipment_Key(oShipmentContainer
							.getShipment_Key());
					oContainerInnerPack
							.setShipment_Container_Key(oShipmentContainer
									.getShipment_Container_Key());
					createContainerInnerPack(oEnv, oContainerInnerPack,
							oShipment);

				}

				// Requested_Tag_No takes the tag of the last new or changed serial in the list, or
				// "" if none was. The pack is updated even when it was inserted just above.
				if (oContainerInnerPack.isShipmentTagSerialListLoaded()) {
					String sTag = updateTagSerialsForInnerPack(oEnv,
							oContainerInnerPack, oShipment);
					oContainerInnerPack.setRequested_Tag_No(sTag);
					oContainerInnerPack.update();
				}

			}
		} finally {
			_cat.endTimer("updateInnerPacks");
		}
	}

	/*
	 * Inserts the container inner pack into the database.
	 */
	private boolean createContainerInnerPack(YFSContext oEnv,
			YFS_Container_Inner_Pack oContainerInnerPack, YFS_Shipment oShipment) {

		oContainerInnerPack.insert();
		_cat.debug("after inserting oContainerInnerPack"
				+ oContainerInnerPack.getContainer_Inner_Pack_Key());

		// Always returns false, unlike createContainerDetail, so inner packs never go through kit
		// expansion.
		return false;
	}

	/*
	 * Updates Container Inner pack's Tags/Serial list.
	 */
	private String updateTagSerialsForInnerPack(YFSContext oEnv,
			YFS_Container_Inner_Pack oContainerInnerPack, YFS_Shipment oShipment) {
		List tagSerialList = oContainerInnerPack.getShipmentTagSerialList();
		String sTagNo = "";
		Iterator oIter = tagSerialList.iterator();
		while (oIter.hasNext()) {
			YFS_Shipment_Tag_Serial oTagSerial = (YFS_Shipment_Tag_Serial) oIter
					.next();

			if (oTagSerial.isNewRecord()) {
				sTagNo = YDMTagUtils.getTagNo(oEnv, oShipment,
						oContainerInnerPack, oTagSerial);
				oTagSerial.setContainer_Inner_Pack_Key(oContainerInnerPack
						.getContainer_Inner_Pack_Key());
				// The tag number is set before validation, so the validator sees the generated
				// value.
				oTagSerial.setTag_Number(sTagNo);
				YDMContainerCommon.getInstance().validateShipmentTagSerial(
						oEnv, oTagSerial);
				_cat.debug("<-------creating tag serial------->");
				oTagSerial.setContainerInnerPack(oContainerInnerPack);
				// The serial covers every unit in the pack. For example, 6 per inner pack times 4
				// inner packs gives a quantity of 24.
				oTagSerial.setQuantity(oContainerInnerPack
						.getInner_Pack_Quantity()
						* oContainerInnerPack.getNo_Of_Inner_Packs());
				createShipmentTagSerialForInnerPack(oEnv, oTagSerial);
			} else if (oTagSerial.hasChanged()) {
				YDMContainerCommon.getInstance().validateShipmentTagSerial(
						oEnv, oTagSerial);
				_cat.debug("<-------updating tag serial------->");
				sTagNo = oTagSerial.getTag_Number();
				oTagSerial.update();
			}

		}
		return sTagNo;
	}

	/*
	 * Inserts Shipment Tag Serial in the database after setting default
	 * parameters.
	 */
	private void createShipmentTagSerialForInnerPack(YFSContext oEnv,
			YFS_Shipment_Tag_Serial oTagSerial) {
		YDMContainerCommon.getInstance().setDefaultsForTagSerial(
					oEnv, oTagSerial);
		oTagSerial.insert();
		if (YFCLogUtil.isVerboseEnabled())
			_cat.debug("after inserting shipment Tag serial in create Tag serial "
					+ oTagSerial.getTag_Number()
					+ oTagSerial.getContainer_Inner_Pack_Key());

	}
	
	private void handleKitContainerDetails(YFSContext oEnv,YFS_Shipment oShipment,
			YFS_Shipment_Container oShipmentContainer,
			List oParentContainerDtlList) {
		_cat.beginTimer("handleKitContainerDetails");
		try {
			Iterator oIter = oParentContainerDtlList.iterator();
			while (oIter.hasNext()) {
				YFS_Container_Details oContainerDetail = (YFS_Container_Details) oIter
						.next();
				createComponentContainerDetails(oEnv, oContainerDetail,
						oShipmentContainer);
				oShipmentContainer.getContainerDetailList().remove(
						oContainerDetail);
			}
		} finally {
			_cat.endTimer("handleKitContainerDetails");
		}
	}

	private void saveShipmentLineForContainerDetail(YFSContext oEnv,
			YFS_Container_Details oContainerDetail) {
		_cat.beginTimer("saveShipmentLineForContainerDetail");
		try {
			YFS_Shipment oShipment = oContainerDetail.getShipment();
			YFS_Shipment_Line oTempShipmentLine = YFS_Shipment_Line
					.newInstance(oEnv);
			oTempShipmentLine.setShipment_Line_Key(oContainerDetail
					.getShipment_Line_Key());
			int iIndex = oShipment.getShipmentLineList().indexOf(
					oTempShipmentLine);
			_cat.debug("checking for deleted Shipment Line. Index value is:: "
					+ iIndex);
			// A detail whose shipment line is no longer in the shipment is an error only when it
			// still holds a positive quantity. Zero-quantity details are left without a line.
			if ((iIndex < 0) && (oContainerDetail.getQuantity() > 0.0)) {
				throwErrorForContainerDetail(
						oEnv,
						oContainerDetail,
						"YDM00073",
						null);
			} else if (iIndex >= 0) {
				YFS_Shipment_Line oShipmentLine = (YFS_Shipment_Line) oShipment
						.getShipmentLineList().get(iIndex);
				oContainerDetail.setShipmentLine(oShipmentLine);
			}
		} finally {
			_cat.endTimer("saveShipmentLineForContainerDetail");
		}
	}

	/**
	 * Returns 0 for a shipment without lines, so the first numbered line gets 1. Lines still at 0
	 * never raise the maximum. For existing lines 1, 2 and 5, the next line is 6.
	 */
	private long getMaxShipmentLineNo(YFS_Shipment oShipment) {
		List oShipmentLineList = oShipment.getShipmentLineList();
		long lMaxLineNo = 0L;
		Iterator oIter = oShipmentLineList.iterator();
		while (oIter.hasNext()) {
			YFS_Shipment_Line oShipmentLine = (YFS_Shipment_Line) oIter.next();
			if (oShipmentLine.getShipment_Line_No() > lMaxLineNo)
				lMaxLineNo = oShipmentLine.getShipment_Line_No();
		}
		return lMaxLineNo;
	}

	private boolean hasShipmentWeightVolumeChanged(YFSContext oEnv,
			YFS_Shipment oShipment) {
		boolean bRecomputeWeightVolume = false;
		// Lines are only scanned when total weight or total volume was not passed in. This returns
		// true at the first deleted or cancelled line, changed line whose Quantity changed, or new
		// line with a positive quantity.
		if (!hasTotalWeightPassed() || !hasTotalVolumePassed()) {
			List oShipmentLineList = oShipment.getShipmentLineList();
			Iterator oIter = oShipmentLineList.iterator();
			do {
				if (!oIter.hasNext())
					break;
				YFS_Shipment_Line oShipmentLine = (YFS_Shipment_Line) oIter
						.next();
				if (YFCObject.equals(oShipmentLine.getAction(), "Delete")
						|| YFCObject.equals(oShipmentLine.getAction(), "Cancel")) {
					bRecomputeWeightVolume = true;
					break;
				}
				if (!oShipmentLine.hasChanged()
						|| !hasAttributeChanged(oShipmentLine, "Quantity"))
					if (!oShipmentLine.isNewRecord()
							|| !YFCDoubleUtils.greaterThan(oShipmentLine
									.getQuantity(), 0.0))
						continue;
				bRecomputeWeightVolume = true;
				break;
			} while (true);
		}
		return bRecomputeWeightVolume;
	}

	/*
	 * Marks whether the shipment attributes have to be recomputed.
	 */
	private void setRecomputeShipmentAttributes(boolean aValue) {
		recomputeShipmentAttributes = aValue;
	}

	private boolean recomputeShipmentAttributes() {
		return recomputeShipmentAttributes;
	}

	private void updateShipmentLines(YFSContext oEnv, YFS_Shipment oShipment) {
		_cat.beginTimer("updateShipmentLines");
		try {
			beforeHandleBundleLines(oEnv, oShipment);
			handleInvoices(oEnv, oShipment);
			List oShipmentLineList = oShipment.getShipmentLineList();
			// Lines are sorted before processing, so new line numbers and the order of side
			// effects follow the sorted order.
			sortShipmentLines(oShipmentLineList);
			Map oModifiedKitParentMap = new HashMap();
			List oCreatedLineList = new ArrayList();
			YDMInventoryUtil oInvUtil = new YDMInventoryUtil();
			int count = 0;
			boolean computeNumOfCartons = false;
			// Order line schedules already used by the lines processed in this call

			List<YFS_Order_Line_Schedule> usedOlsList = new ArrayList<YFS_Order_Line_Schedule>();

			Iterator oIter = oShipmentLineList.iterator();
			while (oIter.hasNext()) {
				YFS_Shipment_Line oShipmentLine = (YFS_Shipment_Line) oIter
						.next();
				oShipmentLine.setShipment(oShipment);
				_cat.debug("no of lines = " + ++count);
				if (YFCObject.equals(oShipmentLine.getAction(), "Delete")) {
					bPerformTaskQUpdates = true;
					_deletedShipmentLineList.add(oShipmentLine);
					// Deleted lines are recorded in _deletedShipmentLineList. Cancelled lines are
					// not, but a cancel of a positive quantity marks bIsAnyLineQtyReduced.
					deleteShipmentLine(oEnv, oShipmentLine, false,usedOlsList);
					oIter.remove();
					setRecomputeShipmentAttributes(true);
					computeNumOfCartons = true;
				} else if (YFCObject.equals(oShipmentLine.getAction(), "Cancel")) {
					// Cancelled shipment lines are deleted as well
					bPerformTaskQUpdates = true;

					if (YFCDoubleUtils.greaterThan(oShipmentLine.getQuantity(),
							0.0))
						bIsAnyLineQtyReduced = true;
					deleteShipmentLine(oEnv, oShipmentLine, true,usedOlsList);
					oIter.remove();
					setRecomputeShipmentAttributes(true);
					computeNumOfCartons = true;
				} else {
					// Catch weight is validated only when the confirm-ship attribute is set and
					// the line's order is on the system. This runs for new, changed and unchanged
					// lines alike.
					if (getConfirmShipAttr() && oShipmentLine.isOrderAvailableOnSystem()) {						
							YDMShipmentCatchWeightHandler oCatchWeight = new YDMShipmentCatchWeightHandler();
							oCatchWeight.validateShipmentLineForCatchWeight(oEnv, oShipmentLine);
					}
					if (oShipmentLine.isNewRecord()) {
						bPerformTaskQUpdates = true;
						oShipmentLine
								.setShipment_Key(oShipment.getShipment_Key());
						// Only a line without a number is numbered. Because earlier new lines
						// already carry their numbers, each further new line gets the next one.
						if (oShipmentLine.getShipment_Line_No() == 0L) {
							long lNextLineNo = getMaxShipmentLineNo(oShipment) + 1L;

							oShipmentLine.setShipment_Line_No(lNextLineNo);
						}
						/*
						 * A new line with zero quantity is only allowed for a
						 * bundle parent
						 */
						if (YFCDoubleUtils.equals(oShipmentLine.getQuantity(),
								0.0)
								&& !oShipmentLine.isBundleParentLine()) {
							throwErrorForShipmentLine(oEnv,
									oShipmentLine, "YDM00110", null);
						}
						createShipmentLine(oEnv, oShipmentLine,usedOlsList);
						oCreatedLineList.add(oShipmentLine);
						computeNumOfCartons = true;

					} else if (oShipmentLine.hasChanged()) {
						_cat.debug(oShipmentLine.getShipment_Line_No()
								+ " has changed ");
						updateShipmentLine(oEnv, oShipmentLine,
								oModifiedKitParentMap,usedOlsList);
						// A changed line whose actual quantity drops to zero leaves the shipment's
						// list but is kept in _oZeroQtyLineList. Its tags, instructions and audit
						// record are still handled below.
						if (YFCDoubleUtils.equals(oShipmentLine
								.getShipmentLineActualQuantity(), 0.0)) {
							oIter.remove();
							_oZeroQtyLineList.add(oShipmentLine);
						}
						setRecomputeShipmentAttributes(true);
						computeNumOfCartons = true;
					}
					if (oShipmentLine.isShipmentTagSerialListLoaded()) {
						_cat.debug(" updating tag serials for line ");
						updateTagSerials(oEnv, oShipmentLine, null);
					}
					if (oShipmentLine.isShipmentLineInvAttRequestLoaded()) {
						_cat.debug(" updating requested tags ");
						updateShipmentLineRequestedTag(oEnv, oShipmentLine);
					}
					if (oShipmentLine.isShipmentLineInstructionListLoaded()) {
						_cat.debug("its getting updated here");
						updateShipmentLineInstructions(oEnv, oShipmentLine);

					}
					YCPAuditHeaderHandler.createAuditHeaderRecord(oEnv, oShipmentLine, oShipment.getReasonCode(), oShipment.getReasonText());
				}
			}
			// The bundle hierarchy is validated while removed components are still in the line
			// list. They are taken out afterwards.
			validateBundleHierarchyChange(oEnv, oShipment);
			oShipment.getShipmentLineList().removeAll(_deletedComponentList);
			oShipment.getShipmentLineList().removeAll(_oZeroQtyComponentList);
			// Deleted components are reported together with the deleted lines. Zero-quantity
			// components are only removed from the list.
			_deletedShipmentLineList.addAll(_deletedComponentList);
			handleKitLines(oEnv, oShipment, oModifiedKitParentMap,
					oCreatedLineList);
			afterHandleBundleLines(oEnv, oShipment, true);
			setShippingDates(oEnv, oShipment, oCreatedLineList);
			/*
			 * Update inventory tags when inventory tags are required and the
			 * order is not available on the system.
			 */
			if (IsInventoryTagRequired() && !getOrderAvailableOnSystemFlag()) {
				oInvUtil.updateInventoryTagIfRequired(oEnv, oShipment,
						oReqTagLineSet);
			}
			// If any line has been added, changed or removed,
			// recompute the number of cartons
			if (!hasTotalVolumePassed() || !hasTotalWeightPassed() ) {
				if (computeNumOfCartons) {
					setNumberOfCartonsOnShipment(oEnv, oShipment);
				}
			}
		} finally {
			_cat.endTimer("updateShipmentLines");
		}
	}

    private void updateShipmentLineRequestedTag(YFSContext oEnv, YFS_Shipment_Line oShipmentLine) {
        _cat.beginTimer("updateShipmentLineRequestedTag");
        try {
            YFS_Shipment_Line_Req_Tag oReqTag = oShipmentLine.getShipmentLineInvAttRequest();
            if (YFCObject.isVoid(oReqTag)) {
                return;
            } else {
                _cat.debug("oReqTag is not void");
            }
            YFCDocument reqTagDoc = YFCDocument.createDocument("ShipmentLineInvAttRequest");
            reqTagDoc.getDocumentElement().createChild("Extn");
            YFCElement reqTagElem = oReqTag.getXML(reqTagDoc, reqTagDoc.getDocumentElement());

            // TagNumber is removed from the copy passed to getTagNo, so the stored tag number is
            // not part of its input.
            reqTagElem.removeAttribute("TagNumber");

            String sTagNo = YDMTagUtils.getTagNo(oEnv, oShipmentLine.getShipment(), oShipmentLine, reqTagElem);
            // If the order is not available on the system, the computed tag replaces the stored
            // one. Otherwise the computed tag must equal the stored one, or YFS10415 is raised.
            if (oShipmentLine.isOrderAvailableOnSystem() == false) {
                _cat.debug("updating req tag with new values");
                oReqTag.setTag_Number(sTagNo);
                oReqTag.setShipment_Line_Key(oShipmentLine.getShipment_Line_Key());
                oReqTag.setShipment_Key(oShipmentLine.getShipment_Key());
                // A void tag is stored on the line as null, not as an empty value.
                oShipmentLine.setRequested_Tag_No(YFCCommon.isVoid(sTagNo) ? null : sTagNo);
                oShipmentLine.setShipmentLineInvAttRequest(oReqTag);

                // A request tag seen for the first time is inserted, and one already stored is
                // updated.
                if (oReqTag.isNewRecord()) {
                    oReqTag.insert();
                } else {
                    oReqTag.update();
                }
                oShipmentLine.update();

                // Lines are collected only when inventory tags are required. The set keeps the
                // order given by lineTagComparator.
                if (bIsInventoryTagRequired) {
                    oReqTagLineSet.add(oShipmentLine);
                }
            } else if (YFCObject.equals(sTagNo, oReqTag.getTag_Number()) == false) {
                /*
                 * Error 10415
                 */
                Map oErrorDetails = new HashMap();
                oErrorDetails.put("Name", "RequestedTagNo");
                throwErrorForShipmentLine(oEnv, oShipmentLine, "YFS10415", oErrorDetails);
            }
        } finally {
            _cat.endTimer("updateShipmentLineRequestedTag");
        }
    }

    private void setShippingDates(YFSContext oEnv, YFS_Shipment oShipment, List oCreatedLineList) {

        _cat.beginTimer("setShippingDates");
        try {
            YTimestamp oExpectedShipmentDate = oShipment.getExpected_Shipment_Date();

            // Shipping dates are recalculated only if the Order Available on System flag is set
            // and they have not been calculated yet
            if (getOrderAvailableOnSystemFlag() == true) {
                if (getIsShippingDatesCalculated() == true) {
                    return;
                }
            } else {
                return;
            }

            // An empty list leaves the shipment dates as they are, and the pick-date check below
            // then compares the date with itself.
            List oOrderReleaseList = getDistinctOrderReleasesForLines(oEnv, oCreatedLineList);
            Iterator oIter = oOrderReleaseList.iterator();
            while (oIter.hasNext()) {
                YFS_Order_Release oOrderRelease = (YFS_Order_Release) oIter.next();
                YFS_Esp_Terms oEspTerms = YDMEspEvaluatorUtils.fetchESPTerms(oEnv, oShipment.getEnterprise_Code(), oShipment.getBuyer_Organization_Code(),
                        oShipment.getSeller_Organization_Code(), oShipment.getFreight_Terms());
                // Without ESP terms the shipment delay is taken as 0 days.
                int iDelayDays = (oEspTerms != null) ? (int)oEspTerms.getShipment_Delay_Days() : 0;
                YFCDate oRequestedShipDate = oShipment.getRequested_Shipment_Date();
                YFCDate mustShipBeforeDate = oShipment.getMust_Ship_Before_Date();
                YFCDate oInputReqShipDate = oOrderRelease.getReq_Ship_Date();
                YFCDate oCustReqShipDate = oOrderRelease.getCust_Req_Ship_Date();
                YFCDate oInputReqCancelDate = oOrderRelease.getReq_Cancel_Date();
                YFCDate oInputReqDeliveryDate = oOrderRelease.getReq_Delivery_Date();
                YDMFindShipmentToConsolidateTo oFindShipToConsld = new YDMFindShipmentToConsolidateTo();
                // A null result means this release falls outside the shipment's shipping window.
                YFCDate oMustShipBeforeDateForRelease = oFindShipToConsld.isReleaseWithinDateRange(oEnv, oRequestedShipDate, oCustReqShipDate, mustShipBeforeDate,
                        oInputReqShipDate, oInputReqCancelDate, iDelayDays);

                if (oMustShipBeforeDateForRelease != null) {
                    oFindShipToConsld.setShippingDates(oEnv, oShipment, mustShipBeforeDate, oMustShipBeforeDateForRelease, oRequestedShipDate, oInputReqShipDate);
                    oFindShipToConsld.setDeliveryDates(oEnv, oShipment, oInputReqShipDate, oInputReqDeliveryDate);
                } else {
                    // With the override set, a release outside the window is skipped and the
                    // shipment dates stay as the earlier releases left them.
                    if (getOverrideShippingWindow() == false) {
                        Map oErrorDetails = new HashMap();
                        oErrorDetails.put("MustShipBeforeDate", oShipment.getMust_Ship_Before_Date().toString());
                        oErrorDetails.put("RequestedShipmentDate", oShipment.getRequested_Shipment_Date().toString());
                        oErrorDetails.put("ExpectedShipmentDate", oShipment.getExpected_Shipment_Date().toString());
                        oErrorDetails.put("OrderRelease ReqShipDate", oOrderRelease.getReq_Ship_Date().toString());
                        oErrorDetails
                        .put("OrderRelease ReqCancelDate", oOrderRelease.getReq_Cancel_Date().toString());
                        throwErrorForShipment(oEnv, oShipment, "YDM00237", oErrorDetails);
                    }
                }
            }

            YTimestamp oChangedExpectedShipmentDate = oShipment.getExpected_Shipment_Date();

            // The comparison is against the date read before the loop, so the expected pick date
            // moves only when the releases pushed the expected shipment date later and the
            // Pack_And_Hold flag is "N".
            if ((oChangedExpectedShipmentDate.gt(oExpectedShipmentDate, true)) && (YFCObject.equals(oShipment.getPack_And_Hold(), "N"))) {
                oShipment.setExpected_Pick_Date(oChangedExpectedShipmentDate);
            }
        } finally {
            _cat.endTimer("setShippingDates");
        }
    }

    private List getDistinctOrderReleasesForLines(YFSContext oEnv, List oCreatedLineList) {
        List retList = new ArrayList();

        Iterator oIter = oCreatedLineList.iterator();
        while (oIter.hasNext()) {
            YFS_Shipment_Line oShipmentLine = (YFS_Shipment_Line) oIter.next();
            YFS_Order_Release oOrderRelease = oShipmentLine.getOrderRelease();
            if (oOrderRelease == null) {
                continue;
            }
            // Lines with no order release are skipped, and a release shared by several lines is
            // kept once, in order of first appearance.
            if (retList.contains(oOrderRelease) == false) {
                retList.add(oOrderRelease);
            }
        }
        return retList;
    }

    public static void afterHandleBundleLines(YFSContext oEnv, YFS_Shipment oShipment, boolean bUpdateDB) {
        _cat.beginTimer("afterHandleBundleLines");
        try {
            YDMShipmentGraph oGraph;
            List oShipmentLineList = oShipment.getShipmentLineList();

            oGraph = YDMShipmentGraphUtil.getShipmentBundleGraph(oEnv, oShipmentLineList, oShipment, new YDMShipmentGraph());

            Iterator oIter = oGraph.getNodes().iterator();
            while (oIter.hasNext()) {
                YDMShipmentGraphNode oNode = (YDMShipmentGraphNode) oIter.next();
                // Only top-level roots start the walk. Nested bundle parents are reached by the
                // recursion, so starting from them as well would handle them twice.
                if (oNode.isBundleParentNode() && !oNode.isBundleComponentNode()) {
                    propagateAndSetQtyUpTheHierarchy(oNode, bUpdateDB);
                }
            }
        } finally {
            _cat.endTimer("afterHandleBundleLines");
        }
    }

    /**
     * This method does the following:
     * - Validates and defaults component lines of new bundle parents
     * - Pulls lines for which order was made available on system
     * - Propagates quantity down the hierarchy.
     * - Propagates action down and up the hierarchy
     */
    private void beforeHandleBundleLines(YFSContext oEnv, YFS_Shipment oShipment) {
        _cat.beginTimer("****beforeHandleBundleLines****");
        try {
            YDMShipmentGraph oGraph;

            List oShipmentLineList = oShipment.getShipmentLineList();

            oGraph = YDMShipmentGraphUtil.getShipmentBundleGraph(oEnv, oShipmentLineList, oShipment, new YDMShipmentGraph());
            oGraph.setShipOrderTransaction(getCreateConfirmShipAttr());

            // The recursive walks below follow child nodes and would not end on a cycle, so a
            // cycle is rejected first.
            checkCircularDependency(oGraph);

            List oBundleRoots = new ArrayList();
            Map oPullLineMap = new HashMap();
            Iterator oIter = oGraph.getNodes().iterator();
            while (oIter.hasNext()) {
                YDMShipmentGraphNode oNode = (YDMShipmentGraphNode) oIter.next();
                YFS_Shipment_Line oShipmentLine = oNode.getShipmentLine();
                _cat.verbose("Parent shipment line key is : " + oShipmentLine.getParent_Shipment_Line_Key());
                if (oShipmentLine.isBundleParentLine() && !oShipmentLine.isBundleComponentLine()) {
                    _cat.verbose("Bundle Root item id is : " + oShipmentLine.getItem_Id());
                    oBundleRoots.add(oNode);

                    // New bundle parents get their components validated and defaulted. For
                    // existing parents, quantity or action changes are pushed down to their
                    // components.
                    if (oShipmentLine.isNewRecord()) {
                        // New bundle parent line.
                        validateAndDefaultBundleComponentLines(oEnv, oShipment, oShipmentLine);
                    } else {
                        // This is an existing bundle parent.
                        propagateBundleQtyOrActionDownTheHierarchy(oEnv, oShipment, oShipmentLine, oNode);
                    }
                } else if (oShipmentLine.isNewRecord() && oShipmentLine.isBundleComponentLine() && oShipmentLine.isOrderAvailableOnSystem()) {
                    // New component lines of an order available on system are pulled up to their root here.
                    if (oShipmentLine.isBundleParentLine()) {
                        // An intermediate bundle line: its own components are defaulted before pulling.
                        validateAndDefaultBundleComponentLines(oEnv, oShipment, oShipmentLine);
                    }
                    // oPullLineMap lives across the whole loop, so components pulled for the same
                    // order line add up their quantities.
                    pullBundleParentLineUptoRoot(oEnv, oShipment, oShipmentLine, oGraph, oPullLineMap);
                }
            }

            // This runs only after every root's down-propagation and every pull is done, so
            // actions go up from the final state of the components.
            propagateBundleActionUpTheHierarchy(oEnv, oGraph, oBundleRoots);
        } finally {
            _cat.endTimer("****beforeHandleBundleLines****");
        }
    }

    private void propagateBundleActionUpTheHierarchy(YFSContext oEnv, YDMShipmentGraph oGraph, List oBundleRoots) {

        try {
            _cat.beginTimer("****propagateBundleActionUpTheHierarchy****");

            Iterator oIter = oBundleRoots.iterator();
            while (oIter.hasNext()) {
                YDMShipmentGraphNode oNode = (YDMShipmentGraphNode) oIter.next();
                setAndPropagateActionUpTheHierarchy(oNode);
            }
        } finally {
            _cat.endTimer("****propagateBundleActionUpTheHierarchy****");
        }

    }

    private void setAndPropagateActionUpTheHierarchy(YDMShipmentGraphNode oNode) {

        try {
            _cat.beginTimer("****setAndPropagateActionUpTheHierarchy****");
            YFS_Shipment_Line oShipmentLine = oNode.getShipmentLine();

            // A parent that is already cancelled or deleted keeps its own action, and its children
            // are not visited.
            if (YFCObject.equals(oShipmentLine.getAction(), "Cancel") || YFCObject.equals(oShipmentLine.getAction(), "Delete")) {
                return;
            }

            Iterator oIter = oNode.getChildNodes().iterator();
            while (oIter.hasNext()) {
                YDMShipmentGraphNode oChildNode = (YDMShipmentGraphNode) oIter.next();

                if (oChildNode.isBundleParentNode()) {
                    // Nested parents are settled first, so their grouped action reflects their own
                    // components.
                    setAndPropagateActionUpTheHierarchy(oChildNode);
                }

                /**
                 * The parent takes the grouped delete or cancel action of its children;
                 * as soon as a child has no such action, no action is taken from the children.
                 */
                String sGroupAction = oChildNode.getGroupedActionOfDeleteOrCancel();
                _cat.verbose("Getting grouped action as : " + sGroupAction+" From children with parent as : "+ oShipmentLine.getItem_Id());
                oNode.setActionFromChildren(sGroupAction);

                // The loop stops at the first child with no grouped delete or cancel action, after
                // that empty value has already been passed on.
                if (YFCObject.isVoid(sGroupAction)) {
                    break;
                }
            }

            // The line's action is overwritten only when an action came from the children.
            if(oNode.getActionFromChildren()!= null){
                _cat.verbose("Setting bundle parent line with item : " + oShipmentLine.getItem_Id()+" action as : "+oNode.getActionFromChildren());
                oShipmentLine.setAction(oNode.getActionFromChildren());
            }

        } finally {
            _cat.endTimer("****setAndPropagateActionUpTheHierarchy****");
        }
    }

    private static void propagateAndSetQtyUpTheHierarchy(YDMShipmentGraphNode oNode, boolean bUpdateDB) {

        try {
            _cat.beginTimer("****propagateAndSetQtyUpTheHierarchy****");

            double dQtyFromComp = 0.0;
            double dOverShipQtyFromComp = 0.0;

            YFS_Shipment_Line oShipmentLine = oNode.getShipmentLine();

            // calculate qty from component
            Iterator oIter = oNode.getChildNodes().iterator();
            while (oIter.hasNext()) {
                YDMShipmentGraphNode oChildNode = (YDMShipmentGraphNode) oIter.next();
                if (oChildNode.isBundleParentNode()) {
                    // Recursing first settles nested bundle parents bottom-up before their
                    // quantities are used here.
                    propagateAndSetQtyUpTheHierarchy(oChildNode, bUpdateDB);
                }
                double dLineQty = oChildNode.getQuantity();
                _cat.verbose("oChildNode.getQuantity() is : " + dLineQty);

                double dLineOverShipQty = oChildNode.getOverShipQuantity();
                _cat.verbose("oChildNode.getOverShipQuantity() is : " + dLineOverShipQty);

                double dKitQty = oChildNode.getShipmentLine().getKit_Qty();

                // Children with a kit quantity of 0 or less are ignored. If every child is
                // ignored, the parent quantity becomes 0.
                if (YFCDoubleUtils.greaterThan(dKitQty, 0)) {
                    if (YFCDoubleUtils.greaterThan(dLineQty, 0)) {
                        // The parent needs enough kits to cover its most demanding component. For
                        // example, component A at 7 with kit qty 3 needs ceil(2.33) = 3, and
                        // component B at 4 with kit qty 2 needs 2, so the parent quantity is 3.
                        double dTempQty = Math.ceil(dLineQty / dKitQty);
                        dQtyFromComp = Math.max(dTempQty, dQtyFromComp);

                    }
                    if (YFCDoubleUtils.greaterThan(dLineOverShipQty, 0)) {
                        double dTempQty = Math.ceil(dLineOverShipQty / dKitQty);
                        dOverShipQtyFromComp = Math.max(dTempQty, dOverShipQtyFromComp);

                    }
                }
            }
            _cat.verbose("Quantity from components of item: " + oShipmentLine.getItem_Id() + " is " + dQtyFromComp);
            _cat.verbose("Over Ship Quantity from components of item: " + oShipmentLine.getItem_Id() + " is " + dOverShipQtyFromComp);

            boolean bUpdateRequired = false;

            // The line is marked for update only when a value really changes, so unchanged parents
            // are not written.
            if (!YFCObject.equals(dQtyFromComp, oShipmentLine.getQuantity())) {
                bUpdateRequired = true;
                oShipmentLine.setQuantity(dQtyFromComp);
            }

            if (!YFCObject.equals(dOverShipQtyFromComp, oShipmentLine.getOver_Ship_Quantity())) {
                bUpdateRequired = true;
                oShipmentLine.setOver_Ship_Quantity(dOverShipQtyFromComp);
            }

            // The original quantity is only raised to the actual quantity, never lowered.
            if (YFCDoubleUtils.lessThan(oShipmentLine.getOriginal_Quantity(), oShipmentLine.getShipmentLineActualQuantity())) {
                bUpdateRequired = true;
                oShipmentLine.setOriginal_Quantity(oShipmentLine.getShipmentLineActualQuantity());
            }


            // When bUpdateDB is false, the changes stay on the in-memory line only.
            if (bUpdateRequired && bUpdateDB) {
                oShipmentLine.update();
            }
        } finally {
            _cat.endTimer("****propagateAndSetQtyUpTheHierarchy****");
        }
    }

    private void propagateBundleQtyOrActionDownTheHierarchy(YFSContext oEnv, YFS_Shipment oShipment, YFS_Shipment_Line oShipmentLine, YDMShipmentGraphNode oNode) {

        try {
            _cat.beginTimer("****propagateBundleQtyOrActionDownTheHierarchy****");

            // An empty action means the parent is neither deleted nor cancelled, so only a
            // quantity change is pushed down.
            String sAction = "";
            double dChangeInQty = 0.0;
            _cat.verbose("oShipmentLine's item id is : " + oShipmentLine.getItem_Id());
            if (YFCObject.equals(oShipmentLine.getAction(), "Delete") || YFCObject.equals(oShipmentLine.getAction(), "Cancel")) {
                sAction = oShipmentLine.getAction();
                _cat.verbose("Propagating Bundle Parent Shipment line action down the hierarchy (action is): " + sAction);
            } else {
                // When no old Quantity is recorded, the change stays 0 and no quantity is pushed
                // down.
                Double oldValue = (Double) oShipmentLine.getOldValue("", "Quantity");
                double dOldQty = 0.0;
                if (oldValue != null) {
                    dOldQty = oldValue.doubleValue();
                    dChangeInQty = (oShipmentLine.getQuantity() - dOldQty);
                }
                _cat.verbose("Propagating Bundle Parent Shipment line qty change (dChanegInQty is): " + dChangeInQty);
            }

            Iterator oIter = oNode.getChildNodes().iterator();
            while (oIter.hasNext()) {
                YDMShipmentGraphNode oChildNode = (YDMShipmentGraphNode) oIter.next();

                _cat.verbose("Propagating down for line with item: " + oChildNode.getShipmentLine().getItem_Id());

                // delete and cancellation cases.
                if (!YFCObject.isVoid(sAction)) {
                    _cat.verbose("Setting action : " + sAction + " on component lines");
                    oChildNode.setActionOnLinesTo(sAction);
                }
                // qty change
                else if (!YFCDoubleUtils.equals(dChangeInQty, 0.0)) {
                    _cat.verbose("Propagating change in qty");
                    // A parent reduced to zero sets every component to zero instead of scaling the
                    // change.
                    if (YFCDoubleUtils.equals(oShipmentLine.getQuantity(), 0)) {
                        _cat.verbose("Setting component line qtys to zero");
                        oChildNode.setLineQtysTo(0.0);
                    }
                    else if (YFCDoubleUtils.greaterThan(oChildNode.getShipmentLine().getKit_Qty(), 0.0)) {
                        _cat.verbose("Propagating change in qty for kit_qty > 0");
                        // The change is scaled by the component's kit quantity. For example, a
                        // parent raised by 2 with kit qty 3 raises the component by 6. Components
                        // with kit qty 0 get no change.
                        oChildNode.distributeChangeInQty(dChangeInQty * oChildNode.getShipmentLine().getKit_Qty());
                    }
                }

                if (oChildNode.isBundleParentNode()) {
                    // The child is a new record and it has no action on it, then it may be a new bundle parent.
                    if (YFCObject.isVoid(sAction) && oChildNode.getShipmentLine().isNewRecord()) {
                        validateAndDefaultBundleComponentLines(oEnv, oShipment, oChildNode.getShipmentLine());
                    } else {
                        propagateBundleQtyOrActionDownTheHierarchy(oEnv, oShipment, oChildNode.getShipmentLine(), oChildNode);
                    }
                }
            }
        } finally {
            _cat.endTimer("****propagateBundleQtyOrActionDownTheHierarchy****");
        }
    }

    private void checkCircularDependency(YDMShipmentGraph oGraph) {

        _cat.beginTimer("checkCircularDependency");

        try {
            if (oGraph.isCircularDependency()) {
                int j = 1;
                YFCException ex = new YFCException("YFS10446");
                Iterator i = oGraph.getNodes().iterator();
                while (i.hasNext()) {
                    YDMShipmentGraphNode oNode = (YDMShipmentGraphNode) i.next();
                    if (oNode.isPartOfCircularDependency()) {
                        // The attributes are numbered from 1 in node order, e.g. ShipmentLineKey1,
                        // ShipmentLineNo1, ShipmentLineKey2, and so on.
                        ex.setAttribute("ShipmentLineKey" + j, oNode.getName());
                        ex.setAttribute("ShipmentLineNo" + j, String.valueOf(oNode.getShipmentLine().getShipment_Line_No()));
                        j++;
                    }
                }
                throw ex;
            }
        } finally {
            _cat.endTimer("checkCircularDependency");
        }
    }

    private void pullBundleParentLineUptoRoot(YFSContext oEnv, YFS_Shipment oShipment, YFS_Shipment_Line oBundleComponentLine, YDMShipmentGraph oGraph, Map oPullLineMap) {
        try {
            _cat.beginTimer("****pullBundleParentLineUptoRoot****");
            YFS_Shipment_Line oBundleParentLine = oBundleComponentLine.getBundleParentLine();
            boolean bCreatedNow = false;
            // A missing parent is created here, and the recursion keeps creating parents up the
            // chain until it reaches one that is not a component.
            if (oBundleParentLine == null) {

                bCreatedNow = true;
                // create new parent line to pull.
                oBundleParentLine = createBundleParentLine(oEnv, oShipment, oBundleComponentLine);

                // The new parent is itself a component, so pull its own parent as well.
                if (oBundleParentLine.isBundleComponentLine()) {
                    pullBundleParentLineUptoRoot(oEnv, oShipment, oBundleParentLine, oGraph, oPullLineMap);
                }
            }

            YDMShipmentGraphNode oNode = (YDMShipmentGraphNode) oGraph.getNode(oBundleParentLine);

            List oCompList = null;
            // Pulled components are grouped by the component's order line key. Each list holds
            // every line pulled so far for that key.
            if (!oPullLineMap.containsKey(oBundleComponentLine.getOrder_Line_Key())) {
                oCompList = new ArrayList();
                oPullLineMap.put(oBundleComponentLine.getOrder_Line_Key(), oCompList);
            } else {
                oCompList = (List) oPullLineMap.get(oBundleComponentLine.getOrder_Line_Key());
            }

            oCompList.add(oBundleComponentLine);

            // The bundle parent qty should increase only if the pulled component
            // quantity increases above the previous quantity.
            // If the parent was created now, then there is no need to adjust the parent qty.
            if (oNode == null && !bCreatedNow) {
                double dParentQty = 0;
                double dLineQty = 0;
                Iterator oIter = oCompList.iterator();
                while (oIter.hasNext()) {
                    dLineQty += ((YFS_Shipment_Line) oIter.next()).getQuantity();
                }

                if (YFCDoubleUtils.greaterThan(oBundleComponentLine.getKit_Qty(), 0.0)) {
                    // For example, pulls of 4 and 5 with kit qty 3 give ceil(9 / 3) = 3 parents.
                    dParentQty = Math.ceil(dLineQty / (oBundleComponentLine.getKit_Qty()));
                }

                // The parent quantity is only raised, never lowered by a pull.
                if (YFCDoubleUtils.greaterThan(dParentQty, oBundleParentLine.getQuantity())) {
                    oBundleParentLine.setQuantity(dParentQty);
                }
            }
        } finally {
            _cat.endTimer("****pullBundleParentLineUptoRoot****");
        }
    }

	// Creates the bundle parent line for a bundle component line and links them
	private YFS_Shipment_Line createBundleParentLine(YFSContext oEnv,
			YFS_Shipment oShipment, YFS_Shipment_Line oBundleComponentLine) {
		YFS_Order_Line oBundleParentOrderLine = oBundleComponentLine
				.getOrderLine().getBundleParentLine();
		YFS_Order_Header oOrder = oBundleParentOrderLine.getOrder();
		YFS_Shipment_Line oBundleParentLine = YFS_Shipment_Line
				.newInstance(oEnv);
		oBundleParentLine.setShipment_Line_Key(YFS_Shipment_LineDBHome
				.getInstance().getUniqueKey(oEnv,
						YFS_Shipment_Line.getTableCode()));
		// The new parent line is numbered one above the shipment's current maximum line number.
		oBundleParentLine.setShipment_Line_No(getMaxShipmentLineNo(oShipment)+1);

		oBundleParentLine.setOrder_Header_Key(oOrder.getOrder_Header_Key());
		oBundleParentLine.setOrder_No(oOrder.getOrder_No());
		oBundleParentLine.setOrderHeader(oOrder);
		oBundleParentLine.setOrderLine(oBundleParentOrderLine);
		oBundleParentLine
				.setOrder_Line_Key(oBundleParentOrderLine.getOrder_Line_Key());
		oBundleParentLine.setPrime_Line_No(oBundleParentOrderLine
				.getPrime_Line_No());
		oBundleParentLine.setSub_Line_No(oBundleParentOrderLine.getSub_Line_No());
		oBundleParentLine.setIs_Pickable("N");
		oBundleParentLine.setItem_Id(oBundleParentOrderLine.getItem_Id());
		oBundleParentLine.setItem_Description(oBundleParentOrderLine
				.getItem_Description());
		oBundleParentLine.setUom(oBundleParentOrderLine.getUom());
		oBundleParentLine.setProduct_Class(oBundleParentOrderLine
				.getProduct_Class());
		oBundleParentLine.setKit_Code(oBundleParentOrderLine.getKit_Code());
		oBundleParentLine.setLevel_Of_Service(oBundleParentOrderLine.getLevel_Of_Service());
		// A missing kit quantity on the parent order line is stored as 0.
		double dKitQty = oBundleParentOrderLine.getKit_Qty() == null ? 0
				: oBundleParentOrderLine.getKit_Qty().doubleValue();
		oBundleParentLine.setKit_Qty(dKitQty);
		double dParentQty = 0;
		if (YFCDoubleUtils.greaterThan(oBundleComponentLine.getKit_Qty(), 0)) {
			// Parent quantity is rounded up so that a partial kit still counts as one parent, e.g.
			// component quantity 7 with kit quantity 2 gives ceil(3.5) = 4. When the component's
			// kit quantity is zero or less, the parent stays at 0 and no division happens.
			dParentQty = Math.ceil(oBundleComponentLine.getQuantity()
					/ oBundleComponentLine.getKit_Qty());
		}
		oBundleParentLine.setQuantity(dParentQty);
		// The component is linked to the new parent both by key and by object.
		oBundleComponentLine.setParent_Shipment_Line_Key(oBundleParentLine
				.getShipment_Line_Key());
		oBundleComponentLine.setBundleParentLine(oBundleParentLine);
		oBundleParentLine.setShipment(oShipment);
		oBundleParentLine.setShipment_Key(oShipment.getShipment_Key());
		oShipment.addShipmentLine(oBundleParentLine);
		return oBundleParentLine;
	}

	private void validateAndDefaultBundleComponentLines(YFSContext oEnv,
			YFS_Shipment oShipment, YFS_Shipment_Line oBundleShipmentLine) {
		try {
			_cat.beginTimer("****validateAndDefaultBundleComponentLines****");

			List oBundleComponentLineList = null;
			// With the order on the system, only the passed components are used. Otherwise the
			// catalog is consulted, but only when none were passed.
			if (oBundleShipmentLine.isOrderAvailableOnSystem()) {
				oBundleComponentLineList = oBundleShipmentLine
						.getBundleComponentLineList();
			} else {
				oBundleComponentLineList = oBundleShipmentLine
						.getBundleComponentLineList();
				if (oBundleComponentLineList.size() <= 0) {
					// must default
					setBundleComponentsFromCatalog(oEnv, oShipment,
							oBundleShipmentLine);
					oBundleComponentLineList = oBundleShipmentLine
							.getBundleComponentLineList();

				}

			}

			if (oBundleComponentLineList.size() <= 0) {
				throwErrorForShipmentLine(oEnv, oBundleShipmentLine,
						"YDM80_0002", null);
			}

		} finally {
			_cat.endTimer("****validateAndDefaultBundleComponentLines****");
		}
	}

	// defaults the comps recursively for all lines with the bundle parent line
	private void setBundleComponentsFromCatalog(YFSContext oEnv,
			YFS_Shipment oShipment, YFS_Shipment_Line oBundleShipmentLine) {
		try {
			_cat
					.beginTimer("****void setBundleComponentsFromCatalog****");

			YFS_Item oItem = YDMItemUtils.getItem(oEnv, oBundleShipmentLine,
					oShipment);
			if (oItem.getKit_ItemList().size() > 0) {
				List colCatalogKitLines = oItem.getKit_ItemList();
				_cat.verbose("defaulting " + colCatalogKitLines.size()
						+ " number of components");
				List oBundleComponentList = new ArrayList();
				Iterator i = colCatalogKitLines.iterator();
				while (i.hasNext()) {
					YFS_Kit_Item oKitItem = (YFS_Kit_Item) i.next();
					// Catalog kit entries with zero or negative quantity are skipped entirely.
					if (YFCDoubleUtils.lessThanEqualTo(oKitItem
							.getKit_Quantity(), 0.0)) {
						continue;
					}
					String sComponentItemID = oKitItem.getItemID();
					String sComponentUom = oKitItem.getUom();
					YFS_Item oComponentItem = YCMFactory.getInstance()
							.getItemFactory().getItemDetails(oEnv,
									oShipment.getEnterprise_Code(),
									sComponentItemID, "", sComponentUom);

					// Components in item groups DS and PS are skipped
					if (!YFCObject.equals(oComponentItem.getItem_Group_Code(),
							"DS")
							&& !YFCObject
									.equals(oComponentItem.getItem_Group_Code(),
											"PS")) {

						YFS_Shipment_Line oComponentShipmentLine = YFS_Shipment_Line
								.newInstance(oEnv);
						// The component starts as a copy of the bundle line. It then gets its own
						// fresh key below so it does not share the parent's key.
						oComponentShipmentLine.copyFrom(oBundleShipmentLine);
						oComponentShipmentLine.setKit_Code(oComponentItem
								.getKit_Code());
						oComponentShipmentLine
								.setShipment_Line_Key(YFS_Shipment_LineDBHome
										.getInstance().getUniqueKey(oEnv,
												YFS_Shipment_Line
														.getTableCode()));
						setDefaultsForComponentLineFromKitComponentItem(oEnv,
								oComponentShipmentLine, oKitItem,
								oComponentItem);
						oComponentShipmentLine.setIs_Pickable("Y");
						_cat.verbose("comp qty is for item : "
								+ sComponentItemID + " "
								+ oComponentShipmentLine.getQuantity());
						if (oComponentShipmentLine.isBundleParentLine()) {
							_cat
									.verbose("default components for item: "
											+ sComponentItemID);
							// A component that is itself a bundle is not pickable, like the parent
							// lines created in createBundleParentLine. Its own components are
							// defaulted recursively.
							oComponentShipmentLine
									.setIs_Pickable("N");
							// recursively call
							setBundleComponentsFromCatalog(oEnv, oShipment,
									oComponentShipmentLine);
						}

						// A nested bundle parent that ended up with no components is dropped. It
						// is never numbered, added to the shipment or linked to its parent.
						if (oComponentShipmentLine.isBundleParentLine()
								&& oComponentShipmentLine
										.getBundleComponentLineList().size() <= 0) {
							_cat.verbose("No components for item: "
									+ sComponentItemID + " hence returning");
							// If a component is a parent itself and doesn't
							// have any components then we do not need to
							// default it as parent line.
							continue;
						}

						// This is numbered only after the recursive call, so any nested components
						// have already been added to the shipment by then.
						oComponentShipmentLine
								.setShipment_Line_No(getMaxShipmentLineNo(oShipment)+1);
						oComponentShipmentLine.setShipment(oShipment);
						oComponentShipmentLine.setShipment_Key(oShipment
								.getShipment_Key());
						oShipment.addShipmentLine(oComponentShipmentLine);
						oComponentShipmentLine
								.setBundleParentLine(oBundleShipmentLine);
						oComponentShipmentLine
								.setParent_Shipment_Line_Key(oBundleShipmentLine
										.getShipment_Line_Key());
						oBundleComponentList.add(oComponentShipmentLine);
					}
				}
				oBundleShipmentLine
						.setBundleComponentLineList(oBundleComponentList);
			}
			// If the item has no kit items, this still leaves an empty list that counts as loaded.
			// The caller then sees zero components and raises YDM80_0002.
			if (!oBundleShipmentLine.isBundleComponentLineListLoaded()) {
				// set an empty list so the component list counts as loaded
				List emptyList = new ArrayList();
				oBundleShipmentLine.setBundleComponentLineList(emptyList);
			}

		} finally {
			_cat.endTimer("****void setBundleComponentsFromCatalog****");
		}
	}

	private void handleKitLines(YFSContext oEnv, YFS_Shipment oShipment,
			Map oModifiedKitParentMap, List oCreatedLineList) {
		_cat.beginTimer("handleKitLines");

		try {

			// Components are created and validated before the delete check and the extension
			// point. The extension may hand back a different modified line map, so the field is
			// reassigned from the struct.
			createComponentLines(oEnv, oShipment, oCreatedLineList);
			validateDeleteKitLines(oEnv);

			// Let extensions update the shipment lines for the modified kits
			YCPExtensionPointRegistry epr = YCPExtensionPointRegistry
					.getInstance();
			YDMModifiedKitParentMapStruct struct = new YDMModifiedKitParentMapStruct();
			struct.setKitMap(oModifiedKitParentMap);
			struct.setModifiedShipmentLineMap(_oModifiedShipmentLineMap);
			epr
					.invokeExtensions(
							oEnv,
							"com.pelmevel.ydm.ep.updateShipmentLinesafterChangeShipment",
							struct);
			_oModifiedShipmentLineMap = struct.getModifiedShipmentLineMap();

		} finally {
			_cat.endTimer("handleKitLines");
		}
	}

	private void validateDeleteKitLines(YFSContext oEnv) {
		_cat.beginTimer("validateDeleteKitLines");

		try {

			// Zero-quantity and deleted lines are checked together. A kit component with a kit
			// parent may not be removed or zeroed on its own (YDM00225).
			List oDeletedAndCancelledLineList = new ArrayList(
					_oZeroQtyLineList);
			oDeletedAndCancelledLineList
					.addAll(_deletedShipmentLineList);
			Iterator oIter = oDeletedAndCancelledLineList.iterator();
			while (oIter.hasNext()) {
				YFS_Shipment_Line oShipmentLine = (YFS_Shipment_Line) oIter
						.next();
				if (oShipmentLine.isComponentLine()
						&& oShipmentLine.getKitParentShipmentLine() != null) {
					throwErrorForShipmentLine(oEnv, oShipmentLine,
							"YDM00225", null);
				}
			}

		} finally {
			_cat.endTimer("validateDeleteKitLines");
		}
	}

	private void createComponentLines(YFSContext oEnv, YFS_Shipment oShipment,
			List oCreatedLineList) {
		_cat.beginTimer("createComponentLines");

		try {

			Iterator oIter = oCreatedLineList.iterator();
			while (oIter.hasNext()) {
				YFS_Shipment_Line oShipmentLine = (YFS_Shipment_Line) oIter
						.next();
				// Validation of the input
				if (oShipmentLine.isComponentLine()) {
					validateComponentLine(oEnv, oShipmentLine, oCreatedLineList);
				}

				// Only kit parents that are not bundle parents get their components validated and
				// defaulted here.
				if (oShipmentLine.isParentLine()
						&& oShipmentLine.isBundleParentLine() == false) {
					validateAndDefaultComponentLines(oEnv, oShipment,
							oShipmentLine);
				} // End handle parent line
			} // End handle kit lines in created line list
		} finally {
			_cat.endTimer("createComponentLines");
		}

	}

	private void validateAndDefaultComponentLines(YFSContext oEnv,
			YFS_Shipment oShipment, YFS_Shipment_Line oShipmentLine) {
		_cat.beginTimer("validateAndDefaultComponentLines");

		try {

			List oExpectedComponentLineList = null;
			if (oShipmentLine.isOrderAvailableOnSystem()) {
				oExpectedComponentLineList = getComponentLinesFromOrder(oEnv,
						oShipment, oShipmentLine);
			} else {
				oExpectedComponentLineList = getComponentsFromCatalog(oEnv,
						oShipment, oShipmentLine);
			}

			List oPassedComponentList = new ArrayList(oShipmentLine
					.getComponentShipmentLineList());
			// More passed components than expected is an error. When nothing is expected, neither
			// this check nor the leftover check applies, and passed components are kept as given.
			if (oExpectedComponentLineList.size() > 0
					&& oExpectedComponentLineList.size() < oPassedComponentList
							.size()) {
				throwErrorForShipmentLine(oEnv, oShipmentLine,
						"YDM00224", null);
			}
			// One list is shared by every component created for this parent.
			List<YFS_Order_Line_Schedule> usedOlsList = new ArrayList<YFS_Order_Line_Schedule>();
			Iterator oIter2 = oExpectedComponentLineList.iterator();
			while (oIter2.hasNext()) {
				YFS_Shipment_Line oTempComponentShipmentLine = (YFS_Shipment_Line) oIter2
						.next();
				// The match uses the shipment line class's equals through indexOf.
				int iIndex = oPassedComponentList
						.indexOf(oTempComponentShipmentLine);
				if (iIndex >= 0) {
					// we got this component
					YFS_Shipment_Line oPassedShipmentLine = (YFS_Shipment_Line) oPassedComponentList
							.get(iIndex);
					// Matched components must carry exactly the expected actual quantity.
					// Otherwise YCP0035 is raised with both values.
					if (!YFCDoubleUtils
							.equals(
									oTempComponentShipmentLine
											.getShipmentLineActualQuantity(),
									oPassedShipmentLine
											.getShipmentLineActualQuantity())) {
						Map oErrorDetails = new HashMap();
						oErrorDetails.put("Expected Value ",
								new Double(oTempComponentShipmentLine
										.getShipmentLineActualQuantity()));
						oErrorDetails.put("Found Value ",
								new Double(oPassedShipmentLine
										.getShipmentLineActualQuantity()));
						throwErrorForShipmentLine(oEnv, oPassedShipmentLine,
								"YCP0035",
								oErrorDetails);
					}
					// Removing the match means one passed line cannot satisfy two expected
					// components. Whatever is left afterwards was passed but not expected.
					oPassedComponentList.remove(iIndex);

				} else {
					// An expected component that was not passed is created under the parent with
					// the next shipment sub line number.
					oTempComponentShipmentLine
							.setShipment_Sub_Line_No(oShipmentLine
									.getMaxShipmentSubLineNo() + 1);
					oShipment.addShipmentLine(oTempComponentShipmentLine);
					oTempComponentShipmentLine.setShipment(oShipment);
					createShipmentLine(oEnv, oTempComponentShipmentLine, usedOlsList);
				}
			}
			if (oExpectedComponentLineList.size() > 0
					&& oPassedComponentList.size() > 0) {
				// Some passed components are not among the expected ones
				YFCException yex = new YFCException(
						"YDM00224");
				Iterator oIter = oPassedComponentList.iterator();
				YFS_Shipment_Line oErrorShipmentLine;
				while (oIter.hasNext()) {
					oErrorShipmentLine = (YFS_Shipment_Line) oIter.next();
					yex.setAttribute("ShipmentLineNo",
							Long.toString(oErrorShipmentLine
									.getShipment_Line_No()));
					yex.setAttribute("ShipmentSubLineNo",
							Long.toString(oErrorShipmentLine
									.getShipment_Sub_Line_No()));
					yex.setAttribute("ItemID", oErrorShipmentLine
							.getItem_Id());
				}
				throw yex;
			}
		} finally {
			_cat.endTimer("validateAndDefaultComponentLines");
		}

	}

	private void validateComponentLine(YFSContext oEnv,
			YFS_Shipment_Line oShipmentLine, List oCreatedLineList) {
		_cat.beginTimer("validateComponentLine");
		try {
			// A created component line needs a kit parent (YDM00222), and that parent must be
			// among the lines created in the same call (YDM00223).
			if (oShipmentLine.getKitParentShipmentLine() == null) {
				throwErrorForShipmentLine(oEnv, oShipmentLine,
						"YDM00222", null);
			} else if (!oCreatedLineList.contains(oShipmentLine
					.getKitParentShipmentLine())) {
				// the parent line is not among the created lines
				throwErrorForShipmentLine(oEnv, oShipmentLine,
						"YDM00223",
						null);
			}

			// Error if it's a bundle component/bundle parent
			if (oShipmentLine.isBundleComponentLine()
					|| oShipmentLine.isBundleParentLine()) {
				Map oErrorDetails = new HashMap();
				oErrorDetails.put("ParentShipmentLineKey",
						oShipmentLine.getParent_Shipment_Line_Key());
				oErrorDetails.put("KitCode", oShipmentLine.getKit_Code());
				String sErrorCode = "YDM80_0013";
				if (YFCObject.equals(oShipmentLine.getKitParentShipmentLine()
						.getKit_Code(), "LK")) {
					sErrorCode = "YDM80_0014";

				}
				throwErrorForShipmentLine(oEnv, oShipmentLine, sErrorCode,
						oErrorDetails);
			}
		} finally {
			_cat.endTimer("validateComponentLine");
		}
	}

	private List getComponentLinesFromOrder(YFSContext oEnv,
			YFS_Shipment oShipment, YFS_Shipment_Line oShipmentLine) {
		List oTempComponentLineList = new ArrayList();
		// make a tmp list of components from order
		YFS_Order_Line oOrderLine = oShipmentLine.getOrderLine();
		List oKitLineList = oOrderLine.getKitLines(oEnv, false);
		Iterator oIter = oKitLineList.iterator();
		while (oIter.hasNext()) {
			YFS_Order_Kit_Line oOrderKitLine = (YFS_Order_Kit_Line) oIter
					.next();
			YFS_Shipment_Line oComponentShipmentLine = YFS_Shipment_Line
					.newInstance(oEnv);
			// The parent defaults must come first. The kit line values then overwrite them, and
			// the quantity calculation reads the copied quantity.
			setDefaultsForComponentLineFromParent(oEnv,
					oComponentShipmentLine, oShipmentLine);
			setDefaultsForComponentLineFromOrderKitLine(oEnv,
					oComponentShipmentLine, oOrderKitLine);
			oTempComponentLineList.add(oComponentShipmentLine);
		}
		return oTempComponentLineList;
	}

	private void setDefaultsForComponentLineFromOrderKitLine(YFSContext oEnv,
			YFS_Shipment_Line oComponentShipmentLine,
			YFS_Order_Kit_Line oOrderKitLine) {
		oComponentShipmentLine.setItem_Id(oOrderKitLine.getItem_Id());
		oComponentShipmentLine.setItem_Description(oOrderKitLine
				.getItem_Description());
		oComponentShipmentLine.setUom("x");
		oComponentShipmentLine.setUom(oOrderKitLine.getUom());
		oComponentShipmentLine.setProduct_Class("x");
		oComponentShipmentLine.setProduct_Class(oOrderKitLine
				.getProduct_Class());
		// Component quantity is kit quantity times the actual quantity read after the parent copy,
		// e.g. kit quantity 2 and 5 gives 10.
		oComponentShipmentLine.setQuantity(oOrderKitLine.getKit_Qty()
				* oComponentShipmentLine.getShipmentLineActualQuantity());
		oComponentShipmentLine.setKit_Qty(oOrderKitLine.getKit_Qty());
	}

	private void setDefaultsForComponentLineFromParent(YFSContext oEnv,
			YFS_Shipment_Line oComponentShipmentLine,
			YFS_Shipment_Line oParentShipmentLine) {
		oComponentShipmentLine.copyFrom(oParentShipmentLine);
		oComponentShipmentLine.setIs_Pickable("Y");
		oComponentShipmentLine.setKit_Code("");
		// The key is cleared so the component does not carry the parent's key.
		oComponentShipmentLine.setShipment_Line_Key(null);
	}

	/**
	 * Unlike setBundleComponentsFromCatalog, this neither skips zero-quantity kit entries nor
	 * items in groups DS and PS.
	 */
	private List getComponentsFromCatalog(YFSContext oEnv,
			YFS_Shipment oShipment, YFS_Shipment_Line oShipmentLine) {
		List oTempComponentLineList = new ArrayList();

		YFS_Item oItem = YDMItemUtils.getItem(oEnv, oShipmentLine,
				oShipmentLine.getShipment());
		if (oItem.getKit_ItemList().size() > 0) {
			List colCatalogKitLines = oItem.getKit_ItemList();
			Iterator i = colCatalogKitLines.iterator();
			while (i.hasNext()) {
				YFS_Kit_Item oKitItem = (YFS_Kit_Item) i.next();
				String sComponentItemID = oKitItem.getItemID();
				String sComponentUom = oKitItem.getUom();
				YFS_Item oComponentItem = YCMFactory.getInstance()
						.getItemFactory().getItemDetails(oEnv,
								oShipment.getEnterprise_Code(),
								sComponentItemID, "", sComponentUom);
				YFS_Shipment_Line oComponentShipmentLine = YFS_Shipment_Line
						.newInstance(oEnv);
				setDefaultsForComponentLineFromParent(oEnv,
						oComponentShipmentLine, oShipmentLine);
				setDefaultsForComponentLineFromKitComponentItem(oEnv,
						oComponentShipmentLine, oKitItem, oComponentItem);
				oTempComponentLineList.add(oComponentShipmentLine);
			}
		} // default components for each parent line
		return oTempComponentLineList;
	}

	private void setDefaultsForComponentLineFromKitComponentItem(YFSContext oEnv,
			YFS_Shipment_Line oComponentShipmentLine, YFS_Kit_Item oKitItem,
			YFS_Item oComponentItem) {
		oComponentShipmentLine.setItem_Id(oComponentItem.getItem_Id());
		oComponentShipmentLine.setUom(oComponentItem.getUom());
		oComponentShipmentLine.setItem_Description(oComponentItem
				.getDescription());
		oComponentShipmentLine.setKit_Qty(oKitItem.getKit_Quantity());
		// This reads the kit quantity set just above, so the two steps must stay in this order.
		oComponentShipmentLine.setQuantity(oComponentShipmentLine.getKit_Qty()
				* oComponentShipmentLine.getShipmentLineActualQuantity());

	}

	private void doTaskUpdates(YFSContext oEnv, YFS_Shipment oShipment) {
		_cat.beginTimer("doTaskUpdates");

		try {

			// check that DCM is integrated in real time
			YFS_Ship_Node oShipNode = oShipment.getShipNode(
					oEnv, false);
			// Without a ship node, or when its real-time flag is not "Y", nothing is sent. The
			// extension is not invoked and the lists stay as they are.
			if (oShipNode == null
					|| !YFCObject.equals(oShipNode
							.getDcm_Integration_Real_Time(),
							"Y")) {
				return;
			}
			YCPExtensionPointRegistry epr = YCPExtensionPointRegistry
					.getInstance();
			YDMShipmentTaskUpdateStruct struct = new YDMShipmentTaskUpdateStruct();
			// This is set on the shipment before the extension point so that extensions can read
			// it.
			oShipment.setAttribute("ContainerBeingModified",
					getContainerBeingModified());
			struct.setShipment(oShipment);
			struct.setDeletedShipmentLineList(_deletedShipmentLineList);
			struct.setModifiedShipmentLineMap(_oModifiedShipmentLineMap);
			epr
					.invokeExtensions(
							oEnv,
							"com.pelmevel.ydm.ep.beforeConfirmOrDeleteShipment",
							struct);
			// Get modified values from the struct
			_deletedShipmentLineList = struct
					.getDeletedShipmentLineList();
			_oModifiedShipmentLineMap = struct
					.getModifiedShipmentLineMap();

		} finally {
			_cat.endTimer("doTaskUpdates");
		}
	}

    private void deleteContainerDetail(
        YFSContext oEnv,
        YFS_Container_Details oContainerDetail,
        YFS_Shipment oShipment) {
        _cat.beginTimer("deleteContainerDetail");
        try {
            validateDeleteContainerDetail(oEnv, oContainerDetail);
            Iterator oIter = oContainerDetail.getShipmentTagSerialList().iterator();
            while (oIter.hasNext()) {
                YFS_Shipment_Tag_Serial oTagSerial = (YFS_Shipment_Tag_Serial) oIter.next();
                deleteShipmentTagSerial(oEnv, oTagSerial);
            }
            // The containerized quantity drops by the detail's quantity. For example, unpacking a
            // detail of 3 passes -3.
            updateShipmentContainerizedQty(oEnv, oShipment, -1.0 * oContainerDetail.getQuantity());
            oContainerDetail.delete();
        } finally {
            _cat.endTimer("deleteContainerDetail");
        }
    }

    /**
    * deleteShipmentLine Deletes shipment line.
    * Updates shipment total quantity.
    * @param oEnv context
    * @param oShipmentLine YFS_ShipmentLine to be deleted
    * @param bCancel if true the line is kept with zero quantity, otherwise it is deleted
    * @param usedOlsList order line schedules used by the shipment
    */
    private void deleteShipmentLine(
        YFSContext oEnv,
        YFS_Shipment_Line oShipmentLine,
        boolean bCancel,
        List<YFS_Order_Line_Schedule> usedOlsList) {
        _cat.beginTimer("deleteShipmentLine");
        try {
            // The guard key includes the mode, so a line can be processed once for cancel and once
            // for delete, but never twice in the same mode. This matters because component lines
            // can be reached again through the recursion below.
            if (YFCObject.equals(oShipmentLine.getAttribute("ProcessedDSL" + bCancel), "Y")) {
                return;
            }
            // The mark is set before validation and before any quantity change, so a re-entrant
            // call for this line returns at once and cannot subtract its quantity a second time.
            oShipmentLine.setAttribute("ProcessedDSL" + bCancel, "Y");

            validateDeleteShipmentLine(oEnv, oShipmentLine);

            // The negated actual quantity drives both the order map and the shipment total. For
            // example, a line with actual quantity 5 passes -5 to both.
            double dQtyAdded = -1.0 * oShipmentLine.getShipmentLineActualQuantity();

            addShipmentLineToOrderMap(oEnv, oShipmentLine, dQtyAdded, usedOlsList);

            updateShipmentTotQty(oEnv, oShipmentLine, oShipmentLine.getShipment(), dQtyAdded);

            Iterator oIter = oShipmentLine.getShipmentTagSerialList().iterator();
            while (oIter.hasNext()) {
                YFS_Shipment_Tag_Serial oTagSerial = (YFS_Shipment_Tag_Serial) oIter.next();
                deleteShipmentTagSerial(oEnv, oTagSerial);
            }

            if (!bCancel) {
                oShipmentLine.delete();
            } else {
                // This records the actual quantity before it is zeroed on the next lines. The
                // order matters: after setQuantity(0) the earlier value can no longer be read.
                _oModifiedShipmentLineMap.put(oShipmentLine, new Double(oShipmentLine.getShipmentLineActualQuantity()));
                oShipmentLine.setQuantity(0);
                oShipmentLine.setOver_Ship_Quantity(0);
                oShipmentLine.update();
                _oZeroQtyLineList.add(oShipmentLine);
            }

            YFS_Shipment_Line_Req_Tag oReqTag = oShipmentLine.getShipmentLineInvAttRequest();

            if (oReqTag != null) {
                oReqTag.delete();
            }

            List oInstructions = oShipmentLine.getShipmentLineInstructionList();
            if (!YFCObject.isVoid(oInstructions)) {
                for (Iterator i = oInstructions.iterator(); i.hasNext();) {
                    YFS_Instruction_Detail oInstruction = (YFS_Instruction_Detail) i.next();
                    oInstruction.delete();
                }
                oShipmentLine.setShipmentLineInstructionListLoaded(false);
            }
            // Below code has to be done only if the shipmentLine is
            // a parentLine.

            if (oShipmentLine.isParentLine()) {
                List oComponentShipmentLineList = oShipmentLine.getComponentShipmentLineList();
                // The loop walks a copy, so deletions made during the recursive calls cannot
                // change the list being iterated. The cached lists below also take this copy,
                // including components the condition skips.
                List oCopiedCompLineList = new ArrayList(oComponentShipmentLineList);
                for (Iterator oIter1 = oCopiedCompLineList.iterator(); oIter1.hasNext();) {
                    YFS_Shipment_Line oComponentShipmentLine = (YFS_Shipment_Line) (oIter1.next());
                    //skip components whose quantity has been changed
                    //to zero or less
                    if ((!hasAttributeChanged(oComponentShipmentLine, "Quantity"))
                        || (YFCDoubleUtils.greaterThan(oComponentShipmentLine.getQuantity(), 0.0))) {
                        deleteShipmentLine(oEnv, oComponentShipmentLine, bCancel, usedOlsList);
                    }
                }
                if (!bCancel) {
                    //Component lines are deleted, so cache them
                    _deletedComponentList.addAll(oCopiedCompLineList);
                } else {
                    _oZeroQtyComponentList.addAll(oCopiedCompLineList);
                }
            }
            // This applies only to a real delete. The in-memory bundle list is touched only when
            // it is already loaded, so no load is forced just to remove an entry.
            if (!bCancel && oShipmentLine.isBundleComponentLine()
                && oShipmentLine.getBundleParentLine().isBundleComponentLineListLoaded()) {
                oShipmentLine.getBundleParentLine().getBundleComponentLineList().remove(oShipmentLine);
            }
        } finally {
            _cat.endTimer("deleteShipmentLine");
        }
    }

    /**
    * Updates shipment total quantity.
    * @param oEnv context
    * @param oShipmentLine ShipmentLine 
    * @param dShipmentLineQty modified ShipmentLine Quantity wrt current ShipmentLine quantity
    */
    public void updateShipmentTotQty(
        YFSContext oEnv,
        YFS_Shipment_Line oShipmentLine,
        YFS_Shipment oShipment,
        double dShipmentLineQty) {
        _cat.beginTimer("updateShipmentTotQty");
        // Parent lines never add to the shipment total; only non-parent lines count, so a kit and
        // its components are not counted twice.
        if (oShipmentLine.isParentLine())
            return;
        _cat.debug("if not parent line updating");
        _cat.verbose(
            "Updating qty for line with item : " + oShipmentLine.getItem_Id() + " for qty: " + dShipmentLineQty);
        // For example, a total of 10 with a delta of -4 becomes 6, and creating a line of 3 adds
        // 3.
        oShipment.setTotal_Quantity(oShipment.getTotal_Quantity() + dShipmentLineQty);
        _cat.endTimer("updateShipmentTotQty");
    }

    /**
    * Updates shipment containerized  quantity.
    * @param oEnv context
    * @param oShipment Shipment whose containerized quantity is updated
    * @param dQtyToAdd modified conatinerized quantity wrt current quantity
    */
    public void updateShipmentContainerizedQty(YFSContext oEnv, YFS_Shipment oShipment, double dQtyToAdd) {
        _cat.beginTimer("updateShipmentContainerizedQty");
        oShipment.setContainerized_Quantity(oShipment.getContainerized_Quantity() + dQtyToAdd);
        _cat.endTimer("updateShipmentContainerizedQty");
    }

    /**
    * Deletes given shipment tag serial.
    */
    private void deleteShipmentTagSerial(YFSContext oEnv, YFS_Shipment_Tag_Serial tagSerial) {
        _cat.beginTimer("deleteShipmentTagSerial");
        try {
            _cat.debug(" deleting tagSerial " + tagSerial.getTag_Number());
            tagSerial.setQuantity(0);
            tagSerial.delete();
        } finally {
            _cat.endTimer("deleteShipmentTagSerial");
        }
    }

    private void validateDeleteShipmentLine(YFSContext oEnv, YFS_Shipment_Line oShipmentLine) {
        _cat.beginTimer("validateDeleteShipmentLine");
        try {
            // A record that has not been persisted cannot be removed, so deleting it fails with
            // YDM00073.
            if (oShipmentLine.isNewRecord()) {
                throwErrorForShipmentLine(oEnv, oShipmentLine, "YDM00073", null);
            }
            YFS_Shipment oShipment = oShipmentLine.getShipment();
            YDMShipmentStatusModify.validateModification(
                oEnv,
                "SHIPMENT_REMOVE_LINE",
                oShipment,
                getOverrideModificationRulesAttr());
        } finally {
            _cat.endTimer("validateDeleteShipmentLine");
        }
    }

    private void validateDeleteContainerDetail(YFSContext oEnv, YFS_Container_Details oContainerDetail) {
        _cat.beginTimer("validateDeleteContainerDetail");
        try {
            if (oContainerDetail.isNewRecord()) {
                //newly created objects can't be deleted
                throwErrorForContainerDetail(oEnv, oContainerDetail, "YDM00123", null);
            }
            YFS_Shipment oShipment = oContainerDetail.getShipment();
            YDMShipmentStatusModify.validateModification(oEnv, "SHIPMENT_UNPACK", oShipment, getOverrideModificationRulesAttr());
        } finally {
            _cat.endTimer("validateDeleteContainerDetail");
        }
    }

    /**
    * Creates new containerDetail and adds it to the containerDetailList of the ShipmentLine
    * @param oEnv context 
    * @param oContainerDetail YFS_Container_Details containerDetail to be created
    * @param oShipment YFS_Shipment whose containerized quantity is updated
    * @return returns true if parent line
    */
    private boolean createContainerDetail(
        YFSContext oEnv,
        YFS_Container_Details oContainerDetail,
        YFS_Shipment oShipment) {
        //It a bundle line it should not be allowed to create the containers
        if (oContainerDetail.getShipmentLine().isBundleParentLine()) {
            Map oErrDtls = new HashMap();
            oErrDtls.put("KitCode", oContainerDetail.getShipmentLine().getKit_Code());
            throwErrorForContainerDetail(oEnv, oContainerDetail, "YDM80_0003", oErrDtls);
        }
        // Parent lines get no container detail of their own and nothing is inserted for them. The
        // true result tells the caller this happened.
        if (oContainerDetail.getShipmentLine().isParentLine())
            return true;
        setDefaultsForContainerDetails(oEnv, oContainerDetail, oContainerDetail.getShipmentLine());
        validateCreateContainerDetail(oEnv, oContainerDetail);
        updateShipmentContainerizedQty(oEnv, oShipment, oContainerDetail.getQuantity());
        oContainerDetail.insert();
        // The contains check keeps the line's list free of duplicates when the same detail object
        // is already held there.
        if (!oContainerDetail.getShipmentLine().getContainerDetailList().contains(oContainerDetail))
            oContainerDetail.getShipmentLine().getContainerDetailList().add(oContainerDetail);
        _cat.debug("after inserting containerdetail" + oContainerDetail.getContainer_Details_Key());
        return false;
    }

    /**
    * Creates componentContainerDetails for given containerDetails. 
    * Used in case of containerDetails of kit ShipmentLines
    * @param oEnv context 
    * @param oContainerDetail YFS_Container_Details containerDetail of the kit line
    * @param oShipmentContainer YFS_Shipment_Container to whose containerDetailList the component details are added
    */
    private void createComponentContainerDetails(
        YFSContext oEnv,
        YFS_Container_Details oContainerDetail,
        YFS_Shipment_Container oShipmentContainer) {
        _cat.beginTimer("createComponentContainerDetails");
        try {
            YFS_Shipment_Line oShipmentLine = oContainerDetail.getShipmentLine();
            for (Iterator oIter =
                oShipmentLine.getComponentShipmentLineList().iterator();
                oIter.hasNext();
                ) {
                YFS_Shipment_Line oComponentShipmentLine = (YFS_Shipment_Line) oIter.next();
                // The component quantity is the per-kit quantity times the packed kit quantity.
                // For example, a kit quantity of 2 with 3 kits packed gives 6.
                double dQtyToAdd = oComponentShipmentLine.getKit_Qty() * oContainerDetail.getQuantity();
                YFS_Container_Details oTempContainerDtl = YFS_Container_Details.newInstance(oEnv);
                oTempContainerDtl.setShipment_Line_Key(oComponentShipmentLine.getShipment_Line_Key());
                oTempContainerDtl.setShipment_Container_Key(oShipmentContainer.getShipment_Container_Key());
                // A probe carrying only the two keys looks for a detail already present in this
                // container for the component line. When one is found, the quantity is added to it
                // rather than creating a second detail.
                int iIndex = oShipmentContainer.getContainerDetailList().indexOf(oTempContainerDtl);
                if (iIndex >= 0) {
                    oTempContainerDtl =
                        (YFS_Container_Details) oShipmentContainer.getContainerDetailList().get(iIndex);
                    oTempContainerDtl.setQuantity(oTempContainerDtl.getQuantity() + dQtyToAdd);
                    oTempContainerDtl.update();
                    // This path updates the existing row directly, so the containerized quantity
                    // is adjusted here. The new-detail path gets it through createContainerDetail.
                    updateShipmentContainerizedQty(oEnv, oShipmentContainer.getShipment(), dQtyToAdd);
                } else {
                    oTempContainerDtl.setQuantity(dQtyToAdd);
                    oTempContainerDtl.setShipmentLine(oComponentShipmentLine);
                    oTempContainerDtl.setShipment(oShipmentContainer.getShipment());
                    oTempContainerDtl.setShipment_Key(oShipmentContainer.getShipment().getShipment_Key());
                    // The detail is added to the container's list before createContainerDetail
                    // inserts it.
                    oShipmentContainer.addContainerDetail(oTempContainerDtl);
                    createContainerDetail(oEnv, oTempContainerDtl, oShipmentContainer.getShipment());
                }
            }
        } finally {
            _cat.endTimer("createComponentContainerDetails");
        }
    }

    /**
    * This function creates shipment line, updates totQty and inserts the requested inventory attributes of the line
    * @param oEnv context 
    * @param oShipmentLine shipmetnLine to be created
    */
    private void createShipmentLine(
        YFSContext oEnv,
        YFS_Shipment_Line oShipmentLine,
        List<YFS_Order_Line_Schedule> usedOlsList) {
        _cat.beginTimer("createShipmentLine");
        try {
            // Defaults are applied before validation so that the checks see the defaulted values.
            setDefaultsForShipmentLine(oEnv, oShipmentLine, usedOlsList);
            validateCreateShipmentLine(oEnv, oShipmentLine, usedOlsList);
            double dQtyAdded = oShipmentLine.getQuantity();
            addShipmentLineToOrderMap(oEnv, oShipmentLine, dQtyAdded, usedOlsList);
            updateShipmentTotQty(
                oEnv,
                oShipmentLine,
                oShipmentLine.getShipment(),
                oShipmentLine.getQuantity());
            // The quantity at creation is kept as the original quantity before the row is
            // inserted.
            oShipmentLine.setOriginal_Quantity(oShipmentLine.getQuantity());
            oShipmentLine.insert();
            _cat.debug(
                "after inserting shipment Line in create shipmentLine "
                    + oShipmentLine.getShipment_Line_No()
                    + oShipmentLine.getShipment_Line_Key());
            if (oShipmentLine.isShipmentLineInvAttRequestLoaded()) {
                YFS_Shipment_Line_Req_Tag oReqTag = oShipmentLine.getShipmentLineInvAttRequest();
                // The request tag takes its keys from the line after the line's insert, so it
                // refers to the inserted line.
                oReqTag.setShipment_Line_Key(oShipmentLine.getShipment_Line_Key());
                oReqTag.setShipment_Key(oShipmentLine.getShipment_Key());
                oReqTag.insert();

                // Only lines needing an inventory tag whose order is not on the system are
                // collected. The set is ordered by lineTagComparator.
                if (IsInventoryTagRequired() && !oShipmentLine.isOrderAvailableOnSystem()) {
                    oReqTagLineSet.add(oShipmentLine);
                }
            }
            propogateNewLineAttributesToShipment(oEnv, oShipmentLine);
        } finally {
            _cat.endTimer("createShipmentLine");
        }
    }

    private void createShipmentTagSerial(YFSContext oEnv, YFS_Shipment_Tag_Serial oTagSerial) {
        _cat.beginTimer("createShipmentTagSerial");
        Map oErrorDetails = new HashMap();
        oErrorDetails.put("ShipmentTagSerialKey", oTagSerial.getShipment_Tag_Serial_Key());
        validateActionForCreate(oEnv, oTagSerial, "ShipmentTagSerial", oErrorDetails);
        setDefaultsForTagSerial(oEnv, oTagSerial);
        oTagSerial.insert();
        _cat.debug(
            "after inserting shipment Tag serial ine in create Tag serial "
                + oTagSerial.getTag_Number()
                + oTagSerial.getShipment_Line_Key());
        _cat.endTimer("createShipmentTagSerial");
    }

    private void validateCreateContainerDetail(YFSContext oEnv, YFS_Container_Details oContainerDetail) {
        YFS_Shipment oShipment = oContainerDetail.getShipment();
        // When the shipment itself is being created, status modification rules are not checked for
        // packing.
        if (!YFCObject.equals(oShipment.getAction(), "Create"))
                YDMShipmentStatusModify.validateModification(oEnv, "SHIPMENT_PACK", oShipment, getOverrideModificationRulesAttr());
        _cat.debug("after validating modification due to containerdetail" + oContainerDetail.getContainer_Details_Key());
        // If carrier integration is required and this is not a confirm-ship, creating a container
        // detail fails with YDM00093.
        if (!getConfirmShipAttr() && getCarrierIntegrationRequiredFlag())
            throwErrorForContainerDetail(oEnv, oContainerDetail, "YDM00093", null);
        Map oErrorDetails = new HashMap();
        oErrorDetails.put("ContainerDetailsKey", oContainerDetail.getContainer_Details_Key());
        validateActionForCreate(oEnv, oContainerDetail, "ContainerDetail", oErrorDetails);
    }

    private void validateActionForCreate(YFSContext oEnv, YFCEntity oObject, String sEntityName, Map oErrorDetails) {
        // An entity reaching a create path must not carry Action "Modify"; such an entity fails
        // with YCP0045.
        if (YFCObject.equals(oObject.getAttrForXMLName("Action"), "Modify")) {
            YFCException yex = new YFCException("YCP0045");
            yex.setAttribute("EntityName", sEntityName);
            yex.setAttribute("Action", "Modify");
            yex.setAttributes(oErrorDetails);
            throw yex;
        }
    }

    /**
    * This function validates whether shipmentLine can be created
    * @param oEnv context 
    * @param oShipmentLine shipmetnLine to be created
    */
    private void validateCreateShipmentLine(
        YFSContext oEnv,
        YFS_Shipment_Line oShipmentLine,
        List<YFS_Order_Line_Schedule> usedOlsList) {
        _cat.beginTimer("validateCreateShipmentLine");
        try {
            YFS_Shipment oShipment = oShipmentLine.getShipment();
            _cat.debug(
                "validating create shipment Line "
                    + oShipmentLine.getShipment_Line_No()
                    + oShipmentLine.getShipment_Line_Key());
            Map oErrorDetails = new HashMap();
            oErrorDetails.put("ShipmentLineNo", Long.toString(oShipmentLine.getShipment_Line_No()));
            validateActionForCreate(oEnv, oShipmentLine, "ShipmentLine", oErrorDetails);
            // Adding a line to a shipment that is itself being created skips the modification-rule
            // check.
            if (!YFCObject.equals(oShipment.getAction(), "Create"))
                    YDMShipmentStatusModify.validateModification(oEnv, "SHIPMENT_ADD_LINE", oShipment, getOverrideModificationRulesAttr());

            // The checks run in this order, and the first one that throws decides the error
            // reported.
            validateOrder(oEnv, oShipmentLine);
            canAddLineToShipment(oEnv, oShipmentLine, usedOlsList);
            validateItem(oEnv, oShipmentLine, oShipment);
            validateUOM(oEnv, oShipmentLine, oShipment);
            validateCOO(oEnv, oShipmentLine, oShipment);
            validateSerialQty(oEnv, oShipmentLine);
            validateShipmentLineQuantity(oEnv, oShipmentLine);
        } finally {
            _cat.endTimer("validateCreateShipmentLine");
        }
    }

    private void validateShipmentLineQuantity(YFSContext oEnv, YFS_Shipment_Line oShipmentLine) {
        _cat.beginTimer("validateShipmentLineQuantity");
        try {
            // LK, DPK and BUNDLE lines must have whole quantities. For example, 2.5 floors to 2
            // and leaves 0.5, which raises YFS10447, while 3.0 passes. A quantity of zero or less
            // is not checked.
            if ((YFCObject.equals(oShipmentLine.getKit_Code(), "LK")
                || YFCObject.equals(oShipmentLine.getKit_Code(), "DPK")
                || YFCObject.equals(oShipmentLine.getKit_Code(), "BUNDLE"))
                && (YFCDoubleUtils.greaterThan(oShipmentLine.getQuantity(), 0.0))) {
                double dFlooredQty = Math.floor(oShipmentLine.getQuantity());
                if (YFCDoubleUtils.greaterThan(oShipmentLine.getQuantity() - dFlooredQty, 0.0)) {

                    Map oErrorDetails = new HashMap();
                    oErrorDetails.put("KitCode", oShipmentLine.getKit_Code());
                    oErrorDetails.put("Quantity", new Double(oShipmentLine.getQuantity()).toString());
                    throwErrorForShipmentLine(oEnv, oShipmentLine, "YFS10447", oErrorDetails);
                }
            }
        } finally {
            _cat.endTimer("validateShipmentLineQuantity");
        }
    }

    private void validateSerialQty(YFSContext oEnv, YFS_Shipment_Line oShipmentLine) {
        _cat.beginTimer("validateSerialQty");
        try {
            // A line with a requested serial number must have an actual quantity of exactly 1.
            if (!YFCObject.isVoid(oShipmentLine.getRequested_Serial_No())
                && !YFCDoubleUtils.equals(oShipmentLine.getShipmentLineActualQuantity(), 1.0)) {
                Map oErrorDetails = new HashMap();
                oErrorDetails.put("Quantity", Double.toString(oShipmentLine.getQuantity()));
                oErrorDetails.put("OverShipQuantity", Double.toString(oShipmentLine.getOver_Ship_Quantity()));
                oErrorDetails.put("RequestedSerialNo", oShipmentLine.getRequested_Serial_No());
                
                throwErrorForShipmentLine(oEnv, oShipmentLine, "YDM00257", oErrorDetails);
            }
        } finally {
            _cat.endTimer("validateSerialQty");
        }
    }

    private void validateItem(YFSContext oEnv, YFS_Shipment_Line oShipmentLine, YFS_Shipment oShipment) {
        _cat.beginTimer("validateItem");
        try {
            if (YFCObject.isVoid(oShipmentLine.getItem_Id()))
                throwErrorForShipmentLine(oEnv, oShipmentLine, "YFS10050", null);
            // The item must exist only when the order is not on the system and item validation is
            // required. Otherwise an unknown item is accepted.
            if (!getOrderAvailableOnSystemFlag() && getIsItemValidationRequiredFlag()) {
                YFS_Item oItem = YDMItemUtils.getItem(oEnv, oShipmentLine, oShipment);
                if (oItem.isNewRecord()) {
                    Map oErrorDetails = new HashMap();
                    oErrorDetails.put("DocumentType", oShipment.getDocument_Type());
                    throwErrorForShipmentLine(
                        oEnv,
                        oShipmentLine,
                        "YFS10345",
                        oErrorDetails);
                }
            }
            // Validate the use of LK items unless the shipment turns it off.
            if (!YFCObject.equals(oShipment.getAttribute("ValidateUseOfLKItem"), "N")) { 
                if (YFCObject.equals(oShipmentLine.getKit_Code(), "LK")) {
                validateUseOfLKItem(oEnv, oShipment, oShipmentLine); 
                } 
            }
            // A bundle component may not be a DPK or LK kit. DPK fails with YDM80_0013 and LK with
            // YDM80_0014.
            if ((oShipmentLine.isBundleComponentLine())
                && ((YFCObject.equals(oShipmentLine.getKit_Code(), "DPK"))
                    || (YFCObject.equals(oShipmentLine.getKit_Code(), "LK")))) {
                Map oErrorDetails = new HashMap();
                oErrorDetails.put("ParentShipmentLineKey", oShipmentLine.getParent_Shipment_Line_Key());
                oErrorDetails.put("KitCode", oShipmentLine.getKit_Code());

                String sErrorCode = "YDM80_0013";
                if (YFCObject.equals(oShipmentLine.getKit_Code(), "LK"))
                    sErrorCode = "YDM80_0014";
                throwErrorForShipmentLine(oEnv, oShipmentLine, sErrorCode, oErrorDetails);
            }
        } finally {
            _cat.endTimer("validateItem");
        }
    }

  /**
   * Validates that logical kit items are allowed for the shipment's enterprise.
   */
  private void validateUseOfLKItem(YFSContext oEnv, YFS_Shipment oShipment,
      YFS_Shipment_Line oShipmentLine) {
    YFCDataBuf oDataBuf = new YFCDataBuf();
    oDataBuf.append("EnterpriseCode", oShipment.getEnterprise_Code());
    oDataBuf.append("EnterpriseCode", oShipment.getEnterprise_Code());

    String sUseLogicalKitsFlag = YSCRuleCacheManager.getInstance().getRuleValue(oEnv, oDataBuf,
        "USE_LOGICAL_KITS", "USE_LOGICAL_KITS");
    // Only the explicit rule value "N" rejects the kit. Any other value, including an unset one,
    // allows it.
    if (YFCObject.equals(sUseLogicalKitsFlag, "N")) {
      // logical item is not allowed for the enterprise.
      Map oErrorDetails = new HashMap();
      oErrorDetails.put("KitCode", oShipmentLine.getKit_Code());
      throwErrorForShipmentLine(oEnv, oShipmentLine, "YDM80_0012", oErrorDetails);
    }
    // sign off that we have already checked this.
    oShipment.setAttribute("ValidateUseOfLKItem", "N");
  }

  /**
   * Checks that the order line, and the order release if one is given, referenced by the shipment
   * line exist.
   * 
   * @param oEnv
   * @param oShipmentLine
   */
  private void validateOrder(YFSContext oEnv, YFS_Shipment_Line oShipmentLine) {
    _cat.beginTimer("validateOrder");
    try {
      // Lines whose order is not on the system are not checked at all.
      if (oShipmentLine.isOrderAvailableOnSystem()) {
        YFS_Order_Line oOrderLine = OMPFactory.getInstance().getOrderManager().getOrderLine(oEnv,
            oShipmentLine.getOrder_Header_Key(), Long.toString(oShipmentLine.getPrime_Line_No()),
            Long.toString(oShipmentLine.getSub_Line_No()),
            getTrimmedString(oShipmentLine.getOrder_Line_Key()),
            "NONE");
        if (oOrderLine == null) {
          YFCException yex = new YFCException("YFS10009");
          yex.setAttribute("PrimeLineNo", Long.toString(oShipmentLine.getPrime_Line_No()));
          yex.setAttribute("SubLineNo", Long.toString(oShipmentLine.getSub_Line_No()));
          yex.setAttribute("OrderNo", oShipmentLine.getOrder_No());
          yex.setAttribute("OrderHeaderKey", oShipmentLine.getOrder_Header_Key());
          yex.setAttribute("ShipmentLineNo", Long.toString(oShipmentLine
              .getShipment_Line_No()));

          throw yex;
        }
        // A release number of 0 means the line has no release, so only the order line is required
        // to exist.
        if (!YFCCommon.equals(oShipmentLine.getRelease_No(), 0L)) {
          YFS_Order_Release oOrderRelease = OMPFactory.getInstance().getOrderRelease(oEnv,
              getTrimmedString(oShipmentLine.getOrder_Release_Key()),
              oShipmentLine.getOrder_Header_Key(), oShipmentLine.getRelease_No(),
              "NONE");
          if (oOrderRelease == null) {
            YFCException yex = new YFCException("YFS10128");
            yex.setAttribute("ReleaseNo", Long.toString(oShipmentLine.getRelease_No()));
            yex.setAttribute("OrderNo", oShipmentLine.getOrder_No());
            yex.setAttribute("OrderHeaderKey", oShipmentLine.getOrder_Header_Key());
            yex.setAttribute("ShipmentLineNo", Long.toString(oShipmentLine
                .getShipment_Line_No()));

            throw yex;
          }
        }
      }
    } finally {
      _cat.endTimer("validateOrder");
    }
  }

  private void canAddLineToShipment(YFSContext oEnv, YFS_Shipment_Line oShipmentLine,
      List<YFS_Order_Line_Schedule> usedOlsList) {

    _cat.beginTimer("canAddLineToShipment");

    try {
      /** Skip the checks where they do not apply */
      if (!getOrderAvailableOnSystemFlag()) {
        return;
      }
      if (!oShipmentLine.isOrderAvailableOnSystem()) {
        return;
      }
      // Component and bundle parent lines are not matched against the order here.
      if (oShipmentLine.isComponentLine() || oShipmentLine.isBundleParentLine()) {
        return;
      }
      YFS_Shipment oShipment = oShipmentLine.getShipment();
      YFS_Order_Release oOrderRelease = null;
      YFS_Order_Header oOrderHeader = YDMCacheUtil.getOrderHeader(oEnv, oShipmentLine
          .getOrder_Header_Key());
      YFS_Order_Line oOrderLine = YDMCacheUtil.getOrderLine(oEnv, oShipmentLine
          .getOrder_Line_Key(), oOrderHeader);
      if (!YFCObject.isVoid(oShipmentLine.getOrder_Release_Key())) {
        oOrderRelease = YDMCacheUtil.getOrderRelease(oEnv, oShipmentLine.getOrder_Release_Key(),
            oOrderHeader);
      }

      if (_cat.isVerboseEnabled()) {
        _cat.verbose("items : " + oShipmentLine.getItem_Id() + " "
            + oOrderLine.getFulfilledItemID());

      }
      // Values from the release take precedence. The order line is used only when the release is
      // absent or its value is void.
      String sShipNode = "";
      if (oOrderRelease != null) {
        sShipNode = oOrderRelease.getShipnode_Key();
      }
      if (YFCObject.isVoid(sShipNode)) {
        sShipNode = oOrderLine.getShipnode_Key();
      }

      String sReceivingNode = "";
      String sBuyerReceivingNodeId = "";
      if (oOrderRelease != null) {
        sReceivingNode = oOrderRelease.getReceiving_Node();
        sBuyerReceivingNodeId = oOrderRelease.getBuyer_Receiving_Node_Id();
      }
      if (YFCObject.isVoid(sReceivingNode)) {
        sReceivingNode = oOrderLine.getReceiving_Node();
      }
      if (YFCObject.isVoid(sBuyerReceivingNodeId)) {
        sBuyerReceivingNodeId = oOrderLine.getBuyer_Receiving_Node_Id();
      }
      // for a return order, ship node and receiving node are reversed
      boolean bIsReturn = oOrderHeader.isReturn();

      // Only the first mismatch in this chain is reported. All of them use YDM00082, with "Name"
      // telling which field differs.
      if (!YFCObject.equals(oShipment.getEnterprise_Code(), oOrderHeader.getEnterprise_Key())) {
        Map oErrorDetails = new HashMap();
        oErrorDetails.put("Name", "EnterpriseCode");
        oErrorDetails.put("Order EnterpriseCode", oOrderHeader.getEnterprise_Key());
        oErrorDetails.put("Shipment EnterpriseCode", oShipment.getEnterprise_Code());
        throwErrorForShipmentLine(oEnv, oShipmentLine, "YDM00082", oErrorDetails);
      } else if (!YFCObject.equals(oShipment.getBuyer_Organization_Code(), oOrderHeader
          .getBuyer_Organization_Code())) {
        Map oErrorDetails = new HashMap();
        oErrorDetails.put("Name", "BuyerOrganizationCode");
        oErrorDetails.put("Order BuyerOrganizationCode", oOrderHeader
            .getBuyer_Organization_Code());
        oErrorDetails.put("Shipment BuyerOrganizationCode", oShipment
            .getBuyer_Organization_Code());
        throwErrorForShipmentLine(oEnv, oShipmentLine, "YDM00082", oErrorDetails);
      } else if (!YFCObject.equals(oShipment.getSeller_Organization_Code(), oOrderHeader
          .getSeller_Organization_Code())
          && !isOverrideReceivingNode()) {
        Map oErrorDetails = new HashMap();
        oErrorDetails.put("Name", "SellerOrganizationCode");
        oErrorDetails.put("Order SellerOrganizationCode", oOrderHeader
            .getSeller_Organization_Code());
        oErrorDetails.put("Shipment SellerOrganizationCode", oShipment
            .getSeller_Organization_Code());
        throwErrorForShipmentLine(oEnv, oShipmentLine, "YDM00082", oErrorDetails);
      } else if (!YFCObject.equals(oShipment.getDocument_Type(), oOrderHeader.getDocument_Type())) {
        Map oErrorDetails = new HashMap();
        oErrorDetails.put("Name", "DocumentType");
        oErrorDetails.put("Order DocumentType", oOrderHeader.getDocument_Type());
        oErrorDetails.put("Shipment DocumentType", oShipment.getDocument_Type());
        throwErrorForShipmentLine(oEnv, oShipmentLine, "YDM00082", oErrorDetails);
        // Shipments for return orders are tied to orders with ship node / receiving node reversed.
      } else if (!YFCObject.equals(oShipment.getShipnode_Key(), sShipNode) && !bIsReturn) {
        Map oErrorDetails = new HashMap();
        oErrorDetails.put("Name", "ShipNode");
        oErrorDetails.put("Order ShipNode", sShipNode);
        oErrorDetails.put("Shipment ShipNode", oShipment.getShipnode_Key());
        throwErrorForShipmentLine(oEnv, oShipmentLine, "YDM00082", oErrorDetails);
      } else if (bIsReturn && !YFCObject.equals(oShipment.getShipnode_Key(), sReceivingNode)) {
        //if it is a return order, check if shipment node is the same as receiving node
        Map oErrorDetails = new HashMap();
        oErrorDetails.put("Name", "ShipNode");
        oErrorDetails.put("DocumentType", oShipment.getDocument_Type());
        oErrorDetails.put("Order ReceivingNode", sReceivingNode);
        oErrorDetails.put("Shipment ShipNode", oShipment.getShipnode_Key());
        throwErrorForShipmentLine(oEnv, oShipmentLine, "YDM00082", oErrorDetails);
      } else if (!YFCObject.equals(oShipment.getReceiving_Node(), sReceivingNode) && !bIsReturn
          && !isOverrideReceivingNode()) {
        Map oErrorDetails = new HashMap();
        oErrorDetails.put("Name", "ReceivingNode");
        oErrorDetails.put("Order ReceivingNode", sReceivingNode);
        oErrorDetails.put("Shipment ReceivingNode", oShipment.getReceiving_Node());
        throwErrorForShipmentLine(oEnv, oShipmentLine, "YDM00082", oErrorDetails);
      } else if (!YFCObject.equals(oShipment.getBuyer_Receiving_Node_Id(), sBuyerReceivingNodeId)
          && !bIsReturn && !isOverrideReceivingNode()) {
        Map oErrorDetails = new HashMap();
        oErrorDetails.put("Name", "BuyerReceivingNodeId");
        oErrorDetails.put("Order BuyerReceivingNodeId", sBuyerReceivingNodeId);
        oErrorDetails.put("Shipment BuyerReceivingNodeId", oShipment.getBuyer_Receiving_Node_Id());
        throwErrorForShipmentLine(oEnv, oShipmentLine, "YDM00082", oErrorDetails);
      } else if (bIsReturn && !YFCObject.equals(oShipment.getReceiving_Node(), sShipNode)) {
        Map oErrorDetails = new HashMap();
        oErrorDetails.put("Name", "ReceivingNode");
        oErrorDetails.put("DocumentType", oShipment.getDocument_Type());
        oErrorDetails.put("Order ShipNode", sShipNode);
        oErrorDetails.put("Shipment ReceivingNode", oShipment.getReceiving_Node());
        throwErrorForShipmentLine(oEnv, oShipmentLine, "YDM00082", oErrorDetails);
      }
      /** Check item and unit of measure against the order line or its schedule */
      else {
        YFS_Order_Line_Schedule ols = getOrderLineScheduleForShipmentLine(oEnv, oShipmentLine,
            usedOlsList, oOrderLine);
        // The schedule's item and unit of measure win over the order line's when a schedule is
        // found for this line.
        String itemId = ols == null ? oOrderLine.getItem_Id() : ols.getItem_Id();
        String uom = ols == null ? oOrderLine.getUom() : ols.getUom();
        if (!YFCObject.equals(oShipmentLine.getItem_Id(), itemId)
            || !YFCObject.equals(oShipmentLine.getUom(), uom)) {
          Map oErrorDetails = new HashMap();
          // If the item and the unit of measure both differ, the item is named. Both pairs of
          // values are always sent.
          if (!YFCObject.equals(oShipmentLine.getItem_Id(), itemId)) {
            oErrorDetails.put("Name", "ItemID");
          } else {
            oErrorDetails.put("Name", "UnitOfMeasure");
          }
          oErrorDetails.put("Order ItemID", itemId);
          oErrorDetails.put("ShipmentLine ItemID", oShipmentLine.getItem_Id());
          oErrorDetails.put("Order UnitOfMeasure", uom);
          oErrorDetails.put("ShipmentLine UnitOfMeasure", oShipmentLine.getUom());
          throwErrorForShipmentLine(oEnv, oShipmentLine, "YDM00199", oErrorDetails);
        }
      }
    } finally {
      _cat.endTimer("canAddLineToShipment");
    }
  }

  private void updateContainerDetail(YFSContext oEnv, YFS_Container_Details oContainerDetail,
      YFS_Shipment oShipment) {

    Map oErrorDetails = new HashMap();
    oErrorDetails.put("ContainerDetailsKey", oContainerDetail.getContainer_Details_Key());
    validateActionForUpdate(oEnv, oContainerDetail, "ContainerDetail", oErrorDetails);

    if (hasAttributeChanged(oContainerDetail, "Quantity")) {
      // This is the new quantity minus the old one and may be negative. hasAttributeChanged
      // guarantees that an old value exists to unbox.
      double dQtyToAdd = oContainerDetail.getQuantity()
          - ((Double) oContainerDetail.getOldValue("Quantity")).doubleValue();
      updateShipmentContainerizedQty(oEnv, oShipment, dQtyToAdd);
    }

    // The shipment's containerized quantity is adjusted before the container detail itself is
    // saved.
    oContainerDetail.update();
  }

  private void validateActionForUpdate(YFSContext oEnv, YFCEntity oObject, String sEntityName,
      Map oErrorDetails) {

    // Update paths reject entities that carry Action "Create".
    if (YFCObject.equals(oObject.getAttrForXMLName("Action"), "Create")) {
      /* If action is "Create" then action not allowed */
      YFCException yex = new YFCException("YCP0051");
      yex.setAttribute("EntityName", sEntityName);
      yex.setAttribute("Action", "Create");
      yex.setAttributes(oErrorDetails);
      throw yex;
    }
  }

  private void updateShipmentLine(YFSContext oEnv, YFS_Shipment_Line oShipmentLine,
      Map oModifiedKitParentMap, List<YFS_Order_Line_Schedule> usedOlsList) {
    _cat.beginTimer("updateShipmentLine");
    try {
      validateUpdateShipmentLine(oEnv, oShipmentLine);

      double dOldQty = 0;

      // Nothing below runs unless the quantity changed. The line is still saved either way.
      if (hasAttributeChanged(oShipmentLine, "Quantity")) {
        // This is negative: minus the old quantity. Adding the new quantity to it gives the
        // change.
        double dQtyAdded = -1.0d * ((Double) oShipmentLine.getOldValue("Quantity")).doubleValue();
        dOldQty = -1.0d * dQtyAdded;
        double dKitQtyAdded = dQtyAdded;
        boolean bActualQuantityChanged = true;

        /**
         * If the over shipment quantity is greater than 0, then this value has to be taken into
         * consideration whenever actual quantity is updated. The over shipment quantity will have
         * to be calculated and updated here.
         */
        if (YFCDoubleUtils.greaterThan(oShipmentLine.getOver_Ship_Quantity(), 0.0)) {
          //Find the increase in quantity: the new quantity minus the old quantity.
          //Note that this could be negative.
          double dIncreaseInQty = oShipmentLine.getQuantity() + dQtyAdded;
          // Only an increase is absorbed by the over-ship quantity; a decrease leaves it untouched
          // and always changes the actual quantity.
          if (YFCDoubleUtils.greaterThan(dIncreaseInQty, 0.0d)) {
            //The increase is absorbed by the over ship qty first
            if (YFCDoubleUtils.greaterThanEqualTo(dIncreaseInQty, oShipmentLine
                .getOver_Ship_Quantity())) {
              // Reduce the over ship quantity to zero.
              if (YFCDoubleUtils.equals(dIncreaseInQty, oShipmentLine.getOver_Ship_Quantity())) {
                //Actual qty doesnt need to be incremented
                bActualQuantityChanged = false;
              }
              oShipmentLine.setOver_Ship_Quantity(0);
            } else {
              //Reduce over ship qty
              oShipmentLine.setOver_Ship_Quantity(oShipmentLine.getOver_Ship_Quantity()
                  - dIncreaseInQty);
              //Actual qty doesnt need to be incremented
              bActualQuantityChanged = false;
            }

          }
        }

        if (bActualQuantityChanged) {
          bPerformTaskQUpdates = true;

          // exclude the over ship quantity
          dQtyAdded += (-1 * oShipmentLine.getOver_Ship_Quantity());
          // remove the old actual qty and save it
          addShipmentLineToOrderMap(oEnv, oShipmentLine, dQtyAdded, usedOlsList);

          // This must run before dOldQty is reassigned below, because here dOldQty still holds the
          // old quantity.
          if (YFCDoubleUtils.greaterThan(dOldQty, oShipmentLine.getQuantity())) {
            bIsAnyLineQtyReduced = true;
          }

          // From here on dOldQty is the amount just removed from the order map, and doQtyUpdates
          // measures the change against it.
          dOldQty = -1d * dQtyAdded;
          dQtyAdded = oShipmentLine.getShipmentLineActualQuantity();
          // add the new actual qty and save it
          addShipmentLineToOrderMap(oEnv, oShipmentLine, dQtyAdded, usedOlsList);
        }

        // Reconcile the shipment totals and the line's quantities.
        doQtyUpdates(oEnv, oShipmentLine, dOldQty, bActualQuantityChanged);

        if (oShipmentLine.isParentLine() && (!oShipmentLine.isBundleParentLine())) {
          // Records the net quantity change: old 10 and new 13 store 3. Only kit parents are
          // recorded, not bundle parents.
          oModifiedKitParentMap.put(oShipmentLine, new Double(dKitQtyAdded
              + oShipmentLine.getQuantity()));
        }
      }
      oShipmentLine.update();
    } finally {
      _cat.endTimer("updateShipmentLine");
    }
  }

  /**
   * Validates changes of the bundle parent of shipment lines whose order is not available on the
   * system.
   * 
   * @param oEnv
   * @param oShipment
   */
  private void validateBundleHierarchyChange(YFSContext oEnv, YFS_Shipment oShipment) {
    _cat.beginTimer("validateBundleHierarchyChange");
    try {
      // This check applies only when the shipment's order-available flag is not "Y". Lines whose
      // own order is on the system are skipped below.
      if (YFCObject.equals(oShipment.getOrder_Available_On_System(), "Y")) {
        return;
      }

      for (Iterator oIter = oShipment.getShipmentLineList().iterator(); oIter.hasNext();) {
        YFS_Shipment_Line oShipmentLine = (YFS_Shipment_Line) oIter.next();

        /**
         * Lines whose order is available on the system are not checked here.
         */
        if (oShipmentLine.isOrderAvailableOnSystem()) {
          continue;
        }
        if (hasAttributeChanged(oShipmentLine, "ParentShipmentLineKey")) {
          YFS_Shipment_Line oOldBundleParent = null;

          // The old parent key is read with an empty checkpoint id, not getCheckPointId().
          String sBundleParentLineKey = (String) oShipmentLine.getOldValue("",
              "ParentShipmentLineKey");
          if (!YFCObject.isVoid(sBundleParentLineKey)) {
            oOldBundleParent = oShipment.getShipmentLine(sBundleParentLineKey);
          }

          /**
           * ParentShipmentLineKey was removed: validate the old bundle parent.
           */
          if (YFCObject.isVoid(oShipmentLine.getParent_Shipment_Line_Key())) {
            if (oOldBundleParent != null) {
              processRemoveBundleComponent(oEnv, oShipmentLine, oOldBundleParent);
            }
            continue;
          }
          YFS_Shipment_Line oNewBundleParent = oShipment.getShipmentLine(oShipmentLine
              .getParent_Shipment_Line_Key());

          /**
           * The ParentShipmentLineKey must specify an existing, not deleted line that is a bundle
           * parent.
           */

          if (oNewBundleParent == null
              || YFCObject.equals("Delete", oNewBundleParent.getAction())) {
            Map oErrDtls = new HashMap();
            oErrDtls.put("ParentShipmentLineKey", oShipmentLine.getParent_Shipment_Line_Key());
            throwErrorForShipmentLine(oEnv, oShipmentLine, "YDM00073", oErrDtls);
          }

          // A line created in this same request is accepted as the new parent without the bundle
          // parent check.
          if (!oNewBundleParent.isNewRecord() && !oNewBundleParent.isBundleParentLine()) {
            Map oErrDtls = new HashMap();
            oErrDtls.put("KitCode", oNewBundleParent.getKit_Code());
            throwErrorForShipmentLine(oEnv, oNewBundleParent, "YDM80_0004", oErrDtls);
          }

          /**
           * Nothing to do for an existing line whose bundle parent is unchanged.
           */
          if (!oShipmentLine.isNewRecord() && oNewBundleParent.equals(oOldBundleParent)) {
            continue;
          }
          oShipmentLine.setParent_Shipment_Line_Key(oNewBundleParent.getShipment_Line_Key());
          oShipmentLine.setBundleParentLine(oNewBundleParent);

          // The line moved to a new parent, so the old parent must still keep at least one
          // component.
          if (oOldBundleParent != null) {
            processRemoveBundleComponent(oEnv, oShipmentLine, oOldBundleParent);
          }
        }
      }
    } finally {
      _cat.endTimer("validateBundleHierarchyChange");
    }
  }

  private void processRemoveBundleComponent(YFSContext oEnv, YFS_Shipment_Line oShipmentLine,
      YFS_Shipment_Line oOldBundleParent) {
    _cat.beginTimer("processRemoveBundleComponent");
    // An old bundle parent left with no component lines is rejected.
    if (oOldBundleParent.getBundleComponentLineList().size() <= 0) {
      throwErrorForShipmentLine(oEnv, oOldBundleParent, "YDM80_0005", null);
    }
    _cat.endTimer("processRemoveBundleComponent");
  }

  /**
   * Updates the shipment total quantity and records reductions or increases of the line's
   * quantity.
   * 
   * @param oEnv
   * @param oShipmentLine
   * @param dOldQty
   * @param bActualQtyChanged
   */
  private void doQtyUpdates(YFSContext oEnv, YFS_Shipment_Line oShipmentLine, double dOldQty,
      boolean bActualQtyChanged) {
    _cat.beginTimer("doQtyUpdates");

    // The shipment total moves only when the actual quantity moved. It moves by the new actual
    // quantity minus dOldQty, which can be negative.
    if (bActualQtyChanged) {
      updateShipmentTotQty(oEnv, oShipmentLine, oShipmentLine.getShipment(), oShipmentLine
          .getShipmentLineActualQuantity()
          - dOldQty);
    }

    if (YFCDoubleUtils.lessThan(oShipmentLine.getShipmentLineActualQuantity(), dOldQty)) {
      // save the reduction in the Map
      if (bActualQtyChanged) {
        _oModifiedShipmentLineMap.put(oShipmentLine, new Double(dOldQty
            - oShipmentLine.getShipmentLineActualQuantity()));
      }

    }
    else {
      // update the original quantity when the shipment line's quantity is not reduced.
      oShipmentLine.setOriginal_Quantity(oShipmentLine.getOriginal_Quantity()
          + oShipmentLine.getQuantity() - dOldQty);
    }
    _cat.endTimer("doQtyUpdates");
  }

  private boolean hasDateAttributeChanged(YFCEntity oEntity, String sAttribute) {
    if (oEntity.hasAttributeChanged(getCheckPointId(), sAttribute)) {
      YFCDate oNewValue = (YFCDate) oEntity.getAttrForXMLName(sAttribute);
      YFCDate oOldValue = (YFCDate) oEntity.getOldValue(getCheckPointId(), sAttribute);
      // An attribute flagged as changed still counts as unchanged when both dates compare equal.
      return !YFCDateUtils.EQ(oOldValue, oNewValue, false);
    }
    return false;
  }

  private boolean hasAttributeChanged(YFCEntity oEntity, String sAttribute) {
    return oEntity.hasAttributeChanged(getCheckPointId(), sAttribute);
  }

    // ========================  Private Methods  ========================

    private void updateTagSerials(YFSContext oEnv, YFS_Shipment_Line oShipmentLine, YFS_Container_Details oContainerDetail) {
        _cat.beginTimer("updateTagSerials");
        try{
            List tagSerialList;
            boolean containerizeFlag;

            // The shipment line takes precedence. When it is null, oContainerDetail must be
            // non-null.
            if(oShipmentLine != null) {
                tagSerialList = oShipmentLine.getShipmentTagSerialList();
                containerizeFlag = false;
            }
            else {
                tagSerialList = oContainerDetail.getShipmentTagSerialList();
                containerizeFlag = true;
            }

            Iterator oIter = tagSerialList.iterator();
            while( oIter.hasNext() ) {
                YFS_Shipment_Tag_Serial tagSerial = (YFS_Shipment_Tag_Serial)oIter.next();
                // At a WMS node, container-level tag serials are read-only: any delete, insert or
                // change throws YDM00218 before anything is written. Line-level serials are not
                // affected by this check.
                if(_bWMSNode && containerizeFlag && (YFCObject.equals(tagSerial.getAction(), "Delete") || tagSerial.isNewRecord() || tagSerial.hasChanged()))
                {
                    YFCException yex = new YFCException("YDM00218");
                    yex.setAttribute("TableName", YFS_Shipment_Tag_Serial.getTableCode());
                    yex.setAttribute("Action", tagSerial.getAction());
                    throw yex;
                }

                if( YFCObject.equals(tagSerial.getAction(), "Delete") ) {
                    deleteShipmentTagSerial(oEnv, tagSerial);
                    // Removes the deleted record from the in-memory list so the list matches what
                    // was deleted.
                    oIter.remove();
                } else if (tagSerial.isNewRecord()) {
                    // New records need a positive quantity if they have no serial number, and
                    // exactly 1.0 if they do. For example, serial S1 with quantity 2 fails with
                    // YDM00257.
                    if (YFCObject.isVoid(tagSerial.getSerial_No())) {
                        if (YFCDoubleUtils.lessThanEqualTo(tagSerial.getQuantity(),0.0)) {
                            YFCException yex = new YFCException("YDM00110");
                            yex.setAttribute("EntityName", YFS_Shipment_Tag_Serial.getTableCode());
                            yex.setAttribute("Quantity", Double.toString(tagSerial.getQuantity()));
                            throw yex;
                        }
                    } else if (!YFCDoubleUtils.equals(tagSerial.getQuantity(), 1.0)) {
                        YFCException yex = new YFCException("YDM00257");
                        yex.setAttribute("SerialNo", tagSerial.getSerial_No());
                        yex.setAttribute("Quantity", Double.toString(tagSerial.getQuantity()));
                        throw yex;
                    }

                    // A containerized serial takes the container detail key and that detail's
                    // shipment line key. Both validations then run against the container's
                    // shipment line.
                    if(containerizeFlag) {
                        tagSerial.setContainer_Detail_Key(oContainerDetail.getContainer_Details_Key());
                        tagSerial.setShipment_Line_Key(oContainerDetail.getShipment_Line_Key());

                        validateRequestedSerial(oEnv, oContainerDetail.getShipmentLine(), tagSerial);
                        validateTagInfo(oEnv, oContainerDetail.getShipmentLine(), tagSerial);
                    }
                    else {
                        tagSerial.setShipment_Line_Key(oShipmentLine.getShipment_Line_Key());

                        validateRequestedSerial(oEnv, oShipmentLine, tagSerial);
                        validateTagInfo(oEnv, oShipmentLine, tagSerial);
                    }

                    createShipmentTagSerial(oEnv, tagSerial);

                } else {
                    // Existing records that are not marked Delete go here. updateShipmentTagSerial
                    // writes only if something changed.
                    updateShipmentTagSerial(oEnv, tagSerial);
                }
            }
        } finally {
            _cat.endTimer("updateTagSerials");
        }
    }

    private void validateTagInfo(YFSContext oEnv,  YFS_Shipment_Line oShipmentLine, YFS_Shipment_Tag_Serial tagSerial) {
        _cat.beginTimer("validateTagInfo");
        try {
        YFS_Item oItem = YDMItemUtils.getItem(oEnv, oShipmentLine, oShipmentLine.getShipment());
        if (YDMItemUtils.doesShipNodeTrackInventory(oEnv, oShipmentLine.getShipment()) &&
                oItem.isTagCaptureRequired(2,
                        oShipmentLine.getShipment().getShipnode_Key(),oShipmentLine.getShipment().getBuyer_Organization_Code())) {
            // If the shipment's item is not tag controlled at all, validation uses the buyer
            // organization's item instead.
            if (!oItem.isItemAlwaysTagControlled() && !oItem.isItemSometimesTagControlled()) {
                    oItem = oItem.getBuyerItem(oShipmentLine.getShipment().getBuyer_Organization_Code());
            }
            YDMItemUtils.callInvAPIForTagValidation(oEnv, tagSerial, oItem);
        }
        } finally {
        _cat.endTimer("validateTagInfo");
        }
    }

    private void validateRequestedSerial(YFSContext oEnv, YFS_Shipment_Line oShipmentLine, YFS_Shipment_Tag_Serial tagSerial) {
        // Checked only when the line has a requested serial. The tag's serial must then equal it.
        if (!YFCObject.isVoid(oShipmentLine.getRequested_Serial_No()) && !YFCObject.equals(tagSerial.getSerial_No(),oShipmentLine.getRequested_Serial_No())) {
            YFCException yex = new YFCException("YDM00228");
            yex.setAttribute("RequestedSerialNo", oShipmentLine.getRequested_Serial_No());
            yex.setAttribute("SerialNo", tagSerial.getSerial_No());
            throw yex;
        }
    }

    private void updateShipmentTagSerial(YFSContext oEnv, YFS_Shipment_Tag_Serial tagSerial) {
        _cat.beginTimer("updateShipmentTagSerial");
        try{
            Map oErrorDetails = new HashMap();
            oErrorDetails.put("ShipmentTagSerialKey", tagSerial.getShipment_Tag_Serial_Key());

            validateActionForUpdate(oEnv, tagSerial, "ShipmentTagSerial", oErrorDetails);

            // Unchanged records skip both the checks and the write.
            if ( tagSerial.hasChanged() ) {
                // A quantity of zero or less fails. The code is YDM00257 for serialized records
                // and YDM00110 otherwise. A serialized record must also have a quantity of exactly
                // 1.0.
                if (YFCDoubleUtils.lessThanEqualTo(tagSerial.getQuantity(),0.0)) {
                    String sError = "YDM00110";
                    if (!YFCObject.isVoid(tagSerial.getSerial_No())) {
                        sError = "YDM00257";
                    }
                    YFCException yex = new YFCException(sError);
                    yex.setAttribute("SerialNo", tagSerial.getSerial_No());
                    yex.setAttribute("EntityName", YFS_Shipment_Tag_Serial.getTableCode());
                    yex.setAttribute("Quantity", Double.toString(tagSerial.getQuantity()));
                    yex.setAttribute("ShipmentTagSerialKey", tagSerial.getShipment_Tag_Serial_Key());
                    throw yex;
                } else if (!YFCObject.isVoid(tagSerial.getSerial_No()) && !YFCDoubleUtils.equals(tagSerial.getQuantity(), 1.0)) {
                    YFCException yex = new YFCException("YDM00257");
                    yex.setAttribute("SerialNo", tagSerial.getSerial_No());
                    yex.setAttribute("EntityName", YFS_Shipment_Tag_Serial.getTableCode());
                    yex.setAttribute("Quantity", Double.toString(tagSerial.getQuantity()));
                    yex.setAttribute("ShipmentTagSerialKey", tagSerial.getShipment_Tag_Serial_Key());
                    throw yex;
                }
                tagSerial.update();
            }
        } finally {
            _cat.endTimer("updateShipmentTagSerial");
        }
    }

  private void validateUpdateShipmentLine(YFSContext oEnv, YFS_Shipment_Line oShipmentLine) {
    _cat.beginTimer("validateUpdateShipmentLine");
    try {
      YFS_Shipment oShipment = oShipmentLine.getShipment();
      Map oErrorDetails = new HashMap();
      oErrorDetails.put("ShipmentLineNo", Long.toString(oShipmentLine.getShipment_Line_No()));

      validateActionForUpdate(oEnv, oShipmentLine, "ShipmentLine", oErrorDetails);
      validateShipmentLineQuantity(oEnv, oShipmentLine);

      // A non-null old value at the checkpoint means Quantity was changed in this call. Component
      // lines may not change quantity and fail with YDM00221.
      if (oShipmentLine.getOldValue(getCheckPointId(), "Quantity") != null) {
        if (oShipmentLine.isComponentLine()) {
          oErrorDetails.put("ShipmentSubLineNo", Long.toString(oShipmentLine.getShipment_Sub_Line_No()));

          throwErrorForShipmentLine(oEnv, oShipmentLine, "YDM00221", oErrorDetails);
        }

        // The old value is cast to Double. Only a strict increase is treated as adding, for
        // example 5 to 8. A decrease such as 5 to 3, or an unchanged value, takes the remove-line
        // rule.
        if (YFCDoubleUtils.greaterThan(oShipmentLine.getQuantity(), (Double)oShipmentLine.getOldValue(getCheckPointId(), "Quantity"))) {

          _cat.debug("increase in qty");

          YDMShipmentStatusModify.validateModification(oEnv, "SHIPMENT_ADD_LINE", oShipment, getOverrideModificationRulesAttr());

          YCPExtensionPointRegistry epr = YCPExtensionPointRegistry.getInstance();
          YDMShipmentLineStruct struct = new YDMShipmentLineStruct();
          struct.setShipmentLine(oShipmentLine);
          // Extensions are invoked only on a quantity increase, after the modification rule has
          // passed.
          epr.invokeExtensions(oEnv, "com.pelmevel.ydm.validateShipmentLineUpdatesBeforeUpdateShipment", struct);
        } else {
          _cat.debug("decrease in qty");

          YDMShipmentStatusModify.validateModification(oEnv, "SHIPMENT_REMOVE_LINE", oShipment, getOverrideModificationRulesAttr());
        }

        // Serial quantities are rechecked only when the line quantity changed.
        validateSerialQty(oEnv, oShipmentLine);
      }

      // The protected-attribute check runs on every update. Country of origin is validated only
      // when it changed.
      validateShipmentLineAttrModification(oEnv, oShipmentLine);
      if (hasAttributeChanged(oShipmentLine,"CountryOfOrigin")) {
        validateCOO(oEnv, oShipmentLine, oShipment);
      }
    } finally {
        _cat.endTimer("validateUpdateShipmentLine");
    }
  }

  private void validateCOO(YFSContext oEnv, YFS_Shipment_Line oShipmentLine, YFS_Shipment oShipment) {
    _cat.beginTimer("validateCOO");
    try {
        // An empty country of origin is accepted without any lookup.
        if( YFCObject.isVoid(oShipmentLine.getCountry_Of_Origin()) ) {
            return;
        }
        else {
            // The value must exactly match a code value in the enterprise's COUNTRY common code
            // list. Otherwise YCP0129 is thrown.
            List oCountryList = YFSRuleManager.getCommonCodeList(oEnv, "COUNTRY", oShipment.getEnterprise_Code());

            // Check if the value present in the list
            boolean bFoundCOO = false;
            Iterator oIter = oCountryList.iterator();
            while( oIter.hasNext() ) {
                YFS_Common_Code oCommonCode = (YFS_Common_Code)oIter.next();
                if( YFCObject.equals(oCommonCode.getCode_Value(), oShipmentLine.getCountry_Of_Origin()) ) {
                    bFoundCOO = true;
                    break;
                }
            }

            // Value is not present in the COUNTRY common code list; throw error
            if( !bFoundCOO ) {
                Map oErrorDetails = new HashMap();
                oErrorDetails.put("Country", oShipmentLine.getCountry_Of_Origin());
                throwErrorForShipmentLine(oEnv, oShipmentLine, "YCP0129", oErrorDetails);
            }
        }
    } finally {
        _cat.endTimer("validateCOO");
    }
  }

  private void validateShipmentLineAttrModification(YFSContext oEnv, YFS_Shipment_Line oShipmentLine) {
  Collection colProtectedAttr = oShipmentLine.getColProtectedAttrSet();
  Set aChangedAttributes = oShipmentLine.getChangedAttributes(getCheckPointId());

  // This must run before the loop. It removes entries from colProtectedAttr, which the loop then
  // checks.
  removeProtectedAttributesIfRequired(oEnv,oShipmentLine,colProtectedAttr);

  for( Iterator iIter = aChangedAttributes.iterator(); iIter.hasNext(); ) {
    String sAttr = (String)iIter.next();

    // The first changed protected attribute throws YFS10415. Any later ones are not reported.
    if( colProtectedAttr.contains(sAttr) ) {
      if( _cat.isDebugEnabled() ) {
        _cat.debug("old value  : " + oShipmentLine.getOldValue(getCheckPointId(), sAttr));
        _cat.debug("new value : " + oShipmentLine.getValue(sAttr));
      }

      String sErrorCode = "YFS10415";
      Map oErrorDetails = new HashMap();
      oErrorDetails.put("Name", sAttr);

      throwErrorForShipmentLine(oEnv, oShipmentLine, sErrorCode, oErrorDetails);
    }
  }
  }

  private void removeProtectedAttributesIfRequired(YFSContext oEnv, YFS_Shipment_Line oShipmentLine,Collection colProtectedAttr ){
  // When protected attributes are not validated, the order, order line and item attributes
  // may be changed as long as they resolve to an existing order, order line or item.
  YFS_Order_Line oOrderLine = null;
  YFS_Order_Header oOrderHeader = null;
  YFS_Item oItem = null;
  // This runs only when protected attributes are not validated. The order lookups also need one of
  // the two order flags. The item lookup below needs neither.
  if(!_bValidateProtectedAttr) {
      if(_bOrderAvailableOnSystem || _bOrderMayBeOnSystem){
          if ( !YFCCommon.isVoid(oShipmentLine.getOrder_Header_Key()) ) {
              oOrderHeader = YDMCacheUtil.getOrderHeader(oEnv, oShipmentLine.getOrder_Header_Key());
          }
          else {
              // Without a header key, the order is looked up by enterprise, order number and
              // document type of the shipment.
              oOrderHeader = YDMCacheUtil.getOrderHeader(oEnv, "", oShipmentLine.getShipment().getEnterprise_Code(),
                      oShipmentLine.getOrder_No(), oShipmentLine.getShipment().getDocument_Type());
          }

          if ( !YFCCommon.isVoid(oShipmentLine.getOrder_Line_Key()) ) {
              oOrderLine = YDMCacheUtil.getOrderLine(oEnv, oShipmentLine.getOrder_Line_Key(), null);
          }
          else if ( !YFCCommon.isVoid(oOrderHeader)) {
              oOrderLine = YDMCacheUtil.getOrderLine(oEnv, oOrderHeader.getOrder_Header_Key(),String.valueOf(oShipmentLine.getPrime_Line_No()),String.valueOf(oShipmentLine.getSub_Line_No()));
          }
      }

          if ( !YFCCommon.isVoid(oOrderHeader) ){
              if(_cat.isDebugEnabled()) {
              _cat.debug("Valid Order found. Removing validation for Order protected attributes OrderNo");
              }
              colProtectedAttr.remove("OrderNo");
              oShipmentLine.setOrder_Header_Key(oOrderHeader.getOrder_Header_Key());
              oShipmentLine.setOrder_No(oOrderHeader.getOrder_No());
          }

          // The order line's values are applied after the header's. When both resolve, the order
          // line's order wins for the header key and order number.
          if ( !YFCCommon.isVoid(oOrderLine) ){
              if(_cat.isDebugEnabled()) {
              _cat.debug("Valid OrderLine found. Removing validation for OrderLine protected attributes PrimeLineNo/SubLineNo");
              }
              colProtectedAttr.remove("PrimeLineNo");
              colProtectedAttr.remove("SubLineNo");
              oShipmentLine.setOrder_Header_Key(oOrderLine.getOrder_Header_Key());
              oShipmentLine.setOrder_No(oOrderLine.getOrder().getOrder_No());
              oShipmentLine.setOrder_Line_Key(oOrderLine.getOrder_Line_Key());
              oShipmentLine.setPrime_Line_No(oOrderLine.getPrime_Line_No());
              oShipmentLine.setSub_Line_No(oOrderLine.getSub_Line_No());
          }

          YCMItemFactory oItemMgr = YCMFactory.getInstance().getItemFactory();

          oItem = oItemMgr.getItemDetails(oEnv,
                      oShipmentLine.getShipment().getEnterprise_Code(),
                      oShipmentLine.getItem_Id(),
                      oShipmentLine.getProduct_Class(),
                      oShipmentLine.getUom());

          if ( !YFCCommon.isVoid(oItem) ){
              if(_cat.isDebugEnabled()) {
              _cat.debug("Valid Item found. Removing validation for Item protected attributes ItemId/Uom");
              }
              // Only ItemID and UnitOfMeasure are released. Other item attributes stay protected.
              colProtectedAttr.remove("ItemID");
              colProtectedAttr.remove("UnitOfMeasure");
          }

  }

  }

  private void updateOrderInvoices(YFSContext oEnv, YFS_Shipment oShipment) {
    _cat.beginTimer("updateOrderInvoices");
    try {
        Iterator oIter = oShipment.getOrderInvoiceList().iterator();
        while( oIter.hasNext() ) {
            YFS_Order_Invoice oInvoice = (YFS_Order_Invoice)oIter.next();

            // Charges and taxes are reloaded for every invoice, including ones about to be
            // deleted.
            updateOrderInvoiceTaxesAndCharges(oEnv, oInvoice);

            // A null detail list is replaced with an empty one, so the loop and updateRecursive
            // see a list.
            if (oInvoice.getLineDetailList() == null) {
                oInvoice.setLineDetailList(new ArrayList());
            }
            Iterator oDetails = oInvoice.getLineDetailList().iterator();
            while( oDetails.hasNext() ) {
                YFS_Order_Invoice_Detail oDetail = (YFS_Order_Invoice_Detail)oDetails.next();
                prepareOrderInvoiceDetailForUpdateOrDelete(oEnv, oDetail, oInvoice);
            }
            // Deletion happens only after the details were prepared. The invoice is then dropped
            // from the shipment's list.
            if( YFCObject.equals(oInvoice.getAction(), "Delete")) {
                deleteOrderInvoice(oInvoice);
                oIter.remove();
            } else {
                // Must run before updateRecursive. updateOrderInvoiceTaxesAndCharges linked every
                // charge to this invoice, and this unlinks unchanged order-level charges.
                syncInvoiceChargeList(oInvoice);
                YFS_Order_InvoiceDBHome.getInstance().updateRecursive(oEnv, oInvoice);
            }
        }
    } finally {
        _cat.endTimer("updateOrderInvoices");
    }
  }

  private void updateShipmentNotes(YFSContext oEnv, YFS_Shipment oShipment) {
    _cat.beginTimer("updateShipmentNotes");
    try {
        Iterator oIter = oShipment.getNoteList().iterator();
        while( oIter.hasNext() ) {
            YFS_Notes oNote = (YFS_Notes)oIter.next();
            if( oNote.isNewRecord() ) {
                oNote.setTable_Key(oShipment.getShipment_Key());
                oNote.setTable_Name(YFS_Shipment.getTableCode());
                // The sequence continues after the highest existing note number. For example, a
                // maximum of 3 gives 4.
                oNote.setSequence_No(oShipment.getMaxNoteSequenceNo() + 1);
                if ( YFCObject.isVoid(oNote.getTranid()) ) {
                    // New notes without a tranid are marked as created by ChangeShipment.
                    oNote.setTranid("CHANGE_SHIPMENT");
                }
                oNote.insert();
            }
            else if (oNote.hasChanged()) {
                oNote.update();
            }
        }
    } finally {
        _cat.endTimer("updateShipmentNotes");
    }
  }

  private void deleteShipmentNotes(YFSContext oEnv, YFS_Shipment oShipment) {
    _cat.beginTimer("deleteShipmentNotes");
    try {
        Iterator oIter = oShipment.getNoteList().iterator();
        while( oIter.hasNext() ) {
          YFS_Notes oNote = (YFS_Notes)oIter.next();
          deleteNote(oEnv, oNote);
        }
    } finally {
        _cat.endTimer("deleteShipmentNotes");
    }
  }

    /**
     * For unchanged charges, clears the invoice link of order-level charges and the
     * order header link of invoice-level charges.
     */
    private void syncInvoiceChargeList(YFS_Order_InvoiceBase oInv) {

        _cat.beginTimer("syncInvoiceChargeList");
        try {
        for (Iterator i = oInv.getInvoiceChargeList().iterator(); i.hasNext();) {
            YFS_Header_Charges oHdrChrg = (YFS_Header_Charges)i.next();
            // New or changed charges keep both associations as they are.
            if(oHdrChrg.isNewRecord() || oHdrChrg.hasChanged()) {
                // This is an invoice charge record that will be created or updated.
                // Don't do anything to manage the content of the associations.
                continue;
            }
            // Unchanged ORD charges lose their invoice link. Unchanged INV charges lose their
            // order header link. Other record types are left as they are.
            if ( !YFCCommon.isVoid(oHdrChrg.getOrderInvoice()) && YFCCommon.equals("ORD", oHdrChrg.getRecord_Type()) ) {
                oHdrChrg.setOrderInvoice(null);
            }
            else if ( !YFCCommon.isVoid(oHdrChrg.getOrderHeader()) && YFCCommon.equals("INV", oHdrChrg.getRecord_Type()) ) {
                oHdrChrg.setOrderHeader(null);
            }
        }
        }finally{
            _cat.endTimer("syncInvoiceChargeList");
        }
    }

    private void updateOrderInvoiceTaxesAndCharges(YFSContext oEnv, YFS_Order_Invoice oInvoice) {
        _cat.beginTimer("updateOrderInvoiceTaxesAndCharges");
        try {

            // The charge list is replaced with the loaded charges. Each charge then points back to
            // this invoice.
            oInvoice.setInvoiceChargeList(oInvoice.getCharges(oEnv, false));

            Iterator itr = oInvoice.getInvoiceChargeList().iterator();
            while( itr.hasNext() ) {
                YFS_Header_Charges o = (YFS_Header_Charges)itr.next();
                o.setOrderInvoice(oInvoice);
            }

            // The tax breakup list is treated the same way as the charges.
            oInvoice.setInvoiceTaxBreakupList(oInvoice.getTaxes(oEnv, false));

            Iterator itr1 = oInvoice.getInvoiceTaxBreakupList().iterator();
            while( itr1.hasNext() ) {
                YFS_Tax_Breakup o = (YFS_Tax_Breakup)itr1.next();
                o.setOrderInvoice(oInvoice);
            }
        } finally {
            _cat.endTimer("updateOrderInvoiceTaxesAndCharges");
        }
    }

	private void prepareOrderInvoiceDetailForUpdateOrDelete(YFSContext oEnv,
			YFS_Order_Invoice_Detail detail, YFS_Order_Invoice invocie) {
		_cat.beginTimer("prepareOrderInvoiceDetailForUpdateOrDelete");
		try {
			// The detail key must exist before the loops below, because each charge and tax takes
			// it as its Line_Key.
			if (YFCCommon.isVoid(detail.getOrder_Invoice_Detail_Key())) {
				String sKey = YFS_Order_Invoice_DetailDBHome.getInstance().getKey(
						oEnv, "updateOrderInvoices");
				detail.setOrder_Invoice_Detail_Key(sKey);
			}

			// A null charge list is replaced with an empty one so the loop below can run and later
			// readers always see a list.
			if (detail.getInvoiceDetailCharges() == null)
				detail.setInvoiceDetailCharges(new ArrayList<YFS_Line_Charges>());

			for (Iterator itr = detail.getInvoiceDetailCharges().iterator(); itr
					.hasNext();) {
				YFS_Line_Charges oLineCharge = (YFS_Line_Charges) itr.next();
				oLineCharge.setLine_Key(detail.getOrder_Invoice_Detail_Key());
				// Each charge, and in the next loop each tax, is added to the invoice's lists and
				// linked back to the invoice. Both directions must be set.
				invocie.getInvoiceLinesChargeList().add(oLineCharge);
				oLineCharge.setOrderInvoice(invocie);
			}

			for (Iterator taxIter = detail.getTaxes(oEnv, false).iterator(); taxIter
					.hasNext();) {
				YFS_Tax_Breakup oTax = (YFS_Tax_Breakup) taxIter.next();
				oTax.setLine_Key(detail.getOrder_Invoice_Detail_Key());
				invocie.getInvoiceTaxBreakupList().add(oTax);
				oTax.setOrderInvoice(invocie);
			}

			detail.setOrderInvoice(invocie);

		} finally {
			_cat.endTimer("prepareOrderInvoiceDetailForUpdateOrDelete");
		}
	}

	private void deleteOrderInvoices(YFSContext oEnv, YFS_Shipment oShipment) {
		_cat.beginTimer("deleteOrderInvoices");
		try {
			for (Iterator oIter = oShipment.getOrderInvoiceList().iterator(); oIter
					.hasNext();) {
				YFS_Order_Invoice oOrderInvoice = (YFS_Order_Invoice) oIter.next();
				deleteOrderInvoice(oOrderInvoice);
				oIter.remove();
			}
			// Replacing the list, after emptying it through the iterator, leaves the shipment with
			// an empty list of invoices.
			oShipment.setOrderInvoiceList(new ArrayList<YFS_Order_Invoice>());

		} finally {
			_cat.endTimer("deleteOrderInvoices");
		}
	}

	private void deleteOrderInvoice(YFS_Order_Invoice oInvoice) {
		_cat.beginTimer("deleteOrderInvoice");
		try {
			for (Iterator oIter = oInvoice.getLineDetailList().iterator(); oIter
					.hasNext();) {
				YFS_Order_Invoice_Detail oDetail = (YFS_Order_Invoice_Detail) oIter
						.next();
				// Every detail is linked to the invoice before deleteRecursive runs.
				oDetail.setOrderInvoice(oInvoice);
			}

			for (Iterator oInvoiceCollectionIter = oInvoice.getInvoiceCollectionList()
					.iterator(); oInvoiceCollectionIter.hasNext();) {
				YFS_Invoice_Collection oInvoiceCollection = (YFS_Invoice_Collection) oInvoiceCollectionIter
						.next();
				oInvoiceCollection.setOrderInvoice(oInvoice);
				// Collections are deleted one by one even when the invoice itself is new and is
				// never deleted.
				oInvoiceCollection.delete();
				oInvoiceCollectionIter.remove();
			}
			// A new invoice was never stored, so there is no row to delete.
			if (!oInvoice.isNewRecord()) {
				oInvoice.deleteRecursive();
			}
		} finally {
			_cat.endTimer("deleteOrderInvoice");
		}
	}

	private void updateShipmentInstructions(YFSContext oEnv,
			YFS_Shipment oShipment) {
		_cat.beginTimer("updateShipmentInstructions");

		try {
			List oInstructionList = oShipment.getShipmentInstructionList();
			fillInstructionSeqNo(oEnv, oInstructionList);
			updateInstructions(oEnv, oShipment, oShipment.getShipment_Key(),
					oInstructionList, true);
		} finally {
			_cat.endTimer("updateShipmentInstructions");
		}
	}

	private void updateShipmentContainerInstructions(YFSContext oEnv,
			YFS_Shipment_Container oShipmentContainer) {
		_cat.beginTimer("updateShipmentContainerInstructions");

		try {
			List oInstructionList = oShipmentContainer.getContainerInstructionList();
			fillInstructionSeqNo(oEnv, oInstructionList);
			updateInstructions(oEnv, oShipmentContainer.getShipment(),
					oShipmentContainer.getShipment_Container_Key(),
					oInstructionList, false);
		} finally {
			_cat.endTimer("updateShipmentContainerInstructions");
		}
	}

	private void updateShipmentLineInstructions(YFSContext oEnv,
			YFS_Shipment_Line oShipmentLine) {
		_cat.beginTimer("updateShipmentLineInstructions");

		try {
			List oInstructionList = oShipmentLine.getShipmentLineInstructionList();
			fillInstructionSeqNo(oEnv, oInstructionList);
			updateInstructions(oEnv, oShipmentLine.getShipment(),
					oShipmentLine.getShipment_Line_Key(), oInstructionList, false);
		} finally {
			_cat.endTimer("updateShipmentLineInstructions");
		}
	}

	private void updateInstructions(YFSContext oEnv, YFS_Shipment oShipment,
			String sReferenceKey, List oInstructionList,
			boolean bIsShipmentLevel) {
		_cat.beginTimer("updateInstructions");

		try {
			for (Iterator oIter = oInstructionList.iterator(); oIter.hasNext();) {
				YFS_Instruction_Detail oInstruction = (YFS_Instruction_Detail) oIter
						.next();

				// This check runs before this instruction is touched. Instructions earlier in the
				// list have already been written when it fails.
				if (_bWMSNode && (!bIsShipmentLevel)
						&& ((YFCObject.equals(oInstruction.getAction(), "Delete"))
								|| (oInstruction.isNewRecord())
								|| (oInstruction.hasChanged()))) {
					// The error names the instruction table and the requested action.
					YFCException yex = new YFCException("YDM00218");
					yex.setAttribute("TableName",
							YFS_Instruction_Detail.getTableCode());
					yex.setAttribute("Action", oInstruction.getAction());

					throw yex;
				}

				// "Delete" is tested first, so a new record flagged for deletion is deleted and
				// never inserted.
				if (YFCObject.equals(oInstruction.getAction(), "Delete")) {
					if (bIsShipmentLevel) {
						YDMShipmentStatusModify.validateModification(oEnv,
								"CHANGE_INSTRUCTION", oShipment,
								getOverrideModificationRulesAttr());
					}
					deleteInstruction(oEnv, oInstruction);
					// Removed through the iterator so the list no longer holds the deleted
					// instruction. Removing it directly from the list would throw
					// ConcurrentModificationException on the next step.
					oIter.remove();
				} else if (oInstruction.isNewRecord()) {
					// The ADD_INSTRUCTION rule is skipped when the shipment is being created in
					// the same call. Container and line instructions are never checked against
					// modification rules here.
					if ((!YFCObject.equals(oShipment.getAction(), "Create"))
							&& (bIsShipmentLevel)) {
						YDMShipmentStatusModify.validateModification(oEnv,
								"ADD_INSTRUCTION", oShipment,
								getOverrideModificationRulesAttr());
					}
					oInstruction.setReference_Key(sReferenceKey);
					createInstruction(oEnv, oInstruction);
				} else if (oInstruction.hasChanged()) {
					if (bIsShipmentLevel) {
						YDMShipmentStatusModify.validateModification(oEnv,
								"CHANGE_INSTRUCTION", oShipment,
								getOverrideModificationRulesAttr());
					}
					updateInstruction(oEnv, oInstruction);
				}
			}
		} finally {
			_cat.endTimer("updateInstructions");
		}
	}

	private void deleteInstruction(YFSContext oEnv,
			YFS_Instruction_Detail oInstruction) {
		oInstruction.delete();
	}

	private void createInstruction(YFSContext oEnv,
			YFS_Instruction_Detail oInstruction) {
		// Validate action
		Map oErrorDetails = new HashMap();
		oErrorDetails.put("InstructionDetailKey",
				oInstruction.getInstruction_Detail_Key());
		validateActionForCreate(oEnv, oInstruction, "Instruction", oErrorDetails);

		oInstruction.insert();
	}

	private void deleteNote(YFSContext oEnv, YFS_Notes oNote) {
		oNote.delete();
	}

	private void updateInstruction(YFSContext oEnv,
			YFS_Instruction_Detail oInstruction) {
		_cat.beginTimer("updateInstruction");
		// Validate action
		Map oErrorDetails = new HashMap();
		oErrorDetails.put("InstructionDetailKey",
				oInstruction.getInstruction_Detail_Key());
		validateActionForUpdate(oEnv, oInstruction, "Instruction", oErrorDetails);

		oInstruction.update();
		_cat.endTimer("updateInstruction");
	}

	private void updateShipmentCharges(YFSContext oEnv, YFS_Shipment oShipment) {
		_cat.beginTimer("updateShipmentCharges");

		try {
			List oShipmentChargeList = oShipment.getShipment_ChargeList();
			for (Iterator oIter = oShipmentChargeList.iterator(); oIter.hasNext();) {
				YFS_Load_Shipment_Charge oShipmentCharge = (YFS_Load_Shipment_Charge) oIter
						.next();
				if (YFCObject.equals(oShipmentCharge.getAction(), "Delete")) {
					deleteShipmentCharge(oEnv, oShipmentCharge);
					oIter.remove();
				} else if (oShipmentCharge.isNewRecord()) {
					// Set shipment key
					oShipmentCharge.setShipment_Key(oShipment.getShipment_Key());
					createShipmentCharge(oEnv, oShipmentCharge);
				} else if (oShipmentCharge.hasChanged()) {
					updateShipmentCharge(oEnv, oShipmentCharge);
				}
			}
		} finally {
			_cat.endTimer("updateShipmentCharges");
		}
	}

	private void updateAdditionalDates(YFSContext oEnv, YFS_Shipment oShipment) {
		_cat.beginTimer("updateAdditionalDates");

		try {
			List oAdditionalDateList = oShipment.getAdditionalDateList();
			for (Iterator oIter = oAdditionalDateList.iterator(); oIter.hasNext();) {
				YFS_Additional_Date oAdditionalDate = (YFS_Additional_Date) oIter
						.next();
				if (YFCObject.equals(oAdditionalDate.getAction(), "Delete")) {
					deleteAdditionalDate(oEnv, oAdditionalDate);
					oIter.remove();
				} else if (oAdditionalDate.isNewRecord()) {
					oAdditionalDate.setReference_Key(oShipment.getShipment_Key());
					// The reference key and type are set before creation because
					// performSanityCheck rejects a date where either is void.
					oAdditionalDate.setReference_Type("10");
					createAdditionalDate(oEnv, oAdditionalDate);
				} else if (oAdditionalDate.hasChanged()) {
					updateAdditionalDate(oEnv, oAdditionalDate);
				}
			}
		} finally {
			_cat.endTimer("updateAdditionalDates");
		}
	}

	private void deleteShipmentCharge(YFSContext oEnv,
			YFS_Load_Shipment_Charge oShipmentCharge) {
		_cat.beginTimer("deleteShipmentCharge");
		try {
			YFS_Shipment oShipment = oShipmentCharge.getShipment();
			YDMShipmentStatusModify.validateModification(oEnv,
					"SHIPMENT_MODIFY_CHARGE", oShipment,
					getOverrideModificationRulesAttr());
			oShipmentCharge.delete();
			// The shipment totals are reduced by this charge. For example, an actual total of 100
			// minus a charge of 30 gives 70. The estimated total is reduced the same way.
			oShipment
					.setTotal_Actual_Charge(oShipment.getTotal_Actual_Charge()
							- oShipmentCharge.getActual_Charge());
			oShipment.setTotal_Estimated_Charge(oShipment
					.getTotal_Estimated_Charge()
					- oShipmentCharge.getEstimated_Charge());
		} finally {
			_cat.endTimer("deleteShipmentCharge");
		}
	}

	private void createShipmentCharge(YFSContext oEnv,
			YFS_Load_Shipment_Charge oShipmentCharge) {
		_cat.beginTimer("createShipmentCharge");
		try {
			YFS_Shipment oShipment = oShipmentCharge.getShipment();

			// Validate action
			Map oErrorDetails = new HashMap();
			oErrorDetails.put("LoadShipmentChargeKey",
					oShipmentCharge.getLoad_Shipment_Charge_Key());
			validateActionForCreate(oEnv, oShipmentCharge, "ShipmentCharges",
					oErrorDetails);

			// If the shipment was created in this call, the overall input XML is
			// already validated for shipment modifiability
			if (!YFCObject.equals(oShipment.getAction(), "Create")) {
				YDMShipmentStatusModify.validateModification(oEnv,
						"SHIPMENT_MODIFY_CHARGE", oShipment,
						getOverrideModificationRulesAttr());
			}

			oShipmentCharge.insert();

			// Add shipment cost
			oShipment
					.setTotal_Actual_Charge(oShipment.getTotal_Actual_Charge()
							+ oShipmentCharge.getActual_Charge());
			oShipment.setTotal_Estimated_Charge(oShipment
					.getTotal_Estimated_Charge()
					+ oShipmentCharge.getEstimated_Charge());
		} finally {
			_cat.endTimer("createShipmentCharge");
		}
	}

	private void updateShipmentCharge(YFSContext oEnv,
			YFS_Load_Shipment_Charge oShipmentCharge) {
		_cat.beginTimer("updateShipmentCharge");
		try {
			YFS_Shipment oShipment = oShipmentCharge.getShipment();

			YDMShipmentStatusModify.validateModification(oEnv,
					"SHIPMENT_MODIFY_CHARGE", oShipment,
					getOverrideModificationRulesAttr());

			// A null old value means that charge field did not change, so the total is left alone.
			// Otherwise the total is total - old + new. For example, 100 - 30 + 45 = 115.

			// Update shipment costs
			if (oShipmentCharge.getOldValue("ActualCharge") != null) {
				// Subtract old cost
				oShipment
						.setTotal_Actual_Charge(oShipment.getTotal_Actual_Charge()
								- ((Double) oShipmentCharge
										.getOldValue("ActualCharge")).doubleValue()
								+ oShipmentCharge.getActual_Charge());
			}
			// The estimated total follows the same rule as the actual total above.
			if (oShipmentCharge.getOldValue("EstimatedCharge") != null) {
				// Subtract old cost
				oShipment.setTotal_Estimated_Charge(oShipment
						.getTotal_Estimated_Charge()
						- ((Double) oShipmentCharge
								.getOldValue("EstimatedCharge")).doubleValue()
						+ oShipmentCharge.getEstimated_Charge());
			}

			// Validate action
			Map oErrorDetails = new HashMap();
			oErrorDetails.put("LoadShipmentChargeKey",
					oShipmentCharge.getLoad_Shipment_Charge_Key());
			validateActionForUpdate(oEnv, oShipmentCharge, "ShipmentCharges",
					oErrorDetails);

			oShipmentCharge.update();
		} finally {
			_cat.endTimer("updateShipmentCharge");
		}
	}

	private void deleteAdditionalDate(YFSContext oEnv,
			YFS_Additional_Date oAdditionalDate) {
		_cat.beginTimer("deleteAdditionalDate");
		try {
			YFS_Shipment oShipment = oAdditionalDate.getShipment();
			YDMShipmentStatusModify.validateModification(oEnv,
					"SHIPMENT_MODIFY_ADDITIONAL_DATE", oShipment,
					getOverrideModificationRulesAttr());
			// The modification rule is checked before the field check, so a shipment that may not
			// be changed is reported first.
			performSanityCheck(oEnv, oAdditionalDate);
			oAdditionalDate.delete();
		} finally {
			_cat.endTimer("deleteAdditionalDate");
		}
	}

	private void createAdditionalDate(YFSContext oEnv,
			YFS_Additional_Date oAdditionalDate) {
		_cat.beginTimer("createAdditionalDate");
		try {
			YFS_Shipment oShipment = oAdditionalDate.getShipment();
			if (!YFCObject.equals(oShipment.getAction(), "Create")) {
				YDMShipmentStatusModify.validateModification(oEnv,
						"SHIPMENT_MODIFY_ADDITIONAL_DATE", oShipment,
						getOverrideModificationRulesAttr());
			}
			performSanityCheck(oEnv, oAdditionalDate);

			// Validate action
			Map oErrorDetails = new HashMap();
			oErrorDetails.put("AdditionalDateKey",
					oAdditionalDate.getAdditional_Date_Key());
			validateActionForCreate(oEnv, oAdditionalDate, "AdditionalDate",
					oErrorDetails);
			oAdditionalDate.insert();
		} finally {
			_cat.endTimer("createAdditionalDate");
		}
	}

	private void updateAdditionalDate(YFSContext oEnv,
			YFS_Additional_Date oAdditionalDate) {
		_cat.beginTimer("updateAdditionalDate");
		try {
			YFS_Shipment oShipment = oAdditionalDate.getShipment();
			YDMShipmentStatusModify.validateModification(oEnv,
					"SHIPMENT_MODIFY_ADDITIONAL_DATE", oShipment,
					getOverrideModificationRulesAttr());
			performSanityCheck(oEnv, oAdditionalDate);

			// Validate action
			Map oErrorDetails = new HashMap();
			oErrorDetails.put("AdditionalDateKey",
					oAdditionalDate.getAdditional_Date_Key());
			validateActionForUpdate(oEnv, oAdditionalDate, "AdditionalDate",
					oErrorDetails);

			oAdditionalDate.update();
		} finally {
			_cat.endTimer("updateAdditionalDate");
		}
	}

	private void performSanityCheck(YFSContext oEnv,
			YFS_Additional_Date oAdditionalDate) {
		// An additional date must have a reference type, a reference key and a date type id.
		// Failing any of these raises YCP0046.
		if (YFCObject.isVoid(oAdditionalDate.getReference_Type())
				|| YFCObject.isVoid(oAdditionalDate.getReference_Key())
				|| YFCObject.isVoid(oAdditionalDate.getDate_Type_Id())) {
			throwErrorForAdditionalDate(oEnv, oAdditionalDate, "YCP0046", null);
		}
	}

	/**
	 * Rejects changes to carrier-selection fields once the shipment can no longer take them. A
	 * shipment created in this call skips all of these checks.
	 */
	private void validateScacChange(YFSContext oEnv, YFS_Shipment oShipment) {
		_cat.beginTimer("validateScacChange");
		try {
			if (YFCObject.equals(oShipment.getAction(), "Create")) {
				return;
			}
			// A null old value is taken to mean the field has not changed since the checkpoint.
			// Only non-null old values are compared with the current value.
			Object sOldSCAC = oShipment.getOldValue(getCheckPointId(), "SCAC");
			Object sOldCarrierType = oShipment.getOldValue(getCheckPointId(),
					"CarrierType");
			Object sOldCarrierServiceCode = oShipment.getOldValue(getCheckPointId(),
					"CarrierServiceCode");
			Object sOldShipMode = oShipment.getOldValue(getCheckPointId(),
					"ShipMode");
			Object sOldReqCarrierServiceCode = oShipment.getOldValue(
					getCheckPointId(), "RequestedCarrierServiceCode");

			// The requested carrier service code may change only while the carrier service code is
			// void. Otherwise YDM00236 is raised.
			if ((sOldReqCarrierServiceCode != null)
					&& (!YFCObject.equals(oShipment.getRequested_Carrier_Service_Code(),
							sOldReqCarrierServiceCode))) {
				if (!YFCObject.isVoid(oShipment.getCarrier_Service_Code())) {
					// Can only edit the RequestedCarrierServiceCode if
					// getCarrierServiceCode is null.
					Map oErrorDetails = new HashMap();
					oErrorDetails.put("CarrierServiceCode",
							oShipment.getCarrier_Service_Code());
					oErrorDetails.put("RequestedCarrierServiceCode",
							oShipment.getRequested_Carrier_Service_Code());
					oErrorDetails.put("RequestedCarrierServiceCodeOldValue",
							sOldReqCarrierServiceCode);
					throwErrorForShipment(oEnv, oShipment, "YDM00236",
							oErrorDetails);
				}
			}

			// A change to any of SCAC, carrier service code, carrier type or ship mode is checked
			// against the load and manifest state below.
			if (((sOldSCAC != null) && (!YFCObject.equals(oShipment.getScac(),
					(String) sOldSCAC)))
					|| ((sOldCarrierServiceCode != null) && (!YFCObject.equals(
							oShipment.getCarrier_Service_Code(),
							(String) sOldCarrierServiceCode)))
					|| ((sOldCarrierType != null) && (!YFCObject.equals(
							oShipment.getCarrier_Type(), (String) sOldCarrierType)))
					|| ((sOldShipMode != null) && (!YFCObject.equals(
							oShipment.getShip_Mode(), (String) sOldShipMode)))) {
				// Some shipment attributes involved in carrier selection has changed.
				// If the shipment is already loaded, it is an error
				if (oShipment.getLastLegLoadForShipment() != null) {
					Map oErrorDetails = new HashMap();
					oErrorDetails.put("SCAC", oShipment.getScac());
					oErrorDetails.put("SCACOldValue", sOldSCAC);
					oErrorDetails.put("CarrierServiceCode",
							oShipment.getCarrier_Service_Code());
					oErrorDetails.put("CarrierServiceCodeOldValue",
							sOldCarrierServiceCode);
					oErrorDetails.put("CarrierType", oShipment.getCarrier_Type());
					oErrorDetails.put("CarrierTypeOldValue", sOldCarrierType);
					oErrorDetails.put("ShipMode", oShipment.getShip_Mode());
					oErrorDetails.put("ShipModeOldValue", sOldShipMode);
					throwErrorForShipment(oEnv, oShipment, "YDM00208",
							oErrorDetails);
				}
				// A manifested shipment may not change these fields. The error details also carry
				// the manifest key.
				if (!YFCObject.isVoid(oShipment.getManifest_Key())) {
					Map oErrorDetails = new HashMap();
					oErrorDetails.put("SCAC", oShipment.getScac());
					oErrorDetails.put("SCACOldValue", sOldSCAC);
					oErrorDetails.put("CarrierServiceCode",
							oShipment.getCarrier_Service_Code());
					oErrorDetails.put("CarrierServiceCodeOldValue",
							sOldCarrierServiceCode);
					oErrorDetails.put("CarrierType", oShipment.getCarrier_Type());
					oErrorDetails.put("CarrierTypeOldValue", sOldCarrierType);
					oErrorDetails.put("ShipMode", oShipment.getShip_Mode());
					oErrorDetails.put("ShipModeOldValue", sOldShipMode);
					oErrorDetails.put("ManifestKey", oShipment.getManifest_Key());
					throwErrorForShipment(oEnv, oShipment, "YDM00209",
							oErrorDetails);
				}
			}

		} finally {
			_cat.endTimer("validateScacChange");
		}
	}

	private void resetShipmentAttributes(YFSContext oEnv, YFS_Shipment oShipment) {
		_cat.beginTimer("resetShipmentAttributes");
		try {
			// The next alert timestamp is reset to a fixed early date on every call.
			oShipment.setNext_Alert_Ts(new YFCDate("19000101000000"));
			if (getConfirmShipAttr()) {
				validateShipmentLinesForShipConfirm(oEnv, oShipment);
				// Line checks run before shipment checks. The confirm-updates flag is set only if
				// both pass without throwing.
				validateShipmentForConfirm(oEnv, oShipment);
				oShipment.setShipment_Confirm_Updates_Done("Y");
				// An actual shipment date equal to the high date is treated as unset and replaced
				// with the database date. The ship date then always copies the actual date.
				if (YFCDateUtils.EQ(oShipment.getActual_Shipment_Date(), _oHighShipDate, false)) {
					oShipment.setActual_Shipment_Date(oEnv.getDBDate());
				}
				oShipment.setShip_Date(oShipment.getActual_Shipment_Date());
			}
			if (getShipmentPackCompleteFlag()) {
				YCPExtensionPointRegistry epr = YCPExtensionPointRegistry.getInstance();
				YDMIsContainerContentRequiredStruct oStruct = new YDMIsContainerContentRequiredStruct();
				oStruct.setEntity(oShipment);
				epr.invokeExtensions(oEnv,
						"com.pelmevel.ydm.ep.beforeChangeShipmentIsContainerContentRequired", oStruct);
				// An extension may require container contents; if it does, the shipment cannot be
				// marked pack complete.
				if (oStruct.isContainerContentsRequired())
					throwErrorForShipment(oEnv, oShipment, "YDM00216", null);
				oShipment.setIs_Pack_Process_Complete(getOverrideModificationRulesAttr(), true);
			}
			// Only a Create action reaches the pipeline determination; confirm-ship on an existing
			// shipment does not.
			if ((YFCObject.equals(oShipment.getAction(), "Create") || getConfirmShipAttr())
					&& YFCObject.equals(oShipment.getAction(), "Create")) {
				YDMWorkflowBridge.determinePipelineForShipment(oEnv, oShipment);
			}
			new YDMShipmentAttributeChangePropogator().propogateShipmentAttributeChanges(oEnv,
					oShipment);
		} finally {
			_cat.endTimer("resetShipmentAttributes");
		}
	}

	private void validateShipmentForConfirm(YFSContext oEnv, YFS_Shipment oShipment) {
		_cat.beginTimer("validateShipmentForConfirm");
		try {
			if (oShipment.isAppointmentRequired()) {
				for (Iterator oIter = oShipment.getLoadShipmentList().iterator(); oIter.hasNext();) {
					YFS_Load_Shipment oLoadShipment = (YFS_Load_Shipment) oIter.next();
					// Only load legs picked up at the current node are checked.
					if (!YFCObject
							.equals(oLoadShipment.getPickup_Stop().getStop_Node(), getCurrNode()))
						continue;
					// If either the drop-off node or the receiving node is void, the drop-off stop
					// is matched by address key instead of by node.
					if (YFCObject.isVoid(oLoadShipment.getDropoff_Stop()
							.getStop_Node()) || YFCObject.isVoid(oShipment.getReceiving_Node())) {
						if (YFCObject.equals(oLoadShipment.getDropoff_Stop().getStop_Address_Key(),
								oShipment.getTo_Address_Key())) {
							YFS_Load_Stop oDropStop = oLoadShipment.getDropoff_Stop();
							if (YFCObject.isVoid(oDropStop.getCarrier_Appointment_No())) {
								Map oErrorDetails = new HashMap();
								oErrorDetails.put("LoadStop", oDropStop.getStop_Address_Key());
								// This value is always void here; it is reported so the error
								// shows which field is missing.
								oErrorDetails.put("CarrierAppointmentNo",
										oDropStop.getCarrier_Appointment_No());
								throwErrorForShipment(oEnv, oShipment, "YDM00202", oErrorDetails);
							}
						}
					} else if (YFCObject.equals(oLoadShipment.getDropoff_Stop().getStop_Node(),
							oShipment.getReceiving_Node())) {
						YFS_Load_Stop oDropStop = oLoadShipment.getDropoff_Stop();
						if (YFCObject.isVoid(oDropStop.getCarrier_Appointment_No())) {
							Map oErrorDetails = new HashMap();
							oErrorDetails.put("LoadStop", oDropStop.getStop_Node());
							oErrorDetails.put("CarrierAppointmentNo",
									oDropStop.getCarrier_Appointment_No());
							throwErrorForShipment(oEnv, oShipment, "YDM00202", oErrorDetails);
						}
					}
				}

			}
			// For a DCM-integrated WMS node shipping by SHP, ship confirm needs both SCAC and
			// carrier service. An LTL carrier also needs a PRO number.
			if (!YFCObject.isVoid(oShipment.getShipnode_Key())
					&& YDMContainerCommon.getInstance().isWMSNodeIntgrWithDCM(oEnv,
							oShipment.getShipnode_Key())
					&& YFCObject.equals(oShipment.getDelivery_Method(), "SHP")) {
				if (YFCObject.isVoid(oShipment.getScac())
						|| YFCObject.isVoid(oShipment.getCarrier_Service_Code())) {
					Map<String, String> oErrorDetails = new HashMap<>();
					oErrorDetails.put("ConfirmShip", "Y");
					oErrorDetails.put("SCAC", oShipment.getScac());
					oErrorDetails.put("CarrierServiceCode", oShipment.getCarrier_Service_Code());
					throwErrorForShipment(oEnv, oShipment, "YDM00231", oErrorDetails);
				}
				if (YFCObject.equals(oShipment.getCarrier_Type(), "LTL")
						&& YFCObject.isVoid(oShipment.getPro_No())) {
					Map oErrorDetails = new HashMap();
					oErrorDetails.put("Attribute", "ProNo");
					throwErrorForShipment(oEnv, oShipment, "YDM00163", oErrorDetails);
				}
			}
			// The manifest check is skipped while a manifest is being closed, or when the shipment
			// belongs to a break-bulk load.
			if (!isManifestBeingClosed() && !isShipConfirmAllowed(oEnv, oShipment)
					&& YFCObject.isVoid(oShipment.getBreakBulkLoadKey())) {
				throwErrorForShipment(oEnv, oShipment, "YDM00108", null);
			}
		} finally {
			_cat.endTimer("validateShipmentForConfirm");
		}
	}

	private boolean isShipConfirmAllowed(YFSContext oEnv, YFS_Shipment oShipment) {

		// The container-level path is reached only when the shipment itself has a manifest key.
		if (YFCObject.isVoid(oShipment.getManifest_Key())) {
			_cat.debug("No Manifest. Ship confirm allowed for shipment "
					+ oShipment.getShipment_No());
			return true;
		}

		YFS_Manifest oManifest = null;
		if (!bIsManifestAtContainerLevel) {
			oManifest = (YFS_Manifest) YFS_ManifestDBHome.getInstance().selectWithPK(oEnv,
					oShipment.getManifest_Key());

			// Only a manifest that exists and is not closed blocks confirm. A key whose manifest
			// is not found is allowed.
			if (!YFCObject.isVoid(oManifest)
					&& !YFCObject.equals(oManifest.getManifest_Closed_Flag(), "Y")) {
				_cat.debug("Manifest  " + oManifest.getManifest_No()
						+ " is NOT closed for shipment " + oShipment.getShipment_No()
						+ " hence ship confirm NOT allowed ");
				return false;
			}

		} else {
			// Every container must be manifested. A manifested container with no manifest key
			// passes, and an empty container list allows confirm.
			for (Iterator oIter = oShipment.getContainerList().iterator(); oIter.hasNext();) {
				YFS_Shipment_Container oContainer = (YFS_Shipment_Container) oIter.next();
				if (!YFCObject.equals(oContainer.getIs_Manifested(), "Y")) {
					_cat.debug("Container  " + oContainer.getContainer_No()
							+ " is NOT manifested hence ship confirm NOT allowed ");
					return false;
				} else if (!YFCObject.isVoid(oContainer.getManifest_Key())) {
					oManifest = (YFS_Manifest) YFS_ManifestDBHome.getInstance().selectWithPK(oEnv,
							oContainer.getManifest_Key());
					if (!YFCObject.isVoid(oManifest)
							&& !YFCObject.equals(oManifest.getManifest_Closed_Flag(), "Y")) {
						_cat.debug("Manifest  " + oManifest.getManifest_No()
								+ " is NOT closed for container " + oContainer.getContainer_No()
								+ "hence ship confirm NOT allowed ");
						return false;
					}
				}
			}
		}
		_cat.debug("Manifest Closed. Ship confirm allowed for shipment "
				+ oShipment.getShipment_No());
		return true;

	}

	private YDMShipmentMoveStatusStruct fillMoveStatusStruct(YFS_Shipment oShipment) {
		YDMShipmentMoveStatusStruct oMoveStatus = new YDMShipmentMoveStatusStruct();
		// This move-status pass neither writes the shipment row nor raises events.
		oMoveStatus.bDontExecuteShipmentDBUpdate = true;
		oMoveStatus.bDontRaiseEvents = true;
		oMoveStatus.oShipment = oShipment;
		if (YFCObject.equals(oShipment.getAction(), "Create")
				|| YFCObject.equals(oShipment.getAction(), "Cancel")) {
			oMoveStatus.bDontValidatePickupStatus = true;
		}
		// Cancel is checked before confirm-ship, so a cancelled shipment always drops to 9000,
		// even during ship confirm.
		if (YFCObject.equals(oShipment.getAction(), "Cancel")) {
			oMoveStatus.sBaseDropStatus = "9000";
		} else if (getConfirmShipAttr()) {
			oMoveStatus.sBaseDropStatus = "1400";
		} else if (isUnconfirmShipment()) {
			oMoveStatus.sBaseDropStatus = getBaseDropStatusFromAudit(oShipment);
		}else if(getCancelShipmentOnZeroTotQtyAttr() && YFCDoubleUtils.equals(oShipment.getTotal_Quantity(),0.0)){
			oMoveStatus.bDontValidatePickupStatus = true;
			oMoveStatus.sBaseDropStatus = "9000";
		}else {
			oMoveStatus.sBaseDropStatus = "1100";
		}
		oMoveStatus.sTransactionId = getTransactionId();
		oMoveStatus.eShipmentStatusAuditElem = getStatusAuditElem();
		return oMoveStatus;
	}

	private String getBaseDropStatusFromAudit(YFS_Shipment oShipment) {
		List colStatusAuditList = oShipment.getShipmentStatusAuditList();
		YFS_Shipment_Status_Audit oLastStatusAudit = null;
		for (Iterator i = colStatusAuditList.iterator(); i.hasNext();) {
			YFS_Shipment_Status_Audit oStatusAudit = (YFS_Shipment_Status_Audit) i.next();
			if (useNewAudit(oLastStatusAudit, oStatusAudit)) {
				oLastStatusAudit = oStatusAudit;
			}
		}

		if (oLastStatusAudit != null) {
			_cat.debug("Last status before shipped was " + oLastStatusAudit.getOld_Status());
			if (!YFCCommon.isVoid(oLastStatusAudit.getOld_Status())) {
				// The status is truncated to its first four characters, so "1300.10" gives "1300".
				// The old status must be at least four characters long.
				return oLastStatusAudit.getOld_Status().substring(0, 4);
			}
		}

		// This is used when no qualifying audit exists or its old status is void.
		return "1100";
	}

	private boolean useNewAudit(YFS_Shipment_Status_Audit oLastStatusAudit,
			YFS_Shipment_Status_Audit oStatusAudit) {
		// Only audits that moved into 1400 are considered. On equal status dates the earlier entry
		// in the list is kept, because the date must be strictly later.
		if (oStatusAudit.getNew_Status().startsWith("1400")
				&& (oLastStatusAudit == null || oStatusAudit.getNew_Status_Date().after(
						oLastStatusAudit.getNew_Status_Date()))) {

			String newStatus = oStatusAudit.getNew_Status().substring(0, 4);
			String oldStatus;
			if (!YFCCommon.isVoid(oStatusAudit.getOld_Status())) {
				oldStatus = oStatusAudit.getOld_Status().substring(0, 4);
			} else {
				oldStatus = "1100";
			}

			int newStatusValue = Integer.parseInt(newStatus);
			int oldStatusValue = Integer.parseInt(oldStatus);

			// The older status has to be below 1400.
			return ((newStatusValue >= oldStatusValue)
					&& (oldStatusValue < Integer.parseInt("1400")));

		}
		return false;
	}

	private void validateShipmentLinesForShipConfirm(YFSContext oEnv, YFS_Shipment oShipment) {
		_cat.beginTimer("validateShipmentLinesForShipConfirm");
		try {
			YCPExtensionPointRegistry epr = YCPExtensionPointRegistry.getInstance();
			YDMShipmentIsSCMReqdStruct oStruct = new YDMShipmentIsSCMReqdStruct();
			oStruct.setShipment(oShipment);
			epr.invokeExtensions(oEnv, "com.pelmevel.ydm.ep.beforeChangeShipmentValidateLines",
					oStruct);
			// An SCM label error is raised only for a shipment with a ship node and no containers,
			// and only when the extension reports SCM as required.
			if (!YFCObject.isVoid(oShipment.getShipnode_Key())
					&& oShipment.getContainerList().size() == 0 && oStruct.isSCMReqd()) {
				Map oErrorDetails = new HashMap();
				oErrorDetails.put("SCMLabelReqd", "Y");
				oErrorDetails.put("ConfirmShip", "Y");
				throwErrorForShipment(oEnv, oShipment, "YDM00229", oErrorDetails);
			}

			List oShipmentLineList = oShipment.getShipmentLineList();

			for (Iterator oIter = oShipmentLineList.iterator(); oIter.hasNext();) {
				YFS_Shipment_Line oShipmentLine = (YFS_Shipment_Line) oIter.next();
				YDMItemUtils.validateShipmentLineForMandatoryItemAttributesForShipping(oEnv,
						oShipmentLine);
			}

			// When carrier integration is required, any containerized flag other than "03" fails
			// confirm.
			if (getCarrierIntegrationRequiredFlag()
					&& !YFCObject.equals(oShipment.getShipment_Containerized_Flag(), "03")) {
				throwErrorForShipment(oEnv, oShipment, "YDM00083", null);
			}
		} finally {
			_cat.endTimer("validateShipmentLinesForShipConfirm");
		}

	}

	public YFS_Order_Header getOrderHeaderFromCache(YFSContext oEnv, String sOrderHeaderKey) {
		return YDMCacheUtil.getOrderHeader(oEnv, sOrderHeaderKey);
	}

	public YFS_Order_Line getOrderLineFromCache(YFSContext oEnv, String sOrderLineKey) {
		return YDMCacheUtil.getOrderLine(oEnv, sOrderLineKey, null);
	}

	public YFS_Order_Release getOrderReleaseFromCache(YFSContext oEnv, String sOrderReleaseKey) {
		return YDMCacheUtil.getOrderRelease(oEnv, sOrderReleaseKey, null);
	}

	private void callOrderUpdates(YFSContext oEnv, YFS_Shipment oShipment) {
		_cat.beginTimer("callOrderUpdates");
		try {
			if (getDontDoOrderUpdates()) {
				return;
			}
			Set<String> orderHeaderSet = new HashSet<>();
			for (YFS_Shipment_Line oShipmentLine : oShipment.getShipmentLineList()) {
				if (!YFCUtils.isVoid(oShipmentLine.getOrder_Header_Key())) {
					orderHeaderSet.add(oShipmentLine.getOrder_Header_Key());
				}
			}
			// Items are locked only when the lines span more than one order and the seller
			// organization publishes inventory.
			if (orderHeaderSet.size() > 1) {
				YFS_Organization oSellerOrg = YCPFactory.getInstance().getOrganization(oEnv,
						oShipment.getSeller_Organization_Code());
				if (YFCUtils.equals(oSellerOrg.getInventory_Published(), "Y")) {
					lockInventoryItemsInSortedFashion(oEnv, oShipment.getShipmentLineList());
				}
			}
			if (getUpdateOrderFulfillmentAttr()) {
				// Both calls are made, false first and then true, and this order is kept.
				callIncludeInOrRemoveFromShipmentAPI(oEnv, oShipment, false);
				callIncludeInOrRemoveFromShipmentAPI(oEnv, oShipment, true);
			}
			if (getConfirmShipAttr()) {
				callOrderShipAPI(oEnv, oShipment);
			}
			if (isUnconfirmShipment()) {
				callOrderUnconfirmShipment(oEnv, oShipment);
			}
			syncActualDatesWithOrder(oEnv, oShipment);
			// A Create action stops after the actual dates are synced. The work-order and
			// expected-date syncing below applies only to changes.
			if (YFCObject.equals(oShipment.getAction(), "Create")) {
				return;
			}
			/*
			 * Take the promised start date of the matching work order
			 * appointment and set it as the expected shipment and delivery
			 * dates.
			 */
			if ((hasAttributeChanged(oShipment, "WorkOrderApptKey")
					|| hasAttributeChanged(oShipment, "WorkOrderKey"))
					&& !YFCCommon.isVoid(oShipment.getWork_Order_Key())
					&& !YFCCommon.isVoid(oShipment.getWork_Order_Appt_Key())) {
				YFS_Work_Order oWorkOrder = VASFactory.getInstance().getCache(oEnv)
						.getWorkOrder(oEnv, oShipment.getWork_Order_Key(), true);
				List colAppts = oWorkOrder.getWorkOrderAppointmentList();
				if (colAppts != null && colAppts.size() > 0) {
					for (Iterator itrAppt = colAppts.iterator(); itrAppt.hasNext();) {
						YFS_Work_Order_Appt oAppt = (YFS_Work_Order_Appt) itrAppt.next();
						// Both expected dates take the appointment's promised start date. If more
						// than one appointment matches, the last one wins.
						if (YFCCommon.equals(oAppt.getWork_Order_Appt_Key(),
								oShipment.getWork_Order_Appt_Key())) {
							oShipment.setExpected_Shipment_Date(oAppt.getPromised_Appt_Start_Date());
							oShipment.setExpected_Delivery_Date(
									oAppt.getPromised_Appt_Start_Date());
						}
					}
				}
			}

			// Expected dates and receiving node are pushed to the order only when the shipment has
			// no work order. With a work order, the dates come from the appointment above.
			if ((hasAttributeChanged(oShipment, "ExpectedShipmentDate")
					|| hasAttributeChanged(oShipment, "ExpectedDeliveryDate")
					|| hasAttributeChanged(oShipment, "ReceivingNode"))
					&& YFCCommon.isVoid(oShipment.getWork_Order_Key())) {
				syncShipmentAttrWithOrder(oEnv, oShipment);
			}
		} finally {
			_cat.endTimer("callOrderUpdates");
		}
	}

	/**
	 * Tells whether inventory items need to be locked. Never for a shipment
	 * that holds a single order; otherwise only when the shipment or its lines
	 * have relevant changes.
	 */
	private boolean isInventoryItemLockRequired(YFS_Shipment oShipment) {

		// the order header key can be on the shipment or on its lines;
		// check whether more than one order is involved
		String sOrderHeaderKeyInitial = oShipment.getOrder_Header_Key();
		boolean bSingleOrder = true;
		for (YFS_Shipment_Line oLine : oShipment.getShipmentLineList()) {
			// A void order key on the shipment is replaced by the first line's key. Once a key is
			// set, a line with a void key counts as a different order, so the shipment is treated
			// as multi-order.
			if (YFCCommon.isVoid(sOrderHeaderKeyInitial)) {
				sOrderHeaderKeyInitial = oLine.getOrder_Header_Key();
			} else if (!YFCCommon.equals(sOrderHeaderKeyInitial, oLine.getOrder_Header_Key())) {
				bSingleOrder = false;
				break;
			}
		}
		if (bSingleOrder) {
			_cat.debug(
					"Inventory Item Locking from shipment not required as shipment only contains a single order.");
			return false;
		}

		boolean bLock = false;
		// The two dates go through the date-aware change check; the other attributes use the plain
		// check.
		bLock = getConfirmShipAttr() || isUnconfirmShipment()
				|| hasDateAttributeChanged(oShipment, "ExpectedShipmentDate")
				|| hasDateAttributeChanged(oShipment, "ExpectedDeliveryDate")
				|| hasAttributeChanged(oShipment, "ReceivingNode")
				|| hasAttributeChanged(oShipment, "WorkOrderApptKey")
				|| hasAttributeChanged(oShipment, "WorkOrderKey")
				|| (YFCObject.equals(oShipment.getAction(), "Create"))
				|| hasAttributeChanged(oShipment, "TotalQuantity");
		// Each later check runs only while bLock is still false, so once an attribute change has
		// been found the collections are not looked at.
		bLock = bLock ? bLock : ((!YFCCommon.isVoid(_oModifiedShipmentLineMap))
				&& (!_oModifiedShipmentLineMap.isEmpty()));
		bLock = bLock ? bLock
				: ((!YFCCommon.isVoid(_oZeroQtyLineList)) && (_oZeroQtyLineList.size() > 0));
		bLock = bLock ? bLock : ((!YFCCommon.isVoid(_deletedShipmentLineList))
				&& (_deletedShipmentLineList.size() > 0));
		bLock = bLock ? bLock : ((!YFCCommon.isVoid(_oOrderStatusMap))
				&& (!_oOrderStatusMap.isEmpty()));
		bLock = bLock ? bLock : bIsAnyLineQtyReduced;
		_cat.debug("value of bLock after considering attribute changes " + bLock);
		return bLock;
	}

    private void syncActualDatesWithOrder(YFSContext oEnv, YFS_Shipment oShipment)
    {
        _cat.beginTimer("syncActualDatesWithOrder");
		try {
	        YFSOrderMessageData oMessageData = new YFSOrderMessageData();
	        List colMessageLineList = new ArrayList();
	        List oShipmentLineList = oShipment.getShipmentLineList();
	        // Sort shipment lines
	        sortShipmentLines(oShipmentLineList);
	
	        boolean syncNeeded = false;
	        // Only new shipment lines get message lines, and only if an actual date changed. The
	        // order sync below is still called with an empty list otherwise.
	        if(oShipment.hasAttributeChanged(getCheckPointId(), "ActualShipmentDate") ||
	           oShipment.hasAttributeChanged(getCheckPointId(), "ActualDeliveryDate") ){
	            syncNeeded = true;
	        }
	
	        for ( Iterator oIter = oShipmentLineList.iterator(); oIter.hasNext(); ) {
	            YFS_Shipment_Line oShipmentLine = (YFS_Shipment_Line)oIter.next();
	
	            if (!oShipmentLine.isOrderAvailableOnSystem()) {
	                continue;
	            }
	
	            if (oShipmentLine.isNewRecord() && syncNeeded) {
	                colMessageLineList.add(createMessageLine(oEnv, oShipment, oShipmentLine));
	            }
	        }
	        oMessageData.setMessageLineList(colMessageLineList);
			// Sync with Order now
			OMPSyncShipmentAttrWithOrder oSyncWithOrder = OMPFactory.getInstance().getSyncShipmentAttrWithOrder();
			oSyncWithOrder.syncActualDatesWithOrder(oEnv, oMessageData, oShipment.getActual_Shipment_Date(), oShipment.getActual_Delivery_Date());
		}
		finally{
			_cat.endTimer("syncActualDatesWithOrder");  
		}
    }

    private void syncShipmentAttrWithOrder(YFSContext oEnv, YFS_Shipment oShipment)
    {
        _cat.beginTimer("syncShipmentAttrWithOrder");
		try {
	        YFSOrderMessageData oMessageData = new YFSOrderMessageData();
	        // Marks the message data as coming from a ship confirmation.
	        if ( getConfirmShipAttr()) {
	            oMessageData.setForShipConfirm(true);
	        }
	        List colMessageLineList = new ArrayList();
	        // This list is passed to the order sync while still empty.
	        List colOrdersToBeUpdatedList = new ArrayList();
	        List oShipmentLineList = oShipment.getShipmentLineList();
	        // Sort shipment lines
	        sortShipmentLines(oShipmentLineList);
	        for ( Iterator oIter = oShipmentLineList.iterator(); oIter.hasNext(); ) {
	            YFS_Shipment_Line oShipmentLine = (YFS_Shipment_Line)oIter.next();
	
	            if (!oShipmentLine.isOrderAvailableOnSystem()) {
	                continue;
	            }
	            // Call createMessage Line
	            colMessageLineList.add(createMessageLine(oEnv, oShipment, oShipmentLine));
	        }
	        oMessageData.setMessageLineList(colMessageLineList);
			// Send the message data to the order sync
			OMPSyncShipmentAttrWithOrder oSyncWithOrder = OMPFactory.getInstance().getSyncShipmentAttrWithOrder();
			oSyncWithOrder.syncShipmentAttrWithOrder(oEnv, colOrdersToBeUpdatedList, oMessageData);
		}
		finally{
			_cat.endTimer("syncShipmentAttrWithOrder"); 
		}
    }

    private void lockInventoryItemsInSortedFashion(YFSContext oEnv, List oShipmentLineList)
    {
        _cat.beginTimer("lockInventoryItemsInSortedFashion");
		try
		{
			YFS_INVENTORY_MAIN_STRUCT oSellerInvStruct = null;
	        List oInvStructList = new ArrayList();
			   
			Iterator iter = oShipmentLineList.iterator();
			while(iter.hasNext()){
				YFS_Shipment_Line oShipmentLine = (YFS_Shipment_Line)iter.next();
	            if ( !oShipmentLine.isOrderAvailableOnSystem() ) {
	                continue;
	            }
				// Non-pickable lines and lines whose order is not on this system take no inventory
				// lock.
				if(YFCObject.equals(oShipmentLine.getIs_Pickable(), "N"))  
	                continue;
	            oSellerInvStruct = getSellerInventoryStructFromShipmentLine(oEnv, oShipmentLine);
	            // A null struct means the shipment has no seller organization, so nothing is
	            // locked for that line.
	            if ( oSellerInvStruct != null ) {
	                oInvStructList.add(oSellerInvStruct);
	            }
			}
	        // Lock the items in sorted order
	        sortInventoryStruct(oInvStructList);
	
	        YFS_INVENTORY_MAIN_STRUCT oInvStruct = null;           
	        YFSAvailabilityManager oAvailMgr;
	        // Items are locked in sorted key order, so every caller takes these locks in the same
	        // sequence and two updates cannot each wait on a lock the other holds.
	        for ( Iterator iter1 = oInvStructList.iterator(); iter1.hasNext(); ) {
	            oInvStruct = (YFS_INVENTORY_MAIN_STRUCT)iter1.next();
	            if ( oInvStruct != null ) {
	                oAvailMgr = INVFactory.getInstance().getAvailabilityManager(oEnv, oInvStruct.sOrganizationCode);
	                // Keep the inventory item on the struct
	                oInvStruct.oInventoryItem = oAvailMgr.getInventoryItem(oEnv, oInvStruct);
	                // lock now
	                oAvailMgr.lockInventoryItemForSupplyDemandUpdate(oEnv, oInvStruct, null);
	            }
	        }
		}
		finally{
			_cat.endTimer("lockInventoryItemsInSortedFashion"); 
		}
    }

    private void sortInventoryStruct(List oInvStructList)
    {
        Collections.sort(oInvStructList, new Comparator() { 
            public int compare(Object o1, Object o2) { 
                return compare( (YFS_INVENTORY_MAIN_STRUCT)o1,
                                (YFS_INVENTORY_MAIN_STRUCT)o2); 
            } 
            private int compare(YFS_INVENTORY_MAIN_STRUCT o1, 
                                YFS_INVENTORY_MAIN_STRUCT o2) { 
				// Sort key is organization, item, UOM and product class joined with no separator.
				// A null field joins as the text "null".
				String s1 = o1.sOrganizationCode + o1.sItemId + o1.sUOM + o1.sProductClass;
				String s2 = o2.sOrganizationCode + o2.sItemId + o2.sUOM + o2.sProductClass;
                return s1.compareTo(s2);
            } 
        }); 
    }

    private YFS_INVENTORY_MAIN_STRUCT getSellerInventoryStructFromShipmentLine(YFSContext oEnv,
        YFS_Shipment_Line oShipmentLine)
    {
        String sSellerOrg = oShipmentLine.getShipment().getSeller_Organization_Code();
        if ( YFCObject.isVoid(sSellerOrg) ) {
            return null;
        }

        YFS_Organization oSellerOrg = YCPFactory.getInstance().getOrganization(oEnv, sSellerOrg);
        YFS_INVENTORY_MAIN_STRUCT oInvStruct = new YFS_INVENTORY_MAIN_STRUCT();
        oInvStruct.sItemId = oShipmentLine.getItem_Id();
        oInvStruct.sUOM = oShipmentLine.getUom();
        oInvStruct.sProductClass = oShipmentLine.getProduct_Class();
        // Inventory is keyed by the seller's inventory organization, not by the seller
        // organization itself.
        oInvStruct.sOrganizationCode = oSellerOrg.getInventory_Organization_Code();
        
        String sExternalAvailabilityRule = YCPFactory.getInstance().getOrganization(oEnv, oInvStruct.sOrganizationCode).getIs_Supply_Demand_Kept_Externally();
        // When that organization keeps supply and demand externally, the struct is marked external
        // and its lock flag is cleared.
        if(YFCCommon.equals(sExternalAvailabilityRule, "Y"))
        {
            oInvStruct.bExternalAvailability = true;
            oInvStruct.bLock = false;
        }
        return oInvStruct;
    }

    private YFSOrderMessageLine createMessageLine(YFSContext oEnv, YFS_Shipment oShipment, YFS_Shipment_Line oShipmentLine ) {
        YFSOrderMessageLine oMessageLine = new YFSOrderMessageLine();
        oMessageLine.setOrderHeaderKey(oShipmentLine.getOrder_Header_Key());
        oMessageLine.setOrderLineKey(oShipmentLine.getOrder_Line_Key());
        oMessageLine.setOrderReleaseKey(oShipmentLine.getOrder_Release_Key());
        oMessageLine.setQuantity(oShipmentLine.getShipmentLineActualQuantity());

        oMessageLine.setExactMatchFromTagNo("Y");
        oMessageLine.setFromTagNo(oShipmentLine.getRequested_Tag_No());

        // If the shipment has no old expected ship date, the current one is used, so the from and
        // to dates are then equal.
        if(YFCCommon.isVoid((YTimestamp) oShipment.getOldValue("ExpectedShipmentDate") ) )
            oMessageLine.setFromExpectedShipDate(oShipment.getExpected_Shipment_Date());
		else
			oMessageLine.setFromExpectedShipDate((YTimestamp) oShipment.getOldValue("ExpectedShipmentDate") );
		oMessageLine.setToExpectedShipDate(oShipment.getExpected_Shipment_Date());
        oMessageLine.setToExpectedDeliveryDate(oShipment.getExpected_Delivery_Date());
        oMessageLine.setToReceivingNode(oShipment.getReceiving_Node());
        return oMessageLine;
    }

    private void callIncludeInOrRemoveFromShipmentAPI(final YFSContext oEnv,
               final YFS_Shipment oShipment, boolean bCallIncludeInShipment) {

        _cat.beginTimer("callIncludeInOrRemoveFromShipmentAPI");
		try {
			// Returning here leaves every pending entry in the map.
			if ( getDontDoOrderUpdates()) {
				return;
			}
			
			final YFSWorkFlowMessageData oMessageData = new YFSWorkFlowMessageData();
			
			String sBaseProcessType = "ORDER_FULFILLMENT";
			String sBaseTransactionId = "";
			String sTransactionId = "";
			String sBaseDropStatus = "";
			boolean bFoundAtleastOneLine = false;
			
			if(bCallIncludeInShipment)
			    sBaseTransactionId = "INCLUDE_SHIPMENT";
			else
			    sBaseTransactionId = "REMOVE_SHIPMENT";
			
			YFSWorkFlowMessageLine oMessageLine;
			Map oMessageLineMap;
			
			// Each entry holds a pending workflow message line; lines sent here are removed from the map
			for(Iterator oIter = _oOrderStatusMap.entrySet().iterator(); oIter.hasNext(); ) {
			    _cat.debug("iterating _oOrderStatusMap"+bCallIncludeInShipment);
				Map.Entry oMapEntry = (Map.Entry)oIter.next();
				oMessageLine = (YFSWorkFlowMessageLine) oMapEntry.getValue();
                if(isOverrideReceivingNode())
                    oMessageLine.getKeyMap().put("ToReceivingNode", oShipment.getReceiving_Node());
				if(bCallIncludeInShipment) {
					if(YFCDoubleUtils.lessThanEqualTo(oMessageLine.getQuantity(), 0))
						continue;
				} 
				else {
					if(YFCDoubleUtils.greaterThanEqualTo(oMessageLine.getQuantity(), 0))	
						continue;
					else 
						oMessageLine.setQuantity(-1.0 * oMessageLine.getQuantity());
				}

			    bFoundAtleastOneLine = true;

			    sTransactionId = YDMWorkflowBridge.getTransactionIdForDocumentType(oEnv, oShipment.getDocument_Type(), sBaseProcessType, sBaseTransactionId);
			    oMessageLineMap = oMessageLine.getKeyMap();
			    oMessageLineMap.put("TransactionId", sTransactionId);
			    if(bCallIncludeInShipment){
			    	sBaseDropStatus = "3350";
			    	// The order header gets the transaction id only when the key is present and
			    	// non-void and the header is found.
			    	if(oMessageLineMap.containsKey("OrderHeaderKey")){
			    		String sOrderHeaderKey = (String)oMessageLineMap.get("OrderHeaderKey");
			    		if(!YFCUtils.isVoid(sOrderHeaderKey)){
			    			YFS_Order_Header oOrderHeader = OMPFactory.getInstance().getOrderHeader(oEnv, sOrderHeaderKey, null, null, null, null);
			    			if(!YFCCommon.isVoid(oOrderHeader))
			    				oOrderHeader.setTransactionId(sTransactionId);
			    		}
			    	}
			    }
			    else{
				    String sReleaseKey = (String)oMessageLineMap.get("OrderReleaseKey");
				    // Determine the drop status for the removed quantity
				    if(getBackOrderRemovedQtyAttr()) {
				    	sBaseDropStatus = "1300";
				    	String sShipNode = "";
				    	String sProcureNode = "";
					    YFS_Order_Line oOrderLine = getOrderLineFromCache(oEnv, (String)oMessageLineMap.get("OrderLineKey"));
					    // If the order line is not in the cache, ShipNode and ProcureFromNode are
					    // sent as empty strings.
					    if(oOrderLine != null)
					    {
					    	sShipNode = oOrderLine.getShipnode_Key();
					    	sProcureNode = oOrderLine.getProcure_From_Node();
					    }
				    	oMessageLineMap.put("ShipNode", sShipNode);
				    	oMessageLineMap.put("ProcureFromNode", sProcureNode);
				    }
				    else if(getCancelRemovedQtyAttr())
						sBaseDropStatus = "9000";
				    else{
				    	if(!YFCObject.isVoid(sReleaseKey))
				    		sBaseDropStatus = "3200";
				    	else
				    		sBaseDropStatus = "1100";
				    }

			    }

			    oMessageLineMap.put("BaseDropStatus", sBaseDropStatus);

			    addModificationReasonsForOrder(oEnv, oMessageLineMap, oShipment);
			    oMessageData.getMessageLineList().add(oMessageLine);
			    oIter.remove();
			}

			// Nothing is sent when no entry had the right sign. The mediator is given the base
			// transaction id, while each line carries the document-type transaction id.
			if (bFoundAtleastOneLine) {
			    YFSMessageMediator oMediator = YFSMessageMediator.getMediator(
			                            "99" );
			    oMediator.sendMessageToBaseTransaction(oEnv, sBaseProcessType, sBaseTransactionId, oMessageData);
			}

		} 
		finally {
			_cat.endTimer("callIncludeInOrRemoveFromShipmentAPI"); 
		}
    }

    private void addModificationReasonsForOrder(YFSContext oEnv, Map oMessageLineMap, YFS_Shipment oShipment) {
        _cat.beginTimer("addModificationReasonsForOrder");
        // Every message line carries the shipment's reason code and text.
        oMessageLineMap.put("ModificationReasonCode", oShipment.getReasonCode());
        oMessageLineMap.put("ModificationReasonText", oShipment.getReasonText());
		_cat.endTimer("addModificationReasonsForOrder");
    }

    private void callOrderShipAPI(YFSContext oEnv, YFS_Shipment oShipment) 
    {
        _cat.beginTimer("callOrderShipAPI");
		try {
			// No order message is sent when order updates are disabled.
			if ( getDontDoOrderUpdates()) {
				return;
			}
			YFSWorkFlowMessageData oMessageData = new YFSWorkFlowMessageData();
	
			String sBaseTransactionId = "SHIP_SHIPMENT";
			// The confirm-ship setting sends the order to SHIP_ORDER instead of SHIP_SHIPMENT.
			if ( getCreateConfirmShipAttr()) {
				sBaseTransactionId = "SHIP_ORDER";
			}
			String sBaseProcessType = "ORDER_FULFILLMENT";
			String sTransactionId = YDMWorkflowBridge.getTransactionIdForDocumentType(oEnv, oShipment.getDocument_Type(), sBaseProcessType, sBaseTransactionId);
			YFSWorkFlowMessageLine oMessageLine = new YFSWorkFlowMessageLine();
			Map oMessageLineMap = oMessageLine.getKeyMap();
			oMessageLineMap.put("ShipmentKey", oShipment.getShipment_Key());
			oMessageLineMap.put("TransactionId", sTransactionId);
			oMessageLineMap.put("ShipConfirmationFlag", "Y");
			oMessageData.getMessageLineList().add(oMessageLine);
			YFSMessageMediator oMediator = YFSMessageMediator.getMediator("03");
			oMediator.sendMessageToBaseTransaction(oEnv, sBaseProcessType, sBaseTransactionId, oMessageData);
		}
		finally{
			_cat.endTimer("callOrderShipAPI"); 
		}
    }

	private void callOrderUnconfirmShipment(YFSContext oEnv, YFS_Shipment oShipment) {
		_cat.beginTimer("callOrderUnconfirmShipment");
		try {
			if ( getDontDoOrderUpdates()) {
				return;
			}
			// The incomplete flag is set on the orders before the unship message is sent.
			setOrderIncompleteFlagOnOrders(oEnv,oShipment);		
			YFSWorkFlowMessageData oMessageData = new YFSWorkFlowMessageData();
			String sBaseTransactionId = "UNSHIP_SHIPMENT";
			String sBaseProcessType = "ORDER_FULFILLMENT";
			String sTransactionId = YDMWorkflowBridge.getTransactionIdForDocumentType(oEnv, oShipment.getDocument_Type(), sBaseProcessType, sBaseTransactionId);
			YFSWorkFlowMessageLine oMessageLine = new YFSWorkFlowMessageLine();
			Map oMessageLineMap = oMessageLine.getKeyMap();
			oMessageLineMap.put("ShipmentKey", oShipment.getShipment_Key());
			oMessageLineMap.put("TransactionId", sTransactionId);
			oMessageLineMap.put("UnshipFlag", "Y");
			oMessageData.getMessageLineList().add(oMessageLine);
			YFSMessageMediator oMediator = YFSMessageMediator.getMediator("03");  
			oMediator.sendMessageToBaseTransaction(oEnv, sBaseProcessType, sBaseTransactionId, oMessageData);
		} 
		finally{
			_cat.endTimer("callOrderUnconfirmShipment"); 
		}
	}

    /**
     * Always throws. The shipment key, number and document type are set before the caller's
     * details.
     */
    private void throwErrorForShipment(YFSContext oEnv, YFS_Shipment oShipment, String sErrorCode, Map oErrorDetails) {
        YFCException oEx = new YFCException(sErrorCode);
        oEx.setAttribute("ShipmentKey", oShipment.getShipment_Key());
        oEx.setAttribute("ShipmentNo", oShipment.getShipment_No());
        oEx.setAttribute("DocumentType", oShipment.getDocument_Type());
        oEx.setAttributes(oErrorDetails);
        throw oEx;
    }

    /**
     * Always throws, identifying the date by reference key, reference type and date type.
     */
    private void throwErrorForAdditionalDate(YFSContext oEnv,
            YFS_Additional_Date oAdditionalDate, String sErrorCode,
            Map oErrorDetails) {
        YFCException oEx = new YFCException(sErrorCode);
        oEx.setAttribute("ReferenceKey", oAdditionalDate.getReference_Key());
        oEx.setAttribute("ReferenceType", oAdditionalDate.getReference_Type());
        oEx.setAttribute("DateTypeId", oAdditionalDate.getDate_Type_Id());
        oEx.setAttributes(oErrorDetails);
        throw oEx;
    }

    private void throwErrorForShipmentContainer(YFSContext oEnv,
            YFS_Shipment_Container oShipmentContainer, String sErrorCode,
            Map oErrorDetails) {
        // The container must have a shipment, or the exception cannot be built.
        YFS_Shipment oShipment = oShipmentContainer
                .getShipment();
        YFCException oEx = new YFCException(sErrorCode);
        oEx.setAttribute("ShipmentKey", oShipment.getShipment_Key());
        oEx.setAttribute("ShipmentNo", oShipment.getShipment_No());
        oEx.setAttribute("ShipmentContainerKey", oShipmentContainer
                .getShipment_Container_Key());
        oEx.setAttribute("ContainerNo", oShipmentContainer.getContainer_No());
        oEx.setAttributes(oErrorDetails);
        throw oEx;
    }

	/**
	 * Always throws. Keys and item id are always set. Order, line and release numbers are added
	 * only when that record is loaded on the container detail and the cache returns it. The
	 * caller's details are applied last.
	 */
	private void throwErrorForContainerDetail(YFSContext oEnv, YFS_Container_Details oContainerDetail, String sErrorCode, Map oErrorDetails){
		YFS_Shipment oShipment = oContainerDetail.getShipment();
		YFCException oEx = new YFCException(sErrorCode);
		oEx.setAttribute("ContainerDetailsKey",oContainerDetail.getContainer_Details_Key());
		oEx.setAttribute("ShipmentKey",oShipment.getShipment_Key());
		oEx.setAttribute("ShipmentNo",oShipment.getShipment_No());
		oEx.setAttribute("ShipmentContainerKey",oContainerDetail.getShipment_Container_Key());
		if(oContainerDetail.isShipmentContainerLoaded()){
			YFS_Shipment_Container oShipmentContainer = oContainerDetail.getShipmentContainer();
			oEx.setAttribute("ContainerNo", oShipmentContainer.getContainer_No());
		}
		oEx.setAttribute("OrderHeaderKey",oContainerDetail.getOrder_Header_Key());
		if(oContainerDetail.isOrderHeaderLoaded()){
			YFS_Order_Header oOrderHeader = getOrderHeaderFromCache(oEnv, oContainerDetail.getOrder_Header_Key());
			if(oOrderHeader != null){
				oEx.setAttribute("OrderNo", oOrderHeader.getOrder_No());
			}
		}
		oEx.setAttribute("OrderLineKey",oContainerDetail.getOrder_Line_Key());
		oEx.setAttribute("ItemID",oContainerDetail.getItem_Id());
		if(oContainerDetail.isOrderLineLoaded()){
			YFS_Order_Line oOrderLine = getOrderLineFromCache(oEnv, oContainerDetail.getOrder_Line_Key());
			if(oOrderLine != null){
				oEx.setAttribute("PrimeLineNo", Long.toString(oOrderLine.getPrime_Line_No()));
				oEx.setAttribute("SubLineNo", Long.toString(oOrderLine.getSub_Line_No()));
			}
		}
		oEx.setAttribute("OrderReleaseKey",oContainerDetail.getOrder_Release_Key());
		if(oContainerDetail.isOrderReleaseLoaded()){
			YFS_Order_Release oOrderRelease = getOrderReleaseFromCache(oEnv, oContainerDetail.getOrder_Release_Key());
			if(oOrderRelease != null){
				oEx.setAttribute("ReleaseNo", Long.toString(oOrderRelease.getRelease_No()));
			}
		}
		// Applied after the identifying attributes, so the caller's entries are added on top of
		// them.
		oEx.setAttributes(oErrorDetails);
		throw oEx;
	}
	
	
	/**
	 * Always throws. It is the shipment line form of throwErrorForContainerDetail and also records
	 * line numbers and unit of measure. Order, line and release numbers are added only for loaded
	 * records that the cache returns.
	 */
	public void throwErrorForShipmentLine(YFSContext oEnv, YFS_Shipment_Line oShipmentLine, String sErrorCode, Map oErrorDetails){
		YFS_Shipment oShipment = oShipmentLine.getShipment();
		YFCException oEx = new YFCException(sErrorCode);
		oEx.setAttribute("ShipmentLineKey",oShipmentLine.getShipment_Line_Key());
		oEx.setAttribute("ShipmentKey",oShipment.getShipment_Key());
		oEx.setAttribute("ShipmentNo",oShipment.getShipment_No());
		oEx.setAttribute("ShipmentLineNo",Long.toString(oShipmentLine.getShipment_Line_No()));
		oEx.setAttribute("ShipmentSubLineNo",Long.toString(oShipmentLine.getShipment_Sub_Line_No()));
		oEx.setAttribute("OrderHeaderKey",oShipmentLine.getOrder_Header_Key());
		if(oShipmentLine.isOrderHeaderLoaded()){
			YFS_Order_Header oOrderHeader = getOrderHeaderFromCache(oEnv, oShipmentLine.getOrder_Header_Key());
			if(oOrderHeader != null){
				oEx.setAttribute("OrderNo", oOrderHeader.getOrder_No());
			}
		}
		oEx.setAttribute("OrderLineKey",oShipmentLine.getOrder_Line_Key());
		oEx.setAttribute("ItemID",oShipmentLine.getItem_Id());
		oEx.setAttribute("UnitOfMeasure",oShipmentLine.getUom());
		if(oShipmentLine.isOrderLineLoaded()){
			YFS_Order_Line oOrderLine = getOrderLineFromCache(oEnv, oShipmentLine.getOrder_Line_Key());
			if(oOrderLine != null){
				oEx.setAttribute("PrimeLineNo", Long.toString(oOrderLine.getPrime_Line_No()));
				oEx.setAttribute("SubLineNo", Long.toString(oOrderLine.getSub_Line_No()));
			}
		}
		oEx.setAttribute("OrderReleaseKey",oShipmentLine.getOrder_Release_Key());
		if(oShipmentLine.isOrderReleaseLoaded()){
			YFS_Order_Release oOrderRelease = getOrderReleaseFromCache(oEnv, oShipmentLine.getOrder_Release_Key());
			if(oOrderRelease != null){
				oEx.setAttribute("ReleaseNo", Long.toString(oOrderRelease.getRelease_No()));
			}
		}
		oEx.setAttributes(oErrorDetails);
		throw oEx;
	}
	

	/**
	 * Blocks a ship-to change only when both old and new address keys are non-void and differ.
	 * Setting an address for the first time or clearing it never reaches the load check.
	 */
	private void conditionallyDisallowCertainModifications(YFSContext oEnv, YFS_Shipment oShipment){
		_cat.beginTimer("conditionallyDisallowCertainModifications");
		try{
				String sOldAddressKey = (String) oShipment.getOldValue(getCheckPointId(), "ToAddressKey");
				String sNewAddressKey = oShipment.getTo_Address_Key();
			if(!YFCObject.isVoid(sOldAddressKey) &&
					!YFCObject.isVoid(sNewAddressKey) &&
					!YFCObject.equals(sOldAddressKey, sNewAddressKey)){
				YFS_Load oLoad = oShipment.getLoadFromLoadShipment();
				// Only a load with more than one shipment is rejected. With one shipment,
				// updateLoadDestination moves the load instead. With no load, nothing happens.
				if(oLoad != null && oLoad.getLoadShipmentList().size() > 1){
					Map oErrorDetails = new HashMap();
					 oErrorDetails.put("LoadKey", oLoad.getLoad_Key());  
					 oErrorDetails.put("LoadNo", oLoad.getLoad_No());
					 oErrorDetails.put("ErrorDescription", "Cannot modify Ship To Address if load has multiple shipments");
					 throwErrorForShipment(oEnv, oShipment, "YDM00106", oErrorDetails);
				}
			}
		} finally {
			_cat.endTimer("conditionallyDisallowCertainModifications");
		}
		
	}
	
	
	
	private void updateLoadDestination(YFSContext oEnv, YFS_Shipment oShipment){
		_cat.beginTimer("updateLoadDestination");
		try{
				String sOldAddressKey = (String) oShipment.getOldValue(getCheckPointId(), "ToAddressKey");
				String sNewAddressKey = oShipment.getTo_Address_Key();
			if(!YFCObject.isVoid(sOldAddressKey) &&
					!YFCObject.isVoid(sNewAddressKey) &&
					!YFCObject.equals(sOldAddressKey, sNewAddressKey)){
				YFS_Load oLoad = oShipment.getLoadFromLoadShipment();
				// This mirrors conditionallyDisallowCertainModifications. Exactly one shipment
				// means the load's destination can follow this shipment's new address.
				if(oLoad != null && oLoad.getLoadShipmentList().size() == 1){
					oLoad.updateLoadDestination(sNewAddressKey);
				}
			}
		} finally {
			_cat.endTimer("updateLoadDestination");
		}
		
	}


	private void deriveShipmentAttributesFromOrder(YFSContext oEnv, YFCElement oShipmentElem) {
	    _cat.beginTimer("deriveShipmentAttributesFromOrder");

	    try {
	    	// The header is resolved first because the line and release lookups take it as an
	    	// argument. A null header is passed on unchanged.
	    	YFS_Order_Header oOrderHeader = getOrderHeaderFromShipmentElement(oEnv, oShipmentElem);
	    	YFS_Order_Line oOrderLine = getOrderLineFromShipmentElement(oEnv, oShipmentElem, oOrderHeader);
	    	YFS_Order_Release oOrderRelease = getOrderReleaseFromShipmentElement(oEnv, oShipmentElem, oOrderHeader);
	    	fillShipmentAttributes(oEnv, oShipmentElem, oOrderHeader, oOrderLine, oOrderRelease);
	    } finally {
	    _cat.endTimer("deriveShipmentAttributesFromOrder");
	    }
	  }
	
	
	private YFS_Order_Header getOrderHeaderFromShipmentElement(YFSContext oEnv, YFCElement oElem) {
		// the order header is looked up by its key, else by the order number
		_cat.beginTimer("getOrderHeaderFromShipmentElement");
		try{
			YFS_Order_Header oOrderHeader= null;
			String sEnterpriseCode = oElem.getAttribute("EnterpriseCode");
			oElem.setAttribute("EnterpriseCode", sEnterpriseCode);
			
			String sOrderHeaderKey = oElem.getAttribute("OrderHeaderKey");
			// The key takes precedence over OrderNo. When neither is given, the result is null.
			if (!YFCObject.isVoid(sOrderHeaderKey)) {
				oOrderHeader = YDMCacheUtil.getOrderHeader(oEnv,sOrderHeaderKey);
			} else if(!YFCObject.isVoid(oElem.getAttribute("OrderNo"))){
				oOrderHeader = YDMCacheUtil.getOrderHeader(oEnv, oElem);
			}
	
			return oOrderHeader;
		} finally {
			_cat.endTimer("getOrderHeaderFromShipmentElement");
		}
	}
	
	private YFS_Order_Line getOrderLineFromShipmentElement(YFSContext oEnv, YFCElement oElem, YFS_Order_Header oOrderHeader) {
		// the order line is looked up by its key, else by prime and sub line numbers
		_cat.beginTimer("getOrderLineFromShipmentElement");
		try{
			YFS_Order_Line oOrderLine = null;
			String sOrderLineKey = oElem.getAttribute("OrderLineKey");
			if (!YFCObject.isVoid(sOrderLineKey)) {
				oOrderLine = YDMCacheUtil.getOrderLine(oEnv,sOrderLineKey, oOrderHeader);
				
			} else {
				// Missing numbers default to 0. The lookup runs only when both PrimeLineNo and
				// SubLineNo are non-zero, so a line given only by PrimeLineNo stays unresolved.
				long lPrimeLineNo = oElem.getLongAttribute("PrimeLineNo",0L);
				long lSubLineNo = oElem.getLongAttribute("SubLineNo",0L);
				if(lPrimeLineNo != 0 && lSubLineNo != 0){
					oOrderLine = YDMCacheUtil.getOrderLine(oEnv, oElem,oOrderHeader);
				}
			}
			return oOrderLine;
		} finally {
			_cat.endTimer("getOrderLineFromShipmentElement");
		}
	
	}
	
	private YFS_Order_Release getOrderReleaseFromShipmentElement(YFSContext oEnv, YFCElement oElem, YFS_Order_Header oOrderHeader) {
		// the order release is looked up by its key, else by release number, else by ship advice number
		_cat.beginTimer("getOrderReleaseFromShipmentElement");
		try{
			YFS_Order_Release oOrderRelease = null;
			String sOrderReleaseKey = oElem.getAttribute("OrderReleaseKey");
			if (!YFCObject.isVoid(sOrderReleaseKey)) {
				oOrderRelease = YDMCacheUtil.getOrderRelease(oEnv, sOrderReleaseKey, oOrderHeader);
				
			} else {
				long lReleaseNo = oElem.getLongAttribute("ReleaseNo",0L);
				// A ReleaseNo of 0 or absent falls through to the ShipAdviceNo lookup. That lookup
				// also uses ShipNode.
				if(lReleaseNo != 0){
					oOrderRelease = YDMCacheUtil.getOrderRelease(oEnv, oElem,oOrderHeader);
				} else if (!YFCCommon.isVoid(oElem.getAttribute("ShipAdviceNo"))) {
					oOrderRelease = YDMCacheUtil.getOrderReleaseWithShipAdviceNo(oEnv, oElem.getAttribute("ShipAdviceNo"), oElem.getAttribute("ShipNode"));
				    if (oOrderRelease != null) {
				    	// The found release's key and number are written back into the element.
				    	// The order header key is written back too when no header was resolved, so
				    	// later reads of this element see them.
				    	oElem.setAttribute("OrderReleaseKey",oOrderRelease.getOrder_Release_Key());
				    	oElem.setAttribute("ReleaseNo",oOrderRelease.getRelease_No());
				    	if (oOrderHeader == null) {
				    		oElem.setAttribute("OrderHeaderKey",oOrderRelease.getOrder_Header_Key());
				    		oOrderHeader = oOrderRelease.getOrderHeader();
				    	}
				    }
				}
			}
			return oOrderRelease;
		} finally {
			_cat.endTimer("getOrderReleaseFromShipmentElement");
		}
	}
	
	
	
	/**
	 * Shipment-level attributes come from the first line after sorting. With no ShipmentLines or
	 * no ShipmentLine child, the shipment element is left unchanged.
	 */
	private void deriveShipmentAttributes(YFSContext oEnv, YFCElement oShipmentElem) {
		_cat.beginTimer("deriveShipmentAttributes");

		try {
			YFCElement elem = getFirstShipmentLineElem(oShipmentElem); // derive the attributes from first shipment line
			if (elem == null) {
				return;
			}
			String sEnterpriseCode = oShipmentElem.getAttribute("EnterpriseCode");
			// The line lookups read EnterpriseCode from the line element. It is copied in here and
			// removed again once the lookups finish. DocumentType is copied only when non-void and
			// is left on the line.
			elem.setAttribute("EnterpriseCode", sEnterpriseCode);
			String sDocumentType = oShipmentElem.getAttribute("DocumentType");
			if (!YFCObject.isVoid(sDocumentType)) {
				elem.setAttribute("DocumentType", sDocumentType);
			}

			YFS_Order_Header oOrderHeader = getOrderHeaderFromShipmentElement(oEnv, elem);
			YFS_Order_Line oOrderLine = getOrderLineFromShipmentElement(oEnv, elem, oOrderHeader);
			YFS_Order_Release oOrderRelease = getOrderReleaseFromShipmentElement(oEnv, elem, oOrderHeader);

			elem.removeAttribute("EnterpriseCode");

			fillShipmentAttributes(oEnv, oShipmentElem, oOrderHeader, oOrderLine, oOrderRelease);

		}
		finally {
			_cat.endTimer("deriveShipmentAttributes");
		}
	}

	private YFCElement sortShipmentLines(YFCElement oListElement) {
	    if (oListElement != null) {
	        // The sort keys apply in this order, so PrimeLineNo ranks before SubLineNo. A null
	        // list is returned as null. Otherwise the same element is returned.
	        String[] oSortArray = new String[3];
	        oSortArray[0] = "OrderNo";
	        oSortArray[1] = "PrimeLineNo";
	        oSortArray[2] = "SubLineNo";
	        oListElement.sortChildren(oSortArray, true);
	    }
	    return oListElement;
	}
	

	private YFCElement getFirstShipmentLineElem(YFCElement oShipmentElem) {
		_cat.beginTimer("getFirstShipmentLineElem");
		try {
			
			YFCElement lines = oShipmentElem.getChildElement("ShipmentLines");
			lines = sortShipmentLines(lines);
			if (lines == null) {
				return null;
			}
			return lines.getChildElement("ShipmentLine");
		} finally {
			_cat.endTimer("getFirstShipmentLineElem");
		}
	}

	private void fillShipmentAttributes(YFSContext oEnv, YFCElement oShipmentElem, YFS_Order_Header oOrderHeader, YFS_Order_Line oOrderLine, YFS_Order_Release oOrderRelease){
		_cat.beginTimer("fillShipmentAttributes");
		
		try{
			YFS_Order_Header anOrderHeader = oOrderHeader;
			// With no header given, the release's header is used first, then the line's. When all
			// three are null, the header attributes are filled from null.
			if(anOrderHeader == null){
					if(oOrderRelease != null){
						anOrderHeader = oOrderRelease.getOrderHeader();
					} else if(oOrderLine != null){
						anOrderHeader = oOrderLine.getOrder();
					}
			}

			// The fill order is release, line, header, then compliance, and CarrierType is derived
			// last from whatever SCAC and service the element holds by then.
			fillOrderReleaseAttributes(oShipmentElem, oOrderRelease);
			fillOrderLineAttributes(oShipmentElem, oOrderLine);
			fillOrderHeaderAttributes(oShipmentElem, anOrderHeader);
			fillComplianceAttributes(oEnv, oShipmentElem);
		
			// derive the CarrierType from the SCAC and carrier service
		
		      String sScac = oShipmentElem.getAttribute("SCAC");
		      String sCarrierServiceCode = oShipmentElem.getAttribute("CarrierServiceCode");
		      // CarrierType is set only when both SCAC and CarrierServiceCode are non-void and a
		      // matching record exists. Otherwise any existing CarrierType is kept.
		      if ((!YFCObject.isVoid(sScac)) && (!YFCObject.isVoid(sCarrierServiceCode))) {
		        YFS_SCAC_And_Service oScacService = YSCFactory.getInstance().getScacFactory().getScacAndServiceRecord(oEnv, sScac, sCarrierServiceCode);
		        if (oScacService != null)
		        {
		          oShipmentElem.setAttribute("CarrierType", oScacService.getCarrier_Type());
		        }
		      }
		} finally {
			_cat.endTimer("fillShipmentAttributes");
		}
	}

	  /**
	   * Returns null for a void element. A non-void input value is returned as given. Otherwise
	   * the rule for EnterpriseCode and DocumentType is used, and "Y" is used when the rule is
	   * void. The chosen value is written back onto the element.
	   */
	  private String getOrderAvailableOnSystemFlag(YFSContext oEnv, YFCElement oShipmentElem)
	  {
		  _cat.beginTimer("getOrderAvailableOnSystemFlag");
		  try {
	    String sOrderAvailableOnSystem = "Y";
	    if (!YFCObject.isVoid(oShipmentElem))
	    {
	      if (!YFCObject.isVoid(oShipmentElem.getAttribute("OrderAvailableOnSystem")))
	      {
	        sOrderAvailableOnSystem = oShipmentElem.getAttribute("OrderAvailableOnSystem");
	        if (YFCLogUtil.isDebugEnabled()) {
	          _cat.debug("Order Available On System flag is taken from input:" + oShipmentElem.getAttribute("OrderAvailableOnSystem"));
	        }
	      }
	      else
	      {
	        YFCDataBuf oDataBuf = new YFCDataBuf();
	        oDataBuf.append("EnterpriseCode", oShipmentElem.getAttribute("EnterpriseCode"));
	        oDataBuf.append("EnterpriseCode", oShipmentElem.getAttribute("EnterpriseCode"));
	        oDataBuf.append("DocumentType", oShipmentElem.getAttribute("DocumentType"));
	        
		      String sOrderAvailableOnSystemFlag = YSCRuleCacheManager.getInstance().getRuleValue(oEnv, oDataBuf, "ORDER_AVAILABLE_ON_SYSTEM", "ORDER_AVAILABLE_ON_SYSTEM");
		      
		      if (YFCLogUtil.isDebugEnabled()) {
		        _cat.debug("Order Available On System flag is taken from rules: : " + sOrderAvailableOnSystemFlag);
		      }
		      if (!YFCObject.isVoid(sOrderAvailableOnSystemFlag)) {
		        // Writing the resolved flag onto the element means later reads of
		        // OrderAvailableOnSystem take the input branch instead of looking up the rule
		        // again.
		        oShipmentElem.setAttribute("OrderAvailableOnSystem", sOrderAvailableOnSystemFlag);
		        sOrderAvailableOnSystem = sOrderAvailableOnSystemFlag;
		      } else {
		        oShipmentElem.setAttribute("OrderAvailableOnSystem", "Y");
		        sOrderAvailableOnSystem = "Y";
		        if (YFCLogUtil.isDebugEnabled()) {
		          _cat.debug("Order Available On System flag is defaulted to: Y");
		        }
		      }
	      }
		    }
	    else
	    {
	      return null;
	    }
	    return sOrderAvailableOnSystem;
	    } finally {
	    	_cat.endTimer("getOrderAvailableOnSystemFlag");
	    	
	    }
	  }

	// Validates the order header and release referenced by the shipment and fills in their missing keys.
	private void fillFlags(YFSContext oEnv, YFCElement oShipmentElem) {
		_cat.beginTimer("fillFlags");
		try {
			String sOrderFlag = getOrderAvailableOnSystemFlag(oEnv, oShipmentElem);
			// Anything other than "N", including void, is treated as "Y". sOrderFlag holds only
			// "Y" or "N" from here on.
			if (!YFCObject.equals(sOrderFlag, "N")) {
				sOrderFlag = "Y";
			}

			String sOrderNo = oShipmentElem.getAttribute("OrderNo");
			// The key is captured before any backfill, so it records only what the caller
			// supplied.
			String sOrderHeaderKey = oShipmentElem.getAttribute("OrderHeaderKey");
			// A non-void OrderNo or OrderHeaderKey forces IsSingleOrder to "Y", even when the
			// caller sent "N". The void check below is therefore reached only when the caller sent
			// IsSingleOrder="Y" with neither key.
			if (!YFCObject.isVoid(sOrderNo) || !YFCObject.isVoid(sOrderHeaderKey)) {
				oShipmentElem.setAttribute("IsSingleOrder", "Y");
			}

			if (YFCObject.equals(oShipmentElem.getAttribute("IsSingleOrder"), "Y")) {
				if (YFCObject.isVoid(oShipmentElem.getAttribute("OrderNo")) && YFCObject.isVoid(oShipmentElem.getAttribute("OrderHeaderKey"))) {
					YFCException yex = new YFCException("YDM00130");
					yex.setAttribute("OrderHeaderKey", oShipmentElem.getAttribute("OrderHeaderKey"));
					yex.setAttribute("OrderNo", oShipmentElem.getAttribute("OrderNo"));
					yex.setAttribute("IsSingleOrder", "Y");
					throw yex;
				}
				YFS_Order_Header oOrderHeader = YDMCacheUtil.getOrderHeader(oEnv, oShipmentElem);
				// With flag "N" the order need not exist, so nothing is backfilled and
				// oOrderHeader may be null. It is still passed to getOrderRelease below.
				if (!YFCObject.equals(sOrderFlag, "N")) {
					// Inside this branch sOrderFlag is always "Y", so any lookup that finds no
					// header throws YFS10003.
					if ((oOrderHeader == null) && (YFCObject.equals(sOrderFlag, "Y") || !YFCObject.isVoid(sOrderHeaderKey))) {
						YFCException yex = new YFCException("YFS10003");
						yex.setAttribute("OrderNo", oShipmentElem.getAttribute("OrderNo"));
						yex.setAttribute("OrderHeaderKey", oShipmentElem.getAttribute("OrderHeaderKey"));
						throw yex;
					}
					if ((oOrderHeader != null) && (YFCObject.isVoid(oShipmentElem.getAttribute("OrderNo")))) {
						oShipmentElem.setAttribute("OrderNo", oOrderHeader.getOrder_No());
					}
					if ((oOrderHeader != null) && (YFCObject.isVoid(oShipmentElem.getAttribute("OrderHeaderKey")))) {
						oShipmentElem.setAttribute("OrderHeaderKey", oOrderHeader.getOrder_Header_Key());
					}
				}
				// The release is looked up only when the caller gave ReleaseNo or OrderReleaseKey.
				// Otherwise the release keys stay void.
				if (!YFCObject.isVoid(oShipmentElem.getAttribute("ReleaseNo")) || !YFCObject.isVoid(oShipmentElem.getAttribute("OrderReleaseKey"))) {
					YFS_Order_Release oOrderRelease = YDMCacheUtil.getOrderRelease(oEnv, oShipmentElem, oOrderHeader);
					if (!YFCObject.equals(sOrderFlag, "N")) {
						// The same rule as for the header applies: with flag "Y", a missing
						// release always throws YFS10055.
						if ((oOrderRelease == null) && (YFCObject.equals(sOrderFlag, "Y") || !YFCObject.isVoid(oShipmentElem.getAttribute("OrderReleaseKey")))) {
							YFCException yex = new YFCException("YFS10055");
							yex.setAttribute("ReleaseNo", oShipmentElem.getAttribute("ReleaseNo"));
							yex.setAttribute("OrderReleaseKey", oShipmentElem.getAttribute("OrderReleaseKey"));
							throw yex;
						}
						if ((oOrderRelease != null) && (YFCObject.isVoid(oShipmentElem.getAttribute("ReleaseNo")))) {
							oShipmentElem.setAttribute("ReleaseNo", oOrderRelease.getRelease_No());
						}
						if ((oOrderRelease != null) && (YFCObject.isVoid(oShipmentElem.getAttribute("OrderReleaseKey")))) {
							oShipmentElem.setAttribute("OrderReleaseKey", oOrderRelease.getOrder_Release_Key());
						}
					}
				}
			}
			else {
				// Any IsSingleOrder value other than "Y" is normalised to "N".
				oShipmentElem.setAttribute("IsSingleOrder", "N");
			}
			// This runs for both single and multi-order shipments, after the order keys have been
			// settled.
			checkIfManuallyEntered(oEnv, oShipmentElem);
		}
		finally {
			_cat.endTimer("fillFlags");
		}
	}

	/**
	 * The beforeCreateShipment extensions run only for a manually entered shipment whose
	 * OverrideManualShipmentEntry is not "Y". They receive the shipment element itself, wrapped in
	 * the struct.
	 */
	private void checkIfManuallyEntered(YFSContext oEnv, YFCElement oShipmentElem) {
		_cat.beginTimer("checkIfManuallyEntered");
		try {
			if (YFCObject.equals(oShipmentElem.getAttribute("ManuallyEntered"), "Y")) {
				if (!YFCObject.equals(oShipmentElem.getAttribute("OverrideManualShipmentEntry"), "Y")) {
					YCPExtensionPointRegistry epr = YCPExtensionPointRegistry.getInstance();
					YDMShipmentElementStruct struct = new YDMShipmentElementStruct();
					struct.setShipmentElement(oShipmentElem);
					epr.invokeExtensions(oEnv, "com.pelmevel.ydm.ep.beforeCreateShipment", struct);
				} // end if (override manual shipment entry != Y)
				// otherwise the manually entered shipment goes on without the extension check
			}// end if (manually entered == Y)
			else {
				// Any value other than "Y", including void, is normalised to "N".
				oShipmentElem.setAttribute("ManuallyEntered", "N");
			} // end else (manually entered != Y)
		}
		finally {
			_cat.endTimer("checkIfManuallyEntered");
		}
	}
	/**
	 * Each attribute is filled from the release only when the element leaves it void, so caller
	 * values win. A null release leaves the element untouched.
	 */
	private void fillOrderReleaseAttributes(YFCElement oShipmentElem, YFS_Order_Release oOrderRelease) {
		if (oOrderRelease == null) {
			return;
		}
		// ShipDate and ExpectedShipmentDate both default to the requested ship date. DeliveryTS
		// and ExpectedDeliveryDate both default to the requested delivery date.
		if (YFCObject.isVoid(oShipmentElem.getAttribute("ShipDate"))) {
			oShipmentElem.setAttribute("ShipDate", oOrderRelease.getReq_Ship_Date());
		}
		if (YFCObject.isVoid(oShipmentElem.getAttribute("ExpectedShipmentDate"))) {
			oShipmentElem.setAttribute("ExpectedShipmentDate", oOrderRelease.getReq_Ship_Date());
		}
		if (YFCObject.isVoid(oShipmentElem.getAttribute("ExpectedDeliveryDate"))) {
			oShipmentElem.setAttribute("ExpectedDeliveryDate", oOrderRelease.getReq_Delivery_Date());
		}

		if (YFCObject.isVoid(oShipmentElem.getAttribute("DeliveryTS"))) {
			oShipmentElem.setAttribute("DeliveryTS", oOrderRelease.getReq_Delivery_Date());
		}
		if (YFCObject.isVoid(oShipmentElem.getAttribute("MarkForKey"))) {
			oShipmentElem.setAttribute("MarkForKey", oOrderRelease.getMark_For_Key());
		}
		if (YFCObject.isVoid(oShipmentElem.getAttribute("CustomerPoNo"))) {
			oShipmentElem.setAttribute("CustomerPoNo", oOrderRelease.getCustomer_Po_No());
		}
		if (YFCObject.isVoid(oShipmentElem.getAttribute("DepartmentCode"))) {
			oShipmentElem.setAttribute("DepartmentCode", oOrderRelease.getDepartment_Code());
		}
		if (YFCObject.isVoid(oShipmentElem.getAttribute("ShipmentConsolidationGroupId"))) {
			oShipmentElem.setAttribute("ShipmentConsolidationGroupId", oOrderRelease.getShipment_Consolidation_Group_Id());
		}
		if (YFCObject.isVoid(oShipmentElem.getAttribute("BuyerMarkForNodeId"))) {
			oShipmentElem.setAttribute("BuyerMarkForNodeId", oOrderRelease.getBuyer_Mark_For_Node_Id());
		}
		if (YFCObject.isVoid(oShipmentElem.getAttribute("BuyerReceivingNodeId"))) {
			oShipmentElem.setAttribute("BuyerReceivingNodeId", oOrderRelease.getBuyer_Receiving_Node_Id());
		}
		if (YFCObject.isVoid(oShipmentElem.getAttribute("ItemClassification"))) {
			oShipmentElem.setAttribute("ItemClassification", oOrderRelease.getItem_Classification());
		}
		if (YFCObject.isVoid(oShipmentElem.getAttribute("MergeNode"))) {
			oShipmentElem.setAttribute("MergeNode", oOrderRelease.getMerge_Node());
		}
		if (YFCObject.isVoid(oShipmentElem.getAttribute("PackListType"))) {
			oShipmentElem.setAttribute("PackListType", oOrderRelease.getPacklist_Type());
		}

		if (YFCObject.isVoid(oShipmentElem.getAttribute("CarrierAccountNo"))) {
			oShipmentElem.setAttribute("CarrierAccountNo", oOrderRelease.getCustcarrier_Account_No());
		}

		// For return orders the ship node and receiving node are swapped and the ship-to address becomes the from address
		if ((oOrderRelease.getOrderHeader() != null) && (oOrderRelease.getOrderHeader().isReturn())) {
			// For returns, nodes that the caller supplies are kept without any comparison against
			// the release.
			if (YFCObject.isVoid(oShipmentElem.getAttribute("ReceivingNode"))) {
				oShipmentElem.setAttribute("ReceivingNode", oOrderRelease.getShipnode_Key());
			}
			if (YFCObject.isVoid(oShipmentElem.getAttribute("ShipNode"))) {
				oShipmentElem.setAttribute("ShipNode", oOrderRelease.getReceiving_Node());
			}
			if (YFCObject.isVoid(oShipmentElem.getAttribute("FromAddressKey"))) {
				oShipmentElem.setAttribute("FromAddressKey", oOrderRelease.getShip_To_Key());
			}
		}
		else {
			if (YFCObject.isVoid(oShipmentElem.getAttribute("ShipNode"))) {
				oShipmentElem.setAttribute("ShipNode", oOrderRelease.getShipnode_Key());
			}
			else if (!YFCObject.isVoid(oOrderRelease.getShipnode_Key()) && !YFCObject.equals(oShipmentElem.getAttribute("ShipNode"),
					oOrderRelease.getShipnode_Key())) {
				YFCException yex = new YFCException("YDM00085");
				yex.setAttribute(" Expected Value ", oOrderRelease.getShipnode_Key());
				yex.setAttribute(" Found value ", oShipmentElem.getAttribute("ShipNode"));
				throw yex;
			}
			if (YFCObject.isVoid(oShipmentElem.getAttribute("ReceivingNode"))) {
				oShipmentElem.setAttribute("ReceivingNode", oOrderRelease.getReceiving_Node());
			}
			else if (!YFCObject.isVoid(oOrderRelease.getReceiving_Node()) && !YFCObject.equals(oShipmentElem.getAttribute("ReceivingNode"),
					oOrderRelease.getReceiving_Node()) && !isOverrideReceivingNode()) {
				YFCException yex = new YFCException("YFS10371");
				yex.setAttribute(" Expected Value ", oOrderRelease.getReceiving_Node());
				yex.setAttribute(" Found value ", oShipmentElem.getAttribute("ReceivingNode"));
				throw yex;
			}
			if (YFCObject.isVoid(oShipmentElem.getAttribute("ToAddressKey"))) {
				oShipmentElem.setAttribute("ToAddressKey", oOrderRelease.getShip_To_Key());
			}
			if (YFCObject.isVoid(oShipmentElem.getAttribute("ShipToCustomerId"))) {
				oShipmentElem.setAttribute("ShipToCustomerId", oOrderRelease.getShip_To_Id());
			}
			// BillToCustomerId is filled only for non-return orders.
			if (YFCObject.isVoid(oShipmentElem.getAttribute("BillToCustomerId"))) {
				oShipmentElem.setAttribute("BillToCustomerId", oOrderRelease.getBill_To_Id());
			}

		}

		if (YFCObject.isVoid(oShipmentElem.getAttribute("SCAC"))) {
			oShipmentElem.setAttribute("SCAC", oOrderRelease.getScac());
		}
		// The branch tests the release's SCAC, not the element's. If the caller supplied SCAC "X"
		// and the release has none, the release's carrier service code goes to
		// RequestedCarrierServiceCode, and CarrierServiceCode stays void.
		if (YFCObject.isVoid(oShipmentElem.getAttribute("CarrierServiceCode"))) {
			if (YFCObject.isVoid(oOrderRelease.getScac())) {
				if (YFCObject.isVoid(oShipmentElem.getAttribute("RequestedCarrierServiceCode"))) {
					oShipmentElem.setAttribute("RequestedCarrierServiceCode", oOrderRelease.getCarrier_Service_Code());
				}
			}
			else {
				oShipmentElem.setAttribute("CarrierServiceCode", oOrderRelease.getCarrier_Service_Code());
			}
		}
		if (YFCObject.isVoid(oShipmentElem.getAttribute("FreightTerms"))) {
			oShipmentElem.setAttribute("FreightTerms", oOrderRelease.getFob());
		}
		if (YFCObject.isVoid(oShipmentElem.getAttribute("DeliveryCode"))) {
			oShipmentElem.setAttribute("DeliveryCode", oOrderRelease.getDelivery_Code());
		}
		if (YFCObject.isVoid(oShipmentElem.getAttribute("Currency"))) {
			oShipmentElem.setAttribute("Currency", oOrderRelease.getCurrency());
		}

		if (YFCObject.isVoid(oShipmentElem.getAttribute("CarrierAccountNo"))) {
			oShipmentElem.setAttribute("CarrierAccountNo", oOrderRelease.getCustcarrier_Account_No());
		}

		if (YFCObject.isVoid(oShipmentElem.getAttribute("PackListType"))) {
			oShipmentElem.setAttribute("PackListType", oOrderRelease.getPacklist_Type());
		}
		if (YFCObject.isVoid(oShipmentElem.getAttribute("PriorityCode"))) {
			oShipmentElem.setAttribute("PriorityCode", oOrderRelease.getPriority_Code());
		}
		if (YFCObject.isVoid(oShipmentElem.getAttribute("GiftFlag"))) {
			oShipmentElem.setAttribute("GiftFlag", oOrderRelease.getGift_Flag());
		}
		if (YFCObject.isVoid(oShipmentElem.getAttribute("LevelOfService"))) {
			oShipmentElem.setAttribute("LevelOfService", oOrderRelease.getLevel_Of_Service());
		}

		// RoutingSource is always overwritten, whatever the caller sent. It becomes "02" when SCAC
		// is present, from either the input or the release, and is cleared otherwise.
		if (!YFCCommon.isVoid(oShipmentElem.getAttribute("SCAC"))) {
			oShipmentElem.setAttribute("RoutingSource", "02");
		}
		else {
			oShipmentElem.setAttribute("RoutingSource", "");
		}
		// These two are copied unconditionally, so they replace caller values even when the
		// release value is void.
		oShipmentElem.setAttribute("DeliveryMethod", oOrderRelease.getDelivery_Method());
		oShipmentElem.setAttribute("PackAndHold", oOrderRelease.getPack_And_Hold());
	}

	/**
	 * This is the line-level counterpart of fillOrderReleaseAttributes. It fills fewer attributes,
	 * and only those still void. It never checks a node mismatch and never touches RoutingSource.
	 */
	private static void fillOrderLineAttributes(YFCElement oShipmentElem, YFS_Order_Line oOrderLine) {
		if (oOrderLine == null) {
			return;
		}
		if (YFCObject.isVoid(oShipmentElem.getAttribute("ShipDate"))) {
			oShipmentElem.setAttribute("ShipDate", oOrderLine.getReq_Ship_Date());
		}

		if (YFCObject.isVoid(oShipmentElem.getAttribute("DeliveryTS"))) {
			oShipmentElem.setAttribute("DeliveryTS", oOrderLine.getReq_Delivery_Date());
		}
		if (YFCObject.isVoid(oShipmentElem.getAttribute("BuyerReceivingNodeId"))) {
			oShipmentElem.setAttribute("BuyerReceivingNodeId", oOrderLine.getBuyer_Receiving_Node_Id());
		}
		// For return orders the ship node and receiving node are swapped and the ship-to address becomes the from address
		if ((oOrderLine.getOrder() != null) && (oOrderLine.getOrder().isReturn())) {
			if (YFCObject.isVoid(oShipmentElem.getAttribute("ShipNode"))) {
				oShipmentElem.setAttribute("ShipNode", oOrderLine.getReceiving_Node());
			}
			if (YFCObject.isVoid(oShipmentElem.getAttribute("ReceivingNode"))) {
				oShipmentElem.setAttribute("ReceivingNode", oOrderLine.getShipnode_Key());
			}
			if (YFCObject.isVoid(oShipmentElem.getAttribute("FromAddressKey"))) {
				oShipmentElem.setAttribute("FromAddressKey", oOrderLine.getShip_To_Key());
			}
		}
		else {
			if (YFCObject.isVoid(oShipmentElem.getAttribute("ShipNode"))) {
				oShipmentElem.setAttribute("ShipNode", oOrderLine.getShipnode_Key());
			}
			if (YFCObject.isVoid(oShipmentElem.getAttribute("ReceivingNode"))) {
				oShipmentElem.setAttribute("ReceivingNode", oOrderLine.getReceiving_Node());
			}
			if (YFCObject.isVoid(oShipmentElem.getAttribute("ToAddressKey"))) {
				oShipmentElem.setAttribute("ToAddressKey", oOrderLine.getShip_To_Key());
			}
			if (YFCObject.isVoid(oShipmentElem.getAttribute("ShipToCustomerId"))) {
				oShipmentElem.setAttribute("ShipToCustomerId", oOrderLine.getShip_To_Id());
			}
		}
		if (YFCObject.isVoid(oShipmentElem.getAttribute("SCAC"))) {
			oShipmentElem.setAttribute("SCAC", oOrderLine.getScac());
		}
		if (YFCObject.isVoid(oShipmentElem.getAttribute("CarrierServiceCode"))) {
			// As at release level, the line's own SCAC decides whether the service code goes to
			// CarrierServiceCode or to RequestedCarrierServiceCode.
			if (YFCObject.isVoid(oOrderLine.getScac())) {
				if (YFCObject.isVoid(oShipmentElem.getAttribute("RequestedCarrierServiceCode"))) {
					oShipmentElem.setAttribute("RequestedCarrierServiceCode", oOrderLine.getCarrier_Service_Code());
				}
			}
			else {
				oShipmentElem.setAttribute("CarrierServiceCode", oOrderLine.getCarrier_Service_Code());
			}
		}
		if (YFCObject.isVoid(oShipmentElem.getAttribute("FreightTerms"))) {
			oShipmentElem.setAttribute("FreightTerms", oOrderLine.getFob());
		}
		if (YFCObject.isVoid(oShipmentElem.getAttribute("DeliveryCode"))) {
			oShipmentElem.setAttribute("DeliveryCode", oOrderLine.getDelivery_Code());
		}
		if (YFCObject.isVoid(oShipmentElem.getAttribute("PackListType"))) {
			oShipmentElem.setAttribute("PackListType", oOrderLine.getPacklist_Type());
		}
	}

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

	public void synchWorkOrder(YFSContext oEnv, String sWorkOrderKey)
	{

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
					boolean isChangeNeeded = false;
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
				for (Iterator children = ePlannedTasks.getChildren(); children.hasNext();){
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

	/**
	 * Convenient method to compare values of PlannedTask elements
	 * 
	 * @param ePlannedTask -
	 *            Element that needs to be updated
	 * @param oPlannedTasks -
	 *            List of PlannedTask from the db
	 * 	  
	 */
	// This method is private
	private void compareAndUpdateValues(YFCElement ePlannedTask,
			List oPlannedTasks) {
		Iterator plannedTaskIter = oPlannedTasks.iterator();

		if (plannedTaskIter.hasNext()) {
			YFS_Planned_Task oPlannedTask = (YFS_Planned_Task) plannedTaskIter
					.next();
			// A task matches only when node, task type, planned date, date type and resource pool
			// all equal the stored values. Anything else leaves Completed untouched, and an empty
			// list does nothing.
			if (YFCObject.equals(ePlannedTask.getAttribute("Node"),
					oPlannedTask.getNode_Key())
					&& YFCObject
							.equals(ePlannedTask.getAttribute("TaskType"),
									oPlannedTask.getTask_Type())
					&& YFCObject.equals(ePlannedTask
							.getYDateAttribute("PlannedDate"), oPlannedTask
							.getPlanned_Date())
					&& YFCObject.equals(ePlannedTask
							.getAttribute("PlannedDateType"), oPlannedTask
							.getPlanned_Date_Type())
					&& YFCObject.equals(ePlannedTask
							.getAttribute("ResourcePoolKey"), oPlannedTask
							.getResource_Pool_Key())) {
				// A larger required capacity than the stored one reopens the task. An equal or
				// smaller one keeps the stored completed value.
				if (YFCDoubleUtils.greaterThan(ePlannedTask
						.getDoubleAttribute("RequiredCapacity"), oPlannedTask
						.getRequired_Capacity())) {
					ePlannedTask.setAttribute("Completed", "N");
				} else {
					ePlannedTask.setAttribute("Completed", oPlannedTask
							.getCompleted());
				}
			}
		}
	}

	/**
	 * This method forms the YFCDocument input for getting the shipment
	 * planned effort
	 * 
	 * @return YFCDocument inGetShipmentPlannedEffort
	 *  
	 */
	// This method is private
	private YFCDocument getInputForGetShipmentPlannedEffort(YFSContext oEnv,
			YFS_Shipment oShipment) {
		YFCDocument inGetShipmentPlannedEffort = YFCDocument
				.createDocument("Shipment");
		YFCElement eShipmentElem = inGetShipmentPlannedEffort
				.getDocumentElement();
		eShipmentElem.setAttribute("ShipmentKey", oShipment.getShipment_Key());
		return inGetShipmentPlannedEffort;
	}

	/**
	 * This method forms the YFCDocument input for managing the planned tasks
	 * 
	 * @return YFCDocument oOutShipmentPlannedEffort
	 *  
	 */
	// This method is private
	private YFCDocument getInputForManagePlannedTasks(YFSContext oEnv,
			YFS_Shipment oShipment, YFCDocument oOutShipmentPlannedEffort) {
		// The planned effort document passed in is changed in place and returned, so the caller's
		// document carries these attributes afterwards.
		YFCElement ePlannedTasks = oOutShipmentPlannedEffort
				.getDocumentElement();
		ePlannedTasks.setAttribute("EntityName", YFS_Shipment.getTableCode());
		ePlannedTasks.setAttribute("EntityKey", oShipment.getShipment_Key());
		ePlannedTasks.setAttribute("Reset", "Y");

		for (YFCIterable<YFCElement> children = ePlannedTasks.getChildren(); children
				.hasNext();) {
			YFCElement ePlannedTask = children.next();
			// Entity name and key are set on the parent element
			ePlannedTask.removeAttribute("EntityName");
			ePlannedTask.removeAttribute("EntityKey");
			// Mark the task completed when confirm ship is requested and the
			// shipment confirm updates are done
			if (getConfirmShipAttr()
					&& YFCObject.equals("Y", oShipment
							.getShipment_Confirm_Updates_Done())) {
				ePlannedTask.setAttribute("Completed", "Y");
			}
		}
		return oOutShipmentPlannedEffort;
	}

	/**
	 * This method deletes the planned tasks of the shipment
	 *  
	 */
	// This method is private
	private void deletePlannedTasksOfShipment(YFSContext oEnv,
			YFS_Shipment oShipment) {
		_cat.verbose("deletePlannedTasksOfShipment - Begin");
		YFCDocument inDoc = YFCDocument.createDocument("PlannedTasks");
		YFCElement plannedTasksElem = inDoc.getDocumentElement();
		// No PlannedTask children are added. The request carries only the reset flag and the
		// entity naming this shipment.
		plannedTasksElem.setAttribute("Reset", "Y");
		plannedTasksElem.setAttribute("EntityName", YFS_Shipment.getTableCode());
		plannedTasksElem.setAttribute("EntityKey", oShipment.getShipment_Key());
		YSCResourcePlanningInterface oYSCResourcePlanningInterface = YSCFactory
				.getInstance().getYSCResourcePlanningInterface(oEnv);
		oYSCResourcePlanningInterface.managePlannedTasks(oEnv, inDoc);
		_cat.verbose("deletePlannedTasksOfShipment - End");

	}

	/**
	 * Sets the pack and hold flag on the shipment. If expected ship date is
	 * later than expected pickup date, then we will mark pack and hold to 'Y'
	 * 
	 * @param oEnv
	 * @param oShipment
	 */
	// This method is private
	private void setPackAndHoldFlag(YFSContext oEnv, YFS_Shipment oShipment) {
		
		_cat.beginTimer("setPackAndHoldFlag");
		YTimestamp oExpectedPickDate = oShipment.getExpected_Pick_Date();
		YTimestamp oExpectedShipmentDate = oShipment
				.getExpected_Shipment_Date();
		// A void pick date or ship date leaves the flag as it is. The flag is only ever set to Y
		// here, never cleared.
		if (!YFCObject.isVoid(oExpectedPickDate)
				&& !YFCObject.isVoid(oExpectedShipmentDate)) {
			// check if shipment date is later than pickup date
			if (oExpectedShipmentDate.gt(oExpectedPickDate, true)) {
				// shipment is pack and hold
				oShipment.setPack_And_Hold("Y");
			}
		}
		_cat.endTimer("setPackAndHoldFlag");
	}

	/**
     * Checks for the UOM for the shipment line to be not void, if the
     * shipment is outbound from a ship node which has DCM integration done
     * in real time mode.
     * 
     * @param oEnv
     * @param oShipmentLine
     * @param oShipment
     */
	private void validateUOM(YFSContext oEnv,
			YFS_Shipment_Line oShipmentLine, YFS_Shipment oShipment) {
		_cat.beginTimer("validateUOM");
		// The finally block ends the timer even when the UOM check leaves by an exception.
		try {
            //check if the shipment is outbound and its ship node has DCM
			// integration enabled in real time
			if (oShipment.isOutbound()) {
                YFS_Ship_Node oShipNode = oShipment.getShipNode();
                // The check applies only to outbound shipments whose ship node has real time DCM
                // integration set to Y. A void ship node skips it.
                if (!YFCObject.isVoid(oShipNode)
                        && YFCObject.equals(oShipNode
                                .getDcm_Integration_Real_Time(), "Y")) {
                    String sUOM = oShipmentLine.getUom();
                    if (YFCObject.isVoid(sUOM)) {
                        throwErrorForShipmentLine(oEnv, oShipmentLine,
                                "YFS79_10541", null);
                    }
                }
            }
		} finally {
			_cat.endTimer("validateUOM");
		}
	}

    /**
     * Sets the required number of return labels on every container of the
     * shipment which is placing complete.
     * 
     * @param oEnv
     * @param oShipment
     */
    private void checkForReturnLabels(YFSContext oEnv, YFS_Shipment oShipment) {

        _cat.beginTimer("checkForReturnLabels");

        // Go through the containers of the shipment
        List oContainerList = oShipment.getContainerList();
        // A void container list skips the loop. Each qualifying container is written on its own as
        // soon as its labels are set.
        if (!YFCObject.isVoid(oContainerList)) {
            for (Iterator containerIter = oContainerList.iterator(); containerIter
                    .hasNext();) {
                YFS_Shipment_Container oContainer = (YFS_Shipment_Container) containerIter
                        .next();
                if (YDMContainerCommon.getInstance().isPlacingComplete(oEnv,
                        oContainer)) {
                    // Set the required number of return labels for the
                    // container
                    oContainer.setRequiredNumberOfReturnLabels(oEnv);
                    // Update the container in the database
                    oContainer.update();
                }
            }
        }

        _cat.endTimer("checkForReturnLabels");

    }

	/**
	 * Private method for calling YDMShipmentStatusModify.validateModification()
	 * 
	 * @param oEnv
	 * @param oShipment
	 */
	private void validateChangeITNNo(YFSContext oEnv,
			YFS_Shipment oShipment) {
		_cat.beginTimer("validateChangeITNNo");
		// A void ITN number skips validation, so clearing the number is not checked here. Only a
		// non-void value that has changed goes through the CHANGE_ITNNO modification rules.
		if (!YFS_Shipment.isVoid(oShipment.getITN_No())
				&& hasAttributeChanged(oShipment,
						"ITNNo")) {
			YDMShipmentStatusModify.validateModification(oEnv,
					"CHANGE_ITNNO", oShipment,
					getOverrideModificationRulesAttr());
		}
		_cat.endTimer("validateChangeITNNo");
	}

	/**
	 * private method for setting the WMS interface offline
	 * 
	 * @param oEnv
	 * @param doWMSUpdatesOffline
	 */
	private void setWMSUpdatesOffline(YFSContext oEnv,
			boolean doWMSUpdatesOffline) {
		_cat.beginTimer("setWMSUpdatesOffline");
		if (doWMSUpdatesOffline) {
			// register the WMS service to run offline

			YSCServiceCaller oServiceCaller = YSCServiceCaller
					.getInstance(oEnv);
			// Each registration after the first names the service registered just before it,
			// giving the chain deleteLPN, adjustLocationInventory, cancelTask. Changing one name
			// means changing the next call too.
			oServiceCaller.registerDelayedServiceCall("deleteLPN", "");
			oServiceCaller.registerDelayedServiceCall("adjustLocationInventory",
					"deleteLPN");
			oServiceCaller.registerDelayedServiceCall("cancelTask",
					"adjustLocationInventory");

		}
		_cat.endTimer("setWMSUpdatesOffline");
	}

    /**
     * This method sets the order_complete flag to "N" on the orders for which
     * the shipment lines are associates. For every shipment line in this
     * shipment, the order is determined and order complete is set to "No"
     * 
     * @param oEnv
     * @param oShipment
     */
    private void setOrderIncompleteFlagOnOrders(YFSContext oEnv, YFS_Shipment oShipment) {
        _cat.beginTimer("setOrderIncompleteFlagOnOrders");
        try {
            List oShipmentLineList = oShipment.getShipmentLineList();
            if (!YFCCommon.isVoid(oShipmentLineList)) {
                Iterator oIter = oShipmentLineList.iterator();
                while (oIter.hasNext()) {
                    YFS_Shipment_Line oShipmentLine = (YFS_Shipment_Line) oIter.next();
                    YFS_Order_Header oOrderHeader = oShipmentLine.getOrderHeader();
                    // Lines without an order header are skipped. Several lines of one order set
                    // the same header again. No update call is made here.
                    if (!YFCCommon.isVoid(oOrderHeader)) {
                        oOrderHeader.setOrder_Complete("N");
                    }
                }
            }
        } finally {
            _cat.endTimer("setOrderIncompleteFlagOnOrders");
        }
    }

	/**
	 * This method manages Inventory Node Control for all the line items in a
	 * shipment whose modified quantity is greater than zero. If a rule is set for <br>
	 * Inventory/MARK_INV_INCORRECT_FOR_HOURS <br>
	 * Inventory/MARK_INV_INCORRECT_ROUND_OFF_TIME<br>
	 * for an inventory organization, the inventory node control of these line
	 * items is set to incorrect for the above provided number of hours. If the
	 * ROUND_OFF_TIME is provided, then the Inventory incorrect Till date is set
	 * to the next following occurrence of this time. <br>
	 * 
	 * @param oEnv
	 * @param oShipment
	 * @param ruleMap
	 * 						
	 */
	private void manageInventoryNodeControlForCancelShipment(YFSContext oEnv,
			YFS_Shipment oShipment, YFCDataBuf ruleMap) {
		_cat.beginTimer("manageInventoryNodeControlForCancelShipment");
		String sInvOrgCode = oShipment.getSeller_Organization()
				.getInventory_Organization_Code();
		String sShipNodeKey = oShipment.getShipnode_Key();
		for (Iterator itr = oShipment.getShipmentLineList()
				.iterator(); itr.hasNext();) {
			YFS_Shipment_Line oLine = (YFS_Shipment_Line) itr.next();
			// Lines missing from the map give null and are skipped. The void check must come
			// before the comparison because the comparison unboxes the Double. Zero or negative
			// quantities are skipped as well.
			Double modQty = (Double) _oModifiedShipmentLineMap
					.get(oLine);
            if (!YFCCommon.isVoid(modQty) && modQty > 0.0)
                manageInventoryNodeControlForShipmentLine(oEnv, oLine, ruleMap,
                        sShipNodeKey, sInvOrgCode);
		}
		_cat.endTimer("manageInventoryNodeControlForCancelShipment");
	}

    /**
     * This method manages Inventory Node Control for all the modified line
     * items in a shipment which are indicated as shortage. If a rule is set for <br>
     * Inventory/MARK_INV_INCORRECT_FOR_HOURS <br>
     * Inventory/MARK_INV_INCORRECT_ROUND_OFF_TIME<br>
     * for an inventory organization, the inventory node control of these line
     * items is set to incorrect for the above provided number of hours. If the
     * ROUND_OFF_TIME is provided, then the Inventory incorrect Till date is set
     * to the next following occurrence of this time. <br>
     * 
     * @param oEnv
     * @param oShipment
     * @param ruleMap
     * 						
     */
    private void manageInventoryNodeControlForShipmentBackorder(YFSContext oEnv,
            YFS_Shipment oShipment, YFCDataBuf ruleMap) {
        _cat.beginTimer("manageInventoryNodeControlForShipmentBackorder");
        String sInvOrgCode = oShipment.getSeller_Organization()
                .getInventory_Organization_Code();
        String sShipNodeKey = oShipment.getShipnode_Key();
        // Only lines recorded in the modified line map are looked at, not every line of the
        // shipment, and each must have a positive shortage quantity.
        for (Iterator itr = _oModifiedShipmentLineMap.keySet().iterator(); itr.hasNext();) {
            YFS_Shipment_Line oLine = (YFS_Shipment_Line) itr.next();
            if (oLine.getShortage_Qty() > 0.0) {
                manageInventoryNodeControlForShipmentLine(oEnv, oLine, ruleMap, sShipNodeKey,
                        sInvOrgCode);
            }
        }
        _cat.endTimer("manageInventoryNodeControlForShipmentBackorder");
    }

    /**
     * This method manages Inventory Node Control for the item of a shipment
     * line. If a rule is set for <br>
     * Inventory/MARK_INV_INCORRECT_FOR_HOURS <br>
     * Inventory/MARK_INV_INCORRECT_ROUND_OFF_TIME<br>
     * for an inventory organization, the inventory node control of the item is
     * set to incorrect for the above provided number of hours. If the
     * ROUND_OFF_TIME is provided, then the Inventory incorrect Till date is set
     * to the next following occurrence of this time. <br>
     * 
     * @param oEnv
     * @param oLine
     * @param ruleMap
     * @param shipNode
     * @param sInvOrgCode
     */
    private void manageInventoryNodeControlForShipmentLine(YFSContext oEnv,
            YFS_Shipment_Line oLine, YFCDataBuf ruleMap, String shipNode, String sInvOrgCode) {
        _cat.beginTimer("manageInventoryNodeControlForShipmentLine");
        INVInventoryNodeControlManager oInvNodeCtrlMrg = INVFactory.getInstance()
                .getInventoryNodeControlManager();
        YFS_Inventory_Node_Control oInvNodeCtrl = oInvNodeCtrlMrg.getInventoryNodeControl(oEnv,
                sInvOrgCode, shipNode, oLine.getOrderLine().getItem_Id(), oLine.getOrderLine()
                        .getUom(), oLine.getOrderLine().getProduct_Class());

        // The picture is marked incorrect on the object before the till date is known. It reaches
        // the database only through the manage call below.
        oInvNodeCtrl.setInventoryPictureCorrect(false); // Mark inventory as incorrect
        YTimestamp tsInvPicIncorrectTillDate = null;

        String sMarkInvIncorrectForHours = YFSRuleManager.getSystemRules(oEnv, ruleMap, "INVENTORY",
                "MARK_INV_INCORRECT_FOR_HOURS");
        String sMarkInvIncorrectRoundOffTime = YFSRuleManager.getSystemRules(oEnv, ruleMap,
                "INVENTORY", "MARK_INV_INCORRECT_ROUND_OFF_TIME");

        double dMarkInvIncorrectForHours = 0.0;
        if (!YFCCommon.isVoid(sMarkInvIncorrectForHours)) {
            dMarkInvIncorrectForHours = YFCUtils.doublefromString(sMarkInvIncorrectForHours);
        }

        YTimestamp tsTillTimestamp = YTimestamp.newMutableTimestamp(oEnv.getDBDate().getYTimestamp(),
                (int) ((dMarkInvIncorrectForHours) * 60 * 60));
        if (YFCCommon.isVoid(sMarkInvIncorrectRoundOffTime)) {
            tsInvPicIncorrectTillDate = YTimestamp.newMutableTimestamp(tsTillTimestamp);
        } else {
            YTime tMarkInvIncorrectRoundOffTime = YTime.getYTime(sMarkInvIncorrectRoundOffTime);
            tsInvPicIncorrectTillDate = YTimestamp.newMutableTimestamp(tsTillTimestamp.getYDate(),
                    tMarkInvIncorrectRoundOffTime);
            // The round-off moves the till date to the next occurrence of the rule time. With a
            // till time of 18:00 and a rule of 06:00, 18:00 is later, so the date becomes 06:00 on
            // the next day. With a rule of 20:00, it stays 20:00 on the same day.
            if (tsTillTimestamp.getYTime().gt(tMarkInvIncorrectRoundOffTime))
                tsInvPicIncorrectTillDate.changeDate(1);
        }

        _cat.verbose("manageInventoryNodeControlForShipmentLine Params:: InvOrg:+" + sInvOrgCode
                + " ShipNodeKey:" + shipNode + " ItemId:" + oLine.getOrderLine().getItem_Id()
                + " UOM:" + oLine.getOrderLine().getUom() + " ProductClass:"
                + oLine.getOrderLine().getProduct_Class() + " InvPicIncorrectTillDate:"
                + tsInvPicIncorrectTillDate);

        // Do not update the inventory node control record in the database if inventory
        // pic incorrect till date is not to be changed.
        if (oInvNodeCtrl.isNewRecord()
                || !oInvNodeCtrl.getInv_Picture_Incorrect_Till_Date()
                        .equals(tsInvPicIncorrectTillDate)) {
            oInvNodeCtrl.setInv_Picture_Incorrect_Till_Date(tsInvPicIncorrectTillDate);
            oInvNodeCtrlMrg.manageInventoryNodeControl(oEnv, oInvNodeCtrl); // overwrite
        }
        _cat.endTimer("manageInventoryNodeControlForShipmentLine");
    }


	/**
	 * This method manages Inventory Node Control for all the line items in a
	 * shipment. If a rule is set for <br>
	 * Inventory/MARK_INV_INCORRECT_FOR_HOURS <br>
	 * Inventory/MARK_INV_INCORRECT_ROUND_OFF_TIME<br>
	 * for an inventory organization, all the line items in the shipment's
	 * inventory node control is set to incorrect for the above provided number
	 * of hours. If the ROUND_OFF_TIME is provided, then the Inventory incorrect
	 * Till date is set to the next following occurrence of this time. <br>
	 * 
	 * @param oEnv
	 * @param oShipment
	 * @param ruleMap
	 * 						
	 */
	private void manageInventoryNodeControl(YFSContext oEnv,
			YFS_Shipment oShipment, YFCDataBuf ruleMap) {
		_cat.beginTimer("manageInventoryNodeControl");
		String sInvOrgCode = oShipment.getSeller_Organization()
				.getInventory_Organization_Code();
		for (Iterator itr = oShipment.getShipmentLineList()
				.iterator(); itr.hasNext();) {
			YFS_Shipment_Line oLine = (YFS_Shipment_Line) itr.next();
			INVInventoryNodeControlManager oInvNodeCtrlMrg = INVFactory
					.getInstance().getInventoryNodeControlManager();
			YFS_Inventory_Node_Control oInvNodeCtrl = oInvNodeCtrlMrg
					.getInventoryNodeControl(oEnv, sInvOrgCode, oShipment
							.getShipnode_Key(), oLine.getOrderLine()
							.getItem_Id(), oLine.getOrderLine().getUom(),
							oLine.getOrderLine().getProduct_Class());
			
			oInvNodeCtrl.setInventoryPictureCorrect(false); // Mark inventory as incorrect
			YTimestamp tsInvPicIncorrectTillDate = null;
			
			// Both rules are read again for every line with the same arguments, so every line of
			// the shipment gets the same till date apart from the database time.
			String sMarkInvIncorrectForHours = YFSRuleManager.getSystemRules(
					oEnv, ruleMap, "INVENTORY",
					"MARK_INV_INCORRECT_FOR_HOURS");
			String sMarkInvIncorrectRoundOffTime = YFSRuleManager
					.getSystemRules(oEnv, ruleMap, "INVENTORY",
							"MARK_INV_INCORRECT_ROUND_OFF_TIME");
			
			double dMarkInvIncorrectForHours = 0;
			if (!YFCCommon.isVoid(sMarkInvIncorrectForHours)) {
				dMarkInvIncorrectForHours = YFCUtils
						.doublefromString(sMarkInvIncorrectForHours);
			}

			// Same till date rules as in manageInventoryNodeControlForShipmentLine. Whole seconds
			// of the hours rule are added to the database date, and a round-off time later than
			// the result moves it to the next day.
			YTimestamp tsTillTimestamp = YTimestamp.newMutableTimestamp(oEnv
					.getDBDate().getYTimestamp(), (int) ((dMarkInvIncorrectForHours) * 60 * 60));
			if (YFCCommon.isVoid(sMarkInvIncorrectRoundOffTime)) {
				tsInvPicIncorrectTillDate = YTimestamp
						.newMutableTimestamp(tsTillTimestamp);
			} else {
				YTime tMarkInvIncorrectRoundOffTime = YTime
						.getYTime(sMarkInvIncorrectRoundOffTime);
				tsInvPicIncorrectTillDate = YTimestamp.newMutableTimestamp(
						tsTillTimestamp.getYDate(),
						tMarkInvIncorrectRoundOffTime);
				if (tsTillTimestamp.getYTime().gt(
						tMarkInvIncorrectRoundOffTime))
					tsInvPicIncorrectTillDate.changeDate(1);
			}
			
			_cat.verbose("manageInventoryNodeControl Params:: InvOrg:+"
					+ sInvOrgCode + " ShipNodeKey:"
					+ oShipment.getShipnode_Key() + " ItemId:"
					+ oLine.getOrderLine().getItem_Id() + " UOM:"
					+ oLine.getOrderLine().getUom() + " ProductClass:"
					+ oLine.getOrderLine().getProduct_Class()
					+ " InvPicIncorrectTillDate:"
					+ tsInvPicIncorrectTillDate);

			// Do not update the inventory node control record in the database
			// if inventory pic incorrect till date is not to be changed.
			if (oInvNodeCtrl.isNewRecord()
				|| !oInvNodeCtrl.getInv_Picture_Incorrect_Till_Date()
						.equals(tsInvPicIncorrectTillDate)) {
				oInvNodeCtrl.setInv_Picture_Incorrect_Till_Date(tsInvPicIncorrectTillDate);
				oInvNodeCtrlMrg.manageInventoryNodeControl(oEnv, oInvNodeCtrl); // overwrite
			}
		}
		_cat.endTimer("manageInventoryNodeControl");
	}
}
