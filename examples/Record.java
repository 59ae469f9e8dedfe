import io.undo.lr.UndoLR;

/**
 * Records a little work and saves it to the first path given; a second recording is left
 * running and is saved to the second path when the JVM exits.
 */
public class Record {
	public static void main(String[] args) throws Exception {
		UndoLR.setEventLogSize(8 << 20);
		UndoLR.saveOnTermination(args[1]);
		UndoLR.start();
		long sum = 0;
		for (int i = 0; i < 1000; i++) {
			sum += i;
		}
		UndoLR.stop();
		UndoLR.save(args[0]);
		System.out.println("Recorded a sum of " + sum + " and saved it to " + args[0]);
		UndoLR.start();
		System.out.println("Recording again; it is saved to " + args[1] + " at exit");
	}
}
