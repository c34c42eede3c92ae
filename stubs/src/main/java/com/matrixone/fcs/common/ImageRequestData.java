// Stand-in for the host platform: image requests of the file server; each image is read from the store through the file server URL.
package com.matrixone.fcs.common;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import com.matrixone.fcs.mcs.FcsArea;

import matrix.db.BusinessObjectProxy;
import matrix.db.Context;

public class ImageRequestData {
	public static String[] getImageURLS(Context context, String mcsUrl, List proxies) {
		String[] urls = new String[proxies.size()];
		for (int i = 0; i < urls.length; i++) {
			BusinessObjectProxy p = (BusinessObjectProxy) proxies.get(i);
			urls[i] = FcsArea.url() + "/image?oid=" + enc(p.getOID()) + "&format=" + enc(p.getFormat()) + "&file=" + enc(p.getFileName());
		}
		return urls;
	}

	public static String[] getImageURLS(Context context, List proxies, Map formInputs) {
		return getImageURLS(context, (String) null, proxies);
	}

	private static String enc(String s) {
		return URLEncoder.encode(s == null ? "" : s, StandardCharsets.UTF_8);
	}
}
