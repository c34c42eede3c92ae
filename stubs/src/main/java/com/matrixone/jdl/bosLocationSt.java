// Stand-in for the host platform: a file store location.
package com.matrixone.jdl;

public class bosLocationSt {
	public boolean isFCSLocation;
	public boolean isStore;
	public String protocol;
	public String pathName;

	bosLocationSt(boolean isFCSLocation, boolean isStore, String protocol, String pathName) {
		this.isFCSLocation = isFCSLocation;
		this.isStore = isStore;
		this.protocol = protocol;
		this.pathName = pathName;
	}
}
