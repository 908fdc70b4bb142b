// Stand-in for the platform: the shipment entity, a row of YFS_SHIPMENT.
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dom.YFCElement;

import java.util.List;

public class YFS_Shipment extends YFCEntity {
	protected YFS_Shipment(YFSContext oContext) {
		super(oContext, "YFS_SHIPMENT", "SHIPMENT_KEY", "Shipment");
		addXMLAlias("ShipNode", "SHIPNODE_KEY");
		addChildList("ShipmentLineList", "ShipmentLines", "ShipmentLine", YFS_Shipment_Line::newInstance, "SHIPMENT_KEY",
				"ShipmentLineNo,ShipmentSubLineNo");
	}

	public static YFS_Shipment newInstance(YFSContext oContext) {
		return new YFS_Shipment(oContext);
	}

	public YFS_Shipment readXML(YFCElement oElem) {
		return (YFS_Shipment) super.readXML(oElem);
	}

	public String getShipment_Key() {
		return getString("SHIPMENT_KEY");
	}

	public String getShipment_No() {
		return getString("SHIPMENT_NO");
	}

	public void setShipment_No(String sShipmentNo) {
		setValue("SHIPMENT_NO", sShipmentNo);
	}

	public String getShipnode_Key() {
		return getString("SHIPNODE_KEY");
	}

	public void setShipnode_Key(String sShipnodeKey) {
		setValue("SHIPNODE_KEY", sShipnodeKey);
	}

	public String getOrder_No() {
		return getString("ORDER_NO");
	}

	public String getDocument_Type() {
		return getString("DOCUMENT_TYPE");
	}

	/**
	 * A shipment is inbound when its document type is a return (0003) or a purchase order (0005);
	 * every other shipment is outbound.
	 */
	public boolean isInbound() {
		return "0003".equals(getDocument_Type()) || "0005".equals(getDocument_Type());
	}

	public boolean isOutbound() {
		return !isInbound();
	}

	public List getShipmentLineList() {
		return getChildList("ShipmentLineList");
	}
}
