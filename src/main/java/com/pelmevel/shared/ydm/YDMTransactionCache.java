package com.pelmevel.shared.ydm;

import com.pelmevel.shared.dbclasses.YFS_ShipmentDBHome;
import com.pelmevel.shared.dbi.YFS_Load;
import com.pelmevel.shared.dbi.YFS_Shipment;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.log.YFCLogCategory;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The shipments and loads one transaction has read, by key. Every caller in the transaction gets
 * the same object for a key, so the changes one step makes are seen by the next.
 */
public class YDMTransactionCache {
	private static YFCLogCategory _cat = YFCLogCategory.instance(YDMTransactionCache.class.getName());
	private final Map<String, YFS_Shipment> oShipmentMap = new HashMap<String, YFS_Shipment>();
	private final Map<String, YFS_Load> oLoadMap = new HashMap<String, YFS_Load>();

	/**
	 * The shipment with the key. One the cache does not hold yet is read from the database when
	 * bReadFromDB is set, and kept; null when there is no such shipment.
	 */
	public YFS_Shipment getShipment(YFSContext oEnv, String sShipmentKey, boolean bReadFromDB) {
		if (YFCObject.isVoid(sShipmentKey)) {
			return null;
		}
		YFS_Shipment oShipment = oShipmentMap.get(sShipmentKey);
		if (oShipment == null && bReadFromDB) {
			oShipment = YFS_ShipmentDBHome.getInstance().selectWithPK(oEnv, sShipmentKey);
			if (oShipment != null) {
				oShipmentMap.put(sShipmentKey, oShipment);
			}
		}
		return oShipment;
	}

	/**
	 * The shipment with the unique keys ShipmentNo, ShipNode and SellerOrganizationCode (void
	 * values match void ones): the cached one, else the one the database holds, which is then
	 * kept; null when there is none.
	 */
	public YFS_Shipment getShipmentWithUniqueKeys(YFSContext oEnv, String sShipmentNo, String sShipNode,
			String sSellerOrganizationCode) {
		for (Iterator oIter = oShipmentMap.values().iterator(); oIter.hasNext();) {
			YFS_Shipment oShipment = (YFS_Shipment) oIter.next();
			if (hasUniqueKeys(oShipment, sShipmentNo, sShipNode, sSellerOrganizationCode)) {
				return oShipment;
			}
		}
		if (YFCObject.isVoid(sShipmentNo)) {
			return null;
		}
		PLTQueryBuilder oWhere = new PLTQueryBuilder();
		oWhere.appendString("SHIPMENT_NO", "=", sShipmentNo);
		if (_cat.isDebugEnabled()) {
			_cat.debug("Shipment lookup: " + oWhere.getReadableWhereClause());
		}
		List oList = YFS_ShipmentDBHome.getInstance().listWithWhere(oEnv, oWhere, Integer.MAX_VALUE);
		for (Iterator oIter = oList.iterator(); oIter.hasNext();) {
			YFS_Shipment oShipment = (YFS_Shipment) oIter.next();
			if (hasUniqueKeys(oShipment, sShipmentNo, sShipNode, sSellerOrganizationCode)) {
				// A shipment the cache already holds stays the one object for its key.
				if (oShipmentMap.containsKey(oShipment.getShipment_Key())) {
					return oShipmentMap.get(oShipment.getShipment_Key());
				}
				oShipmentMap.put(oShipment.getShipment_Key(), oShipment);
				return oShipment;
			}
		}
		return null;
	}

	private static boolean hasUniqueKeys(YFS_Shipment oShipment, String sShipmentNo, String sShipNode,
			String sSellerOrganizationCode) {
		return YFCObject.equals(oShipment.getShipment_No(), sShipmentNo)
				&& YFCObject.equals(oShipment.getShipnode_Key(), sShipNode)
				&& YFCObject.equals(oShipment.getSeller_Organization_Code(), sSellerOrganizationCode);
	}

	/**
	 * The load with the key. One the cache does not hold yet is read from the database when
	 * bReadFromDB is set, and kept; null when there is no such load.
	 */
	public YFS_Load getLoad(YFSContext oEnv, String sLoadKey, boolean bReadFromDB) {
		if (YFCObject.isVoid(sLoadKey)) {
			return null;
		}
		YFS_Load oLoad = oLoadMap.get(sLoadKey);
		if (oLoad == null && bReadFromDB) {
			oLoad = YFCEntity.selectWithPK(oEnv, YFS_Load::newInstance, sLoadKey);
			if (oLoad != null) {
				oLoadMap.put(sLoadKey, oLoad);
			}
		}
		return oLoad;
	}
}
