// Stand-in for the host platform: a file server checkout of the store's files.
package com.matrixone.fcs.mcs;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import matrix.db.BusinessObjectProxy;
import matrix.db.Context;
import matrix.db.TicketWrapper;
import matrix.util.MatrixException;

public class Checkout {
	public static TicketWrapper doIt(Context context, String tenant, List<BusinessObjectProxy> proxies) throws MatrixException {
		return FcsArea.checkout(context, proxies);
	}

	/** With zip, the files are put in one archive named zipName(.zip) in the ticket's folder. */
	public static TicketWrapper doIt(Context context, boolean zip, String zipName, String tenant, List<BusinessObjectProxy> proxies) throws MatrixException {
		TicketWrapper t = FcsArea.checkout(context, proxies);
		if (!zip) return t;
		Path dir = FcsArea.folder(t.getExportString());
		String name = zipName.endsWith(".zip") ? zipName : zipName + ".zip";
		try (Stream<Path> files = Files.list(dir); OutputStream out = Files.newOutputStream(dir.resolve(name)); ZipOutputStream z = new ZipOutputStream(out)) {
			for (Path f : (Iterable<Path>) files::iterator) {
				if (f.getFileName().toString().equals(name)) continue;
				z.putNextEntry(new ZipEntry(f.getFileName().toString()));
				Files.copy(f, z);
				z.closeEntry();
				Files.delete(f);
			}
		} catch (IOException e) {
			throw new MatrixException(e.getMessage());
		}
		return t;
	}
}
