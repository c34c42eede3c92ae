// Stand-in for the host platform: the execution engine's server registry and access tickets.
package com.lanvebex.smaexe.plm.services;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import matrix.db.Context;

/**
 * Servers are kept as their configuration XML (root COSConfiguration, attribute id, child elements
 * eedUrl, proxyServerUrl, eedwsUri, servantUri, eedUri, eedPublicKey). The global server (id: setting
 * slm.cos.id, default COS) is registered at start; its URL comes from the setting slm.cos.url (default: this
 * machine, port slm.port, /cos). Tickets are recorded with what was asked for.
 */
public class SMAExePlmServices {
	private static final Map<String, String> SERVERS = new LinkedHashMap<String, String>();
	/** ticket -> user, server, ids and rights it was issued for */
	private static final Map<String, String> TICKETS = new LinkedHashMap<String, String>();

	static {
		SERVERS.put(getEEDId(), "<COSConfiguration id=\"" + getEEDId() + "\"><eedUrl>"
				+ com.matrixone.fcs.common.Resources.url("slm.cos.url", "/cos") + "</eedUrl><isDefault>true</isDefault></COSConfiguration>");
	}

	public static String getEEDId() {
		return System.getProperty("slm.cos.id", "COS");
	}

	public static synchronized void registerServer(Context context, String configXml) throws Exception {
		SERVERS.put(parse(configXml).getAttribute("id"), configXml);
	}

	public static synchronized void removeServer(Context context, String serverId) {
		SERVERS.remove(serverId);
	}

	public static synchronized List<String> getServerIds(Context context) {
		return new ArrayList<String>(SERVERS.keySet());
	}

	/** The project's configuration class, built from the registered XML; null for an unknown server. */
	@SuppressWarnings("unchecked")
	public static <T> T getServerConfig(Context context, String serverId) throws Exception {
		String xml = config(serverId);
		if (xml == null) return null;
		Class<?> c = Class.forName("com.lanvebex.smaslm.common.SMAExeCOSConfiguration", true, Thread.currentThread().getContextClassLoader());
		return (T) c.getMethod("fromXML", String.class).invoke(null, xml);
	}

	public static String getCOSUrl(Context context, String serverId) throws Exception {
		Element c = parse(config(serverId));
		String url = text(c, "eedUrl");
		if (url.isEmpty()) url = text(c, "proxyServerUrl") + text(c, "eedwsUri");
		return url.endsWith("/") ? url : url + "/";
	}

	public static String getEEDInfoWithoutEncoding() throws Exception {
		return getEEDInfoWithoutEncoding(null, null);
	}

	public static String getEEDInfoWithoutEncoding(Context context) throws Exception {
		return getEEDInfoWithoutEncoding(context, null);
	}

	public static String getEEDInfoWithoutEncoding(Context context, String serverId) throws Exception {
		Element c = parse(config(serverId));
		String url = getCOSUrl(context, c.getAttribute("id"));
		return "<EEDInfo eedID=\"" + esc(c.getAttribute("id")) + "\" eedWsURL=\"" + esc(url) + "\" proxyserver=\"" + esc(text(c, "proxyServerUrl"))
				+ "\" servantURI=\"" + esc(text(c, "servantUri")) + "\" eedURI=\"" + esc(text(c, "eedUri")) + "\" eedWsURI=\"" + esc(text(c, "eedwsUri"))
				+ "\" eedPublicKey=\"" + esc(text(c, "eedPublicKey")) + "\"/>";
	}

	public static String getTicket(Context context, String right) throws Exception {
		return getTicketUsingM1Ids(new String[0], new String[] { right }, context, null);
	}

	public static String getTicketUsingM1Ids(String[] ids, String[] rights, Context context) throws Exception {
		return getTicketUsingM1Ids(ids, rights, context, null);
	}

	public static synchronized String getTicketUsingM1Ids(String[] ids, String[] rights, Context context, String serverId) throws Exception {
		String server = parse(config(serverId)).getAttribute("id");
		String ticket = UUID.randomUUID().toString();
		TICKETS.put(ticket, context.getUser() + "|" + server + "|" + Arrays.toString(ids) + "|" + Arrays.toString(rights));
		return ticket;
	}

	/** The configuration of the server, the first registered one when no id is given. */
	private static synchronized String config(String serverId) {
		if (serverId == null || serverId.isEmpty()) return SERVERS.isEmpty() ? null : SERVERS.values().iterator().next();
		return SERVERS.get(serverId);
	}

	private static Element parse(String xml) throws Exception {
		if (xml == null) throw new IllegalArgumentException("Unknown execution server");
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
	}

	private static String text(Element e, String child) {
		NodeList l = e.getElementsByTagName(child);
		return l.getLength() == 0 ? "" : l.item(0).getTextContent().trim();
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
	}
}
