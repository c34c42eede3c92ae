// Stand-in for the host platform: e6w v2 object query (type and owner patterns, limit).
package com.lanvebex.enovia.e6wv2.foundation.jaxb;

import java.math.BigInteger;

public class QueryData {
	private String typePattern = "*";
	private String ownerPattern = "*";
	private BigInteger limit;

	public String getTypePattern() { return typePattern; }
	public void setTypePattern(String typePattern) { this.typePattern = typePattern; }
	public String getOwnerPattern() { return ownerPattern; }
	public void setOwnerPattern(String ownerPattern) { this.ownerPattern = ownerPattern; }
	public BigInteger getLimit() { return limit; }
	public void setLimit(BigInteger limit) { this.limit = limit; }
}
