package com.pelmevel.ydm.api;

import com.pelmevel.ydm.japi.ue.YDMBeforeChangeShipment;
import com.pelmevel.ydm.japi.ue.YDMBeforeCreateShipment;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.japi.YFSUserExitException;

import java.util.function.Supplier;

import org.w3c.dom.Document;

/**
 * Wraps a customer's implementation of the shipment user exits, so that the object handed out for
 * either user exit is of both kinds. The caller sets the error code the exit's failures are
 * reported with: a failure that names no error code of its own, or that is not a user exit
 * failure at all, reaches the caller as a user exit failure with that code.
 */
public class YDMUserExitProxy implements YDMBeforeCreateShipment, YDMBeforeChangeShipment {
	private static YFCLogCategory _cat = YFCLogCategory.instance(YDMUserExitProxy.class.getName());
	private final Object oUserExit;
	private String sDefaultErrorCode = null;

	public YDMUserExitProxy(Object oUserExit) {
		this.oUserExit = oUserExit;
	}

	public void setDefaultErrorCode(String sDefaultErrorCode) {
		this.sDefaultErrorCode = sDefaultErrorCode;
	}

	/**
	 * Calls the wrapped exit; a wrapped object that is no before-create exit leaves the input as
	 * it is.
	 */
	public Document beforeCreateShipment(Object oEnv, Document oInDoc) throws YFSUserExitException {
		if (!(oUserExit instanceof YDMBeforeCreateShipment)) {
			return oInDoc;
		}
		return callUserExit(() -> ((YDMBeforeCreateShipment) oUserExit).beforeCreateShipment(oEnv, oInDoc));
	}

	/**
	 * Calls the wrapped exit; a wrapped object that is no before-change exit leaves the input as
	 * it is.
	 */
	public Document beforeChangeShipment(Object oEnv, Document oInDoc) throws YFSUserExitException {
		if (!(oUserExit instanceof YDMBeforeChangeShipment)) {
			return oInDoc;
		}
		return callUserExit(() -> ((YDMBeforeChangeShipment) oUserExit).beforeChangeShipment(oEnv, oInDoc));
	}

	/**
	 * Runs the exit's call; a failure with its own error code passes unchanged, any other failure
	 * becomes one with the default error code.
	 */
	private Document callUserExit(Supplier<Document> oCall) {
		try {
			return oCall.get();
		} catch (YFSUserExitException e) {
			throw YFCObject.isVoid(e.getMessage()) ? getDefaultFailure(e) : e;
		} catch (YFCException e) {
			throw e;
		} catch (RuntimeException e) {
			throw getDefaultFailure(e);
		}
	}

	/**
	 * A user exit failure whose message is the default error code, caused by the exit's own
	 * failure.
	 */
	private YFSUserExitException getDefaultFailure(Throwable oCause) {
		_cat.warn("User exit " + oUserExit.getClass().getName() + " failed: " + oCause);
		YFSUserExitException oFailure = new YFSUserExitException(sDefaultErrorCode);
		oFailure.initCause(oCause);
		return oFailure;
	}
}
