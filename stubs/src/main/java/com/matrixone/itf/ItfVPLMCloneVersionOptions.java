// Stand-in for the host platform: options of the clone version command.
package com.matrixone.itf;

public class ItfVPLMCloneVersionOptions {
	private boolean newVersion;

	public boolean isNewVersion() { return newVersion; }
}
