package com.pelmevel.ydm.business;

import com.pelmevel.shared.dbi.YFS_Shipment;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ycp.business.cache.YSCRuleCacheManager;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCDataBuf;
import com.pelmevel.yfc.util.YFCException;

import java.util.Iterator;

/**
 * Checks changes to a shipment against the shipment modification rules. A rule is looked up in
 * the rule group SHIPMENT_MODIFICATION by the modification type, for the shipment's enterprise,
 * document type and status. A rule value of "N" forbids the modification; no rule allows it.
 * OverrideModificationRules="Y" lets a forbidden modification through.
 */
public class YDMShipmentStatusModify {

	private static YFCLogCategory _cat = YFCLogCategory.instance(YDMShipmentStatusModify.class.getName());

	private static final String RULE_GROUP = "SHIPMENT_MODIFICATION";

	/**
	 * Throws YDM00020 when the modification type is not allowed for the shipment in its status.
	 */
	public static void validateModification(YFSContext oEnv, String sModificationType, YFS_Shipment oShipment,
			String sOverrideModificationRules) {
		_cat.beginTimer("validateModification");
		try {
			if (isAllowed(oEnv, sModificationType, oShipment)) {
				return;
			}
			if (YFCObject.equals(sOverrideModificationRules, "Y")) {
				_cat.debug("Modification " + sModificationType + " overridden for shipment " + oShipment.getShipment_No());
				return;
			}
			YFCException oEx = new YFCException("YDM00020", sModificationType);
			oEx.setAttribute("ModificationType", sModificationType);
			oEx.setAttribute("ShipmentNo", oShipment.getShipment_No());
			oEx.setAttribute("Status", oShipment.getStatus());
			throw oEx;
		} finally {
			_cat.endTimer("validateModification");
		}
	}

	/**
	 * Checks each header attribute changed since the check point as the modification type CHANGE_
	 * followed by the attribute's name in capitals (ITNNo gives CHANGE_ITNNO).
	 */
	public static void validateAttrModifications(YFSContext oEnv, YFS_Shipment oShipment,
			String sOverrideModificationRules, String sCheckPointId) {
		_cat.beginTimer("validateAttrModifications");
		try {
			for (Iterator oIter = oShipment.getChangedAttributes(sCheckPointId).iterator(); oIter.hasNext();) {
				String sAttribute = (String) oIter.next();
				validateModification(oEnv, "CHANGE_" + sAttribute.toUpperCase(), oShipment, sOverrideModificationRules);
			}
		} finally {
			_cat.endTimer("validateAttrModifications");
		}
	}

	private static boolean isAllowed(YFSContext oEnv, String sModificationType, YFS_Shipment oShipment) {
		YFCDataBuf oDataBuf = new YFCDataBuf();
		oDataBuf.append("EnterpriseCode", oShipment.getEnterprise_Code());
		oDataBuf.append("DocumentType", oShipment.getDocument_Type());
		oDataBuf.append("Status", oShipment.getStatus());
		String sAllowed = YSCRuleCacheManager.getInstance().getRuleValue(oEnv, oDataBuf, RULE_GROUP, sModificationType);
		return !YFCObject.equals(sAllowed, "N");
	}
}
