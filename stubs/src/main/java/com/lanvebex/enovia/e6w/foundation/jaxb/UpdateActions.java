// Stand-in for the host platform: e6w update action of a data group.
package com.lanvebex.enovia.e6w.foundation.jaxb;

public enum UpdateActions {
	NONE, CREATE, MODIFY, DELETE, CONNECT, DISCONNECT
}
