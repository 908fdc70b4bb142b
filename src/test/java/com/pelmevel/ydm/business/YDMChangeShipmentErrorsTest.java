/*
 * Each failing call must come back with its error code and leave the stored rows as they were.
 * ShipmentExamples.run commits each call on its own context and rolls it back on a YFCException.
 * So after the four rejected calls, SHP100 is still as createShipment.xml stored it.
 */
package com.pelmevel.ydm.business;

import static com.pelmevel.ydm.business.ShipmentExamples.run;
import static com.pelmevel.ydm.business.ShipmentExamples.shipment;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.pelmevel.shared.dbi.YFS_Shipment;
import com.pelmevel.yfc.util.YFCException;

import org.junit.jupiter.api.Test;

/**
 * The mistakes the shipment calls check for: the error comes back and nothing changes.
 */
class YDMChangeShipmentErrorsTest {
	private static void assertError(String sErrorCode, String sApi, String sExample) {
		// The error code is checked as the message of the YFCException that assertThrows hands
		// back.
		assertEquals(sErrorCode, assertThrows(YFCException.class, () -> run(sApi, sExample)).getMessage());
	}

	@Test
	void mistakesAreRefusedAndChangeNothing() {
		ShipmentExamples.newDatabase();
		run("createShipment", "createShipment.xml");

		assertError("YDM00017", "changeShipment", "errors/unknownShipment.xml");
		assertError("YDM00073", "changeShipment", "errors/deleteMissingLine.xml");
		assertError("YDM00110", "changeShipment", "errors/zeroQuantityLine.xml");
		assertError("YDM00012", "createShipment", "errors/createWithoutEnterprise.xml");
		assertNull(shipment("SHP900"));
		// Two lines and a total of 7 show that no rejected change took hold, even in part.
		YFS_Shipment oShipment = shipment("SHP100");
		assertEquals(2, oShipment.getShipmentLineList().size());
		assertEquals(7, oShipment.getTotal_Quantity());

		run("confirmShipment", "confirmShipment.xml");
		// Confirming the same shipment a second time is refused, so only one status audit moves it
		// to 1400.
		assertError("YDM00129", "confirmShipment", "confirmShipment.xml");
		assertEquals(1, shipment("SHP100").getShipmentStatusAuditList().stream().filter(a -> "1400".equals(a.getNew_Status())).count());
	}
}
