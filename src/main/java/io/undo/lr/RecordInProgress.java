package io.undo.lr;

/**
 * This exception indicates that an API request could not be completed in the current state. The
 * most likely cause for this exception is that a recording was already in progress when a call
 * to {@link UndoLR#start()} was made.
 */
public class RecordInProgress extends Exception {
	/**
	 * Raised both by the Java-side started check and by native code -1, always with this fixed
	 * message.
	 */
	public RecordInProgress() {
		super("Live record already in progress");
	}
}
