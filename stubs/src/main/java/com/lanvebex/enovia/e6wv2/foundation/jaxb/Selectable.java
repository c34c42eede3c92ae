// Stand-in for the host platform: e6w v2 selectable (a data element name and the select expression filling it).
package com.lanvebex.enovia.e6wv2.foundation.jaxb;

public class Selectable {
	private String name;
	private String expression;

	public Selectable(String name, String expression) {
		this.name = name;
		this.expression = expression;
	}

	public String getName() { return name; }
	public String getExpression() { return expression; }
}
