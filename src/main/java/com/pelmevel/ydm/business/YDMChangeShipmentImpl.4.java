package com.pelmevel.ydm.business;
import com.pelmevel.shared.dbi.YFS_Order_Header;
import com.pelmevel.shared.dbi.YFS_Order_Line;
import com.pelmevel.shared.dbi.YFS_Order_Line_Schedule;
import com.pelmevel.shared.dbi.YFS_Shipment;
import com.pelmevel.shared.ycp.YCPConstants;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ycp.YSharedConsts;
import com.pelmevel.shared.ydm.YDMChangeShipment;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.dom.YFCNodeList;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCDate;
import com.pelmevel.yfc.util.YFCException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Holds per-call flags read from the input Shipment element. Instance fields carry state between
 * the helper methods, so one instance serves one shipment call at a time.
 */
public class YDMChangeShipmentImpl implements YDMChangeShipment, YSharedConsts, YCPConstants {

	/**
	 * Stores the log category for this class
	 */
	private static YFCLogCategory _cat = YFCLogCategory
			.instance(YDMChangeShipmentImpl.class.getName());

	/**
	 * The list that stores the pipeline element.
	 */
	private List _oPipelineList = new ArrayList();

	/**
	 * Helper that creates and modifies the nodes of the <code>Shipment</code> XML
	 */
	private YDMChangeShipmentXML _oYDMChangeShipmentXML = new YDMChangeShipmentXML();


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
		String bDoNotMixEnterprisesInLoad) {
		// Only "Y" keeps enterprises from being mixed in a load.
		_bDoNotMixEnterprisesInLoad = YFCObject.equals(
				bDoNotMixEnterprisesInLoad, "Y");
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
			for (Iterator oIter = (Iterator) oShipmentContainersElem.getChildren(); oIter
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
						for (Iterator oIter1 = (Iterator) oContainerDetailsElem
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
						for (Iterator oIter1 = (Iterator) oContainerInnerPacksElem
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
					if(  (getConfirmShipAttr()||getCreateConfirmShipAttr()) && bInnerPacksPassed && bContainerDetailsPassed && oContainerInnerPackMap.size()>0 && oContainerInnerPackMap.size()>0 )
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
}
