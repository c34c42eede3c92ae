// Stand-in for the host platform: the image manager; images are the files of an object's image holder.
package com.matrixone.apps.common.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import com.matrixone.apps.domain.Image;
import com.matrixone.fcs.common.ImageRequestData;

import matrix.db.BusinessObjectProxy;
import matrix.db.Context;
import matrix.db.Store;
import matrix.util.MatrixException;

public class ImageManagerUtil {
	public static String defaultThumbnailUrl(Context context) {
		return "../common/images/iconSmallDefault.gif";
	}

	/** One entry per image file of the holder; the default image alone when there is no holder. */
	public static List<ImageManagerImageInfo> getImageViewerData(Context context, Image image, Map requestMap, String defaultUrl) throws MatrixException {
		String id = image == null ? null : image.getObjectId();
		if (id == null) return Collections.singletonList(new ImageManagerImageInfo("", defaultUrl));
		List<BusinessObjectProxy> proxies = new ArrayList<BusinessObjectProxy>();
		for (String[] f : Store.files(id)) proxies.add(new BusinessObjectProxy(id, f[0], f[1]));
		String[] urls = ImageRequestData.getImageURLS(context, (String) requestMap.get("MCSURL"), proxies);
		List<ImageManagerImageInfo> l = new ArrayList<ImageManagerImageInfo>();
		for (int i = 0; i < urls.length; i++) l.add(new ImageManagerImageInfo(proxies.get(i).getFileName(), urls[i]));
		return l;
	}
}
