// Stand-in for the host platform: e6w map of relation name to related data record.
package com.lanvebex.enovia.e6w.foundation.jaxbext;

import com.lanvebex.enovia.e6w.foundation.jaxb.Datarecord;

import java.util.LinkedHashMap;

public class RelateddataMap extends LinkedHashMap<String, Datarecord> {
}
