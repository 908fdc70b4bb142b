package com.pelmevel.ydm.business.pack;

import com.pelmevel.shared.dbclasses.YFS_Shipment_ContainerDBHome;
import com.pelmevel.shared.dbi.YFS_Shipment_Container;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.log.YFCLogCategory;

import java.util.Iterator;
import java.util.List;

/**
 * Takes a container out of the container it was loaded into.
 */
public class YDMRemoveFromContainer {
	private static YFCLogCategory _cat = YFCLogCategory.instance(YDMRemoveFromContainer.class.getName());

	/**
	 * Clears the container's parent (key, number and group). A parent left without child
	 * containers no longer has other containers; it is deleted from the database instead when
	 * bDeleteEmptyParent and bUpdateDB are set and nothing is packed in it directly either.
	 *
	 * @param bDeleteEmptyParent delete a parent the removal leaves empty
	 * @param bUpdateDB write the changes to the database; otherwise they stay on the objects
	 */
	public void removeFromContainer(YFSContext oEnv, YFS_Shipment_Container oContainer,
			YFS_Shipment_Container oParentContainer, boolean bDeleteEmptyParent, boolean bUpdateDB) {
		_cat.beginTimer("removeFromContainer");
		try {
			oContainer.setParent_Container_Key(null);
			oContainer.setParent_Container_No(null);
			oContainer.setParent_Container_Group(null);
			if (bUpdateDB && !oContainer.isNewRecord()) {
				oContainer.update();
			}
			if (oParentContainer == null || YFCObject.isVoid(oParentContainer.getShipment_Container_Key())) {
				return;
			}

			boolean bOtherChildren = false;
			PLTQueryBuilder oWhere = new PLTQueryBuilder();
			oWhere.appendString("PARENT_CONTAINER_KEY", "=", oParentContainer.getShipment_Container_Key());
			List oChildren = YFS_Shipment_ContainerDBHome.getInstance().listWithWhereUnCommited(oEnv, oWhere,
					Integer.MAX_VALUE);
			for (Iterator oIter = oChildren.iterator(); oIter.hasNext();) {
				YFS_Shipment_Container oChild = (YFS_Shipment_Container) oIter.next();
				if (!YFCObject.equals(oChild.getShipment_Container_Key(), oContainer.getShipment_Container_Key())) {
					bOtherChildren = true;
				}
			}
			if (bOtherChildren) {
				return;
			}
			if (bDeleteEmptyParent && bUpdateDB && !oParentContainer.isNewRecord()
					&& oParentContainer.getContainerDetailList().isEmpty()) {
				oParentContainer.delete();
				return;
			}
			oParentContainer.setHas_Other_Containers("N");
			if (bUpdateDB && !oParentContainer.isNewRecord()) {
				oParentContainer.update();
			}
		} finally {
			_cat.endTimer("removeFromContainer");
		}
	}
}
