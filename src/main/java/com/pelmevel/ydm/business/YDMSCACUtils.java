package com.pelmevel.ydm.business;

import com.pelmevel.shared.dbi.YFS_Special_Service_Ref;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.log.YFCLogCategory;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Carrier (SCAC) related helpers of the shipment module.
 */
public class YDMSCACUtils {

	private static YFCLogCategory _cat = YFCLogCategory.instance(YDMSCACUtils.class.getName());

	/**
	 * True when shipments of the carrier from the node must go through a carrier integration. No
	 * carrier integration is configured, so none is required. The last argument is a blank at the
	 * caller.
	 */
	public static boolean isCarrierIntegrationRequired(YFSContext oEnv, Object oScac, String sShipNodeKey,
			Object oTableName, String sToAddressKey, String sEnterpriseCode, String sOther) {
		_cat.debug("No carrier integration configured for SCAC " + oScac + " at node " + sShipNodeKey);
		return false;
	}

	/**
	 * A new bill of lading number, the next value of the sequence SEQ_YFS_BOL_NO.
	 */
	public static String getBolNumber(YFSContext oEnv, String sNodeKey, String sEnterpriseCode) {
		String sBolNo = String.valueOf(oEnv.getNextDBSeqNo("SEQ_YFS_BOL_NO", 40));
		_cat.debug("BOL number " + sBolNo + " for node " + sNodeKey);
		return sBolNo;
	}

	/**
	 * True when both lists of special service references name the same special services.
	 */
	public static boolean isSpecialServicesMatch(List oSpecialServiceRefList1, List oSpecialServiceRefList2) {
		return getSpecialServicesCodes(oSpecialServiceRefList1).equals(getSpecialServicesCodes(oSpecialServiceRefList2));
	}

	private static Set getSpecialServicesCodes(List oSpecialServiceRefList) {
		Set oCodes = new HashSet();
		for (Iterator oIter = oSpecialServiceRefList.iterator(); oIter.hasNext();) {
			oCodes.add(((YFS_Special_Service_Ref) oIter.next()).getSpecial_Services_Code());
		}
		return oCodes;
	}
}
