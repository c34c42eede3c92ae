// Stand-in for the host platform: a file data source of the execution engine.
package com.lanvebex.smaexe.fcs.common;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "DataSource")
public class SMAExeDataSource {
	@XmlElement(name = "FcsTickets")
	private SMAExeFcsTickets tickets;

	public SMAExeDataSource() { }
	public SMAExeDataSource(SMAExeFcsTickets tickets) { this.tickets = tickets; }
}
