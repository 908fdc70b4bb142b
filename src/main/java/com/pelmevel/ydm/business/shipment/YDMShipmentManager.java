package com.pelmevel.ydm.business.shipment;

import com.pelmevel.shared.dbi.YFS_Load;
import com.pelmevel.shared.dbi.YFS_Load_Shipment;
import com.pelmevel.shared.dbi.YFS_Shipment;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.log.YFCLogCategory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Shipment handling that spans shipments: loads made for them.
 */
public class YDMShipmentManager {
	private static YFCLogCategory _cat = YFCLogCategory.instance(YDMShipmentManager.class.getName());

	/**
	 * Creates one load for the shipments and puts each of them on it. The load takes its number
	 * from the SEQ_YFS_LOAD_NO sequence and its enterprise, seller and buyer from oShipment; it is
	 * hazardous when a shipment on it is. A shipment that already belongs to a load is moved off
	 * it when bMoveFromExistingLoad is set, and left where it is otherwise. When no shipment is
	 * left to put on it, no load is made.
	 */
	public void createLoadForShipments(YFSContext oEnv, List oShipmentList, YFS_Shipment oShipment,
			boolean bMoveFromExistingLoad) {
		_cat.beginTimer("createLoadForShipments");
		try {
			List oShipmentsForLoad = new ArrayList();
			String sHazardous = "N";
			for (Iterator oIter = oShipmentList.iterator(); oIter.hasNext();) {
				YFS_Shipment oLoadShipment = (YFS_Shipment) oIter.next();
				if (oLoadShipment.doesShipmentBelongToLoad(oEnv)) {
					if (!bMoveFromExistingLoad) {
						continue;
					}
					oLoadShipment.removeShipmentFromLoad(oEnv, null);
				}
				oShipmentsForLoad.add(oLoadShipment);
				if (YFCObject.equals(oLoadShipment.getHazardous_Material_Flag(), "Y")) {
					sHazardous = "Y";
				}
			}
			if (oShipmentsForLoad.isEmpty()) {
				return;
			}

			YFS_Load oLoad = YFS_Load.newInstance(oEnv);
			oLoad.setLoad_No(String.valueOf(oEnv.getNextDBSeqNo("SEQ_YFS_LOAD_NO", 40)));
			oLoad.setEnterprise_Code(oShipment.getEnterprise_Code());
			oLoad.setSeller_Organization_Code(oShipment.getSeller_Organization_Code());
			oLoad.setBuyer_Organization_Code(oShipment.getBuyer_Organization_Code());
			oLoad.setHazardous_Material(sHazardous);
			oLoad.insert();

			for (Iterator oIter = oShipmentsForLoad.iterator(); oIter.hasNext();) {
				YFS_Shipment oLoadShipment = (YFS_Shipment) oIter.next();
				YFS_Load_Shipment oLS = YFS_Load_Shipment.newInstance(oEnv);
				oLS.setLoad_Key(oLoad.getLoad_Key());
				oLS.setShipment_Key(oLoadShipment.getShipment_Key());
				oLS.setShipment_No(oLoadShipment.getShipment_No());
				oLS.setShipnode_Key(oLoadShipment.getShipnode_Key());
				oLS.setSeller_Organization_Code(oLoadShipment.getSeller_Organization_Code());
				oLS.setBol_No(oLoadShipment.getBol_No());
				oLS.setPro_No(oLoadShipment.getPro_No());
				// The shipment's list was read above, so the new record is added to it by hand.
				oLS.insert();
				oLoadShipment.getLoadShipmentList().add(oLS);
				oLoad.getLoadShipmentList().add(oLS);
			}
			if (_cat.isDebugEnabled()) {
				_cat.debug("Created load " + oLoad.getLoad_No() + " for " + oShipmentsForLoad.size() + " shipments");
			}
		} finally {
			_cat.endTimer("createLoadForShipments");
		}
	}
}
