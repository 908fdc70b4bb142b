/*
 * Checks translateBarCode against a single in-memory H2 database that all tests in the class
 * share, loaded once with barcode-rows.xml. The helpers build a BarCode input from a source, data
 * and contextual XML, run it through YCPApiRunner, and list the ContainerNo of each Translation,
 * checking that count against TotalNumberOfRecords. The tests cover tracking numbers, the SCM
 * sources for pallets and for inbound and outbound cartons, matching by organization, node and
 * enterprise, and the after-translate extension point, which sees attributes that the returned
 * output lacks.
 */
package com.pelmevel.ydm.business.barcode;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ycp.struct.YCPGenericOutputStruct;
import com.pelmevel.ycp.core.YCPApiRunner;
import com.pelmevel.ycp.core.YCPExtensionPointRegistry;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;

import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class YDMBarCodeTranslatorTest {
	/**
	 * One context is shared by all tests in the class. It is created only after the database URL
	 * is set.
	 */
	private static YFSContext oContext;

	@BeforeAll
	static void loadExampleRows() throws IOException {
		// The URL is set before the context is created. DB_CLOSE_DELAY=-1 keeps H2's in-memory
		// database, and the rows loaded here, alive after connections close.
		System.setProperty("yfs.db.url", "jdbc:h2:mem:barcode;DB_CLOSE_DELAY=-1");
		oContext = new YFSContext();
		try (FileReader oReader = new FileReader("examples/barcode-rows.xml")) {
			YCPApiRunner.run(oContext, "loadRows", YFCDocument.parse(oReader));
		}
	}

	private static List<String> containerNos(YFCDocument oOutDoc) {
		List<String> oNos = new ArrayList<String>();
		YFCElement oTranslations = oOutDoc.getDocumentElement().getChildElement("Translations");
		for (YFCElement oTranslation : oTranslations.getChildren("Translation")) {
			oNos.add(oTranslation.getChildElement("ContainerContextualInfo").getAttribute("ContainerNo"));
		}
		// Ties the reported total to the translations actually returned, so an empty result must
		// report 0.
		assertEquals(oNos.size(), oTranslations.getLongAttribute("TotalNumberOfRecords"));
		return oNos;
	}

	private static List<String> translate(String sSource, String sData, String sContext) {
		// The source and data are pasted into single-quoted attributes without escaping, so they
		// must not contain a quote or markup. The context argument is raw child XML.
		return containerNos(YCPApiRunner.run(oContext, "translateBarCode", YFCDocument.parse(new StringReader(
				"<BarCode BarCodeSource='" + sSource + "' BarCodeData='" + sData + "'>" + sContext + "</BarCode>"))));
	}

	@Test
	void trackingNumberFindsItsContainerWithItsContext() {
		YFCDocument oOutDoc = YCPApiRunner.run(oContext, "translateBarCode", YFCDocument.parse(new StringReader(
				"<BarCode BarCodeSource='TrackingNo' BarCodeData='1Z100'><ContextualInfo OrganizationCode='DC1'/>"
						+ "<ShipmentContextualInfo ShipNode='DC1'/></BarCode>")));

		YFCElement oTranslation = oOutDoc.getDocumentElement().getChildElement("Translations").getChildElement("Translation");
		assertEquals("EXSHP1", oTranslation.getChildElement("ContainerContextualInfo").getAttribute("ShipmentKey"));
		assertEquals("CUST1", oTranslation.getChildElement("ContextualInfo").getAttribute("BuyerOrganizationCode"));
		// containerNos also checks the total, so this asserts that exactly one translation came
		// back.
		assertEquals(1, containerNos(oOutDoc).size());
	}

	@Test
	void sourcesAndNodes() throws IOException {
		// Names DC1 both as the organization and as the shipment's ship node.
		String sAtDC1 = "<ContextualInfo OrganizationCode='DC1'/><ShipmentContextualInfo ShipNode='DC1'/>";
		try (FileReader oReader = new FileReader("examples/translateBarCode.xml")) {
			// List equality is ordered, so the example file must give CTN1 before CTN2.
			assertEquals(Arrays.asList("CTN1", "CTN2"),
					containerNos(YCPApiRunner.run(oContext, "translateBarCode", YFCDocument.parse(oReader))));
		}
		// The same SCM 00012345 resolves to a different container depending on the source: PLT1 as
		// a pallet, CTN2 as an inbound carton and CTN1 as an outbound carton.
		assertEquals(Arrays.asList("PLT1"), translate("PalletSCM", "00012345", sAtDC1));
		assertEquals(Arrays.asList("CTN2"), translate("InboundShipmentCartonSCM", "00012345", sAtDC1));
		assertEquals(Arrays.asList("CTN1"), translate("OutboundShipmentCartonSCM", "00012345", sAtDC1));
		// without ShipmentContextualInfo the organization code is the node
		assertEquals(Arrays.asList("CTN1"), translate("TrackingNo", "1Z100", "<ContextualInfo OrganizationCode='DC1'/>"));
		// The same tracking number at another organization finds nothing and reports a total of 0.
		assertEquals(Collections.emptyList(), translate("TrackingNo", "1Z100", "<ContextualInfo OrganizationCode='DC2'/>"));
		// a container of no shipment, found through its load's stop at the organization
		assertEquals(Arrays.asList("CTN3"), translate("TrackingNo", "1Z300", "<ContextualInfo OrganizationCode='DC1' EnterpriseCode='ENT1'/>"));
		// CTN3 is found only with the enterprise ENT1, and ENT2 gives an empty result.
		assertEquals(Collections.emptyList(), translate("TrackingNo", "1Z300", "<ContextualInfo OrganizationCode='DC1' EnterpriseCode='ENT2'/>"));
	}

	@Test
	void extensionSeesScmAndTypeThatTheOutputLacks() {
		List<String> oSeen = new ArrayList<String>();
		// The extension is registered on the shared registry, and nothing in this class removes
		// it.
		YCPExtensionPointRegistry.getInstance().registerExtension("com.pelmevel.ydm.ep.afterTranslateBarCode", (ctx, oStruct) -> {
			YFCElement oElem = ((YCPGenericOutputStruct) oStruct).getOutputElement();
			// Records what the output element handed to the extension holds, before the output is
			// returned.
			oSeen.add(oElem.getAttribute("ContainerScm") + "/" + oElem.getAttribute("ContainerType"));
		});

		YFCDocument oOutDoc = YCPApiRunner.run(oContext, "translateBarCode", YFCDocument.parse(new StringReader(
				"<BarCode BarCodeSource='PalletNo' BarCodeData='PLT1'><ContextualInfo OrganizationCode='DC1'/></BarCode>")));

		// One call, which saw the SCM and the type Pallet.
		assertEquals(Arrays.asList("00012345/Pallet"), oSeen);
		YFCElement oInfo = oOutDoc.getDocumentElement().getChildElement("Translations").getChildElement("Translation")
				.getChildElement("ContainerContextualInfo");
		// The test expects both attributes to be gone from the returned output, although the
		// extension saw them.
		assertFalse(oInfo.hasAttribute("ContainerScm") || oInfo.hasAttribute("ContainerType"));
		assertEquals("Y", oInfo.getAttribute("IsOutboundContainer"));
	}
}
