/*
 * Runs the shipment calls on the README's example inputs and checks what was stored. Each test
 * starts from a new in-memory database with SHP100 already created. Each test then runs its calls
 * through ShipmentExamples.run and reads the shipment back on a new context. Reading it back this
 * way means the checks see only what the calls committed.
 */
package com.pelmevel.ydm.business;

import static com.pelmevel.ydm.business.ShipmentExamples.count;
import static com.pelmevel.ydm.business.ShipmentExamples.run;
import static com.pelmevel.ydm.business.ShipmentExamples.shipment;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelmevel.shared.dbi.YFS_Shipment;
import com.pelmevel.shared.dbi.YFS_Shipment_Line;
import com.pelmevel.shared.ycp.sim.SIMStoreServer;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCException;

import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The shipment jobs, each from the README's example inputs as the runner calls them.
 */
class YDMChangeShipmentImplTest {
	/**
	 * A newly numbered database for each test means no test sees rows stored by another.
	 */
	@BeforeEach
	void createShipment() {
		ShipmentExamples.newDatabase();
		run("createShipment", "createShipment.xml");
	}

	/**
	 * The SIM test sets yfs.sim.nodes as a system property; clearing it stops it from carrying
	 * over to later tests in the same JVM.
	 */
	@AfterEach
	void noSIM() {
		System.clearProperty("yfs.sim.nodes");
	}

	/**
	 * Matches on ShipmentLineNo and gives null when no stored line has it, which the tests use to
	 * show a line was deleted.
	 */
	private static YFS_Shipment_Line line(YFS_Shipment oShipment, long lLineNo) {
		for (YFS_Shipment_Line oLine : oShipment.getShipmentLineList()) {
			if (oLine.getShipment_Line_No() == lLineNo) {
				return oLine;
			}
		}
		return null;
	}

	@Test
	void createStoresTheShipmentItsLinesAndItsStatus() {
		YFS_Shipment oShipment = shipment("SHP100");
		assertEquals("1100", oShipment.getStatus());
		assertEquals(7, oShipment.getTotal_Quantity());
		assertEquals(2, oShipment.getShipmentLineList().size());
		assertEquals("1100", oShipment.getShipmentStatusAuditList().get(0).getNew_Status());
	}

	@Test
	void modifyChangesTheHeaderWithoutAStatusMove() {
		run("changeShipment", "modifyShipment.xml");

		YFS_Shipment oShipment = shipment("SHP100");
		assertEquals("UPSN", oShipment.getScac());
		assertEquals("GROUND", oShipment.getCarrier_Service_Code());
		assertEquals("3", oShipment.getPriority_Code());
		assertEquals("2027-01-10T10:00:00", oShipment.getExpected_Shipment_Date().toString());
		assertEquals("1100", oShipment.getStatus());
		// The only audit row is the one createShipment wrote, so header changes add none.
		assertEquals(1, oShipment.getShipmentStatusAuditList().size());
	}

	@Test
	void linesAreAddedChangedDeletedAndCancelled() {
		run("changeShipment", "changeShipmentLines.xml");
		run("changeShipment", "cancelShipmentLine.xml");

		YFS_Shipment oShipment = shipment("SHP100");
		assertEquals(3, oShipment.getShipmentLineList().size());
		assertEquals(6, line(oShipment, 1).getQuantity());
		assertNull(line(oShipment, 2));
		assertEquals(1, line(oShipment, 3).getQuantity());
		assertEquals(0, line(oShipment, 4).getQuantity());
		assertEquals(7, oShipment.getTotal_Quantity());
	}

	@Test
	void eachLineTakesTotalsAndFlagsFromItsOwnItem() {
		// DC1 names no weight or volume unit, ITEM9 is in no catalog
		run("loadRows", "barcode-rows.xml");
		run("createShipment", new StringReader("<Shipment EnterpriseCode='ENT1' SellerOrganizationCode='ENT1' ShipNode='DC1'"
				+ " ShipmentNo='SHP700' OrderAvailableOnSystem='N'><ShipmentLines>"
				+ "<ShipmentLine ShipmentLineNo='1' ItemID='ITEM1' UnitOfMeasure='EACH' ProductClass='GOOD' Quantity='5' IsHazmat='Y'/>"
				+ "<ShipmentLine ShipmentLineNo='2' ItemID='ITEM9' UnitOfMeasure='EACH' ProductClass='GOOD' Quantity='2'/>"
				+ "</ShipmentLines></Shipment>"));
		run("changeShipment", new StringReader("<Shipment ShipmentNo='SHP700' ShipNode='DC1' SellerOrganizationCode='ENT1'>"
				+ "<ShipmentLines><ShipmentLine ShipmentLineNo='1' Quantity='4'/></ShipmentLines></Shipment>"));

		YFS_Shipment oShipment = shipment("SHP700");
		assertEquals("Y", line(oShipment, 1).getIs_Hazmat());
		assertEquals(0.4, oShipment.getTotal_Volume(), 1e-9);
		assertEquals("CFT", oShipment.getTotal_Volume_Uom());
		assertEquals("LBS", oShipment.getTotal_Weight_Uom());
	}

	@Test
	void serialsAndTheRequestedTagAreStored() {
		run("changeShipment", "changeShipmentLines.xml");
		run("changeShipment", "tagsAndSerials.xml");

		YFS_Shipment oShipment = shipment("SHP100");
		assertEquals("SN1", line(oShipment, 3).getShipmentTagSerialList().get(0).getSerial_No());
		assertEquals("B7", line(oShipment, 1).getShipmentLineInvAttRequest().getBatch_No());
		assertFalse(line(oShipment, 1).getRequested_Tag_No().isEmpty());
	}

	@Test
	void instructionsNotesChargesAndDatesAreStored() {
		run("changeShipment", "instructionsNotesChargesDates.xml");

		YFS_Shipment oShipment = shipment("SHP100");
		assertEquals("HANDLING", oShipment.getShipmentInstructionList().get(0).getInstruction_Type());
		assertEquals(1, oShipment.getNoteList().size());
		assertEquals(2, oShipment.getShipment_ChargeList().size());
		assertEquals(14.5, oShipment.getTotal_Actual_Charge());
		assertEquals(12, oShipment.getTotal_Estimated_Charge());
		assertEquals("DELIVERY_WINDOW", oShipment.getAdditionalDateList().get(0).getDate_Type_Id());
	}

	@Test
	void packingFillsContainersAndCompletesThePacking() {
		run("changeShipment", "changeShipmentLines.xml");
		run("changeShipment", "packShipment.xml");

		YFS_Shipment oShipment = shipment("SHP100");
		assertEquals("CTN100", oShipment.getContainerList().get(0).getContainer_No());
		assertEquals(2, oShipment.getContainerList().get(0).getContainerDetailList().size());
		assertEquals(6, line(oShipment, 1).getContainerizedQty());
		assertEquals("02", oShipment.getShipment_Containerized_Flag());
		assertEquals("Y", oShipment.getIs_Pack_Process_Complete());
	}

	@Test
	void confirmChecksInnerPacksAgainstTheDetailsOfTheirContainer() {
		// A template: %s is filled with a ContainerDetails element for CTN2, or with nothing,
		// beside CTN2's inner packs of ITEM2.
		String sConfirm = "<Shipment ShipmentNo='SHP100' ShipNode='STORE1' SellerOrganizationCode='ENT1' ConfirmShip='Y'><Containers>"
				+ "<Container ContainerNo='CTN1'><ContainerDetails><ContainerDetail ShipmentLineNo='1' ItemID='ITEM1' Quantity='5'/>"
				+ "</ContainerDetails></Container><Container ContainerNo='CTN2'>%s<ContainerInnerPacks>"
				+ "<ContainerInnerPack ItemID='ITEM2' InnerPackQuantity='1' NoOfInnerPacks='2'/></ContainerInnerPacks></Container>"
				+ "</Containers></Shipment>";
		String sDetail = "<ContainerDetails><ContainerDetail ShipmentLineNo='2' ItemID='ITEM2' Quantity='1'/></ContainerDetails>";
		assertEquals("YDM00263", assertThrows(YFCException.class,
				() -> run("changeShipment", new StringReader(String.format(sConfirm, sDetail)))).getMessage());

		run("changeShipment", new StringReader(String.format(sConfirm, "")));
		assertEquals("1400", shipment("SHP100").getStatus());
	}

	@Test
	void deleteRemovesTheShipmentWithItsChildren() {
		// The key is read before the delete, because afterwards the shipment can no longer be
		// found by number. The child tables are then counted by that key.
		String sShipmentKey = shipment("SHP100").getShipment_Key();
		run("changeShipment", "deleteShipment.xml");

		assertNull(shipment("SHP100"));
		assertEquals(0, count("YFS_SHIPMENT_LINE", "SHIPMENT_KEY", sShipmentKey));
		assertEquals(0, count("YFS_SHIPMENT_STATUS_AUDIT", "SHIPMENT_KEY", sShipmentKey));
	}

	@Test
	void cancelZeroesTheLinesAndRemovesTheContainers() {
		// These calls work on SHP200, which createModifyShipment.xml makes, not on the SHP100 from
		// the setup.
		run("changeShipment", "createModifyShipment.xml");
		run("changeShipment", "cancelShipment.xml");

		YFS_Shipment oShipment = shipment("SHP200");
		assertEquals("9000", oShipment.getStatus());
		assertEquals(0, line(oShipment, 1).getQuantity());
		assertTrue(oShipment.getContainerList().isEmpty());
	}

	@Test
	void confirmShipsAndRemovesThePickedInventoryInSIM(@TempDir Path oDir) throws Exception {
		// yfs.sim.data points at a copy in a temp dir, so examples/sim-stores.xml itself is left
		// as it is.
		Path oStores = Files.copy(Paths.get("examples/sim-stores.xml"), oDir.resolve("sim-stores.xml"));
		System.setProperty("yfs.sim.data", oStores.toString());
		System.setProperty("yfs.sim.nodes", "STORE1");
		run("changeShipment", "changeShipmentLines.xml");
		run("changeShipment", "cancelShipmentLine.xml");
		run("changeShipment", "tagsAndSerials.xml");
		run("confirmShipment", "confirmShipment.xml");

		YFS_Shipment oShipment = shipment("SHP100");
		assertEquals("1400", oShipment.getStatus());
		assertEquals("Y", oShipment.getShipment_Confirm_Updates_Done());
		// An actual ship date earlier than YTimestamp.HIGH_DATE shows that the confirm filled it
		// in.
		assertTrue(oShipment.getActual_Shipment_Date().lt(YTimestamp.HIGH_DATE, false));
		// Only the first store's inventory is checked: LOC4 must hold 6, LOC5 must hold 8, and
		// LOC3 must keep two serials.
		for (YFCElement oInventory : SIMStoreServer.getInstance().getStores().getChildElement("store").getChildren("inventory")) {
			String sLocation = oInventory.getAttribute("locationId");
			if ("LOC4".equals(sLocation) || "LOC5".equals(sLocation)) {
				assertEquals("LOC4".equals(sLocation) ? 6 : 8, oInventory.getDoubleAttribute("quantity"));
			}
			if ("LOC3".equals(sLocation)) {
				assertEquals(2, oInventory.getChildren("serial").getTotalCount());
			}
		}
	}
}
