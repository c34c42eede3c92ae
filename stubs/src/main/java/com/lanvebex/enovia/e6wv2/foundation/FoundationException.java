// Stand-in for the host platform: e6w v2 service framework exception.
package com.lanvebex.enovia.e6wv2.foundation;

public class FoundationException extends Exception {
	public FoundationException(String msg) { super(msg); }
	public FoundationException(Throwable t) { super(t); }
}
