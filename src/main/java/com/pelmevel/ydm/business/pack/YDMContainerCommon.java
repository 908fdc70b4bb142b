package com.pelmevel.ydm.business.pack;

import com.pelmevel.shared.dbclasses.YFS_Ship_NodeDBHome;
import com.pelmevel.shared.dbclasses.YFS_Shipment_ContainerDBHome;
import com.pelmevel.shared.dbi.YFS_Container_Details;
import com.pelmevel.shared.dbi.YFS_Ship_Node;
import com.pelmevel.shared.dbi.YFS_Shipment;
import com.pelmevel.shared.dbi.YFS_Shipment_Container;
import com.pelmevel.shared.dbi.YFS_Shipment_Line;
import com.pelmevel.shared.dbi.YFS_Shipment_Tag_Serial;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCDate;
import com.pelmevel.yfc.util.YFCDoubleUtils;
import com.pelmevel.yfc.util.YFCException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Container handling shared by the shipment calls.
 */
public class YDMContainerCommon {
	private static YFCLogCategory _cat = YFCLogCategory.instance(YDMContainerCommon.class.getName());
	private static final YDMContainerCommon INSTANCE = new YDMContainerCommon();
	private static YFCDate _oHighDate = new YFCDate("25000101000000");

	public static YDMContainerCommon getInstance() {
		return INSTANCE;
	}

	/**
	 * Cancels the shipment's pick tasks, with the reason given, those already in progress too when
	 * asked. Pick tasks come from a warehouse management system, and none is integrated, so the
	 * shipment has no pick task to cancel.
	 */
	public void cancelAllPickTasksForShipment(YFSContext oEnv, YFS_Shipment oShipment, String sReasonCode,
			boolean bCancelInProgressTasks) {
		if (_cat.isDebugEnabled()) {
			_cat.debug("No pick tasks to cancel for shipment " + oShipment.getShipment_No());
		}
	}

	/**
	 * The shipment's containers to confirm (or unconfirm): all but those being deleted.
	 */
	public List getContainersToConfirm(YFSContext oEnv, YFS_Shipment oShipment) {
		List oContainers = new ArrayList();
		for (Iterator oIter = oShipment.getContainerList().iterator(); oIter.hasNext();) {
			YFS_Shipment_Container oContainer = (YFS_Shipment_Container) oIter.next();
			if (!YFCObject.equals(oContainer.getAction(), "Delete")) {
				oContainers.add(oContainer);
			}
		}
		return oContainers;
	}

	/**
	 * After the container's hazmat flag was changed and saved: its parent container is hazmat when
	 * the container is, another of its child containers is, or a line packed directly in it is. A
	 * parent whose flag changes is saved and passes the change on to its own parent.
	 */
	public void propagateHazmatToParentContainer(YFS_Shipment_Container oContainer) {
		YFS_Shipment_Container oParent = oContainer.getParentContainer();
		if (oParent == null) {
			return;
		}
		String sParentHazmat = "N";
		if (YFCObject.equals(oContainer.getIs_Hazmat(), "Y")) {
			sParentHazmat = "Y";
		}
		if (!YFCObject.isVoid(oParent.getShipment_Container_Key())) {
			PLTQueryBuilder oWhere = new PLTQueryBuilder();
			oWhere.appendString("PARENT_CONTAINER_KEY", "=", oParent.getShipment_Container_Key());
			List oChildren = YFS_Shipment_ContainerDBHome.getInstance().listWithWhereUnCommited(oContainer.getDBContext(),
					oWhere, Integer.MAX_VALUE);
			for (Iterator oIter = oChildren.iterator(); oIter.hasNext();) {
				YFS_Shipment_Container oChild = (YFS_Shipment_Container) oIter.next();
				if (!YFCObject.equals(oChild.getShipment_Container_Key(), oContainer.getShipment_Container_Key())
						&& YFCObject.equals(oChild.getIs_Hazmat(), "Y")) {
					sParentHazmat = "Y";
				}
			}
		}
		for (Iterator oIter = oParent.getContainerDetailList().iterator(); oIter.hasNext();) {
			YFS_Shipment_Line oLine = ((YFS_Container_Details) oIter.next()).getShipmentLine();
			if (oLine != null && YFCObject.equals(oLine.getIs_Hazmat(), "Y")) {
				sParentHazmat = "Y";
			}
		}
		if (!YFCObject.equals(sParentHazmat, oParent.getIs_Hazmat())) {
			oParent.setIs_Hazmat(sParentHazmat);
			if (!oParent.isNewRecord()) {
				oParent.update();
			}
			propagateHazmatToParentContainer(oParent);
		}
	}

	/**
	 * True when the node is a warehouse node integrated in real time (DcmIntegrationRealTime "Y").
	 */
	public boolean isWMSNodeIntgrWithDCM(YFSContext oEnv, String sNodeKey) {
		YFS_Ship_Node oShipNode = YFS_Ship_NodeDBHome.getInstance().selectWithPK(oEnv, sNodeKey);
		return oShipNode != null && YFCObject.equals(oShipNode.getDcm_Integration_Real_Time(), "Y");
	}

	/**
	 * Checks the quantity of a changed inner pack tag or serial the way a line's are checked: more
	 * than zero, and exactly one for a serial number. A new one gets its quantity from the inner
	 * pack only after this check, so it has none to check yet.
	 */
	public void validateShipmentTagSerial(YFSContext oEnv, YFS_Shipment_Tag_Serial oTagSerial) {
		if (oTagSerial.isNewRecord()) {
			return;
		}
		String sErrorCode = null;
		if (YFCDoubleUtils.lessThanEqualTo(oTagSerial.getQuantity(), 0.0)) {
			sErrorCode = YFCObject.isVoid(oTagSerial.getSerial_No()) ? "YDM00110" : "YDM00257";
		} else if (!YFCObject.isVoid(oTagSerial.getSerial_No()) && !YFCDoubleUtils.equals(oTagSerial.getQuantity(), 1.0)) {
			sErrorCode = "YDM00257";
		}
		if (sErrorCode != null) {
			YFCException yex = new YFCException(sErrorCode);
			yex.setAttribute("SerialNo", oTagSerial.getSerial_No());
			yex.setAttribute("EntityName", YFS_Shipment_Tag_Serial.getTableCode());
			yex.setAttribute("Quantity", Double.toString(oTagSerial.getQuantity()));
			yex.setAttribute("ShipmentTagSerialKey", oTagSerial.getShipment_Tag_Serial_Key());
			throw yex;
		}
	}

	/**
	 * A tag or serial with no ship-by date gets the high date.
	 */
	public void setDefaultsForTagSerial(YFSContext oEnv, YFS_Shipment_Tag_Serial oTagSerial) {
		if (YFCObject.isVoid(oTagSerial.getShip_By_Date())) {
			oTagSerial.setShip_By_Date(_oHighDate);
		}
	}

	/**
	 * True when product placing is complete for the container's shipment.
	 */
	public boolean isPlacingComplete(YFSContext oEnv, YFS_Shipment_Container oContainer) {
		YFS_Shipment oShipment = oContainer.getShipment();
		return oShipment != null && YFCObject.equals(oShipment.getIs_Product_Placing_Complete(), "Y");
	}
}
