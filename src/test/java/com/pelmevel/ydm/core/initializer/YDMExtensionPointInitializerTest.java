/*
 * Creates shipment SHP100 in a new database, runs YDMExtensionPointInitializer.initialize, and
 * checks that the shared registry reports the category and receipt-lock extension points as
 * implemented. It then invokes the order module's callChangeShipment extension with
 * modifyShipment.xml as the output element, commits, and expects SCAC UPSN both on the stored
 * shipment and on the struct's output element.
 */
package com.pelmevel.ydm.core.initializer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ycp.struct.YCPGenericOutputStruct;
import com.pelmevel.ycp.core.YCPExtensionPointRegistry;
import com.pelmevel.ydm.business.ShipmentExamples;
import com.pelmevel.yfc.dom.YFCDocument;

import java.io.FileReader;

import org.junit.jupiter.api.Test;

class YDMExtensionPointInitializerTest {
	@Test
	void startRegistersTheExtensionsAndTheOrderModuleChangesAShipmentThroughOne() throws Exception {
		ShipmentExamples.newDatabase();
		ShipmentExamples.run("createShipment", "createShipment.xml");
		// Runs after the shipment exists, so the extension invoked below has a shipment to change.
		new YDMExtensionPointInitializer().initialize();
		YCPExtensionPointRegistry oRegistry = YCPExtensionPointRegistry.getInstance();
		assertTrue(oRegistry.isImplemented("com.pelmevel.ycm.ep.YFS_Category.beforeDelete"));
		assertTrue(oRegistry.isImplemented("com.pelmevel.omp.ep.validateBeforeReceiptLockEP"));

		YCPGenericOutputStruct oStruct = new YCPGenericOutputStruct();
		try (FileReader oReader = new FileReader("examples/modifyShipment.xml")) {
			oStruct.setOutputElement(YFCDocument.parse(oReader).getDocumentElement());
		}
		YFSContext oContext = new YFSContext();
		oRegistry.invokeExtensions(oContext, "com.pelmevel.omp.ep.callChangeShipment", oStruct);
		// The commit must come before the read-back of SHP100.
		oContext.commit();

		assertEquals("UPSN", ShipmentExamples.shipment("SHP100").getScac());
		// The test expects the extension to write the SCAC back into the element it was given.
		assertEquals("UPSN", oStruct.getOutputElement().getAttribute("SCAC"));
	}
}
