/*
 * Unchecked exception that only passes its message to IllegalStateException.
 */
package com.lanvebex.smaslm.matrix.server;

public class NoAccessStateException extends java.lang.IllegalStateException
{
	public NoAccessStateException(String iMessage)
	{
		super(iMessage);
	}
}
