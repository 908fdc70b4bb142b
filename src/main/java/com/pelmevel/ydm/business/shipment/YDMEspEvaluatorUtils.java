package com.pelmevel.ydm.business.shipment;

import com.pelmevel.shared.dbi.YFS_Esp_Terms;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.log.YFCLogCategory;

import java.util.Iterator;
import java.util.List;

/**
 * Lookups of the enterprise's shipping policy (ESP) terms.
 */
public class YDMEspEvaluatorUtils {
	private static YFCLogCategory _cat = YFCLogCategory.instance(YDMEspEvaluatorUtils.class.getName());

	/**
	 * The ESP terms of the enterprise that apply to a shipment of this buyer, seller and freight
	 * terms, or null when none apply. Terms apply when each of their buyer, seller and freight
	 * terms is empty (any) or the shipment's; of those that apply, the ones naming the most of
	 * the three win.
	 */
	public static YFS_Esp_Terms fetchESPTerms(YFSContext oEnv, String sEnterpriseCode, String sBuyerOrganizationCode,
			String sSellerOrganizationCode, String sFreightTerms) {
		_cat.beginTimer("fetchESPTerms");
		try {
			if (YFCObject.isVoid(sEnterpriseCode)) {
				return null;
			}
			PLTQueryBuilder oWhere = new PLTQueryBuilder();
			oWhere.appendString("ENTERPRISE_CODE", "=", sEnterpriseCode);
			oWhere.appendOrderBy("ESP_TERMS_KEY");
			List oList = YFCEntity.listWithWhere(oEnv, YFS_Esp_Terms::newInstance, oWhere, Integer.MAX_VALUE);

			YFS_Esp_Terms oBestTerms = null;
			int iBestMatches = -1;
			for (Iterator oIter = oList.iterator(); oIter.hasNext();) {
				YFS_Esp_Terms oTerms = (YFS_Esp_Terms) oIter.next();
				int iMatches = 0;
				boolean bApplies = true;
				String[][] aPairs = { { oTerms.getBuyer_Organization_Code(), sBuyerOrganizationCode },
						{ oTerms.getSeller_Organization_Code(), sSellerOrganizationCode },
						{ oTerms.getFreight_Terms(), sFreightTerms } };
				for (int i = 0; i < aPairs.length; i++) {
					if (!YFCObject.isVoid(aPairs[i][0])) {
						if (YFCObject.equals(aPairs[i][0], aPairs[i][1])) {
							iMatches++;
						} else {
							bApplies = false;
						}
					}
				}
				if (bApplies && iMatches > iBestMatches) {
					oBestTerms = oTerms;
					iBestMatches = iMatches;
				}
			}
			if (_cat.isDebugEnabled()) {
				_cat.debug("ESP terms for enterprise " + sEnterpriseCode + ": "
						+ (oBestTerms == null ? "none" : oBestTerms.getAttribute("EspTermsKey")));
			}
			return oBestTerms;
		} finally {
			_cat.endTimer("fetchESPTerms");
		}
	}
}
