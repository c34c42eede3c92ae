// Stand-in for the host platform: MatrixException, the checked error of the platform API.
package matrix.util;

import java.util.Vector;

/** Carries a list of {@link ErrorMessage}s; the first is the exception's own message (error code 0). */
public class MatrixException extends Exception {
	private final Vector<ErrorMessage> messages = new Vector<>();

	public MatrixException() { }
	public MatrixException(String message) { super(message); if (message != null) messages.add(new ErrorMessage(0, message)); }
	public MatrixException(Throwable cause) { this(cause == null ? null : cause.getMessage()); initCause(cause); }

	public void addMessage(String message) { messages.add(new ErrorMessage(0, message)); }
	public Vector<ErrorMessage> getMessages() { return messages; }

	@Override
	public String getMessage() {
		if (super.getMessage() != null || messages.isEmpty()) return super.getMessage();
		StringBuilder b = new StringBuilder();
		for (ErrorMessage m : messages) b.append(b.length() > 0 ? "\n" : "").append(m.getMessage());
		return b.toString();
	}
}
