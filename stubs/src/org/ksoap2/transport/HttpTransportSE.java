// Replacement for ksoap2's HttpTransportSE (the library is served by no registry): POSTs the
// envelope as SOAP 1.1 over HttpURLConnection and reads the reply into it.
package org.ksoap2.transport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParserException;

public class HttpTransportSE {

	private final String url;
	private final int timeout;
	/** When set, the last request and reply are kept in requestDump and responseDump. */
	public boolean debug;
	public String requestDump;
	public String responseDump;

	public HttpTransportSE(String url, int timeout) {
		this.url = url;
		this.timeout = timeout;
	}

	/**
	 * Network failures and HTTP errors without a SOAP reply throw IOException; a reply that is no
	 * SOAP envelope throws XmlPullParserException.
	 */
	public void call(String soapAction, SoapSerializationEnvelope envelope)
			throws IOException, XmlPullParserException {
		byte[] request = envelope.toXml().getBytes(StandardCharsets.UTF_8);
		if (debug) {
			requestDump = new String(request, StandardCharsets.UTF_8);
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			// No gzip Accept-Encoding is sent and gzip replies are not decompressed, unlike
			// ksoap2's transport.
			conn.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
			conn.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
			conn.setFixedLengthStreamingMode(request.length);
			OutputStream out = conn.getOutputStream();
			out.write(request);
			out.close();
			int status = conn.getResponseCode();
			// A SOAP fault comes with status 500 and is read like any reply.
			InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
			if (in == null || (status >= 300 && status != 500)) {
				// A plain IOException is thrown, where ksoap2 throws its HttpResponseException
				// carrying the status code.
				throw new IOException("HTTP " + status + " from " + url);
			}
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[8192];
			for (int n; (n = in.read(b)) > 0;) {
				buf.write(b, 0, n);
			}
			in.close();
			if (debug) {
				responseDump = buf.toString("UTF-8");
			}
			envelope.parse(new ByteArrayInputStream(buf.toByteArray()));
		} finally {
			conn.disconnect();
		}
	}
}
