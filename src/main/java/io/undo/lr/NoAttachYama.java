package io.undo.lr;

/**
 * This exception indicates that Undo LR was unable to start a record.
 *
 * <p>The most likely explanation for this exception is a process sandboxing feature called
 * <b>ptrace_scope</b>. Please search online for information on how to disable this feature for your
 * particular operating system and environment.
 *
 * <p>If your application runs within a Docker container it is often enough to add the following
 * flag to the <tt>docker run</tt> command: <tt>--cap-add=SYS_PTRACE</tt>
 */
public class NoAttachYama extends Exception {
	/**
	 * The message is passed through as given; start() raises this only for native code 1 and names
	 * the ptrace_scope file.
	 */
	public NoAttachYama(String msg) {
		super(msg);
	}
}
