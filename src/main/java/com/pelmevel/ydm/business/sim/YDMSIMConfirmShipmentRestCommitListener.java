/*
 * Before the transaction commits, this listener asks SIM for the shipment's pick requests, falling
 * back to the order number when none match the shipment number. It collects the completed requests
 * into the shared struct and posts one bulk inventory-remove built by YDMSIMShipmentManager. After
 * commit it marks the struct processed, so any later beforeCommit on the same struct returns
 * without calling SIM.
 */
package com.pelmevel.ydm.business.sim;

import com.pelmevel.shared.dbi.YFS_Shipment;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ycp.sim.YCPSIMApiManager;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dblayer.YFCPostCommitListener;
import com.pelmevel.yfc.dblayer.YFCPreCommitListener;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;

public class YDMSIMConfirmShipmentRestCommitListener implements YFCPreCommitListener, YFCPostCommitListener {

	/**
	 * Logger instance for class YDMSIMConfirmShipmentRestCommitListener
	 * 
	 */
	private static YFCLogCategory cat = YFCLogCategory.instance(YDMSIMConfirmShipmentRestCommitListener.class);
	/**
	 * Shared with YDMSIMShipmentManager: it supplies the shipment and accumulates pick tasks, line
	 * maps and the order-fallback flag that decides which body is built.
	 */
	private YDMSIMUpdateLocnInvStruct oStruct;

	public YDMSIMConfirmShipmentRestCommitListener(YDMSIMUpdateLocnInvStruct oStruct) {
		this.oStruct = oStruct;
	}

	public void beforeCommit(YFCDBContext ctx) throws YFCException {

		cat.beginTimer("beforeCommit");
		String url = "";
		String body = "";
		try {
			// The flag is set only in afterCommit, so this guard stops a repeat beforeCommit from
			// removing the same inventory twice.
			if (oStruct.isProcessed()) {
				return;
			}

			YFS_Shipment oShipment = oStruct.getShipment();

			// get pick tasks elem from sim based on shipment No.
			url = YDMSIMShipmentManager.getPickReqURLForShipmentNo(oShipment);
			YFCDocument oDoc = YCPSIMApiManager.getInstance().doSIMGet((YFSContext) ctx, url, "pickRequest");
			// An empty result for the shipment number triggers a second query by order number, and
			// the flag records that the requests came from the order.
			if (!oDoc.getDocumentElement().getChildren("pickRequest").hasNext()) {
				// get pick requests based on orderNumber
				cat.debug("No pick requests found based on ShipmentNo " + oShipment.getShipment_No());
				String orderNo = oShipment.getOrder_No();
				// Without an order number there is nothing to query, so no removal is sent and the
				// commit goes ahead.
				if (YFCCommon.isVoid(orderNo)) {
					cat.warn(
							"SIM - No orderNo stamped on Shipment. Cannot call removeInventory on SIM. Proceeding with confirmShipment commit. ShipmentNo- "
									+ oShipment.getShipment_No());
					return;
				}
				url = YDMSIMShipmentManager.getPickReqURLForOrderNo(oShipment);
				oDoc = YCPSIMApiManager.getInstance().doSIMGet((YFSContext) ctx, url, "pickRequest");
				oStruct.setPickReqCreatedFromOrder(true);
			}

			// loop over pick tasks for each pick request
			for (YFCElement prElem : oDoc.getDocumentElement().getChildren("pickRequest")) {
				// Only requests whose status is exactly COMPLETED contribute tasks; all others are
				// skipped.
				if (!"COMPLETED".equals(prElem.getAttribute("status"))) {
					cat.warn("pick request is not completed so not reducing inventory for this pick req");
					continue;
				}
				oStruct.addPickReqToPickTaskList(prElem);
				if (!oStruct.isPickReqCreatedFromOrder()) {
					oStruct.populateShpLineMap(oShipment);
				}

			}
			url = YDMSIMShipmentManager.getBulkRemoveInvURL(oShipment);

			body = YDMSIMShipmentManager.getBulkRemoveInvBody(oShipment, oStruct);
			// The body is null when no completed tasks were collected, and then no POST is made.
			if (!YFCCommon.isVoid(body)) {
				YCPSIMApiManager.getInstance().doSIMPost((YFSContext) ctx, url, body, "");
			}
		} catch (YFCException ex) {
			// Whatever URL and body were last set are attached before rethrowing; body is still
			// empty if the failure came before it was built.
			if (!YFCCommon.isVoid(url)) {
				ex.setAttribute("URL", url);
			}
			if (!YFCCommon.isVoid(body)) {
				ex.setAttribute("Body", body);
			}
			throw ex;
		} finally {
			cat.endTimer("beforeCommit");
		}

	}

	/**
	 * The success argument is not read; the struct is marked processed either way.
	 */
	public void afterCommit(YFCDBContext ctx, boolean success) {

		cat.beginTimer("afterCommit");

		try {
			// update the flag
			oStruct.setProcessed(true);
		} finally {
			cat.endTimer("afterCommit");
		}
	}

	/**
	 * Main Method For Running the YDMSIMConfirmShipmentRestCommitListener Directly
	 * 
	 * @param args String array of command line arguments
	 */
	public static void main(String args[]) {
	} // end main

} // end class YDMSIMConfirmShipmentRestCommitListener
