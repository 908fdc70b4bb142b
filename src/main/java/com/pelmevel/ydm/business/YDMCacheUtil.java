package com.pelmevel.ydm.business;

import com.pelmevel.shared.dbi.YFS_Order_Header;
import com.pelmevel.shared.dbi.YFS_Order_Line;
import com.pelmevel.shared.dbi.YFS_Order_Release;
import com.pelmevel.shared.omp.OMPFactory;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Finds orders, order lines and order releases for the shipment module. Each row is read once per
 * context; later lookups of the same row in that context get the same object.
 */
public class YDMCacheUtil {

	private static YFCLogCategory _cat = YFCLogCategory.instance(YDMCacheUtil.class.getName());

	/** Per context, the rows read so far by table and key. */
	private static final Map<YFSContext, Map<String, YFCEntity>> _oCache = Collections
			.synchronizedMap(new WeakHashMap<YFSContext, Map<String, YFCEntity>>());

	private static final String HEADER = "YFS_ORDER_HEADER";
	private static final String LINE = "YFS_ORDER_LINE";
	private static final String RELEASE = "YFS_ORDER_RELEASE";

	/**
	 * The order with the key, or null.
	 */
	public static YFS_Order_Header getOrderHeader(YFSContext oEnv, String sOrderHeaderKey) {
		if (YFCObject.isVoid(sOrderHeaderKey)) {
			return null;
		}
		YFS_Order_Header oOrderHeader = (YFS_Order_Header) getCached(oEnv, HEADER, sOrderHeaderKey);
		if (oOrderHeader == null) {
			oOrderHeader = (YFS_Order_Header) cache(oEnv, HEADER, sOrderHeaderKey,
					OMPFactory.getInstance().getOrderHeader(oEnv, sOrderHeaderKey, null, null, null, null));
		}
		return oOrderHeader;
	}

	/**
	 * The order the element names by OrderHeaderKey, or else by OrderNo with its EnterpriseCode and
	 * DocumentType; null when there is none.
	 */
	public static YFS_Order_Header getOrderHeader(YFSContext oEnv, YFCElement oElem) {
		if (!YFCObject.isVoid(oElem.getAttribute("OrderHeaderKey"))) {
			return getOrderHeader(oEnv, oElem.getAttribute("OrderHeaderKey"));
		}
		return getOrderHeader(oEnv, null, oElem.getAttribute("EnterpriseCode"), oElem.getAttribute("OrderNo"),
				oElem.getAttribute("DocumentType"));
	}

	/**
	 * The order with the key, or else with the order number in the enterprise and document type;
	 * null when there is none.
	 */
	public static YFS_Order_Header getOrderHeader(YFSContext oEnv, String sOrderHeaderKey, String sEnterpriseCode,
			Object oOrderNo, String sDocumentType) {
		if (!YFCObject.isVoid(sOrderHeaderKey)) {
			return getOrderHeader(oEnv, sOrderHeaderKey);
		}
		if (YFCObject.isVoid(oOrderNo)) {
			return null;
		}
		YFS_Order_Header oOrderHeader = OMPFactory.getInstance().getOrderHeader(oEnv, null, sEnterpriseCode,
				oOrderNo.toString(), sDocumentType, "NONE");
		return oOrderHeader == null ? null
				: (YFS_Order_Header) cache(oEnv, HEADER, oOrderHeader.getOrder_Header_Key(), oOrderHeader);
	}

	/**
	 * The order line with the key, or null. The order is not needed for the lookup.
	 */
	public static YFS_Order_Line getOrderLine(YFSContext oEnv, String sOrderLineKey, YFS_Order_Header oOrderHeader) {
		if (YFCObject.isVoid(sOrderLineKey)) {
			return null;
		}
		YFS_Order_Line oOrderLine = (YFS_Order_Line) getCached(oEnv, LINE, sOrderLineKey);
		if (oOrderLine == null) {
			oOrderLine = (YFS_Order_Line) cache(oEnv, LINE, sOrderLineKey,
					OMPFactory.getInstance().findLineInReadOrders(oEnv, sOrderLineKey, 0, 0, null));
		}
		return oOrderLine;
	}

	/**
	 * The order line the element names by OrderLineKey, or else by PrimeLineNo and SubLineNo in the
	 * element's OrderHeaderKey or the given order; null when there is none.
	 */
	public static YFS_Order_Line getOrderLine(YFSContext oEnv, YFCElement oElem, YFS_Order_Header oOrderHeader) {
		if (!YFCObject.isVoid(oElem.getAttribute("OrderLineKey"))) {
			return getOrderLine(oEnv, oElem.getAttribute("OrderLineKey"), oOrderHeader);
		}
		return findOrderLine(oEnv, getOrderHeaderKey(oElem, oOrderHeader), oElem.getLongAttribute("PrimeLineNo", 0L),
				oElem.getLongAttribute("SubLineNo", 0L));
	}

	/**
	 * The line of the order with the prime and sub line numbers, or null.
	 */
	public static YFS_Order_Line getOrderLine(YFSContext oEnv, String sOrderHeaderKey, String sPrimeLineNo,
			String sSubLineNo) {
		return findOrderLine(oEnv, sOrderHeaderKey, Long.parseLong(sPrimeLineNo), Long.parseLong(sSubLineNo));
	}

	/**
	 * The release with the key, or null. The order is not needed for the lookup.
	 */
	public static YFS_Order_Release getOrderRelease(YFSContext oEnv, String sOrderReleaseKey,
			YFS_Order_Header oOrderHeader) {
		if (YFCObject.isVoid(sOrderReleaseKey)) {
			return null;
		}
		YFS_Order_Release oOrderRelease = (YFS_Order_Release) getCached(oEnv, RELEASE, sOrderReleaseKey);
		if (oOrderRelease == null) {
			oOrderRelease = (YFS_Order_Release) cache(oEnv, RELEASE, sOrderReleaseKey,
					OMPFactory.getInstance().getOrderRelease(oEnv, sOrderReleaseKey, null, 0, "NONE"));
		}
		return oOrderRelease;
	}

	/**
	 * The release the element names by OrderReleaseKey, or else by ReleaseNo in the element's
	 * OrderHeaderKey or the given order; null when there is none.
	 */
	public static YFS_Order_Release getOrderRelease(YFSContext oEnv, YFCElement oElem, YFS_Order_Header oOrderHeader) {
		if (!YFCObject.isVoid(oElem.getAttribute("OrderReleaseKey"))) {
			return getOrderRelease(oEnv, oElem.getAttribute("OrderReleaseKey"), oOrderHeader);
		}
		String sOrderHeaderKey = getOrderHeaderKey(oElem, oOrderHeader);
		if (YFCObject.isVoid(sOrderHeaderKey)) {
			return null;
		}
		YFS_Order_Release oOrderRelease = OMPFactory.getInstance().getOrderRelease(oEnv, null, sOrderHeaderKey,
				oElem.getLongAttribute("ReleaseNo", 0L), "NONE");
		return oOrderRelease == null ? null
				: (YFS_Order_Release) cache(oEnv, RELEASE, oOrderRelease.getOrder_Release_Key(), oOrderRelease);
	}

	/**
	 * The release with the ship advice number, at the ship node when one is given; null when there is
	 * none.
	 */
	public static YFS_Order_Release getOrderReleaseWithShipAdviceNo(YFSContext oEnv, String sShipAdviceNo,
			String sShipNode) {
		if (YFCObject.isVoid(sShipAdviceNo)) {
			return null;
		}
		PLTQueryBuilder oWhere = new PLTQueryBuilder();
		oWhere.appendString("SHIP_ADVICE_NO", "=", sShipAdviceNo);
		if (!YFCObject.isVoid(sShipNode)) {
			oWhere.appendAND().appendString("SHIPNODE_KEY", "=", sShipNode);
		}
		_cat.debug("Release with ship advice number: " + oWhere.getReadableWhereClause());
		List<YFS_Order_Release> oList = YFCEntity.listWithWhere(oEnv, YFS_Order_Release::newInstance, oWhere, 1);
		if (oList.isEmpty()) {
			return null;
		}
		return (YFS_Order_Release) cache(oEnv, RELEASE, oList.get(0).getOrder_Release_Key(), oList.get(0));
	}

	private static YFS_Order_Line findOrderLine(YFSContext oEnv, String sOrderHeaderKey, long lPrimeLineNo,
			long lSubLineNo) {
		if (YFCObject.isVoid(sOrderHeaderKey)) {
			return null;
		}
		YFS_Order_Line oOrderLine = OMPFactory.getInstance().findLineInReadOrders(oEnv, null, lPrimeLineNo,
				lSubLineNo, sOrderHeaderKey);
		return oOrderLine == null ? null
				: (YFS_Order_Line) cache(oEnv, LINE, oOrderLine.getOrder_Line_Key(), oOrderLine);
	}

	private static String getOrderHeaderKey(YFCElement oElem, YFS_Order_Header oOrderHeader) {
		if (!YFCObject.isVoid(oElem.getAttribute("OrderHeaderKey"))) {
			return oElem.getAttribute("OrderHeaderKey");
		}
		return oOrderHeader == null ? null : oOrderHeader.getOrder_Header_Key();
	}

	private static Map<String, YFCEntity> getCache(YFSContext oEnv) {
		synchronized (_oCache) {
			Map<String, YFCEntity> oContextCache = _oCache.get(oEnv);
			if (oContextCache == null) {
				oContextCache = new HashMap<String, YFCEntity>();
				_oCache.put(oEnv, oContextCache);
			}
			return oContextCache;
		}
	}

	private static YFCEntity getCached(YFSContext oEnv, String sTable, String sKey) {
		return getCache(oEnv).get(sTable + "|" + sKey);
	}

	/**
	 * Keeps the row read for the key, unless the context already holds it; returns the one kept.
	 */
	private static YFCEntity cache(YFSContext oEnv, String sTable, String sKey, YFCEntity oEntity) {
		if (oEntity == null) {
			return null;
		}
		YFCEntity oCached = getCached(oEnv, sTable, sKey);
		if (oCached != null) {
			return oCached;
		}
		getCache(oEnv).put(sTable + "|" + sKey, oEntity);
		return oEntity;
	}
}
