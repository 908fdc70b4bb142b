// Stand-in for the platform host: the start. It runs the module's initializer, opens a context on the setting yfs.db.url, reads the
// XML file given, calls the API named, commits and prints the output XML; an error prints its code and
// attributes and rolls back.
//   java ... com.pelmevel.ycp.core.YCPApiRunner <api> <file.xml>
// APIs: createShipment, changeShipment, confirmShipment, translateBarCode, and loadRows, which stores each child element of the file as a row of the
// table it names (attributes are the columns; a row with the same primary key is replaced).
package com.pelmevel.ycp.core;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ydm.YDMChangeShipment;
import com.pelmevel.ydm.business.YDMChangeShipmentImpl;
import com.pelmevel.ydm.business.barcode.YDMBarCodeTranslator;
import com.pelmevel.ydm.core.initializer.YDMExtensionPointInitializer;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCException;

import java.io.FileReader;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class YCPApiRunner {
	public static void main(String[] args) throws IOException {
		if (args.length != 2) {
			System.err.println("usage: YCPApiRunner <api> <file.xml>");
			System.exit(2);
		}
		new YDMExtensionPointInitializer().initialize();
		YFSContext oContext = new YFSContext();
		try (FileReader oReader = new FileReader(args[1])) {
			YFCDocument oOutDoc = run(oContext, args[0], YFCDocument.parse(oReader));
			oContext.commit();
			System.out.println(oOutDoc);
		} catch (YFCException e) {
			oContext.rollback();
			System.err.println("Error: " + e);
			System.exit(1);
		}
	}

	public static YFCDocument run(YFSContext oContext, String sApi, YFCDocument oInDoc) {
		switch (sApi) {
		case "loadRows":
			loadRows(oContext, oInDoc);
			return oInDoc;
		case "createShipment":
			return newChangeShipment().createShipment(oContext, oInDoc);
		case "changeShipment":
			return newChangeShipment().changeShipment(oContext, oInDoc);
		case "confirmShipment":
			return newChangeShipment().confirmShipment(oContext, oInDoc);
		case "translateBarCode":
			return new YDMBarCodeTranslator().translateBarCode(oContext, oInDoc);
		default:
			throw new YFCException("YFC_UNKNOWN_API", sApi);
		}
	}

	/**
	 * The platform routes each shipment API call to a new implementation.
	 */
	private static YDMChangeShipment newChangeShipment() {
		return new YDMChangeShipmentImpl();
	}

	public static void loadRows(YFSContext oContext, YFCDocument oRows) {
		for (YFCElement oRow : oRows.getDocumentElement().getChildren()) {
			List<String> oColumns = new ArrayList<String>();
			List<String> oValues = new ArrayList<String>();
			for (Map.Entry<String, String> oAttribute : oRow.getAttributes().entrySet()) {
				oColumns.add(oAttribute.getKey());
				oValues.add(oAttribute.getValue());
			}
			String sSQL = "MERGE INTO " + oRow.getTagName() + " (" + String.join(",", oColumns) + ") VALUES ("
					+ String.join(",", Collections.nCopies(oColumns.size(), "?")) + ")";
			if (!sSQL.matches("MERGE INTO [A-Z_0-9]+ \\([A-Z_0-9,]+\\) VALUES \\([?,]+\\)")) {
				throw new YFCException("YFC_INVALID_ROW", oRow.getString());
			}
			try (PreparedStatement oStmt = oContext.getConnection().prepareStatement(sSQL)) {
				for (int i = 0; i < oValues.size(); i++) {
					oStmt.setString(i + 1, oValues.get(i));
				}
				oStmt.executeUpdate();
			} catch (SQLException e) {
				throw new YFCException("YFC_DB_ERROR", e.getMessage());
			}
		}
	}
}
