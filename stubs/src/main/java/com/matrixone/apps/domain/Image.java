// Stand-in for the host platform: the image holder of an object, whose files are its images.
package com.matrixone.apps.domain;

import com.matrixone.apps.domain.util.FrameworkException;

import matrix.db.Context;
import matrix.db.Store;
import matrix.util.MatrixException;

public class Image extends DomainObject {
	public static final String SELECT_FORMAT_GENERIC = "format[" + FORMAT_GENERIC + "].file.name";

	public Image() { super(); }
	public Image(String id) { super(id); }

	/** Removes the named image files, in every format. */
	public void deleteImages(Context context, String[] fileNames) throws FrameworkException {
		try {
			for (String f : fileNames) for (String[] file : Store.files(getObjectId(context))) if (file[1].equals(f)) Store.deleteFile(context, getObjectId(context), file[0], f);
		} catch (MatrixException e) {
			throw fe(e);
		}
	}
}
