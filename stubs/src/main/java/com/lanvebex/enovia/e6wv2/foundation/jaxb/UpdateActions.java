// Stand-in for the host platform: e6w v2 update action of a data object.
package com.lanvebex.enovia.e6wv2.foundation.jaxb;

public enum UpdateActions {
	NONE, CREATE, MODIFY, DELETE, CONNECT, DISCONNECT
}
