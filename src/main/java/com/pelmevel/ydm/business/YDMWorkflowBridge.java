package com.pelmevel.ydm.business;

import com.pelmevel.shared.dbclasses.YFS_ShipmentDBHome;
import com.pelmevel.shared.dbi.YFS_Shipment;
import com.pelmevel.shared.dbi.YFS_Shipment_Container;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.log.YFCLogCategory;

import java.util.Iterator;

/**
 * Connects the shipment module to the workflow: transaction ids, process types, pipelines, events
 * and the API output document.
 * 
 * A transaction id is its base transaction id followed by "." and the document type, for example
 * CONFIRM_SHIPMENT.0001; a process type key is built the same way, for example
 * ORDER_DELIVERY.0001. No pipelines are configured, so a shipment stays on the base pipeline of
 * its process type, whose key is the process type key. No workflow engine is configured either,
 * so events are only logged.
 */
public class YDMWorkflowBridge {

	private static YFCLogCategory _cat = YFCLogCategory.instance(YDMWorkflowBridge.class.getName());

	private static final String SEPARATOR = ".";

	/**
	 * The key of the process type that derives from the base process type for the document type.
	 */
	public static String getProcessTypeForDocumentType(YFSContext oEnv, String sDocumentType,
			String sBaseProcessType) {
		return forDocumentType(sBaseProcessType, sDocumentType);
	}

	/**
	 * The transaction that derives from the base transaction for the document type.
	 */
	public static String getTransactionIdForDocumentType(YFSContext oEnv, String sDocumentType,
			String sBaseProcessType, String sBaseTransactionId) {
		return forDocumentType(sBaseTransactionId, sDocumentType);
	}

	/**
	 * The transaction of the shipment's pipeline that derives from the base transaction. The
	 * process type key is given for a new shipment, which has no pipeline yet; otherwise the
	 * pipeline key names the process type.
	 */
	public static String getTransactionIdForBaseTransactionId(YFSContext oEnv, Object oPipelineKey,
			String sProcessTypeKey, String sBaseTransactionId) {
		String sDocumentType = getDocumentType(sProcessTypeKey);
		if (YFCObject.isVoid(sDocumentType) && oPipelineKey != null) {
			sDocumentType = getDocumentType(oPipelineKey.toString());
		}
		return forDocumentType(sBaseTransactionId, sDocumentType);
	}

	/**
	 * True when the transaction is the base transaction or derives from it.
	 */
	public static boolean isBaseTransaction(YFSContext oEnv, String sTransactionId, String sBaseTransactionId) {
		if (YFCObject.isVoid(sTransactionId) || YFCObject.isVoid(sBaseTransactionId)) {
			return false;
		}
		return sTransactionId.equals(sBaseTransactionId)
				|| sTransactionId.startsWith(sBaseTransactionId + SEPARATOR);
	}

	/**
	 * A new shipment is put on the base pipeline of its document type's delivery process type. A
	 * pipeline already set is kept.
	 */
	public static void determinePipelineForShipment(YFSContext oEnv, YFS_Shipment oShipment) {
		if (YFCObject.isVoid(oShipment.getPipeline_Key())) {
			oShipment.setPipeline_Key(getProcessTypeForDocumentType(oEnv, oShipment.getDocument_Type(),
					"ORDER_DELIVERY"));
		}
		_cat.debug("Pipeline of shipment " + oShipment.getShipment_No() + " is " + oShipment.getPipeline_Key());
	}

	public static void raiseOnSuccessEventForShipment(YFSContext oEnv, String sTransactionId, YFS_Shipment oShipment) {
		raiseEventForShipment(oEnv, sTransactionId, "ON_SUCCESS", oShipment);
	}

	public static void raiseOnPackCompleteEventForShipment(YFSContext oEnv, String sTransactionId,
			YFS_Shipment oShipment) {
		raiseEventForShipment(oEnv, sTransactionId, "ON_PACK_COMPLETE", oShipment);
	}

	public static void raiseOnPackProcessCompleteEventForShipment(YFSContext oEnv, String sTransactionId,
			YFS_Shipment oShipment) {
		raiseEventForShipment(oEnv, sTransactionId, "ON_PACK_PROCESS_COMPLETE", oShipment);
	}

	/**
	 * No workflow engine is configured, so no event handler runs; the event is only logged.
	 */
	public static void raiseEventForShipment(YFSContext oEnv, String sTransactionId, String sEventId,
			YFS_Shipment oShipment) {
		_cat.debug("Event " + sEventId + " of transaction " + sTransactionId + " for shipment "
				+ oShipment.getShipment_No() + ": no handler configured");
	}

	/**
	 * The output of createShipment, changeShipment and confirmShipment: the shipment as stored, with
	 * its lines, containers and container details. A shipment that the call deleted is given as it
	 * is in memory.
	 */
	public static YFCDocument getShipmentOutDoc(YFSContext oEnv, String sAPIName, YFS_Shipment oShipment) {
		_cat.beginTimer("getShipmentOutDoc");
		try {
			YFCDocument oOutDoc = YFCDocument.createDocument("Shipment");
			YFS_Shipment oStoredShipment = null;
			if (!YFCObject.isVoid(oShipment.getShipment_Key())) {
				oStoredShipment = YFS_ShipmentDBHome.getInstance().selectWithPK(oEnv, oShipment.getShipment_Key());
			}
			if (oStoredShipment == null) {
				_cat.debug(sAPIName + ": shipment " + oShipment.getShipment_No() + " is not stored");
				oShipment.getXML(oOutDoc, null);
				return oOutDoc;
			}
			// getXML writes the lists that are loaded, so these are read first.
			oStoredShipment.getShipmentLineList();
			for (Iterator oIter = oStoredShipment.getContainerList().iterator(); oIter.hasNext();) {
				((YFS_Shipment_Container) oIter.next()).getContainerDetailList();
			}
			oStoredShipment.getXML(oOutDoc, null);
			return oOutDoc;
		} finally {
			_cat.endTimer("getShipmentOutDoc");
		}
	}

	private static String forDocumentType(String sBase, String sDocumentType) {
		if (YFCObject.isVoid(sDocumentType)) {
			return sBase;
		}
		return sBase + SEPARATOR + sDocumentType;
	}

	/**
	 * The document type a key built by forDocumentType ends with, or null.
	 */
	private static String getDocumentType(String sKey) {
		if (YFCObject.isVoid(sKey) || sKey.lastIndexOf(SEPARATOR) < 0) {
			return null;
		}
		return sKey.substring(sKey.lastIndexOf(SEPARATOR) + 1);
	}
}
