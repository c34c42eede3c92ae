// Stand-in for the host platform: the web container's JSON writer for resource answers that are not text.
package com.lanvebex.platform.restServices;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.ext.MessageBodyWriter;
import javax.ws.rs.ext.Provider;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.jetty.util.ajax.JSON;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Maps, collections and arrays are written as JSON; a JAXB root element as an object of its XML attributes and
 * child elements (repeated children as arrays, text as "value"); any other object as org.json wraps it (an object of
 * its bean properties; JSON values, numbers, strings and java.* objects as their toString()).
 */
@Provider
@Produces({ MediaType.APPLICATION_JSON, "application/ds-json" })
public class JsonBodyWriter implements MessageBodyWriter<Object> {
	@Override
	public boolean isWriteable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
		return !CharSequence.class.isAssignableFrom(type) && !byte[].class.equals(type);
	}

	@Override
	public void writeTo(Object entity, Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType,
			MultivaluedMap<String, Object> headers, OutputStream out) throws IOException, WebApplicationException {
		String text;
		if (entity instanceof Map || entity instanceof java.util.Collection || type.isArray()) {
			text = new JSON().toJSON(entity);
		} else if (type.isAnnotationPresent(XmlRootElement.class)) {
			try {
				Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
				JAXBContext.newInstance(type).createMarshaller().marshal(entity, doc);
				text = new JSON().toJSON(toMap(doc.getDocumentElement()));
			} catch (Exception e) {
				throw new WebApplicationException(e);
			}
		} else {
			text = String.valueOf(JSONObject.wrap(entity));
		}
		out.write(text.getBytes(StandardCharsets.UTF_8));
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> toMap(Element element) {
		Map<String, Object> map = new LinkedHashMap<>();
		NamedNodeMap attributes = element.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			map.put(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
		}
		StringBuilder text = new StringBuilder();
		for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child instanceof Element) {
				Object value = toMap((Element) child);
				Object old = map.get(child.getNodeName());
				if (old instanceof List) {
					((List<Object>) old).add(value);
				} else {
					List<Object> list = new ArrayList<>();
					if (old != null) list.add(old);
					list.add(value);
					map.put(child.getNodeName(), old == null ? value : list);
				}
			} else if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE) {
				text.append(child.getNodeValue());
			}
		}
		if (text.toString().trim().length() > 0) map.put("value", text.toString().trim());
		return map;
	}
}
