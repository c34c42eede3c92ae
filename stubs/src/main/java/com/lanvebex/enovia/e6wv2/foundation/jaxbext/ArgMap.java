// Stand-in for the host platform: e6w v2 service arguments (the request's query parameters).
package com.lanvebex.enovia.e6wv2.foundation.jaxbext;

import java.util.LinkedHashMap;

public class ArgMap extends LinkedHashMap<String, Object> {
}
