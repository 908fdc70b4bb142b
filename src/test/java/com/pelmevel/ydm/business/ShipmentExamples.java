package com.pelmevel.ydm.business;

import com.pelmevel.shared.dbclasses.YFS_ShipmentDBHome;
import com.pelmevel.shared.dbi.YFS_Shipment;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ycp.core.YCPApiRunner;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.util.YFCException;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * Runs the README's example inputs as the runner does, each call on a new context that is then
 * committed, against a new in-memory database that holds the example reference rows.
 */
public class ShipmentExamples {
	private static int iDatabase = 0;

	public static void newDatabase() {
		System.setProperty("yfs.db.url", "jdbc:h2:mem:shipments" + (++iDatabase) + ";DB_CLOSE_DELAY=-1");
		run("loadRows", "shipment-rows.xml");
	}

	public static YFCDocument run(String sApi, String sExample) {
		try (FileReader oReader = new FileReader("examples/" + sExample)) {
			return run(sApi, oReader);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public static YFCDocument run(String sApi, Reader oInput) {
		YFSContext oContext = new YFSContext();
		try {
			YFCDocument oOutDoc = YCPApiRunner.run(oContext, sApi, YFCDocument.parse(oInput));
			oContext.commit();
			return oOutDoc;
		} catch (YFCException e) {
			oContext.rollback();
			throw e;
		}
	}

	/** The stored shipment with that number, read on a new context. */
	public static YFS_Shipment shipment(String sShipmentNo) {
		return shipment(sShipmentNo, new YFSContext());
	}

	public static YFS_Shipment shipment(String sShipmentNo, YFSContext oContext) {
		PLTQueryBuilder oWhere = new PLTQueryBuilder();
		oWhere.appendString("SHIPMENT_NO", "=", sShipmentNo);
		List oList = YFS_ShipmentDBHome.getInstance().listWithWhere(oContext, oWhere, 1);
		return oList.isEmpty() ? null : (YFS_Shipment) oList.get(0);
	}

	/** The number of rows of the table whose column holds the value. */
	public static int count(String sTable, String sColumn, String sValue) {
		try (PreparedStatement oStmt = new YFSContext().getConnection()
				.prepareStatement("SELECT COUNT(*) FROM " + sTable + " WHERE " + sColumn + " = ?")) {
			oStmt.setString(1, sValue);
			try (ResultSet oRS = oStmt.executeQuery()) {
				oRS.next();
				return oRS.getInt(1);
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}
}
