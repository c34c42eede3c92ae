/*
 * Flow item that takes an existing workflow implementation element as its root without parsing a
 * definition, so its document stays null.
 */
package com.lanvebex.smaslm.matrix.server;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import matrix.db.Context;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class CMMFlowItemWorkflowImplementation extends CMMFlowItemBase {

	public CMMFlowItemWorkflowImplementation(Context ctx, Element e)
			throws SAXException, ParserConfigurationException, IOException {
		super.setRoot(e);
	}

}
