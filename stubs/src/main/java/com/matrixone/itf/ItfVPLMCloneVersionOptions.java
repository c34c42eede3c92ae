// Stand-in for the host platform: options of the clone version command.
package com.matrixone.itf;

public class ItfVPLMCloneVersionOptions {
	private final boolean newVersion;

	public ItfVPLMCloneVersionOptions(boolean newVersion) { this.newVersion = newVersion; }

	public boolean isNewVersion() { return newVersion; }
}
