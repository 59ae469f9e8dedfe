package io.undo.lr;

/**
 * The Undo LR API is made up of methods in this class and is documented in this Javadoc.
 */
public class UndoLR {
	private static final UndoLR singleton = new UndoLR();
	private static final int undolr_error_NONE = 0;
	private static final int undolr_error_NO_ATTACH_YAMA = 1;
	private static final int undolr_error_CANNOT_ATTACH = 2;
	private static final int undolr_error_LIBRARY_SEARCH_FAILED = 3;
	private static final int undolr_error_CANNOT_RECORD = 4;
	private static final int undolr_error_NO_THREAD_INFO = 5;
	private static final int undolr_error_PKEYS_IN_USE = 6;

	/**
	 * Guarded by the class lock because every public method is static synchronized. It tracks only
	 * starts made through this class, and only stop() and save() clear it.
	 */
	private static boolean started = false;

	/**
	 * Starts recording. The {@code undolr.jar} library must have been loaded using a mechanism
	 * described in the {@code undolr.jar} documentation for recording to succeed successfully, or
	 * an exception will be signalled.
	 *
	 * @throws RecordInProgress if an attempt to call this method is made whilst a call to {@code
	 *                          start()} has already been made and no corresponding call to {@link
	 *                          UndoLR#stop()} or {@link UndoLR#save(java.lang.String)} has yet
	 *                          occurred, or if the native layer reports
	 *                          that a recording is already in progress.
	 */
	public static synchronized void start() throws RecordInProgress, NoAttachYama, APICallFailed {
		// Checked first so a repeated start() fails without calling into the native layer.
		if (started) {
			throw new RecordInProgress();
		}
		int errorCode = lrStart();
		switch (errorCode) {
			// -1 lies outside the named constants and is read as a native report of an active
			// recording; started is left unchanged.
			case -1:
				throw new RecordInProgress();
			case undolr_error_NONE:
				started = true;
				return;
			// Only code 1 gets its own exception; codes 2 through 6 and any other value fall
			// through to APICallFailed.
			case undolr_error_NO_ATTACH_YAMA:
				throw new NoAttachYama("Could not attach to the application process due to /proc/sys/kernel/yama/ptrace_scope");
			default:
				throw new APICallFailed(errorCode);
		}
	}

	/**
	 * Stops recording. The record is not saved by this action: a call to {@link
	 * UndoLR#save(java.lang.String)} or {@link UndoLR#saveOnTermination(java.lang.String)} is required
	 * to generate a recording file. Calling this method without calling either of these will result in
	 * no recording file being generated.
	 */
	public static synchronized void stop() throws APICallFailed {
		int errorCode = lrStop();
		if (errorCode != undolr_error_NONE) {
			throw new APICallFailed(errorCode);
		}
		// Cleared only after the native stop succeeds, so if it fails, started stays true and
		// later start() calls keep throwing RecordInProgress.
		started = false;
	}

	/**
	 * Sets the path where the recording will be saved when the JVM exits. When the program
	 * exits, the method will check if an Undo recording has been started (and has not yet been
	 * saved). If so, it will automatically be saved to the specified path, overwriting what is
	 * currently there.
	 *
	 * It can be called before a recording is started and Undo LR will wait until there is an
	 * active recording before setting the save path.
	 * 
	 * @param path the path to save the recording
	 */
	public static synchronized void saveOnTermination(String path) throws APICallFailed {
		int errorCode = lrSaveOnTermination(path);
		if (errorCode != undolr_error_NONE) {
			throw new APICallFailed(errorCode);
		}
	}

	/**
	 * Save the recording to a file and stop recording. If a recording is already saved to the
	 * given path, it will be overwritten.
	 *
	 * @param path the path to save the recording
	 */
	public static synchronized void save(String path) throws APICallFailed {
		int errorCode = lrSave(path);
		if (errorCode != undolr_error_NONE) {
			throw new APICallFailed(errorCode);
		}
		// A successful save also stops recording, so a new start() may follow.
		started = false;
	}

	/**
	 * Sets the size of the event log for each thread. Changes the size for all threads, including
	 * threads already existing and threads created in the future.
	 *
	 * The event log is a circular buffer. Since it can only hold a limited number of recent
	 * events for each thread before it wraps, increasing this value means that older events can
	 * still be saved.
	 *
	 * @param eventLogSize the new size in bytes of the event log
	 */
	public static synchronized void setEventLogSize(long eventLogSize) throws APICallFailed {
		// The size is passed on without range checks here; a rejected value shows up only as a
		// non-zero code.
		int errorCode = lrSetEventLogSize(eventLogSize);
		if (errorCode != undolr_error_NONE) {
			throw new APICallFailed(errorCode);
		}
	}

	private native static int lrStart();
	private native static int lrStop();
	private native static int lrSaveOnTermination(String filename);
	private native static int lrSave(String filename);
	private native static int lrSetEventLogSize(long eventLogSize);
}
