// Stand-in for the platform: the failure of a user exit.
package com.pelmevel.yfs.japi;

public class YFSUserExitException extends RuntimeException {
}
