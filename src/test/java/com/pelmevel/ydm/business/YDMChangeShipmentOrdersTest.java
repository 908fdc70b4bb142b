/*
 * Checks how shipments are built from order releases and from kit and bundle lines, how a bundle
 * quantity change reaches its lines, how unconfirm restores the status, and how a work-order
 * resync updates the shipment. Before each test a new database is created and loaded with the
 * order rows. Each test runs an API through ShipmentExamples.run with an example XML file, then
 * reads the shipment back by number and compares its sorted lines or header fields. The unconfirm
 * and resync tests call YDMChangeShipmentImpl directly with their own YFSContext and commit that
 * context before reading the shipment back.
 */
package com.pelmevel.ydm.business;

import static com.pelmevel.ydm.business.ShipmentExamples.run;
import static com.pelmevel.ydm.business.ShipmentExamples.shipment;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.pelmevel.shared.dbi.YFS_Shipment;
import com.pelmevel.shared.dbi.YFS_Shipment_Line;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.util.YFCException;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Shipments with orders, kit and bundle lines, from the start; unconfirm and the work-order resync as
 * the platform calls them.
 */
class YDMChangeShipmentOrdersTest {
	@BeforeEach
	void loadOrders() {
		// The database must be created before loadRows, so that every test starts from the same
		// order rows and none sees what an earlier test wrote.
		ShipmentExamples.newDatabase();
		run("loadRows", "order-rows.xml");
	}

	/** Item and quantity of each line, in line and sub line order. */
	private static List<String> lines(YFS_Shipment oShipment) {
		List<String> oLines = new ArrayList<String>();
		oShipment.getShipmentLineList().stream()
				.sorted((a, b) -> Long.compare(a.getShipment_Line_No() * 100 + a.getShipment_Sub_Line_No(),
						b.getShipment_Line_No() * 100 + b.getShipment_Sub_Line_No()))
				.forEach(oLine -> oLines.add(oLine.getItem_Id() + "x" + (long) oLine.getQuantity()));
		return oLines;
	}

	@Test
	void aReleaseBecomesTheShipmentAndItsLines() {
		run("createShipment", "createShipmentFromRelease.xml");

		YFS_Shipment oShipment = shipment("SHP500");
		assertEquals("[ITEM1x3, ITEM2x1]", lines(oShipment).toString());
		// Takes the first line in list order, not the sorted order. The release key and order
		// number asserted below must hold for that line.
		YFS_Shipment_Line oLine = oShipment.getShipmentLineList().get(0);
		assertEquals("EXOR1", oLine.getOrder_Release_Key());
		assertEquals("ORD500", oLine.getOrder_No());
		assertEquals("EXWO1", oShipment.getWork_Order_Key());
	}

	@Test
	void kitComponentsComeFromTheCatalogAndBundleQuantitiesFlowDown() {
		run("createShipment", "createKitAndBundleShipment.xml");
		// Lines come back in line and sub line order, with the item and whole quantity of each.
		assertEquals("[ITEM3x2, ITEM1x4, ITEM2x2, ITEM4x2, ITEM1x6]", lines(shipment("SHP600")).toString());

		run("changeShipment", "changeBundleQuantity.xml");
		// Only the last two lines change, from 2 to 3 and from 6 to 9. Their three to one ratio is
		// kept, while the first three lines stay as they were.
		assertEquals("[ITEM3x2, ITEM1x4, ITEM2x2, ITEM4x3, ITEM1x9]", lines(shipment("SHP600")).toString());
	}

	@Test
	void unconfirmPutsTheShipmentBackToItsStatusBeforeTheConfirm() {
		run("createShipment", "createShipment.xml");
		run("confirmShipment", "confirmShipment.xml");

		YFSContext oContext = new YFSContext();
		YDMChangeShipmentImpl oImpl = new YDMChangeShipmentImpl();
		oImpl.setTransactionId("UNCONFIRM_SHIPMENT.0001");
		// The shipment is read through the same context that processUnconfirmUpdate writes with,
		// and that context is committed below.
		oImpl.processUnconfirmUpdate(oContext, ShipmentExamples.shipment("SHP100", oContext));
		oContext.commit();

		YFS_Shipment oShipment = shipment("SHP100");
		// 1100 is the status the test expects after unconfirm, and the confirm-updates flag is
		// back to N.
		assertEquals("1100", oShipment.getStatus());
		assertEquals("N", oShipment.getShipment_Confirm_Updates_Done());
	}

	@Test
	void theWorkOrderResyncTakesItsAddressAndAppointment() {
		run("createShipment", "createShipmentFromRelease.xml");

		YFSContext oContext = new YFSContext();
		// EXWO1 is the work order key that the release-created shipment carries, as the first test
		// asserts.
		new YDMChangeShipmentImpl().synchWorkOrder(oContext, "EXWO1");
		oContext.commit();

		YFS_Shipment oShipment = shipment("SHP500");
		assertEquals("EXADDR9", oShipment.getTo_Address_Key());
		assertEquals("2027-02-03T09:00:00", oShipment.getExpected_Shipment_Date().toString());
	}

	@Test
	void releaseMismatchesAndBundleCyclesAreRefused() {
		// Each error case is a separate createShipment call, and the platform error code is
		// expected as the exception message.
		assertEquals("YDM00085", assertThrows(YFCException.class,
				() -> run("createShipment", "errors/releaseShipNodeMismatch.xml")).getMessage());
		assertEquals("YFS10371", assertThrows(YFCException.class,
				() -> run("createShipment", "errors/releaseReceivingNodeMismatch.xml")).getMessage());
		assertEquals("YFS10446", assertThrows(YFCException.class,
				() -> run("createShipment", "errors/bundleCycle.xml")).getMessage());
	}
}
