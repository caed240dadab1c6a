// Replacement for the SMS verification-code service that com.valravo.api calls
// (/vfs/verify/version1.1.0/requestverify.do and checkcode.do), which can't be had. Runs on
// 127.0.0.1:8090; com.valravo.http.JsonHttpClient is pointed at it by the system property
// valravo.server. It issues a 4-digit code per phone, "sends" it by printing it, and checks it.
package laundryservice;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class SmsCodeService implements HttpHandler {

	public static final int PORT = 8090;
	public static final String BASE = "http://127.0.0.1:" + PORT;
	static final String PATH = "/vfs/verify/version1.1.0/";
	/** result codes the callers read */
	static final int OK = 0, BAD_ACCOUNT = 1, WRONG_CODE = 2, EXPIRED = 3, BAD_PHONE = 6;

	private static SmsCodeService instance;

	/** Starts the service once; later calls hand back the running one. */
	public static synchronized SmsCodeService start() {
		if (instance == null || !LaundryService.serving(instance.server, PORT)) {
			try {
				instance = new SmsCodeService();
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		return instance;
	}

	private final Map<String, String> codes = new HashMap<String, String>();
	private final Map<String, Long> expiry = new HashMap<String, Long>();
	private final Random random = new Random();

	private final HttpServer server;

	private SmsCodeService() throws IOException {
		server = LaundryService.bind(PORT);
		server.createContext(PATH, this);
		server.start();
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		Map<String, String> q = new HashMap<String, String>();
		String query = ex.getRequestURI().getRawQuery();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) {
				String v = pair.substring(i + 1);
				try {
					v = URLDecoder.decode(v, "UTF-8");
				} catch (IllegalArgumentException e) {
					// the callers append values unencoded; a stray % stays as it is
				}
				q.put(pair.substring(0, i), v);
			}
		}
		String op = ex.getRequestURI().getPath().substring(PATH.length());
		JsonObject reply = new JsonObject();
		int status = 200;
		if (op.equals("requestverify.do") || op.equals("checkcode.do")) {
			synchronized (this) {
				reply = op.equals("requestverify.do") ? request(q) : check(q);
			}
		} else {
			status = 404;
			reply.addProperty("result", -1);
		}
		byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
		ex.sendResponseHeaders(status, out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	private JsonObject request(Map<String, String> q) {
		String phone = q.get("phone");
		JsonObject reply = new JsonObject();
		if (empty(q.get("appid")) || empty(q.get("sid"))) {
			reply.addProperty("result", BAD_ACCOUNT);
		} else if (phone == null || !phone.matches("1\\d{10}")) {
			reply.addProperty("result", BAD_PHONE);
		} else {
			long seconds;
			try {
				seconds = Long.parseLong(q.get("seconds"));
			} catch (NumberFormatException e) {
				seconds = 300;
			}
			String code = String.format("%04d", random.nextInt(10000));
			codes.put(phone, code);
			expiry.put(phone, System.currentTimeMillis() + seconds * 1000);
			System.out.println("[smscodeservice] SMS to " + phone + ": 验证码" + code + "，" + seconds + "秒内有效");
			reply.addProperty("result", OK);
			// In this stub the type is fixed at 1 for every successful request, so a caller never
			// sees any other verification type that the real service may report.
			reply.addProperty("verfiytype", 1);
			reply.addProperty("sign", sign(phone, code, "request"));
		}
		return reply;
	}

	private JsonObject check(Map<String, String> q) {
		String phone = q.get("phone");
		String code = codes.get(phone);
		JsonObject reply = new JsonObject();
		if (phone == null || !phone.matches("1\\d{10}")) {
			reply.addProperty("result", BAD_PHONE);
		} else if (code == null || !code.equals(q.get("verifycode"))) {
			reply.addProperty("result", WRONG_CODE);
		} else if (System.currentTimeMillis() > expiry.get(phone)) {
			reply.addProperty("result", EXPIRED);
		} else {
			codes.remove(phone);
			reply.addProperty("result", OK);
			reply.addProperty("sign", sign(phone, code, "check"));
		}
		return reply;
	}

	private static boolean empty(String s) {
		return s == null || s.isEmpty();
	}

	/** A token that ties the answer to the phone and its code. */
	private static String sign(String phone, String code, String what) {
		try {
			byte[] d = MessageDigest.getInstance("SHA-256").digest((what + ":" + phone + ":" + code).getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < 16; i++) {
				sb.append(String.format("%02x", d[i]));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
