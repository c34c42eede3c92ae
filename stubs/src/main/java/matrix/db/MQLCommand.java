// Stand-in for the host platform: MQLCommand, runs one MQL command through the interpreter.
package matrix.db;

import matrix.util.MatrixException;

/** executeCommand returns false and keeps the message in getError() when the command fails. */
public class MQLCommand {
	private String result = "", error = "";

	public boolean executeCommand(Context context, String command, String... args) throws MatrixException {
		try {
			result = Mql.execute(context, command, args);
			error = "";
			return true;
		} catch (MatrixException e) {
			result = "";
			error = e.getMessage();
			return false;
		}
	}

	public String getResult() { return result; }

	public String getError() { return error; }
}
