/*
 * Properties that also records keys in first-insertion order, so keySet and keys enumerate them in
 * that order. setProperty delegates to put, so both paths record the key.
 */
package com.lanvebex.smaslm.common.util;

import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Properties;
import java.util.Set;

@SuppressWarnings("serial")
public class OrderedProperties extends Properties {
	
	private Set orderedKeys = new LinkedHashSet();

	@Override
	public synchronized Object setProperty(String key, String value) {
		return this.put(key, value);
	}

	@Override
	public synchronized Object put(Object key, Object value) {
		Object old = super.put(key, value);
		// Putting an existing key again leaves it at its original position.
		this.orderedKeys.add(key);
		return old;
		
	}

	@Override
	public synchronized Object remove(Object key) {
		
		Object old = super.remove(key);
		this.orderedKeys.remove(key);
		return old;
	}

	
	@Override
	public synchronized Set keySet() {
		// The view is read-only; changes go through put and remove.
		return Collections.unmodifiableSet(this.orderedKeys);
	}

	@Override
	public synchronized Enumeration keys() {
		return Collections.enumeration(this.keySet());
	}
	
}
