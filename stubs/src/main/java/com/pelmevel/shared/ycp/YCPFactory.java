// Stand-in for the platform: the entry point of the platform's master data: reads ship nodes from
// YFS_SHIP_NODE, organizations from YFS_ORGANIZATION and document parameters from YFS_DOCUMENT_PARAMS.
package com.pelmevel.shared.ycp;

import com.pelmevel.shared.dbi.YFS_Document_Params;
import com.pelmevel.shared.dbi.YFS_Organization;
import com.pelmevel.shared.dbi.YFS_Ship_Node;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.YFCEntity;

import java.util.List;

public class YCPFactory {
	private static final YCPFactory INSTANCE = new YCPFactory();

	public static YCPFactory getInstance() {
		return INSTANCE;
	}

	/**
	 * The ship node (its key is the node's code); null when there is none.
	 */
	public YFS_Ship_Node getShipNode(YFSContext oContext, String sShipNode) {
		return YFCEntity.selectWithPK(oContext, YFS_Ship_Node::newInstance, sShipNode);
	}

	/**
	 * The organization (its key is the organization code); null when there is none.
	 */
	public YFS_Organization getOrganization(YFSContext oContext, String sOrganizationCode) {
		return YFCEntity.selectWithPK(oContext, YFS_Organization::newInstance, sOrganizationCode);
	}

	/**
	 * The parameters of the document type; null when there are none.
	 */
	public YFS_Document_Params getDocument(YFSContext oContext, String sDocumentType) {
		PLTQueryBuilder oWhere = new PLTQueryBuilder();
		oWhere.appendString("DOCUMENT_TYPE", "=", sDocumentType);
		List<YFS_Document_Params> oList = YFCEntity.listWithWhere(oContext, YFS_Document_Params::newInstance, oWhere, 1);
		return oList.isEmpty() ? null : oList.get(0);
	}
}
