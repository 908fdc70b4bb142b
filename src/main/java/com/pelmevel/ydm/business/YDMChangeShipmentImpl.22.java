package com.pelmevel.ydm.business;
import com.pelmevel.shared.dbi.YFS_Container_Details;
import com.pelmevel.shared.dbi.YFS_Load;
import com.pelmevel.shared.dbi.YFS_Order_Header;
import com.pelmevel.shared.dbi.YFS_Order_Line;
import com.pelmevel.shared.dbi.YFS_Order_Release;
import com.pelmevel.shared.dbi.YFS_SCAC_And_Service;
import com.pelmevel.shared.dbi.YFS_Shipment;
import com.pelmevel.shared.dbi.YFS_Shipment_Container;
import com.pelmevel.shared.dbi.YFS_Shipment_Line;
import com.pelmevel.shared.ycp.YCPConstants;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ycp.YSharedConsts;
import com.pelmevel.shared.ydm.YDMChangeShipment;
import com.pelmevel.shared.ysc.YSCFactory;
import com.pelmevel.ycp.business.cache.YSCRuleCacheManager;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.log.YFCLogUtil;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCDataBuf;
import com.pelmevel.yfc.util.YFCException;
import java.util.HashMap;
import java.util.Map;

public class YDMChangeShipmentImpl implements YDMChangeShipment, YSharedConsts, YCPConstants {
	
	private static YFCLogCategory _cat = YFCLogCategory.instance(YDMChangeShipmentImpl.class.getName());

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
	        // The sort keys apply in this order, so SubLineNo ranks before PrimeLineNo. A null
	        // list is returned as null. Otherwise the same element is returned.
	        String[] oSortArray = new String[3];
	        oSortArray[0] = "OrderNo";
	        oSortArray[1] = "SubLineNo";
	        oSortArray[2] = "PrimeLineNo";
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
	
}
