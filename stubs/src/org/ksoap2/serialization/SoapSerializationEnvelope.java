// Replacement for ksoap2's SoapSerializationEnvelope (the library is served by no registry): writes
// the SOAP 1.1 request for the outgoing SoapObject and reads the reply's Body into the response.
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class SoapSerializationEnvelope {

	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

	/** .NET style: the parameters are written as elements in the method's namespace. */
	public boolean dotNet;
	public String encodingStyle;
	public Object bodyOut;
	/** What the reply's Body held: a SoapObject for the method's response element, or null. */
	public Object bodyIn;
	private String fault;

	/** version: 110 for SOAP 1.1, the only one written here. */
	public SoapSerializationEnvelope(int version) {
	}

	public void setOutputSoapObject(SoapObject soapObject) {
		bodyOut = soapObject;
	}

	/** The first part of the reply: a SoapPrimitive for a text result, a SoapObject for a complex one. */
	public Object getResponse() throws IOException {
		// A fault throws a plain IOException with the fault's text, where ksoap2 throws its
		// SoapFault, an IOException subclass kept in bodyIn.
		if (fault != null) {
			throw new IOException("SOAP fault: " + fault);
		}
		if (!(bodyIn instanceof SoapObject) || ((SoapObject) bodyIn).values.isEmpty()) {
			return null;
		}
		return ((SoapObject) bodyIn).values.get(0);
	}

	public String toXml() {
		SoapObject rpc = (SoapObject) bodyOut;
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append("<v:Envelope xmlns:v=\"").append(ENV).append("\" xmlns:i=\"").append(XSI).append("\">");
		sb.append("<v:Body");
		if (encodingStyle != null) {
			sb.append(" v:encodingStyle=\"").append(escape(encodingStyle)).append('"');
		}
		sb.append("><n0:").append(rpc.name).append(" xmlns:n0=\"").append(escape(rpc.namespace)).append("\">");
		for (int i = 0; i < rpc.names.size(); i++) {
			String n = rpc.names.get(i);
			Object v = rpc.values.get(i);
			// .NET reads the parameters in the method's namespace; otherwise they are unqualified.
			String tag = dotNet ? "n0:" + n : n;
			if (v == null) {
				sb.append('<').append(tag).append(" i:nil=\"true\"/>");
			} else {
				// No i:type attributes are written, unlike ksoap2, which adds them unless
				// implicitTypes is set.
				sb.append('<').append(tag).append('>').append(escape(v.toString())).append("</").append(tag).append('>');
			}
		}
		sb.append("</n0:").append(rpc.name).append("></v:Body></v:Envelope>");
		return sb.toString();
	}

	/** Reads a reply envelope; a Fault is kept for getResponse, bad XML throws XmlPullParserException. */
	public void parse(InputStream in) throws XmlPullParserException, IOException {
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser p = factory.newPullParser();
		p.setInput(in, null);
		p.nextTag();
		p.require(XmlPullParser.START_TAG, ENV, "Envelope");
		p.nextTag();
		if ("Header".equals(p.getName())) {
			// The Header is skipped here, while ksoap2 keeps its elements in headerIn.
			skip(p);
			p.nextTag();
		}
		p.require(XmlPullParser.START_TAG, ENV, "Body");
		if (p.nextTag() == XmlPullParser.END_TAG) {
			return;
		}
		if (ENV.equals(p.getNamespace()) && "Fault".equals(p.getName())) {
			StringBuilder text = new StringBuilder();
			while (p.next() != XmlPullParser.END_DOCUMENT
					&& !(p.getEventType() == XmlPullParser.END_TAG && "Fault".equals(p.getName()))) {
				if (p.getEventType() == XmlPullParser.TEXT) {
					text.append(p.getText().trim()).append(' ');
				}
			}
			fault = text.toString().trim();
			return;
		}
		bodyIn = readObject(p);
	}

	// Reads the element the parser stands on: an element with child elements becomes a SoapObject,
	// a text-only one a SoapPrimitive.
	private Object readObject(XmlPullParser p) throws XmlPullParserException, IOException {
		String ns = p.getNamespace();
		String name = p.getName();
		boolean nil = "true".equals(p.getAttributeValue(XSI, "nil"));
		SoapObject obj = null;
		StringBuilder text = new StringBuilder();
		int ev;
		// href and id references are not resolved, unlike ksoap2, which links multiRef elements by
		// their id.
		while ((ev = p.next()) != XmlPullParser.END_TAG) {
			if (ev == XmlPullParser.START_TAG) {
				if (obj == null) {
					obj = new SoapObject(ns, name);
				}
				String child = p.getName();
				obj.addProperty(child, readObject(p));
			} else if (ev == XmlPullParser.TEXT) {
				text.append(p.getText());
			} else if (ev == XmlPullParser.END_DOCUMENT) {
				throw new XmlPullParserException("unexpected end of reply");
			}
		}
		if (obj != null) {
			return obj;
		}
		return nil ? null : new SoapPrimitive(ns, name, text.toString());
	}

	private static void skip(XmlPullParser p) throws XmlPullParserException, IOException {
		int depth = 1;
		while (depth > 0) {
			int ev = p.next();
			if (ev == XmlPullParser.START_TAG) {
				depth++;
			} else if (ev == XmlPullParser.END_TAG) {
				depth--;
			} else if (ev == XmlPullParser.END_DOCUMENT) {
				throw new XmlPullParserException("unexpected end of reply");
			}
		}
	}

	static String escape(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		for (char c : s.toCharArray()) {
			switch (c) {
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '&': sb.append("&amp;"); break;
			case '"': sb.append("&quot;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
