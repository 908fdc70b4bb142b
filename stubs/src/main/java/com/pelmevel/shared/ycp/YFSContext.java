// Stand-in for the platform: a transaction on the embedded H2 database named by the setting yfs.db.url.
// commit() runs the pre-commit listeners, commits, then runs the post-commit listeners with the outcome.
package com.pelmevel.shared.ycp;

import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dblayer.YFCPostCommitListener;
import com.pelmevel.yfc.dblayer.YFCPreCommitListener;
import com.pelmevel.yfc.util.YFCDate;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.core.YFSSystem;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class YFSContext implements YFCDBContext {
	private static final Set<String> SCHEMA_LOADED = new HashSet<String>();
	private final Connection oConnection;
	private final List<YFCPreCommitListener> oPreCommitListeners = new ArrayList<YFCPreCommitListener>();
	private final List<YFCPostCommitListener> oPostCommitListeners = new ArrayList<YFCPostCommitListener>();

	public YFSContext() {
		String sURL = YFSSystem.getProperty("yfs.db.url");
		if (sURL == null) {
			sURL = "jdbc:h2:./data/yfs";
		}
		try {
			oConnection = DriverManager.getConnection(sURL, "sa", "");
			synchronized (SCHEMA_LOADED) {
				if (SCHEMA_LOADED.add(sURL)) {
					oConnection.createStatement().execute("RUNSCRIPT FROM 'classpath:/yfs_schema.sql'");
				}
			}
			oConnection.setAutoCommit(false);
		} catch (SQLException e) {
			throw new YFCException("YFC_DB_ERROR", e.getMessage());
		}
	}

	public Connection getConnection() {
		return oConnection;
	}

	public void addPreCommitListener(YFCPreCommitListener oListener) {
		oPreCommitListeners.add(oListener);
	}

	public void addPostCommitListener(YFCPostCommitListener oListener) {
		oPostCommitListeners.add(oListener);
	}

	public void commit() {
		boolean bSuccess = false;
		try {
			for (YFCPreCommitListener oListener : new ArrayList<YFCPreCommitListener>(oPreCommitListeners)) {
				oListener.beforeCommit(this);
			}
			oConnection.commit();
			bSuccess = true;
		} catch (SQLException e) {
			throw new YFCException("YFC_DB_ERROR", e.getMessage());
		} finally {
			if (!bSuccess) {
				rollback();
			}
			for (YFCPostCommitListener oListener : new ArrayList<YFCPostCommitListener>(oPostCommitListeners)) {
				oListener.afterCommit(this, bSuccess);
			}
		}
	}

	public void rollback() {
		try {
			oConnection.rollback();
		} catch (SQLException e) {
			throw new YFCException("YFC_DB_ERROR", e.getMessage());
		}
	}

	/**
	 * The stand-in keeps no transaction audit.
	 */
	public void setTranAuditRequired(boolean bRequired) {
	}

	/**
	 * The kind of database behind a DB home: the stand-in's H2 is none of the platform's numbered kinds.
	 */
	public int getDBType(Object oDBHome) {
		return 0;
	}

	/**
	 * What user exits receive as the environment: this context.
	 */
	public Object getEnvironment() {
		return this;
	}

	public YFCDate getDBDate() {
		return new YFCDate(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
	}

	/**
	 * The next value of a sequence of the schema.
	 */
	public long getNextDBSeqNo(String sSequence, int iLength) {
		if (!sSequence.matches("[A-Z_0-9]+")) {
			throw new YFCException("YFC_DB_ERROR", sSequence);
		}
		try (ResultSet oRS = oConnection.createStatement().executeQuery("SELECT NEXT VALUE FOR " + sSequence)) {
			oRS.next();
			return oRS.getLong(1);
		} catch (SQLException e) {
			throw new YFCException("YFC_DB_ERROR", e.getMessage());
		}
	}

	/**
	 * A new primary key: the date and time, then the next value of the key sequence.
	 */
	public String getNewKey() {
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())
				+ String.format("%06d", getNextDBSeqNo("YFS_KEY_SEQ", 6));
	}
}
