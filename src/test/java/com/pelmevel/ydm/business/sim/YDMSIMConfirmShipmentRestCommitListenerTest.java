/*
 * Checks the commit listener that, on a shipment confirm, removes the shipped quantities and
 * serials from the store inventory held by SIMStoreServer. Each test gets a copy of sim-stores.xml
 * in a JUnit temp directory and a new numbered in-memory database. storeShipment inserts a
 * shipment with its lines and serials and reads it back. confirm registers one listener as both
 * the pre-commit and the post-commit listener and commits. The tests then read inventory by
 * location id from the store data.
 */
package com.pelmevel.ydm.business.sim;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.pelmevel.shared.dbclasses.YFS_ShipmentDBHome;
import com.pelmevel.shared.dbi.YFS_Shipment;
import com.pelmevel.shared.dbi.YFS_Shipment_Line;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ycp.sim.SIMStoreServer;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;

import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class YDMSIMConfirmShipmentRestCommitListenerTest {
	/**
	 * Counts tests so that each one gets its own database name, sim1, sim2 and so on. With
	 * DB_CLOSE_DELAY=-1, reusing a name would keep the previous test's rows.
	 */
	private static int iDatabase = 0;
	private YFSContext oContext;

	@BeforeEach
	void setUp(@TempDir Path oDir) throws Exception {
		Path oStores = oDir.resolve("sim-stores.xml");
		Files.copy(Paths.get("examples/sim-stores.xml"), oStores);
		// Points the store data at the per-test copy rather than at the example file.
		System.setProperty("yfs.sim.data", oStores.toString());
		System.setProperty("yfs.db.url", "jdbc:h2:mem:sim" + (++iDatabase) + ";DB_CLOSE_DELAY=-1");
		oContext = new YFSContext();
	}

	/** Stores the shipment, its lines and their serials, and reads it back as the platform would. */
	private YFS_Shipment storeShipment(String sXML) {
		YFS_Shipment oShipment = YFS_Shipment.newInstance(oContext);
		oShipment.readXML(YFCDocument.parse(new StringReader(sXML)).getDocumentElement());
		// The header is inserted first, then each line, then that line's serials. readXML built
		// the nested lists from the XML.
		oShipment.insert();
		for (Object oLine : oShipment.getShipmentLineList()) {
			((YFS_Shipment_Line) oLine).insert();
			for (Object oSerial : ((YFS_Shipment_Line) oLine).getShipmentTagSerialList()) {
				((YFCEntity) oSerial).insert();
			}
		}
		// Reads the shipment back by primary key through the same context, so the listener gets
		// the stored entity with its lists.
		return YFS_ShipmentDBHome.getInstance().selectWithPK(oContext, oShipment.getShipment_Key());
	}

	private YDMSIMUpdateLocnInvStruct confirm(YFS_Shipment oShipment) {
		YDMSIMUpdateLocnInvStruct oStruct = new YDMSIMUpdateLocnInvStruct();
		oStruct.setShipment(oShipment);
		YDMSIMConfirmShipmentRestCommitListener oListener = new YDMSIMConfirmShipmentRestCommitListener(oStruct);
		// The same listener instance is registered for both phases, and one commit fires both.
		oContext.addPreCommitListener(oListener);
		oContext.addPostCommitListener(oListener);
		oContext.commit();
		// The struct is returned so that tests can check flags the listener set on it, such as
		// isPickReqCreatedFromOrder.
		return oStruct;
	}

	private static YFCElement inventory(String sLocation) {
		for (YFCElement oStore : SIMStoreServer.getInstance().getStores().getChildren("store")) {
			for (YFCElement oInventory : oStore.getChildren("inventory")) {
				if (sLocation.equals(oInventory.getAttribute("locationId"))) {
					return oInventory;
				}
			}
		}
		// An unknown location gives null, so quantity() would then throw a NullPointerException.
		return null;
	}

	private static double quantity(String sLocation) {
		return inventory(sLocation).getDoubleAttribute("quantity");
	}

	@Test
	void confirmRemovesCappedQuantitiesAndLineSerials() {
		confirm(storeShipment("<Shipment ShipmentNo='SHP1' OrderNo='ORD1' ShipNode='STORE1' DocumentType='0001'><ShipmentLines>"
				+ "<ShipmentLine ShipmentLineNo='1' ItemID='ITEM1' UnitOfMeasure='EACH' ProductClass='GOOD' Quantity='5'/>"
				+ "<ShipmentLine ShipmentLineNo='2' ItemID='ITEM2' UnitOfMeasure='EACH' ProductClass='GOOD' Quantity='2'>"
				+ "<ShipmentTagSerials><ShipmentTagSerial SerialNo='SN1'/><ShipmentTagSerial SerialNo='SN2'/></ShipmentTagSerials>"
				+ "</ShipmentLine></ShipmentLines></Shipment>"));

		// LOC1 starts at 10, as the test that posts nothing shows, and ends at 7: a removal of 3
		// for a line of 5.
		assertEquals(7, quantity("LOC1"));
		assertEquals(8, quantity("LOC2"));
		assertEquals(1, quantity("LOC3"));
		assertEquals("SN9", inventory("LOC3").getChildElement("serial").getNodeValue());
		assertEquals(1, inventory("LOC3").getChildren("serial").getTotalCount());
	}

	@Test
	void serialsPickedForAnotherLineStay() {
		confirm(storeShipment("<Shipment ShipmentNo='SHP1' OrderNo='ORD1' ShipNode='STORE1' DocumentType='0001'><ShipmentLines>"
				+ "<ShipmentLine ShipmentLineNo='1' ItemID='ITEM2' UnitOfMeasure='EACH' ProductClass='GOOD' Quantity='1'>"
				+ "<ShipmentTagSerials><ShipmentTagSerial SerialNo='SN5'/></ShipmentTagSerials>"
				+ "</ShipmentLine></ShipmentLines></Shipment>"));

		// SN5 is on the line, yet all 3 serials stay at LOC3.
		assertEquals(3, inventory("LOC3").getChildren("serial").getTotalCount());
	}

	@Test
	void lookupBranches() {
		// nothing by shipment number: found by order number, the task is removed whole
		YDMSIMUpdateLocnInvStruct oStruct = confirm(storeShipment("<Shipment ShipmentNo='SHP2' OrderNo='ORD2' ShipNode='STORE1'>"
				+ "<ShipmentLines><ShipmentLine ShipmentLineNo='1' ItemID='ITEM1' UnitOfMeasure='EACH' ProductClass='GOOD'"
				+ " Quantity='2'/></ShipmentLines></Shipment>"));
		// There was no match by shipment number, so the pick request was found by order number and
		// the listener set this flag.
		assertEquals(true, oStruct.isPickReqCreatedFromOrder());
		// LOC1 goes from 10 to 6, a removal of 4 for a line of 2, because the whole task is
		// removed.
		assertEquals(6, quantity("LOC1"));

		// a second commit after afterCommit posts nothing again
		oContext.commit();
		// A second commit on the same context leaves LOC1 at 6.
		assertEquals(6, quantity("LOC1"));

		// a pick request that is not COMPLETED is skipped
		confirm(storeShipment("<Shipment ShipmentNo='SHP3' OrderNo='ORD3' ShipNode='STORE1'><ShipmentLines>"
				+ "<ShipmentLine ShipmentLineNo='1' ItemID='ITEM1' UnitOfMeasure='EACH' ProductClass='GOOD' Quantity='1'/>"
				+ "</ShipmentLines></Shipment>"));
		// SHP3's pick request is not COMPLETED, so LOC1 stays at 6.
		assertEquals(6, quantity("LOC1"));
	}

	@Test
	void noOrderNumberPostsNothingAndCommits() {
		YFS_Shipment oShipment = storeShipment("<Shipment ShipmentNo='SHP4' ShipNode='STORE1'><ShipmentLines>"
				+ "<ShipmentLine ShipmentLineNo='1' ItemID='ITEM1' UnitOfMeasure='EACH' ProductClass='GOOD' Quantity='1'/>"
				+ "</ShipmentLines></Shipment>");
		confirm(oShipment);

		// With no order number nothing is posted and LOC1 keeps its starting 10.
		assertEquals(10, quantity("LOC1"));
		// Reading through a new context proves that the commit went through.
		assertNotNull(YFS_ShipmentDBHome.getInstance().selectWithPK(new YFSContext(), oShipment.getShipment_Key()));
	}
}
