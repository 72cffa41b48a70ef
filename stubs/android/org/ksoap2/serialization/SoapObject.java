/*
 * Stand-in for the ksoap2 SOAP library (not served by any registry here): only the members the
 * app's payment code calls. Written from those callers.
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

/** A named SOAP element holding ordered, named properties. */
public class SoapObject {

	private final String namespace;
	private final String name;
	private final List<PropertyInfo> properties = new ArrayList<PropertyInfo>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public String getNamespace() {
		return namespace;
	}

	public String getName() {
		return name;
	}

	public SoapObject addProperty(PropertyInfo propertyInfo) {
		properties.add(propertyInfo);
		return this;
	}

	/**
	 * Leaves the type null; ksoap2's version sets it from the value's class.
	 */
	public SoapObject addProperty(String name, Object value) {
		PropertyInfo p = new PropertyInfo();
		p.setName(name);
		p.setValue(value);
		return addProperty(p);
	}

	/** The value of the named property, or null when there is none. */
	public Object getProperty(String name) {
		// ksoap2's version throws a RuntimeException for a missing name instead of returning null.
		for (PropertyInfo p : properties) {
			if (p.getName().equals(name)) {
				return p.getValue();
			}
		}
		return null;
	}

	public Object getProperty(int index) {
		return properties.get(index).getValue();
	}

	public int getPropertyCount() {
		return properties.size();
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(name).append("{");
		for (PropertyInfo p : properties) {
			sb.append(p.getName()).append("=").append(p.getValue()).append("; ");
		}
		return sb.append("}").toString();
	}
}
