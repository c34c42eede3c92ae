// Stand-in for the host platform: e6w service framework exception carrying a user message.
package com.lanvebex.enovia.e6w.foundation;

public class FoundationUserException extends FoundationException {
	public FoundationUserException(String msg) { super(msg); }
	public FoundationUserException(Throwable t) { super(t); }
}
