package com.pelmevel.ydm.business;

import com.pelmevel.shared.dbi.YFS_Container_Inner_Pack;
import com.pelmevel.shared.dbi.YFS_Shipment;
import com.pelmevel.shared.dbi.YFS_Shipment_Line;
import com.pelmevel.shared.dbi.YFS_Shipment_Tag_Serial;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dom.YFCElement;

/**
 * Tag numbers. An inventory tag is named by its tag attributes, the lot number and the batch
 * number: its tag number is "LotNumber|BatchNo". Without either attribute there is no tag, and the
 * tag number is void.
 */
public class YDMTagUtils {

	/**
	 * The tag number of a new tag serial of an inner pack, from the tag serial's tag attributes.
	 */
	public static String getTagNo(YFSContext oEnv, YFS_Shipment oShipment, YFS_Container_Inner_Pack oInnerPack,
			YFS_Shipment_Tag_Serial oTagSerial) {
		return getTagNo(oTagSerial.getAttribute("LotNumber"), oTagSerial.getAttribute("BatchNo"));
	}

	/**
	 * The tag number of the tag a shipment line requests, from the request element's tag
	 * attributes.
	 */
	public static String getTagNo(YFSContext oEnv, YFS_Shipment oShipment, YFS_Shipment_Line oShipmentLine,
			YFCElement oReqTagElem) {
		return getTagNo(oReqTagElem.getAttribute("LotNumber"), oReqTagElem.getAttribute("BatchNo"));
	}

	private static String getTagNo(String sLotNumber, String sBatchNo) {
		if (YFCObject.isVoid(sLotNumber) && YFCObject.isVoid(sBatchNo)) {
			return null;
		}
		return (YFCObject.isVoid(sLotNumber) ? "" : sLotNumber) + "|" + (YFCObject.isVoid(sBatchNo) ? "" : sBatchNo);
	}
}
