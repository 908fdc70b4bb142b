package com.pelmevel.ydm.business;

import com.pelmevel.shared.dbi.YFS_Container_Details;
import com.pelmevel.shared.dbi.YFS_Container_Inner_Pack;
import com.pelmevel.shared.dbi.YFS_Instruction_Detail;
import com.pelmevel.shared.dbi.YFS_Shipment;
import com.pelmevel.shared.dbi.YFS_Shipment_Container;
import com.pelmevel.shared.dbi.YFS_Shipment_Tag_Serial;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.log.YFCLogCategory;

import java.util.Iterator;

/**
 * Unpacks a container of a shipment.
 */
public class YDMUnpackShipment {

	private static YFCLogCategory _cat = YFCLogCategory.instance(YDMUnpackShipment.class.getName());

	public YDMUnpackShipment() {
	}

	/**
	 * Deletes the container with its details, inner packs, their tags and serials, and its
	 * instructions; the shipment's containerized quantity drops by the details' quantities and the
	 * container leaves the shipment's container list. The caller has already taken the details off
	 * the shipment lines.
	 */
	public void unpackContainer(YFSContext oEnv, YFS_Shipment oShipment, YFS_Shipment_Container oContainer) {
		_cat.beginTimer("unpackContainer");
		try {
			double dUnpackedQty = 0;
			for (Iterator oIter = oContainer.getContainerDetailList().iterator(); oIter.hasNext();) {
				YFS_Container_Details oContainerDetail = (YFS_Container_Details) oIter.next();
				deleteTagSerials(oContainerDetail.getShipmentTagSerialList().iterator());
				dUnpackedQty += oContainerDetail.getQuantity();
				oContainerDetail.delete();
			}
			for (Iterator oIter = oContainer.getContainerInnerPackList().iterator(); oIter.hasNext();) {
				YFS_Container_Inner_Pack oInnerPack = (YFS_Container_Inner_Pack) oIter.next();
				deleteTagSerials(oInnerPack.getShipmentTagSerialList().iterator());
				oInnerPack.delete();
			}
			for (Iterator oIter = oContainer.getContainerInstructionList().iterator(); oIter.hasNext();) {
				YFS_Instruction_Detail oInstruction = (YFS_Instruction_Detail) oIter.next();
				oInstruction.delete();
			}
			oShipment.setContainerized_Quantity(oShipment.getContainerized_Quantity() - dUnpackedQty);
			oContainer.delete();
			oShipment.getContainerList().remove(oContainer);
			_cat.debug("Unpacked container " + oContainer.getContainer_No() + " of shipment " + oShipment.getShipment_No());
		} finally {
			_cat.endTimer("unpackContainer");
		}
	}

	private void deleteTagSerials(Iterator oIter) {
		while (oIter.hasNext()) {
			YFS_Shipment_Tag_Serial oTagSerial = (YFS_Shipment_Tag_Serial) oIter.next();
			oTagSerial.delete();
		}
	}
}
