// Stand-in for the platform: reads shipment containers from YFS_SHIPMENT_CONTAINER.
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Shipment_Container;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCQueryBuilder;
import com.pelmevel.yfc.dom.YFCElement;

import java.util.List;
import java.util.Map;

public class YFS_Shipment_ContainerDBHome {
	private static final YFS_Shipment_ContainerDBHome INSTANCE = new YFS_Shipment_ContainerDBHome();

	public static YFS_Shipment_ContainerDBHome getInstance() {
		return INSTANCE;
	}

	public List listWithWhere(YFSContext oContext, PLTQueryBuilder oWhere, int iMaxRecords) {
		return YFCEntity.listWithWhere(oContext, YFS_Shipment_Container::newInstance, oWhere, iMaxRecords);
	}

	/**
	 * The conditions an element gives: its attributes on the container, and those of its Shipment child
	 * on the container's shipment.
	 */
	public YFCQueryBuilder.EntityNode getWhereClauseNode(YFSContext oContext, YFCElement oElem) {
		YFCQueryBuilder.EntityNode oNode = getNode("YFS_SHIPMENT_CONTAINER", oElem);
		YFCElement oShipmentElem = oElem.getChildElement("Shipment");
		if (oShipmentElem != null) {
			oNode.addChild("SHIPMENT_KEY", getNode("YFS_SHIPMENT", oShipmentElem));
		}
		return oNode;
	}

	private static YFCQueryBuilder.EntityNode getNode(String sTableName, YFCElement oElem) {
		YFCQueryBuilder.EntityNode oNode = new YFCQueryBuilder.EntityNode(sTableName);
		for (Map.Entry<String, String> oAttribute : oElem.getAttributes().entrySet()) {
			String sColumn = "ShipNode".equals(oAttribute.getKey()) ? "SHIPNODE_KEY"
					: oAttribute.getKey().replaceAll("([a-z])([A-Z])", "$1_$2").toUpperCase();
			oNode.addCondition(sColumn, oAttribute.getValue());
		}
		return oNode;
	}

	/**
	 * The read runs on the context's own connection, so it sees the context's uncommitted rows.
	 */
	public List listWithWhereUnCommited(Object oContext, PLTQueryBuilder oWhere, int iMaxRecords) {
		return YFCEntity.listWithWhere((YFSContext) oContext, YFS_Shipment_Container::newInstance, oWhere, iMaxRecords);
	}
}
