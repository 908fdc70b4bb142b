package com.pelmevel.ydm.business;
import com.pelmevel.shared.dbi.YFS_Item;
import com.pelmevel.shared.dbi.YFS_Order_Line;
import com.pelmevel.shared.dbi.YFS_Order_Release;
import com.pelmevel.shared.dbi.YFS_Shipment;
import com.pelmevel.shared.dbi.YFS_Shipment_Line;
import com.pelmevel.shared.ycm.YCMFactory;
import com.pelmevel.shared.ycp.YCPConstants;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ycp.YSharedConsts;
import com.pelmevel.shared.ydm.YDMChangeShipment;
import com.pelmevel.shared.ydm.YDMFactory;
import com.pelmevel.shared.ydm.YDMTransactionCache;
import com.pelmevel.util.YFCUtils;
import com.pelmevel.ycp.uom.UOMHelper;
import com.pelmevel.ydm.api.YDMUserExitProxy;
import com.pelmevel.ydm.japi.ue.YDMBeforeChangeShipment;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCDoubleUtils;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.common.YFSUserExitHelper;
import com.pelmevel.yfs.japi.YFSUserExitException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * The instance flags below decide which extra events raiseEventsForShipment raises, so an instance
 * carries state between calls.
 */
public class YDMChangeShipmentImpl implements YDMChangeShipment, YSharedConsts, YCPConstants {

	private static YFCLogCategory _cat = YFCLogCategory.instance(YDMChangeShipmentImpl.class.getName());
	private boolean bIsAnyLineQtyReduced = false;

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
			// = 12.
			if (!hasTotalVolumePassed() || !hasTotalWeightPassed()) {
				List aList = new ArrayList();
				aList.add(shipmentLine);
				double dOldVolume = oShipment.getTotal_Volume();
				double dOldWeight = oShipment.getTotal_Weight();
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
			String dVolumeUom = "";
			String dWeightUom = "";
			// Captured before the loop's totals overwrite the shipment UOMs, so the final totals
			// can be converted back into the UOMs the shipment had on entry.
			String sShipmentWeightUom = oShipment.getTotal_Weight_Uom();
			String sShipmentVolumeUom = oShipment.getTotal_Volume_Uom();
			String dComputedVolumeUom =oShipment.getShipNodeItemVolumeUom(oEnv);
			String dComputedWeightUom =oShipment.getShipNodeItemWeightUom(oEnv);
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
							dWeightUom = oOrderLine.getItem_Weight_Uom();
						}
					}

					if (oItem != null & YFCDoubleUtils.lessThanEqualTo(dUnitWeight, 0.0)) {
						dUnitWeight = oItem.getUnit_Weight();
						dWeightUom = oItem.getUnit_Weight_Uom();
					}
					
					// dVolume, dVolumeUom and dWeightUom are declared outside the loop, so they
					// are reassigned only when this line supplies them.
					if (oItem!= null) {
						dVolume = dQty * oItem.getUnit_Volume();
						dVolumeUom = oItem.getUnit_Volume_Uom();
					}
  
					dWeight = dQty * dUnitWeight;
					_cat.debug("*Item weight is -"+dWeight);
					// Convert the line volume and weight into the computed UOM
					// and add them to the computed totals
					if (YFCUtils.isVoid(dComputedVolumeUom)) {
						dComputedVolumeUom = dVolumeUom;
						dComputedVolume = dVolume;
					} else if (!YFCUtils.isVoid(dVolumeUom)) {
						if (!YFCUtils.equals(dVolumeUom, dComputedVolumeUom)) {
							dVolume = oUomHelper.convertUOM(dVolumeUom, dComputedVolumeUom, dVolume, oEnv); 
						}
						dComputedVolume += dVolume;
					}
					
					if (YFCUtils.isVoid(dComputedWeightUom)) {
						dComputedWeightUom = dWeightUom;
						dComputedWeight = dWeight;
						_cat.debug("**dComputedWeight-"+dComputedWeight);
						_cat.debug("**dComputedWeightUom-"+dComputedWeightUom);
					} else if (!YFCUtils.isVoid(dWeightUom)) {
						if (!YFCUtils.equals(dWeightUom, dComputedWeightUom)) {
							dWeight = oUomHelper.convertUOM(dWeightUom, dComputedWeightUom, dWeight, oEnv); 
						}
						dComputedWeight += dWeight;
						_cat.debug("**Inside else:dComputedWeight-"+dComputedWeight);
						_cat.debug("**Inside else:dComputedWeightUom-"+dComputedWeightUom);		
						_cat.debug("**Inside else:dWeightUom-"+dWeightUom);												
					} else {
						_cat.debug("******* Item is NULL");
					}
		
			    }    
		        }  //end for loop
			_cat.debug("**dComputedWeight-"+dComputedWeight);

			if (!hasTotalVolumePassed()) {
				if (!YFCObject.isVoid(dComputedVolumeUom)) {
					oShipment.setTotal_Volume_Uom(dComputedVolumeUom);
				}
				oShipment.setTotal_Volume(dComputedVolume);
			}			
			if (!hasTotalWeightPassed()) {
				if (!YFCObject.isVoid(dComputedWeightUom)) {
					oShipment.setTotal_Weight_Uom(dComputedWeightUom);
				}
				oShipment.setTotal_Weight(dComputedWeight);
			}
			// Second pass: totals were written in the computed UOM above, and here they are
			// converted into the shipment's original UOM whenever the two differ, leaving the
			// shipment's UOM unchanged.
			if (!hasTotalWeightPassed()) {
				if (!YFCObject.equals(dComputedWeightUom, sShipmentWeightUom)) {
					oShipment.setTotal_Weight_Uom(sShipmentWeightUom);
					dWeight = oUomHelper.convertUOM(dComputedWeightUom, sShipmentWeightUom, dComputedWeight, oEnv); 
					oShipment.setTotal_Weight(dWeight);
				} 
			}
			if (!hasTotalVolumePassed()) {
				if (!YFCObject.equals(dComputedVolumeUom, sShipmentVolumeUom)) {
					oShipment.setTotal_Volume_Uom(sShipmentVolumeUom);
					dVolume = oUomHelper.convertUOM(dComputedVolumeUom, sShipmentVolumeUom, dComputedVolume, oEnv); 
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
					// Get the Largest Case Quantity
					if (oItem != null) {					
						// dPackageQty is not reset per line, so a line without an item keeps the
						// previous line's case size.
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
				YFCElement shipmentElement;
				shipmentElement = oInDoc.getDocumentElement();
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
}
