package com.pelmevel.ydm.business.pack;

import com.pelmevel.shared.dbi.YFS_Container_Details;
import com.pelmevel.shared.dbi.YFS_Container_Inner_Pack;
import com.pelmevel.shared.dbi.YFS_Instruction_Detail;
import com.pelmevel.shared.dbi.YFS_Shipment;
import com.pelmevel.shared.dbi.YFS_Shipment_Container;
import com.pelmevel.shared.dbi.YFS_Shipment_Tag_Serial;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Container changes made on behalf of a warehouse node integrated in real time.
 */
public class YDMChangeShipmentContainer {
	private static YFCLogCategory _cat = YFCLogCategory.instance(YDMChangeShipmentContainer.class.getName());

	/**
	 * Deletes the container with what it holds: its details with their tags and serials (the
	 * shipment's containerized quantity drops by each detail's quantity), its inner packs with
	 * theirs, and its instructions.
	 *
	 * @param oContainerElem the Container element of the request; the delete needs none of its
	 *            attributes
	 * @param oUnpackedQtyMap filled with the quantity taken out of the container per shipment line
	 *            key (Double)
	 * @param oDeletedContainerMap filled with the deleted container under its key
	 */
	public void deleteShipmentContainer(YFSContext oEnv, YFCElement oContainerElem, YFS_Shipment_Container oContainer,
			HashMap oUnpackedQtyMap, HashMap oDeletedContainerMap) {
		_cat.beginTimer("deleteShipmentContainer");
		try {
			YFS_Shipment oShipment = oContainer.getShipment();
			for (Iterator oIter = oContainer.getContainerDetailList().iterator(); oIter.hasNext();) {
				YFS_Container_Details oDetail = (YFS_Container_Details) oIter.next();
				for (Iterator oTagIter = oDetail.getShipmentTagSerialList().iterator(); oTagIter.hasNext();) {
					((YFS_Shipment_Tag_Serial) oTagIter.next()).delete();
				}
				Double oUnpacked = (Double) oUnpackedQtyMap.get(oDetail.getShipment_Line_Key());
				oUnpackedQtyMap.put(oDetail.getShipment_Line_Key(),
						Double.valueOf((oUnpacked == null ? 0.0 : oUnpacked.doubleValue()) + oDetail.getQuantity()));
				if (oShipment != null) {
					oShipment.setContainerized_Quantity(oShipment.getContainerized_Quantity() - oDetail.getQuantity());
				}
				oDetail.delete();
			}
			for (Iterator oIter = oContainer.getContainerInnerPackList().iterator(); oIter.hasNext();) {
				YFS_Container_Inner_Pack oInnerPack = (YFS_Container_Inner_Pack) oIter.next();
				for (Iterator oTagIter = oInnerPack.getShipmentTagSerialList().iterator(); oTagIter.hasNext();) {
					((YFS_Shipment_Tag_Serial) oTagIter.next()).delete();
				}
				oInnerPack.delete();
			}
			for (Iterator oIter = oContainer.getContainerInstructionList().iterator(); oIter.hasNext();) {
				((YFS_Instruction_Detail) oIter.next()).delete();
			}
			oContainer.delete();
			oDeletedContainerMap.put(oContainer.getShipment_Container_Key(), oContainer);
			if (_cat.isDebugEnabled()) {
				_cat.debug("Deleted container " + oContainer.getContainer_No());
			}
		} finally {
			_cat.endTimer("deleteShipmentContainer");
		}
	}
}
