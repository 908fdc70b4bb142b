package com.pelmevel.ydm.business;
import com.pelmevel.shared.dbi.YFS_Order_Header;
import com.pelmevel.shared.dbi.YFS_Order_Line;
import com.pelmevel.shared.dbi.YFS_Order_Release;
import com.pelmevel.shared.ycp.YCPConstants;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ycp.YSharedConsts;
import com.pelmevel.shared.ydm.YDMChangeShipment;
import com.pelmevel.shared.ydm.struct.YDMShipmentElementStruct;
import com.pelmevel.ycp.core.YCPExtensionPointRegistry;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;

public class YDMChangeShipmentImpl implements YDMChangeShipment, YSharedConsts, YCPConstants {
	// Create and initialize Common Logging for this Class
	private static YFCLogCategory _cat = YFCLogCategory.instance(YDMChangeShipmentImpl.class.getName());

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
}
