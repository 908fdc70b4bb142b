package com.pelmevel.ydm.business;

import com.pelmevel.shared.dbi.YFS_Load_Shipment;
import com.pelmevel.shared.dbi.YFS_Shipment;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.log.YFCLogCategory;

import java.util.Iterator;

/**
 * Carries changed shipment attributes to the records that copy them: the shipment's load shipment
 * records keep its shipment number, ship node, seller, BOL number and PRO number.
 */
public class YDMShipmentAttributeChangePropogator {

	private static YFCLogCategory _cat = YFCLogCategory.instance(YDMShipmentAttributeChangePropogator.class.getName());

	private static final String[] LOAD_SHIPMENT_ATTRIBUTES = { "ShipmentNo", "ShipNode", "SellerOrganizationCode",
			"BolNo", "ProNo" };

	public YDMShipmentAttributeChangePropogator() {
	}

	/**
	 * When one of the copied attributes differs from the value last saved, each load shipment
	 * record of the shipment takes the shipment's values and is updated.
	 */
	public void propogateShipmentAttributeChanges(YFSContext oEnv, YFS_Shipment oShipment) {
		_cat.beginTimer("propogateShipmentAttributeChanges");
		try {
			if (oShipment.isNewRecord() || !hasLoadShipmentAttributeChanged(oShipment)) {
				return;
			}
			for (Iterator oIter = oShipment.getLoadShipmentList().iterator(); oIter.hasNext();) {
				YFS_Load_Shipment oLoadShipment = (YFS_Load_Shipment) oIter.next();
				oLoadShipment.setShipment_No(oShipment.getShipment_No());
				oLoadShipment.setShipnode_Key(oShipment.getShipnode_Key());
				oLoadShipment.setSeller_Organization_Code(oShipment.getSeller_Organization_Code());
				oLoadShipment.setBol_No(oShipment.getBol_No());
				oLoadShipment.setPro_No(oShipment.getPro_No());
				oLoadShipment.update();
			}
		} finally {
			_cat.endTimer("propogateShipmentAttributeChanges");
		}
	}

	private boolean hasLoadShipmentAttributeChanged(YFS_Shipment oShipment) {
		for (String sAttribute : LOAD_SHIPMENT_ATTRIBUTES) {
			if (!YFCObject.equals(oShipment.getOldValue(sAttribute), oShipment.getAttrForXMLName(sAttribute))) {
				return true;
			}
		}
		return false;
	}
}
