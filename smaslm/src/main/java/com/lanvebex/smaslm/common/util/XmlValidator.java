/*
 * Checks an XML document against a W3C XML Schema: it returns true when the document conforms, and
 * a violation surfaces as a SAXException rather than false.
 */
package com.lanvebex.smaslm.common.util;

public class XmlValidator {
	public static boolean validate(java.lang.String xml,String xsdPath)
	throws org.xml.sax.SAXException,java.io.IOException{
		return validate(new java.io.FileInputStream(xml),new javax.xml.transform.stream.StreamSource(xsdPath));
	}

	public static boolean validate(java.io.InputStream xmlInputStream,javax.xml.transform.stream.StreamSource xsd)
	throws org.xml.sax.SAXException,java.io.IOException{
		String XMLSchema="http://www.w3.org/2001/XMLSchema";
		try{
			javax.xml.validation.SchemaFactory schemaFactory=javax.xml.validation.SchemaFactory.newInstance(XMLSchema);
			javax.xml.validation.Schema schema=schemaFactory.newSchema(xsd);
			javax.xml.validation.Validator validator=schema.newValidator();
			javax.xml.transform.stream.StreamSource xml=new javax.xml.transform.stream.StreamSource(xmlInputStream);
			validator.validate(xml);
		}finally{
			// Runs even when validation throws, so the input stream is closed either way.
			xmlInputStream.close();
			xmlInputStream=null;
		}
		return true;
	}
}
