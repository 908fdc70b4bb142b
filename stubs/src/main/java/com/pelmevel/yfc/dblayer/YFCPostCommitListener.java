// Stand-in for the platform: called after a commit, with its outcome.
package com.pelmevel.yfc.dblayer;

public interface YFCPostCommitListener {
	void afterCommit(YFCDBContext ctx, boolean success);
}
