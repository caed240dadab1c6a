// Replacement for ksoap2's SoapPrimitive (the library is served by no registry): the text of a
// simple reply element.
package org.ksoap2.serialization;

public class SoapPrimitive {

	private final String value;

	/** The element's namespace and name are not kept: only its text is asked for. */
	public SoapPrimitive(String namespace, String name, String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return value;
	}
}
