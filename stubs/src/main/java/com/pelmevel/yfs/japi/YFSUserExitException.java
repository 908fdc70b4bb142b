// Stand-in for the platform: the failure of a user exit, with its error code as the message.
package com.pelmevel.yfs.japi;

public class YFSUserExitException extends RuntimeException {
	public YFSUserExitException(String sErrorCode) {
		super(sErrorCode);
	}
}
