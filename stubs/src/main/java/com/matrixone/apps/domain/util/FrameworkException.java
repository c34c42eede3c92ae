// Stand-in for the host platform: the application layer's checked exception.
package com.matrixone.apps.domain.util;

import matrix.util.MatrixException;

@SuppressWarnings("serial")
public class FrameworkException extends MatrixException {
	public FrameworkException() { super(); }
	public FrameworkException(String message) { super(message); }
	public FrameworkException(Throwable cause) { super(cause); }
}
