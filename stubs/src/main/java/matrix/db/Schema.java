// Stand-in for the host platform: the schema (symbolic names, policy states, type parents).
package matrix.db;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

/**
 * Reads {@code /schema.properties} from the classpath once. Line forms:
 * <pre>
 *   kind_Symbolic=Real Name                  e.g. type_SimulationFolder=Simulation Folder, attribute_UpToDate=Up To Date
 *   policy.&lt;Real Policy&gt;.states=S1,S2,...   states of a policy in order
 *   type.&lt;Real Type&gt;.parent=&lt;Real Type&gt;     parent type (for kindof)
 *   type.&lt;Real Type&gt;.policies=P1,P2        policies of a type (else those of its parent)
 *   type.&lt;Real Type&gt;.abstract=true
 *   policy.&lt;Real Policy&gt;.store=STORE        store of a policy (default STORE)
 *   policy.&lt;Real Policy&gt;.sequence=A,B,...   revision sequence (first: the default revision)
 *   attribute.&lt;Real Attribute&gt;.type=string|integer|real|boolean|timestamp (default string)
 *   attribute.&lt;Real Attribute&gt;.default=V     .range=V1,V2,...   .multiline=true
 *   interface.&lt;Real Interface&gt;.attributes=A1,A2,...
 * </pre>
 * A policy not listed has the single state {@link #DEFAULT_STATE}; a type not listed has no parent.
 * Definitions made at run time (MQL add/modify attribute, interface) go to an overlay through {@link #set}.
 */
public final class Schema {
	private static final String DEFAULT_STATE = "Exists";
	private static Properties props;
	private static final Properties overlay = new Properties();

	private Schema() { }

	private static synchronized Properties props() {
		if (props == null) {
			props = new Properties();
			try (InputStream in = Schema.class.getResourceAsStream("/schema.properties")) {
				if (in != null) props.load(new InputStreamReader(in, StandardCharsets.UTF_8));
			} catch (Exception e) {
				throw new IllegalStateException("cannot read /schema.properties", e);
			}
		}
		return props;
	}

	/** Value of a schema line (e.g. real name of type_SimulationFolder), or null when not listed. */
	public static String get(String key) {
		if (key == null) return null;
		String v = overlay.getProperty(key.trim(), props().getProperty(key.trim()));
		return v == null ? null : v.trim();
	}

	/** Sets a schema line for the life of the process (null removes it from the overlay). */
	public static synchronized void set(String key, String value) {
		if (value == null) overlay.remove(key); else overlay.setProperty(key, value);
	}

	private static List<String> list(String key) {
		String v = get(key);
		List<String> l = new ArrayList<>();
		if (v != null) for (String s : v.split(",")) if (!s.trim().isEmpty()) l.add(s.trim());
		return l;
	}

	/** Attributes of an interface. */
	public static List<String> interfaceAttributes(String iface) { return list("interface." + iface + ".attributes"); }

	/** A property of an attribute definition (type, default, range, multiline); type defaults to string, others to "". */
	public static String attributeProperty(String attribute, String property) {
		String v = get("attribute." + attribute + "." + property);
		return v != null ? v : property.equals("type") ? "string" : "";
	}

	/** Symbolic name (kind_X) of a real name of the given kind (type, attribute, ...), or null. */
	public static String symbolic(String kind, String realName) {
		for (String k : props().stringPropertyNames())
			if (k.startsWith(kind + "_") && realName.equals(get(k))) return k;
		return null;
	}

	/** All keys of the schema (file and run-time lines). */
	public static synchronized java.util.Set<String> keys() {
		java.util.Set<String> k = new java.util.TreeSet<>(props().stringPropertyNames());
		k.addAll(overlay.stringPropertyNames());
		return k;
	}

	/** Real names of a kind (type, attribute, relationship, policy, interface ...) that the schema knows. */
	public static java.util.Set<String> names(String kind) {
		java.util.Set<String> n = new java.util.TreeSet<>();
		for (String k : keys()) {
			if (k.startsWith(kind + "_")) n.add(get(k));
			else if (k.startsWith(kind + ".")) n.add(k.substring(kind.length() + 1, k.lastIndexOf('.') > kind.length() ? k.indexOf('.', kind.length() + 1) : k.length()));
		}
		return n;
	}

	/** States of a policy, in order. */
	public static List<String> states(String policy) {
		List<String> l = list("policy." + policy + ".states");
		return l.isEmpty() ? Collections.singletonList(DEFAULT_STATE) : l;
	}

	/** Parent type of a type, or null. */
	public static String parent(String type) {
		String v = get("type." + type + ".parent");
		return v == null || v.isEmpty() ? null : v;
	}

	/** True when type is ancestor or derives from it. */
	public static boolean isKindOf(String type, String ancestor) {
		for (String t = type; t != null; t = parent(t)) if (t.equals(ancestor)) return true;
		return false;
	}

	/** Types derived (directly or not) from a type, the type itself first. */
	public static List<String> subTypes(String type) {
		List<String> l = new ArrayList<>();
		l.add(type);
		for (String k : keys()) {
			if (k.startsWith("type.") && k.endsWith(".parent")) {
				String t = k.substring(5, k.length() - 7);
				if (!t.equals(type) && isKindOf(t, type)) l.add(t);
			}
		}
		return l;
	}
}
