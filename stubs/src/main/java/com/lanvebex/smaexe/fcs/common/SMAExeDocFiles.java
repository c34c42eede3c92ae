// Stand-in for the host platform: the files of a document for the execution engine (known to JAXB only).
package com.lanvebex.smaexe.fcs.common;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "DocFiles")
public class SMAExeDocFiles {
}
