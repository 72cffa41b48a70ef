/*
 * Stand-in for the ksoap2 SOAP library (not served by any registry here): only the members the
 * app's payment code calls. Written from those callers.
 */
package org.ksoap2.serialization;

public class PropertyInfo {

	public String name;
	public Object type;
	public Object value;

	public void setName(String name) {
		this.name = name;
	}

	public void setType(Object type) {
		this.type = type;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public Object getValue() {
		return value;
	}
}
