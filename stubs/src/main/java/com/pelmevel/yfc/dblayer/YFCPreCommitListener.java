// Stand-in for the platform: called on commit, before the database commits.
package com.pelmevel.yfc.dblayer;

import com.pelmevel.yfc.util.YFCException;

public interface YFCPreCommitListener {
	void beforeCommit(YFCDBContext ctx) throws YFCException;
}
