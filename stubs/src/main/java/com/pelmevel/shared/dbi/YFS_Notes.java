// Stand-in for the platform: the Note entity, a row of YFS_NOTES.
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dblayer.YFCEntity;

public class YFS_Notes extends YFCEntity {
	protected YFS_Notes(YFSContext oContext) {
		super(oContext, "YFS_NOTES", "NOTES_KEY", "Note");
	}

	public static YFS_Notes newInstance(YFSContext oContext) {
		return new YFS_Notes(oContext);
	}

	public String getTranid() {
		return getString("TRANID");
	}

	public void setSequence_No(Object oSequenceNo) {
		set("SEQUENCE_NO", oSequenceNo);
	}

	public void setTable_Key(Object oTableKey) {
		set("TABLE_KEY", oTableKey);
	}

	public void setTable_Name(Object oTableName) {
		set("TABLE_NAME", oTableName);
	}

	public void setTranid(Object oTranid) {
		set("TRANID", oTranid);
	}

	public double getSequence_No() {
		return getDouble("SEQUENCE_NO");
	}
}
