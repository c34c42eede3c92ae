// Stand-in for the host platform: a person object (type Person, named after the user).
package com.matrixone.apps.common;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.util.FrameworkException;

import matrix.db.Context;
import matrix.db.Store;
import matrix.util.MatrixException;

public class Person extends DomainObject {
	public Person() { super(); }

	private static String find(Context context, String name) throws MatrixException {
		List<String> ids = Store.query(context, TYPE_PERSON, name, "*", "*", "*", null, false, 1);
		return ids.isEmpty() ? null : ids.get(0);
	}

	public static boolean doesPersonExists(Context context, String name) throws MatrixException {
		return find(context, name) != null;
	}

	/** Fails for a name no person object has. */
	public static Person getPerson(Context context, String name) throws FrameworkException {
		try {
			String id = find(context, name);
			if (id == null) throw new FrameworkException("Person '" + name + "' does not exist");
			Person p = new Person();
			p.setId(id);
			return p;
		} catch (MatrixException e) {
			throw new FrameworkException(e);
		}
	}

	public static Person getPerson(Context context) throws FrameworkException {
		return getPerson(context, context.getUser());
	}

	/** "First Last" from the person's attributes, the name itself when it has none or no person has it. */
	public static String getDisplayName(Context context, String name) throws FrameworkException {
		try {
			String id = find(context, name);
			if (id == null) return name;
			String full = (Store.getAttribute(id, ATTRIBUTE_FIRST_NAME) + " " + Store.getAttribute(id, ATTRIBUTE_LAST_NAME)).trim();
			return full.isEmpty() ? name : full;
		} catch (MatrixException e) {
			throw new FrameworkException(e);
		}
	}

	/** The person's checked-in thumbnail image, null when none. */
	public byte[] getIcon(Context context) throws Exception {
		return file(context, FORMAT_MX_THUMBNAIL_IMAGE);
	}

	/** The person's checked-in image, null when none. */
	public byte[] getImage(Context context) throws Exception {
		return file(context, FORMAT_MX_IMAGE);
	}

	private byte[] file(Context context, String format) throws Exception {
		for (String[] f : Store.files(getObjectId())) {
			if (!f[0].equals(format)) continue;
			Path dir = Files.createTempDirectory("person");
			List<Path> out = Store.checkout(context, getObjectId(), format, f[1], dir);
			byte[] data = Files.readAllBytes(out.get(0));
			Files.delete(out.get(0));
			Files.delete(dir);
			return data;
		}
		return null;
	}
}
