// Stand-in for the host platform: a file server method of the execution engine.
package com.lanvebex.smaexe.fcs.common;

import javax.xml.bind.annotation.XmlEnum;

@XmlEnum
public enum SMAExeFcsMethod {
	DOWNLOAD, UPLOAD
}
