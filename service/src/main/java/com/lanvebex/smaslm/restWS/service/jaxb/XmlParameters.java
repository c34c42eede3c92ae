/*
 * Binds a Parameters root element holding repeated Parameter elements to a list of XmlParameter
 * objects through JAXB, then turns that list into one map per parameter. fromXml reads the stream
 * with a StAX reader that has DTD support and external entities switched off, and unmarshals from
 * that reader. getParamMapList walks getParams in order and calls asMap on each entry.
 */
package com.lanvebex.smaslm.restWS.service.jaxb;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamReader;

@XmlRootElement(name = "Parameters")
public final class XmlParameters
{
    private List<XmlParameter> m_params = new java.util.ArrayList<XmlParameter>();

    public XmlParameters() { }

    @XmlElement(name="Parameter")
    public List<XmlParameter> getParams()
    {
        return m_params;
    }

    public void setParams(List<XmlParameter> params)
    {
        m_params = params;
    }

    public static XmlParameters fromXml(InputStream in)
    {
        try  {
            JAXBContext context = JAXBContext.newInstance(XmlParameters.class);
            Unmarshaller unmarshaller = context.createUnmarshaller();
            // Parse without DTDs or external entities
            XMLInputFactory factory = XMLInputFactory.newInstance();
            factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
            factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
            XMLStreamReader reader = factory.createXMLStreamReader(in);
            // The cast assumes the root element binds to XmlParameters; any other root makes it
            // throw, and the catch below handles that.
            return (XmlParameters)unmarshaller.unmarshal(reader);
        } catch (Exception e) {
            e.printStackTrace();
            // Every failure, whether in parsing, binding or the cast, returns an empty instance
            // instead of throwing, so callers cannot tell unreadable input apart from input with
            // no Parameter elements.
            return new XmlParameters();
        }
    }

    public List<HashMap> getParamMapList()
    {
        List<HashMap> maps = new java.util.ArrayList<HashMap>();
        for (XmlParameter p : getParams()) {
            maps.add(p.asMap());
        }
        return maps;
    }


}
