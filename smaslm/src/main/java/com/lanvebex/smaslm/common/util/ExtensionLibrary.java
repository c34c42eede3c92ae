/*
 * Builds and serves a list of extension metadata read from library-record XML files. The private
 * constructor loads the native record once, and every call to getUpdatedInstance then reloads the
 * custom record and merges it in. When names clash, native entries take precedence over custom
 * entries. Each record's librec elements point to descriptor documents whose kind and attributes
 * are copied into ExtensionMetaData, which compares equal by name alone. The query methods read
 * the volatile merged list without locking, while updates build a fresh list and publish it with a
 * single assignment.
 */
package com.lanvebex.smaslm.common.util;

import com.lanvebex.smaslm.matrix.common.SimulationConstants;
import com.lanvebex.smaslm.matrix.server.XmlTableUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;

import org.slf4j.ext.XLoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public final class ExtensionLibrary implements SimulationConstants {

	/**
	 * Replaced as a whole and not modified after it is assigned, so a reader holding an older
	 * reference still sees a complete list.
	 */
	private volatile List<ExtensionMetaData> allLibRecExtensions;
	/**
	 * The custom entries merged in by the latest reload, minus those dropped for clashing with
	 * native names; the next reload removes exactly these before adding the new set.
	 */
	private List<ExtensionMetaData> customLibRecExtensions = new ArrayList<>(); // empty
																				// initially
	private static final String XML_ATTR_EXT_KIND = "extensionKind";
	private static final String XML_ELE_EXT_ATTRIBUTES = "Attributes";
	private static final String XML_ELE_EXT_ATTRIBUTE = "Attribute";
	private static final String XML_ATTR_EXT_ATTR_NAME = "name";
	private static final String XML_ELE_EXT_ATTRIBUTE_VALUE = "Value";
	/**
	 * Lazily created singleton, guarded by the synchronized getUpdatedInstance.
	 */
	private static ExtensionLibrary _this;

	/**
	 * Creates the instance on first use and re-reads the custom record on every call, so each
	 * caller pays for a reload; synchronization keeps two reloads from interleaving on the shared
	 * custom list.
	 */
	public static synchronized ExtensionLibrary getUpdatedInstance() throws Exception {
		if (_this == null) {
			_this = new ExtensionLibrary();
		}
		_this.readCustomLibRec();
		return _this;
	}

	private ExtensionLibrary() throws Exception {
		allLibRecExtensions = getExtListForGivenLibRecDoc("NativeLibRec.xml");
	}

	/**
	 * Parses the named record and turns each librec child of its root into metadata; entries whose
	 * descriptor resource cannot be found are logged as a warning and left out instead of failing
	 * the whole list.
	 */
	private static List<ExtensionMetaData> getExtListForGivenLibRecDoc(String libRecName) throws Exception {
		List<ExtensionMetaData> extMetaDataList = new ArrayList<>();

		Document libRecDoc = getLibRecDoc("/../../webapps/SMAProcWebExtensions/assets/library/" + libRecName);
		List<Element> elements = W3CUtil.getChildElements(libRecDoc.getDocumentElement(), "librec");
		for (Element element : elements) {
			ExtensionMetaData extMetaData = constructExtMetaDataInstance(element);
			if (extMetaData != null) {
				extMetaDataList.add(extMetaData);
			} else {
				XLoggerFactory.getXLogger("SMASLM_Logger").warn(
						"Descriptor for Extension " + element.getAttribute("name") + " is not available.");
			}
		}
		return extMetaDataList;
	}

	/**
	 * The librec name and path attributes give the extension name and the descriptor location; a
	 * missing descriptor yields null, which the caller treats as a skipped entry.
	 */
	private static ExtensionMetaData constructExtMetaDataInstance(Element extEle)
			throws IOException, ParserConfigurationException, SAXException, XPathExpressionException {
		Map<String, String> extEleAttrMap = W3CUtil.getAttributes(extEle);
		String extName = extEleAttrMap.get("name");
		String extDescPath = extEleAttrMap.get("path");

		URL extDescriptorURL = ExtensionLibrary.class.getResource("/../../webapps/" + extDescPath);

		Document extDescDoc;
		if (extDescriptorURL == null) {
			// Descriptor for Extension is not available
			return null;
		} else {
			extDescDoc = W3CUtil.loadXml(extDescriptorURL);
		}
		Element extDescriptorEle = extDescDoc.getDocumentElement();
		String extKind = extDescriptorEle.getAttribute(XML_ATTR_EXT_KIND);
		// The descendant search matches Attribute elements under any Attributes element in the
		// descriptor, not only directly under the root.
		List<Element> extAttributesEles = W3CUtil.findElements(extDescriptorEle,
				"//" + XML_ELE_EXT_ATTRIBUTES + "/" + XML_ELE_EXT_ATTRIBUTE);

		HashMap<String, String> extAttributesMap = new HashMap<String, String>();
		for (Element extAttributesEle : extAttributesEles) {

			String key = extAttributesEle.getAttribute(XML_ATTR_EXT_ATTR_NAME);
			List<Element> values = W3CUtil.getChildElements(extAttributesEle, XML_ELE_EXT_ATTRIBUTE_VALUE);

			// Multiple Value children are joined with a comma and space, so values "a" and "b"
			// become "a, b"; an Attribute with no Value stores the empty string.
			StringBuilder extAttVal = new StringBuilder();
			for (Iterator<Element> iterator = values.iterator(); iterator.hasNext();) {
				Element singleAttrVal = iterator.next();
				extAttVal = extAttVal.append(singleAttrVal.getTextContent());
				if (iterator.hasNext()) {
					extAttVal = extAttVal.append(", ");
				}
			}

			// An attribute name repeated in the descriptor keeps only the last value.
			extAttributesMap.put(key, extAttVal.toString());
		}

		return new ExtensionMetaData(extName, extKind, extAttributesMap, extDescriptorURL);
	}

	private static Document getLibRecDoc(String libRecName) throws Exception {
		InputStream libRecIS = ExtensionLibrary.class.getResourceAsStream(libRecName);
		return XmlTableUtil.parseInputStream(libRecIS);
	}

	/**
	 * Merges the custom record into the list. For example, native {A, B} plus custom {B, C} gives
	 * {A, B, C}, with B taken from the native record and a warning logged for B. Previous custom
	 * entries are removed first, so a later reload with custom {D} yields {A, B, D}. Every list
	 * step matches by name through ExtensionMetaData.equals.
	 */
	private void readCustomLibRec() throws Exception {
		List<ExtensionMetaData> updatedList = new ArrayList<>(allLibRecExtensions);
		updatedList.removeAll(customLibRecExtensions);
		customLibRecExtensions = getExtListForGivenLibRecDoc("CustomLibRec.xml");
		List<ExtensionMetaData> overWriteList = new ArrayList<>(updatedList);
		// overWriteList ends up holding the non-custom entries whose names also appear in the new
		// custom record.
		overWriteList.retainAll(customLibRecExtensions);
		// Dropping the clashing names from the custom list keeps the native entry and also stops
		// it from being removed on the next reload.
		customLibRecExtensions.removeAll(overWriteList);
		updatedList.addAll(customLibRecExtensions);
		allLibRecExtensions = updatedList;

		for (ExtensionMetaData emd : overWriteList) {
			XLoggerFactory.getXLogger("SMASLM_Logger").warn(emd.getExtName() + " adapter already exist.");
		}
	}

	/**
	 * Looks the name up through indexOf with a name-only probe; an unknown name returns null. The
	 * local copy pins one snapshot of the list for both the search and the get.
	 */
	public URL getExtDescriptorURL(String extName) {
		List<ExtensionMetaData> extensions = allLibRecExtensions;
		int index = extensions.indexOf(new ExtensionMetaData(extName));
		return index != -1 ? extensions.get(index).getExtDescriptorURL() : null;
	}

	/**
	 * Returns null for an unknown name; otherwise the caller owns the opened stream and must close
	 * it.
	 */
	public InputStream getExtDescriptorInputStream(String extName) throws IOException {
		URL extDescriptorURL = getExtDescriptorURL(extName);
		return extDescriptorURL != null ? extDescriptorURL.openStream() : null;
	}

	public Document getExtDescriptorDocument(String extName)
			throws IOException, ParserConfigurationException, SAXException {
		URL extDescriptorURL = getExtDescriptorURL(extName);
		return extDescriptorURL != null ? W3CUtil.loadXml(extDescriptorURL) : null;
	}

	/**
	 * Compares the descriptor's extensionKind exactly and case-sensitively; descriptors without
	 * that root attribute have an empty kind.
	 */
	public List<String> getExtensionsList(String extKind) {
		List<String> extensionsList = new ArrayList<>();
		for (ExtensionMetaData extMetaData : allLibRecExtensions) {
			if (extMetaData.extKind.equals(extKind)) {
				extensionsList.add(extMetaData.extName);
			}
		}
		return extensionsList;
	}

	/**
	 * The value must equal the stored string exactly, including the ", " joins of multi-valued
	 * attributes.
	 */
	public List<String> getExtensionsList(String key, String value) {
		List<String> extensionsList = new ArrayList<>();
		for (ExtensionMetaData extMetaData : allLibRecExtensions) {
			HashMap<String, String> extAttribs = extMetaData.extAttributes;
			if (extAttribs.containsKey(key) && extAttribs.get(key).equals(value)) {
				extensionsList.add(extMetaData.extName);
			}
		}
		return extensionsList;
	}

	/**
	 * Names come back in list order: native entries first, then the custom ones added by the
	 * latest reload.
	 */
	public List<String> getExtensionsList() {
		List<String> extensionsList = new ArrayList<>();
		for (ExtensionMetaData extMetaData : allLibRecExtensions) {
			extensionsList.add(extMetaData.getExtName());
		}
		return extensionsList;
	}

	/**
	 * Metadata for one extension; the single-argument constructor builds a name-only instance used
	 * as a lookup probe.
	 */
	private static class ExtensionMetaData {
		private String extName, extKind;
		private HashMap<String, String> extAttributes;
		private URL extDscrptrURL;

		private ExtensionMetaData(String extName, String extKind, HashMap<String, String> extAttributes,
				URL extDscrptrURL) {
			super();
			this.extName = extName;
			this.extKind = extKind;
			this.extAttributes = extAttributes;
			this.extDscrptrURL = extDscrptrURL;
		}

		private ExtensionMetaData(String extName) {
			super();
			this.extName = extName;
		}

		private String getExtName() {
			return extName;
		}

		private URL getExtDescriptorURL() {
			return extDscrptrURL;
		}

		/**
		 * Equality uses the name only, which the indexOf lookup and the removeAll and retainAll
		 * merges in this class depend on.
		 */
		@Override
		public boolean equals(Object obj) {
			if (obj instanceof ExtensionMetaData) {
				return extName.equals(((ExtensionMetaData) obj).extName);
			}
			return super.equals(obj);
		}
	}

}
