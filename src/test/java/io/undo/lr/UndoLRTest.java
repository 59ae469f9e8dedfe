/*
 * Tests the UndoLR calls against the recorder loaded into this JVM. Start refuses a second start
 * until stop, and save writes a file whose first line is the process id. A set event log size
 * shows up in the saved file, and a size of zero is rejected. saveOnTermination is checked by
 * running this class's main in a child JVM with the recorder agent.
 */
package io.undo.lr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs against the stand-in recorder that surefire loads. All tests share its state, so each
 * leaves no recording running.
 */
public class UndoLRTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void startRefusesASecondStart() throws Exception {
		UndoLR.start();
		assertThrows(RecordInProgress.class, UndoLR::start);
		UndoLR.stop();
	}

	@Test
	public void stopAllowsANewStart() throws Exception {
		UndoLR.start();
		UndoLR.stop();
		UndoLR.start();
		UndoLR.stop();
	}

	@Test
	public void saveWritesTheRecording() throws Exception {
		Path file = tmp.getRoot().toPath().resolve("now.rec");
		UndoLR.start();
		UndoLR.save(file.toString());
		// A second start succeeding here shows that save ends the running recording.
		UndoLR.start();
		UndoLR.stop();
		assertTrue(Files.readString(file).startsWith("pid " + ProcessHandle.current().pid() + "\n"));
		assertThrows(APICallFailed.class, () -> UndoLR.save(""));
	}

	@Test
	public void setEventLogSizeIsSavedAndRejectsZero() throws Exception {
		Path file = tmp.getRoot().toPath().resolve("size.rec");
		UndoLR.setEventLogSize(4096);
		UndoLR.start();
		UndoLR.save(file.toString());
		UndoLR.stop();
		assertTrue(Files.readString(file).contains("\nevent_log_size 4096\n"));
		assertThrows(APICallFailed.class, () -> UndoLR.setEventLogSize(0));
	}

	@Test
	public void saveOnTerminationWritesWhenTheJvmExits() throws Exception {
		Path file = tmp.getRoot().toPath().resolve("exit.rec");
		// The child reuses this JVM's java command and classpath, with the agent path taken from
		// the "recorder" property.
		Process child = new ProcessBuilder(ProcessHandle.current().info().command().get(),
				"-agentpath:" + System.getProperty("recorder"), "-cp", System.getProperty("java.class.path"),
				UndoLRTest.class.getName(), file.toString()).inheritIO().start();
		assertEquals(0, child.waitFor());
		// Matching the child's pid shows the child wrote the file, not this JVM.
		assertTrue(Files.readString(file).startsWith("pid " + child.pid() + "\n"));
	}

	/**
	 * The child JVM of saveOnTerminationWritesWhenTheJvmExits. Its recorder is fresh, so it also
	 * checks that a stop before any start fails, exiting with 3 if not.
	 */
	public static void main(String[] args) throws Exception {
		try {
			UndoLR.stop();
			// Reaching here means stop did not fail, and exit code 3 fails the parent's check for
			// 0.
			System.exit(3);
		} catch (APICallFailed expected) {
		}
		UndoLR.saveOnTermination(args[0]);
		// The recording is left running so that the normal exit triggers the save.
		UndoLR.start();
	}
}
