package io.undo.lr;

/**
 * This exception indicates that an Undo LR API call did not succeed for some reason. It should not
 * happen and should be reported to support for further investigation.
 */
public class APICallFailed extends Exception {
	/**
	 * The native code is kept only in the message text, so callers can read it there but not as a
	 * field.
	 */
	public APICallFailed(int errorCode) {
		super("Unexpected error code: " + errorCode);
	}
}
