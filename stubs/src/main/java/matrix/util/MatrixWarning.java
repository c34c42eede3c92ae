// Stand-in for the host platform: MatrixWarning, a warning-level MatrixException.
package matrix.util;

public class MatrixWarning extends MatrixException {
	public MatrixWarning(String message) { super(message); }
}
