// Stand-in for the host platform: the file server's area on this machine, shared by the checkin and checkout stand-ins.
package com.matrixone.fcs.mcs;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Stream;

import matrix.db.BusinessObjectProxy;
import matrix.db.Context;
import matrix.db.Store;
import matrix.db.TicketWrapper;
import matrix.util.MatrixException;

/**
 * A ticket names a folder of the area (under the store's file folder). Files uploaded for a checkin ticket are
 * put in its folder by whoever serves the file server URL (setting slm.fcs.url, default this machine, port slm.port, /fcs);
 * the receipt of such an upload is the ticket itself. A checkout ticket's folder holds the files asked for.
 * {@link FcsServlet} serves that URL.
 */
public final class FcsArea {
	/** checkin ticket -> the files it was started for */
	private static final Map<String, List<BusinessObjectProxy>> PENDING = new HashMap<String, List<BusinessObjectProxy>>();
	/** checkout tickets given */
	private static final Set<String> CHECKOUTS = new HashSet<String>();

	private FcsArea() { }

	public static String url() {
		return com.matrixone.fcs.common.Resources.url("slm.fcs.url", "/fcs");
	}

	public static Path folder(String ticket) {
		return Store.fileStore().resolve("fcs").resolve(ticket.trim());
	}

	static synchronized TicketWrapper startCheckin(List<BusinessObjectProxy> proxies) {
		String ticket = UUID.randomUUID().toString();
		PENDING.put(ticket, new ArrayList<BusinessObjectProxy>(proxies));
		return new TicketWrapper(ticket, url() + "/checkin");
	}

	static synchronized List<BusinessObjectProxy> pending(String receipt) throws MatrixException {
		List<BusinessObjectProxy> l = PENDING.remove(receipt.trim());
		if (l == null) throw new MatrixException("No checkin started for receipt '" + receipt + "'");
		return l;
	}

	/** Where a file uploaded for a checkin ticket not yet ended goes, or null for no such ticket. */
	static synchronized Path upload(String ticket, String name) {
		return PENDING.containsKey(ticket) ? folder(ticket).resolve(Path.of(name).getFileName()) : null;
	}

	/** A file of a checkout ticket's folder (name null: its only file), or null. */
	static synchronized Path download(String ticket, String name) throws IOException {
		if (!CHECKOUTS.contains(ticket)) return null;
		if (name != null) {
			Path file = folder(ticket).resolve(Path.of(name).getFileName());
			return Files.isRegularFile(file) ? file : null;
		}
		try (Stream<Path> s = Files.list(folder(ticket))) {
			List<Path> l = s.collect(java.util.stream.Collectors.toList());
			return l.size() == 1 ? l.get(0) : null;
		}
	}

	/** Checks the uploaded files of the receipt in to the store, as the proxies name them. */
	static void checkin(Context context, String receipt, List<BusinessObjectProxy> proxies) throws MatrixException {
		Path dir = folder(receipt);
		List<Path> uploaded = new ArrayList<Path>();
		if (Files.isDirectory(dir)) {
			try (Stream<Path> s = Files.list(dir)) {
				s.forEach(uploaded::add);
			} catch (IOException e) {
				throw new MatrixException(e.getMessage());
			}
		}
		for (BusinessObjectProxy p : proxies) {
			String name = p.getFileName();
			if (name == null || name.isEmpty() || "*".equals(name)) {
				for (Path f : uploaded) Store.checkin(context, p.getOID(), p.getFormat(), f, null, true);
			} else if (Files.exists(dir.resolve(name))) {
				Store.checkin(context, p.getOID(), p.getFormat(), dir.resolve(name), name, true);
			} else if (uploaded.size() == 1) {
				Store.checkin(context, p.getOID(), p.getFormat(), uploaded.get(0), name, true);
			} else {
				throw new MatrixException("File '" + name + "' was not uploaded for receipt '" + receipt + "'");
			}
		}
	}

	/** Copies the named files of the store to a new ticket's folder. */
	static TicketWrapper checkout(Context context, List<BusinessObjectProxy> proxies) throws MatrixException {
		String ticket = UUID.randomUUID().toString();
		synchronized (FcsArea.class) {
			CHECKOUTS.add(ticket);
		}
		for (BusinessObjectProxy p : proxies) {
			String name = "*".equals(p.getFileName()) ? null : p.getFileName();
			Store.checkout(context, p.getOID(), p.getFormat(), name, folder(ticket));
		}
		return new TicketWrapper(ticket, url() + "/checkout");
	}
}
