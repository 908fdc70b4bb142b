/*
 * Finds the shipment containers that a scanned barcode identifies and writes each one out as
 * contextual XML. getDataList reads the barcode source, barcode data and organization codes from
 * the inherited translator state. It builds a SQL filter with getShipmentContainerWhereClause and
 * loads the matching container rows. It then keeps only the rows whose shipment direction fits the
 * barcode source, wrapping each in a ShipmentContainer. translateOneObject later turns each
 * wrapper into a ContainerContextualInfo child, lets registered extensions see it, and copies
 * organization codes onto the existing ContextualInfo element.
 */
package com.pelmevel.ydm.business.barcode;

import com.pelmevel.shared.dbclasses.YFS_ShipmentDBHome;
import com.pelmevel.shared.dbclasses.YFS_Shipment_ContainerDBHome;
import com.pelmevel.shared.dbi.YFS_Shipment;
import com.pelmevel.shared.dbi.YFS_Shipment_Container;
import com.pelmevel.shared.ycp.struct.YCPGenericOutputStruct;
import com.pelmevel.ycp.business.barcode.YCPBarcodeTranslatorImpl;
import com.pelmevel.ycp.core.YCPExtensionPointRegistry;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class YDMBarCodeTranslator extends YCPBarcodeTranslatorImpl {

	/**
	 * Used only for debug output: the where clause and the container numbers that were kept.
	 */
	static private YFCLogCategory cat = YFCLogCategory.instance(YDMBarCodeTranslator.class.getName());
	
	/**
	 * The ship node comes from the input document rather than from an inherited getter. Every row
	 * returned by the query costs one more primary-key shipment read in isShipmentContextMatched,
	 * so a wide barcode match means many reads.
	 */
	public List getDataList() {
		String sBarCodeSource = getBarCodeSource();
		String sBarCodeData = getBarCodeData();
		String sEnterpriseCode = getEnterpriseCode();
		String sOrganizationCode = getOrganizationCode();
		String sSellerOrganizationCode = getSellerOrganizationCode();
		String sBuyerOrganizationCode = getBuyerOrganizationCode();
		String sShipNode = getShipNode(getInputDoc());
		
		PLTQueryBuilder builder = getShipmentContainerWhereClause(sBarCodeSource, sBarCodeData, 
				sEnterpriseCode, sOrganizationCode, sSellerOrganizationCode, sBuyerOrganizationCode, sShipNode);
		
		if (cat.isDebugEnabled()) {
			cat.debug("Where Clause for Shipment Container Query : " +"\n"+ builder.getReadableWhereClause() +"\n");
		}
		
		// Integer.MAX_VALUE as the row limit means no matching container is cut off by a count.
		List containerList = YFS_Shipment_ContainerDBHome.getInstance().listWithWhereUnCommited(getContext(),builder,Integer.MAX_VALUE);
		
		List dataList = new ArrayList();
		if (cat.isDebugEnabled()) {
			cat.debug("getShipmentContainerlist output contains the following shipment conainer numbers:");
		}
		for (Iterator iterator = containerList.iterator(); iterator.hasNext();) {
			YFS_Shipment_Container oContainer = (YFS_Shipment_Container) iterator.next();
			// Rows that fail the direction check are dropped silently, so the list can come back
			// empty even when the query matched rows.
			if(isShipmentContextMatched(oContainer)){
				if (cat.isDebugEnabled()) {
					cat.debug(oContainer.getContainer_No());
				}
				dataList.add(new ShipmentContainer(oContainer));	
			}
		}
		return dataList;
	}
	
	
	/**
	 * Returns an empty string when the ShipmentContextualInfo child is absent.
	 * getShipmentContainerWhereClause then treats that empty value as void and uses the
	 * organization code as the node.
	 */
	private String getShipNode(YFCDocument inputDoc) {
		
		YFCElement input = inputDoc.getDocumentElement();
		YFCElement shipContInfo = input.getChildElement("ShipmentContextualInfo");
		String shipNode = "";
		
		if (!YFCObject.isVoid(shipContInfo)) {
			shipNode = shipContInfo.getAttribute("ShipNode");
		}
		
		return shipNode;
	}


	/**
	 * dataObject must be a ShipmentContainer produced by getDataList, or the cast throws
	 * ClassCastException. oTranslation is expected to already hold a ContextualInfo child, because
	 * this method fills that child but never creates it.
	 */
	public YFCElement translateOneObject(YFCElement oTranslation, Object dataObject) {
		YFCElement oContainerContextualElem = oTranslation.createChild("ContainerContextualInfo");
		ShipmentContainer container = (ShipmentContainer) dataObject;
		oContainerContextualElem.setAttribute("ShipmentKey",container.getShipmentKey());
		oContainerContextualElem.setAttribute("LoadKey",container.getLoadKey());
		oContainerContextualElem.setAttribute("ContainerNo",container.getContainerNo() );
		oContainerContextualElem.setAttribute("TrackingNo",container.getTrackingNo() );
		oContainerContextualElem.setAttribute("ShipmentContainerKey",container.getShipmentContainerKey() );
		
		oContainerContextualElem.setAttribute("ContainerScm",container.getContainerSCM() );
		oContainerContextualElem.setAttribute("ContainerType",container.getContainerType() );
		
		// ContainerScm and ContainerType are present on the element only while the
		// afterTranslateBarCode extensions run. The removals below take them out of the returned
		// XML, so an extension that needs them must read them during this call.
		YCPExtensionPointRegistry epr = YCPExtensionPointRegistry.getInstance();
		YCPGenericOutputStruct struct = new YCPGenericOutputStruct();
		struct.setOutputElement(oContainerContextualElem);
		epr.invokeExtensions(this.getContext(), "com.pelmevel.ydm.ep.afterTranslateBarCode", struct);
		
		oContainerContextualElem.removeAttribute("ContainerScm");
		oContainerContextualElem.removeAttribute("ContainerType");
		// Set to Y for every translated container, whatever the barcode source was.
		oContainerContextualElem.setAttribute("IsOutboundContainer","Y");
		
		YFCElement oContextualElem = oTranslation.getChildElement("ContextualInfo");
		oContextualElem.setAttribute("BuyerOrganizationCode",container.getBuyerOrganizationCode());
		oContextualElem.setAttribute("SellerOrganizationCode",container.getSellerOrganizationCode());
		oContextualElem.setAttribute("EnterpriseCode",container.getEnterpriseCode());
		
		return oTranslation;
	}

	/**
	 * Package-private so that code in the same package can build the filter without running a
	 * query. Example: source CartonNo, data C1, empty ship node, organization N1 and no other
	 * codes gives CONTAINER_NO = C1 AND CONTAINER_TYPE = Case AND ( EXISTS shipment with
	 * RECEIVING_NODE or SHIPNODE_KEY = N1 joined on SHIPMENT_KEY OR EXISTS load stop at N1 with
	 * STOP_TYPE <> D joined on LOAD_KEY ).
	 */
	PLTQueryBuilder getShipmentContainerWhereClause(String sBarCodeSource, String sBarCodeData,
			String sEnterpriseCode, String sOrganizationCode, String sSellerOrganizationCode,
			String sBuyerOrganizationCode, String sShipNode) {
		// A void ship node falls back to the organization code. The load-stop branch below always
		// uses the organization code, whichever node is chosen here.
		if (YFCObject.isVoid(sShipNode)) {
			sShipNode = sOrganizationCode;
		} 
		
		PLTQueryBuilder builder = new PLTQueryBuilder();
		
		// TrackingNo matches on tracking number with no container-type condition. The number and
		// SCM sources also pin CONTAINER_TYPE to Case for carton sources and Pallet for pallet
		// sources.
		if( YFCObject.equals(sBarCodeSource, "TrackingNo")){
			builder.appendString("YFS_SHIPMENT_CONTAINER.TRACKING_NO" ,"=" ,sBarCodeData);
		} 
		else if( YFCObject.equals(sBarCodeSource, "CartonNo") ){
			builder.appendString("YFS_SHIPMENT_CONTAINER.CONTAINER_NO" ,"=" ,sBarCodeData);
			builder.appendAND().appendString("YFS_SHIPMENT_CONTAINER.CONTAINER_TYPE" ,"=" ,"Case");
		} 
		else if( YFCObject.equals(sBarCodeSource, "PalletNo") ){
			builder.appendString("YFS_SHIPMENT_CONTAINER.CONTAINER_NO" ,"=" ,sBarCodeData);
			builder.appendAND().appendString("YFS_SHIPMENT_CONTAINER.CONTAINER_TYPE" ,"=" ,"Pallet");
		} 
		else if( YFCObject.equals(sBarCodeSource, "PalletSCM")|| 
		         YFCObject.equals(sBarCodeSource, "InboundShipmentPalletSCM") ||
		         YFCObject.equals(sBarCodeSource, "OutboundShipmentPalletSCM") ) {
			builder.appendString("YFS_SHIPMENT_CONTAINER.CONTAINER_SCM" ,"=" ,sBarCodeData);
			builder.appendAND().appendString("YFS_SHIPMENT_CONTAINER.CONTAINER_TYPE" ,"=" ,"Pallet");
		}
		else if( YFCObject.equals(sBarCodeSource, "CartonSCM") ||
		         YFCObject.equals(sBarCodeSource, "InboundShipmentCartonSCM") ||
		         YFCObject.equals(sBarCodeSource, "OutboundShipmentCartonSCM")){
			builder.appendString("YFS_SHIPMENT_CONTAINER.CONTAINER_SCM" ,"=" ,sBarCodeData);
			builder.appendAND().appendString("YFS_SHIPMENT_CONTAINER.CONTAINER_TYPE" ,"=" ,"Case");
		}
				
		
		// Shape of the filter: barcode condition AND ( EXISTS shipment ... OR EXISTS load stop ...
		// ). This opens both the outer group and the shipment subquery; the close after the
		// shipment join closes the subquery, and the last two close the load-stop subquery and
		// the outer group. Keep the open and close calls paired when editing.
		builder.append("AND ( EXISTS ( SELECT '1' FROM YFS_SHIPMENT WHERE");
		// The parentheses keep RECEIVING_NODE OR SHIPNODE_KEY together, so a shipment received at
		// the node or shipped from it both match before the AND filters that follow.
		builder.appendOpenParenthesis().appendString("YFS_SHIPMENT.RECEIVING_NODE" ,"=" ,sShipNode);
		builder.appendOR().appendString("YFS_SHIPMENT.SHIPNODE_KEY" ,"=" ,sShipNode).appendCloseParenthesis(); 
		
		// Each organization filter is added only when its value is non-void, so empty codes widen
		// the match instead of requiring empty columns.
		if (!YFCObject.isVoid(sSellerOrganizationCode)) {
			builder.appendAND().appendString("YFS_SHIPMENT.SELLER_ORGANIZATION_CODE", "=" , sSellerOrganizationCode);
		}

		if (!YFCObject.isVoid(sBuyerOrganizationCode)) {
			builder.appendAND().appendString("YFS_SHIPMENT.BUYER_ORGANIZATION_CODE", "=" , sBuyerOrganizationCode);
		}

		if (!YFCObject.isVoid(sEnterpriseCode)) {
			builder.appendAND().appendString("YFS_SHIPMENT.ENTERPRISE_CODE", "=" , sEnterpriseCode);
		}

		// This ties the shipment subquery to the outer container row. Without it the EXISTS would
		// be true for any qualifying shipment at all.
		builder.append("AND YFS_SHIPMENT.SHIPMENT_KEY = YFS_SHIPMENT_CONTAINER.SHIPMENT_KEY");
		builder.appendCloseParenthesis();
		
		// This is the second way to match: the container's load has a stop at the organization
		// whose STOP_TYPE is not D.
		builder.append("OR EXISTS ( SELECT '1' FROM YFS_LOAD_STOP WHERE");
		builder.appendString("YFS_LOAD_STOP.STOP_NODE" ,"=" ,sOrganizationCode);
		builder.appendAND().appendString("YFS_LOAD_STOP.STOP_TYPE" ,"<>" ,"D");	
		
		// The YFS_LOAD subquery is added only when at least one organization filter is present.
		// Without one it would hold only the join condition. It closes its own parenthesis.
		if (!YFCObject.isVoid(sSellerOrganizationCode) || !YFCObject.isVoid(sBuyerOrganizationCode) || 
			!YFCObject.isVoid(sEnterpriseCode))
		{
			builder.append("AND EXISTS ( SELECT '1' FROM YFS_LOAD WHERE YFS_LOAD.LOAD_KEY = YFS_LOAD_STOP.LOAD_KEY");
			if (!YFCObject.isVoid(sSellerOrganizationCode)) {
				builder.appendAND().appendString("YFS_LOAD.SELLER_ORGANIZATION_CODE", "=" , sSellerOrganizationCode);
			}
	
			if (!YFCObject.isVoid(sBuyerOrganizationCode)) {
				builder.appendAND().appendString("YFS_LOAD.BUYER_ORGANIZATION_CODE", "=" , sBuyerOrganizationCode);
			}
	
			if (!YFCObject.isVoid(sEnterpriseCode)) {
				builder.appendAND().appendString("YFS_LOAD.ENTERPRISE_CODE", "=" , sEnterpriseCode);
			}
			builder.appendCloseParenthesis();
		}
		
		// This ties the load stop to the container's load. Then the load-stop subquery and the
		// outer group are closed, in that order.
		builder.appendAND().append("YFS_LOAD_STOP.LOAD_KEY = YFS_SHIPMENT_CONTAINER.LOAD_KEY");
		builder.appendCloseParenthesis().appendCloseParenthesis();
		
		return builder;
	}
	
    /**
     * A snapshot of the fields from one container row, so the translation step does not need the
     * database object.
     */
    public static class ShipmentContainer {
    	
    	private String containerNo;
    	private String shipmentKey;
    	private String containerSCM ;
    	private String containerType ;
    	private String trackingNo ;
    	private String EnterpriseCode ;
    	private String BuyerOrganizationCode ;
    	private String SellerOrganizationCode ;
    	private String loadKey ;
    	private String shipmentContainerKey ;
    	
		public ShipmentContainer(YFS_Shipment_Container oContainer) {
			containerNo = oContainer.getContainer_No();
			shipmentKey= oContainer.getShipment_Key();
			containerSCM = oContainer.getContainer_Scm();
			containerType = oContainer.getContainer_Type();
			trackingNo = oContainer.getTracking_No();
			EnterpriseCode = oContainer.getEnterprise_Code();
			BuyerOrganizationCode = oContainer.getBuyer_Organization_Code();
			SellerOrganizationCode = oContainer.getSeller_Organization_Code();
			loadKey = oContainer.getLoad_Key() ;
			shipmentContainerKey = oContainer.getShipment_Container_Key() ;
		}

		/**
		 * Only the SCM and type are set here; every other field stays null, and translateOneObject
		 * would write those nulls as attributes.
		 */
		public ShipmentContainer(String containerSCM, String containerType) {
			this.containerSCM = containerSCM;
			this.containerType = containerType;
		}
		public String getContainerNo() {
			return containerNo;
		}

		public String getContainerSCM() {
			return containerSCM;
		}

		public String getContainerType() {
			return containerType;
		}

		public String getShipmentKey() {
			return shipmentKey;
		}
		public String getTrackingNo() {
			return trackingNo;
		}
		public String getBuyerOrganizationCode() {
			return BuyerOrganizationCode;
		}
		public String getSellerOrganizationCode() {
			return SellerOrganizationCode;
		}
		
		public String getEnterpriseCode() {
			return EnterpriseCode;
		}
		public String getLoadKey() {
			return loadKey;
		}

		public String getShipmentContainerKey() {
			return shipmentContainerKey;
		}

		public void setShipmentContainerKey(String shipmentContainerKey) {
			this.shipmentContainerKey = shipmentContainerKey;
		}
    }
    
    /**
     * Reads the container's shipment by primary key. If no shipment is found, the container is
     * kept. Only the Inbound and Outbound SCM sources test direction; every other source returns
     * true.
     */
    private boolean isShipmentContextMatched(YFS_Shipment_Container oContainer){
    	String sShipmentKey = oContainer.getShipment_Key();
    	YFS_Shipment oShipment = YFS_ShipmentDBHome.getInstance().selectWithPK(getContext(), sShipmentKey);
    	boolean bShipmentContextMatched = true;
    	
    	if(!YFCObject.isVoid(oShipment)){
    		if( (YFCObject.equals("InboundShipmentPalletSCM", getBarCodeSource()) || 
    			 YFCObject.equals("InboundShipmentCartonSCM", getBarCodeSource()) )){
    			// isInbound is applied for the Inbound sources and isOutbound for the Outbound
    			// sources, so a container on a shipment in the other direction is dropped.
    			bShipmentContextMatched = oShipment.isInbound();
    		}
    		else if((YFCObject.equals("OutboundShipmentPalletSCM", getBarCodeSource()) ||
    				 YFCObject.equals("OutboundShipmentCartonSCM", getBarCodeSource()) )){
    			bShipmentContextMatched = oShipment.isOutbound();
    		}
    	}
    	
    	return bShipmentContextMatched;
    }

}
