// Stand-in for the host platform: the files of a business object and where they are kept.
package com.matrixone.jdl;

import java.net.URI;

import com.matrixone.fcs.mcs.FcsArea;

/** Files are kept in the store's file folder and served through the file server URL (setting slm.fcs.url). */
public class bosBusinessObjectFile {
	private bosLocationSt location() {
		return new bosLocationSt(true, true, URI.create(FcsArea.url()).getScheme(), FcsArea.url());
	}

	public bosLocationSt getCheckinFCSLocation(String store, String locationOverride) { return location(); }

	public bosLocationSt getCheckoutFCSLocation(String format, String fileName, String protocol) { return location(); }

	public bosLocationSt getVcFCSLocation(int vcIndex, String locationOverride) { return location(); }
}
