package com.pelmevel.ydm.business;

import com.pelmevel.shared.dbi.YFS_Container_Details;
import com.pelmevel.shared.dbi.YFS_Item;
import com.pelmevel.shared.dbi.YFS_Order_Header;
import com.pelmevel.shared.dbi.YFS_Order_Line;
import com.pelmevel.shared.dbi.YFS_Order_Line_Schedule;
import com.pelmevel.shared.dbi.YFS_Order_Release;
import com.pelmevel.shared.dbi.YFS_Shipment;
import com.pelmevel.shared.dbi.YFS_Shipment_Container;
import com.pelmevel.shared.dbi.YFS_Shipment_Line;
import com.pelmevel.shared.dbi.YFS_Shipment_Tag_Serial;
import com.pelmevel.shared.omp.OMPFactory;
import com.pelmevel.shared.ycm.YCMFactory;
import com.pelmevel.shared.ycm.YCMItemFactory;
import com.pelmevel.shared.ycp.YCPConstants;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ycp.YSharedConsts;
import com.pelmevel.shared.ydm.YDMChangeShipment;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCDate;
import com.pelmevel.yfc.util.YFCDoubleUtils;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.core.YFSSystem;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class YDMChangeShipmentImpl implements YDMChangeShipment, YSharedConsts, YCPConstants {
	private static YFCLogCategory _cat = YFCLogCategory.instance(YDMChangeShipmentImpl.class.getName());
		
	/**
	 * Lines held here are validated together with the shipment's lines.
	 */
	private List _oZeroQtyLineList = new ArrayList();
	/**
	 * Single fixed date shared by all instances, used as the ship-by date when none is given.
	 */
	private static YFCDate _oHighShipDate = new YFCDate("25000101000000");
	
	/**
	 * Read once per instance. "y" or "true", in any case, keeps the stored kit quantity on
	 * component lines instead of recomputing it from the parent.
	 */
	private boolean bSkipKitQtyUpdates = "y".equalsIgnoreCase(YFSSystem.getProperty("yfs.changeShipment.kitQty.retainRatioDuringParentQtyUpdates")) 
			|| "true".equalsIgnoreCase(YFSSystem.getProperty("yfs.changeShipment.kitQty.retainRatioDuringParentQtyUpdates"));
	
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
					YFS_Order_Header oOrder;
					oOrder = OMPFactory.getInstance().getOrderHeader (oEnv, "",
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
			// Copies the item's flag when the item is hazmat or the line already has a value. This
			// means a value on the line is replaced by the item's value.
			if ("Y".equals (sIsItemHazmat) || !YFCObject.isVoid (sShipmentLineHazmat)) {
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
	YFS_Order_Line_Schedule ols;
	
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
	ols = YDMInventoryUtil.getOrderLineScheduleForShipmentLine (oEnv, usedOlsList,
		sTranId, oOrderLine, oShipmentLine.getOrder_Release_Key (), oShipmentLine, shipment);
	return ols;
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

}
