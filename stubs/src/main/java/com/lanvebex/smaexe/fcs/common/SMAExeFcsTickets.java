// Stand-in for the host platform: a list of file server tickets of the execution engine.
package com.lanvebex.smaexe.fcs.common;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "FcsTickets")
public class SMAExeFcsTickets {
	@XmlElement(name = "FcsTicket")
	private List<SMAExeFcsTicket> tickets = new ArrayList<SMAExeFcsTicket>();

	public List<SMAExeFcsTicket> getFCSTickets() { return tickets; }
}
