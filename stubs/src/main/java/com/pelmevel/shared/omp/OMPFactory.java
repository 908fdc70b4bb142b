// Stand-in for the platform: the entry point of the order module. Its order lookups read YFS_ORDER_HEADER,
// YFS_ORDER_LINE and YFS_ORDER_RELEASE; it hands out the order module's managers.
package com.pelmevel.shared.omp;

import com.pelmevel.shared.dbi.YFS_Order_Header;
import com.pelmevel.shared.dbi.YFS_Order_Line;
import com.pelmevel.shared.dbi.YFS_Order_Release;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.YFCEntity;

import java.util.List;

public class OMPFactory {
	private static final OMPFactory INSTANCE = new OMPFactory();
	private final OMPInvoiceManager oInvoiceManager = new OMPInvoiceManager();
	private final OMPOrderManager oOrderManager = new OMPOrderManager();
	private final OMPSyncShipmentAttrWithOrder oSyncShipmentAttrWithOrder = new OMPSyncShipmentAttrWithOrder();

	public static OMPFactory getInstance() {
		return INSTANCE;
	}

	public OMPInvoiceManager getInvoiceManager() {
		return oInvoiceManager;
	}

	public OMPOrderManager getOrderManager() {
		return oOrderManager;
	}

	public OMPSyncShipmentAttrWithOrder getSyncShipmentAttrWithOrder() {
		return oSyncShipmentAttrWithOrder;
	}

	/**
	 * The order with the key, or else with the order number (and the enterprise and document type when
	 * given); null when there is none. No lock is taken.
	 */
	public YFS_Order_Header getOrderHeader(YFSContext oContext, String sOrderHeaderKey, String sEnterpriseCode,
			String sOrderNo, String sDocumentType, String sLockMode) {
		if (!YFCObject.isVoid(sOrderHeaderKey)) {
			return YFCEntity.selectWithPK(oContext, YFS_Order_Header::newInstance, sOrderHeaderKey);
		}
		if (YFCObject.isVoid(sOrderNo)) {
			return null;
		}
		PLTQueryBuilder oWhere = new PLTQueryBuilder();
		oWhere.appendString("ORDER_NO", "=", sOrderNo);
		if (!YFCObject.isVoid(sEnterpriseCode)) {
			oWhere.appendAND().appendString("ENTERPRISE_CODE", "=", sEnterpriseCode);
		}
		if (!YFCObject.isVoid(sDocumentType)) {
			oWhere.appendAND().appendString("DOCUMENT_TYPE", "=", sDocumentType);
		}
		return first(YFCEntity.listWithWhere(oContext, YFS_Order_Header::newInstance, oWhere, 1));
	}

	/**
	 * The order line with the key, or else the line of the order with the prime and sub line numbers;
	 * null when there is none.
	 */
	public YFS_Order_Line findLineInReadOrders(YFSContext oContext, String sOrderLineKey, long lPrimeLineNo, long lSubLineNo,
			String sOrderHeaderKey) {
		if (!YFCObject.isVoid(sOrderLineKey)) {
			return YFCEntity.selectWithPK(oContext, YFS_Order_Line::newInstance, sOrderLineKey);
		}
		if (YFCObject.isVoid(sOrderHeaderKey)) {
			return null;
		}
		PLTQueryBuilder oWhere = new PLTQueryBuilder();
		oWhere.appendString("ORDER_HEADER_KEY", "=", sOrderHeaderKey);
		oWhere.appendAND().appendString("PRIME_LINE_NO", "=", lPrimeLineNo);
		oWhere.appendAND().appendString("SUB_LINE_NO", "=", lSubLineNo);
		return first(YFCEntity.listWithWhere(oContext, YFS_Order_Line::newInstance, oWhere, 1));
	}

	/**
	 * The release with the key, or else the release of the order with the release number; null when
	 * there is none. No lock is taken.
	 */
	public YFS_Order_Release getOrderRelease(YFSContext oContext, String sOrderReleaseKey, String sOrderHeaderKey, long lReleaseNo,
			String sLockMode) {
		if (!YFCObject.isVoid(sOrderReleaseKey)) {
			return YFCEntity.selectWithPK(oContext, YFS_Order_Release::newInstance, sOrderReleaseKey);
		}
		if (YFCObject.isVoid(sOrderHeaderKey)) {
			return null;
		}
		PLTQueryBuilder oWhere = new PLTQueryBuilder();
		oWhere.appendString("ORDER_HEADER_KEY", "=", sOrderHeaderKey);
		oWhere.appendAND().appendString("RELEASE_NO", "=", lReleaseNo);
		return first(YFCEntity.listWithWhere(oContext, YFS_Order_Release::newInstance, oWhere, 1));
	}

	private static <T> T first(List<T> oList) {
		return oList.isEmpty() ? null : oList.get(0);
	}
}
