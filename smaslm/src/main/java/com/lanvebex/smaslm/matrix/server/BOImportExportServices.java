package com.lanvebex.smaslm.matrix.server;

import com.matrixone.apps.domain.util.MqlUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Arrays;

import matrix.db.Context;

/**
 * Imports business objects exported by the server into files, such as the templates shipped
 * with the application.
 */
public class BOImportExportServices {

	private BOImportExportServices() {
	}

	/**
	 * Imports the business objects of the export file, or of every export file of the directory
	 * in name order.
	 */
	public static void importBOFromDirOrFile(Context context, String importFile) throws Exception {
		File file = new File(importFile);
		if (!file.exists()) {
			throw new FileNotFoundException(importFile);
		}
		// Subdirectories are skipped, not searched.
		File[] files = file.isDirectory() ? file.listFiles(File::isFile) : new File[] { file };
		// Files are ordered by path name, so "10" sorts before "9".
		Arrays.sort(files);
		for (File exportFile : files) {
			// An exception from one file ends the loop before any later file.
			MqlUtil.mqlCommand(context, "import bus $1 $2 $3 from file $4", "*", "*", "*", exportFile.getAbsolutePath());
		}
	}
}
