// Replacement for the laundry SOAP web service (AlmeZoService.asmx, the 31 methods of
// com.almezo.activity.server.AlmeZoServer), which can't be had. A small SOAP 1.1 server on
// 127.0.0.1:8089 that keeps its own state (users, issued codes, balances, addresses, coupons,
// recharge cards, orders, salesmen, notices), seeded from stubs/seed.json, and computes every
// reply from that state and the request. It also serves the pictures (/img/) and the update file
// (/files/) its replies point to. The folder holding seed.json, img/ and files/ is the system
// property laundryservice.dir (default "stubs", relative to the working directory).
package laundryservice;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class LaundryService implements HttpHandler {

	public static final int PORT = 8089;
	public static final String BASE = "http://127.0.0.1:" + PORT;
	static final String NS = "http://tempuri.org/";
	static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
	static final BigDecimal FREE_FROM = new BigDecimal(49), FEE = new BigDecimal(10);

	private static LaundryService instance;

	/** Starts the service once; later calls hand back the running one. */
	public static synchronized LaundryService start() {
		if (instance == null || !serving(instance.server, PORT)) {
			try {
				instance = new LaundryService(new File(System.getProperty("laundryservice.dir", "stubs")));
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		return instance;
	}

	/** The last SMS text the service "sent" to the number (what that phone receives), or null. */
	public static String lastSms(String mobile) {
		LaundryService s = start();
		synchronized (s) {
			return s.sms.get(mobile);
		}
	}

	/** The last feedback stored for the number (USR_CommentAdd), or null. */
	public static String lastComment(String mobile) {
		LaundryService s = start();
		synchronized (s) {
			String text = null;
			for (String[] c : s.comments) {
				text = c[0].equals(mobile) ? c[1] : text;
			}
			return text;
		}
	}

	/** Publishes another latest version code for CheckVersion (until the next reset). */
	public static void setLatestVersionCode(int code) {
		LaundryService s = start();
		synchronized (s) {
			s.seed.version.code = code;
		}
	}

	/** Throws away all state and loads the seed again (starting the service if needed). */
	public static synchronized void reset() {
		start().load();
	}

	// ---- state (seed.json fills the first part; Gson leaves the other fields at their defaults)
	static class Category { int id; String name; }
	static class Product { int id, category; String name, sub, image; BigDecimal price; }
	static class Salesman { String account, pwd, name; }
	static class User { String mobile; BigDecimal balance; }
	static class Address { int id; String mobile, person, number, address; }
	static class Coupon { int id; String code, name, begin, end, owner; BigDecimal amount; boolean used; }
	static class Card { String code, usedBy; BigDecimal amount; }
	static class Version { int code; String name, feature, file; }
	static class Seed {
		List<Category> categories; List<Product> products; List<Salesman> salesmen; List<User> users;
		List<Address> addresses; List<Coupon> coupons; List<Card> cards; List<String> adverts; Version version;
	}
	static class Item { Product product; int amount; }
	static class Order {
		String guid, number, mobile, payType, date, person, phone, address, start, end, holder;
		String status = "MSG_WAIT", pay = "PAY_WAIT";
		BigDecimal goods, fee, reduce, total;
		boolean open = true;
		Coupon coupon;
		List<Item> items = new ArrayList<Item>();
	}
	static class Recharge { String id, mobile, type; BigDecimal amount; boolean paid; }

	private final File dir;
	private final HttpServer server;
	private final Random random = new Random();
	private Seed seed;
	private Map<String, User> users;
	private Map<String, String[]> issued; // mobile -> {code, unique id}
	private Map<String, String> sms; // mobile -> the last text "sent" to it
	private List<Order> orders;
	private List<Recharge> recharges;
	private Map<String, List<String>> notices; // "U"+mobile or "S"+account -> pending texts
	private List<String[]> comments;
	private int seq;

	private LaundryService(File dir) throws IOException {
		this.dir = dir;
		load();
		server = bind(PORT);
		server.createContext("/AlmeZoService.asmx", this);
		HttpHandler files = new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				serveFile(ex);
			}
		};
		server.createContext("/img/", files);
		server.createContext("/files/", files);
		server.start();
	}

	/**
	 * A server on 127.0.0.1:port with daemon threads. Each Robolectric sandbox loads these classes
	 * anew, so a server that another class loader left on the port is stopped first (its stopper is
	 * kept in the JVM-wide system properties).
	 */
	static HttpServer bind(int port) throws IOException {
		String key = "laundryservice.stop." + port;
		Object other = System.getProperties().get(key);
		if (other instanceof Runnable) {
			((Runnable) other).run();
		}
		HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		s.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "laundryservice-" + port);
			t.setDaemon(true);
			return t;
		}));
		System.getProperties().put(key, (Runnable) () -> s.stop(0));
		System.getProperties().put("laundryservice.server." + port, s);
		return s;
	}

	/** Whether this server still holds the port (another sandbox's start takes it over). */
	static boolean serving(HttpServer s, int port) {
		return System.getProperties().get("laundryservice.server." + port) == s;
	}

	synchronized void load() {
		try {
			String json = new String(Files.readAllBytes(new File(dir, "seed.json").toPath()), StandardCharsets.UTF_8);
			seed = new Gson().fromJson(json, Seed.class);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		users = new LinkedHashMap<String, User>();
		for (User u : seed.users) {
			users.put(u.mobile, u);
		}
		for (int i = 0; i < seed.addresses.size(); i++) {
			seed.addresses.get(i).id = i + 1;
		}
		for (int i = 0; i < seed.coupons.size(); i++) {
			seed.coupons.get(i).id = i + 1;
		}
		issued = new HashMap<String, String[]>();
		sms = new HashMap<String, String>();
		orders = new ArrayList<Order>();
		recharges = new ArrayList<Recharge>();
		notices = new HashMap<String, List<String>>();
		comments = new ArrayList<String[]>();
		seq = 0;
	}

	// ---- HTTP

	@Override
	public void handle(HttpExchange ex) throws IOException {
		int status = 200;
		String reply;
		try {
			if (!"POST".equals(ex.getRequestMethod())) {
				throw new IllegalArgumentException("POST a SOAP 1.1 envelope");
			}
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			Element env = f.newDocumentBuilder().parse(ex.getRequestBody()).getDocumentElement();
			Element body = first(env, "Body");
			Element call = body == null ? null : first(body, null);
			if (call == null) {
				throw new IllegalArgumentException("no method in the Body");
			}
			String method = call.getLocalName();
			String action = ex.getRequestHeaders().getFirst("SOAPAction");
			if (action != null && !action.replace("\"", "").equals(NS + method)) {
				throw new IllegalArgumentException("SOAPAction " + action + " does not name " + NS + method);
			}
			Map<String, String> args = new HashMap<String, String>();
			for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element) {
					Element e = (Element) n;
					args.put(e.getLocalName(), "true".equals(e.getAttributeNS(XSI, "nil")) ? null : e.getTextContent());
				}
			}
			String result;
			synchronized (this) {
				result = call(method, args);
			}
			if (result == null) {
				throw new IllegalArgumentException("unknown method " + method);
			}
			reply = "<soap:Body><" + method + "Response xmlns=\"" + NS + "\"><" + method + "Result>" + esc(result)
					+ "</" + method + "Result></" + method + "Response></soap:Body>";
		} catch (Exception e) {
			status = 500;
			reply = "<soap:Body><soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + esc(String.valueOf(e.getMessage()))
					+ "</faultstring></soap:Fault></soap:Body>";
		}
		byte[] out = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + ENV + "\">" + reply
				+ "</soap:Envelope>").getBytes(StandardCharsets.UTF_8);
		send(ex, status, "text/xml; charset=utf-8", out);
	}

	private void serveFile(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String name = path.substring(path.lastIndexOf('/') + 1);
		File file = new File(new File(dir, path.startsWith("/img/") ? "img" : "files"), name);
		if (name.isEmpty() || name.startsWith(".") || path.indexOf('/', 1) != path.lastIndexOf('/') || !file.isFile()) {
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		} else {
			send(ex, 200, name.endsWith(".png") ? "image/png" : "application/octet-stream", Files.readAllBytes(file.toPath()));
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] out) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	// ---- the 31 methods; null means no such method

	String call(String m, Map<String, String> a) {
		switch (m) {
		case "CheckVersion": {
			Version v = seed.version;
			return "<Table><Rows>" + el("Name", v.name) + el("Code", "" + v.code) + el("Feature", v.feature)
					+ el("TargetURL", BASE + "/files/" + v.file) + "</Rows></Table>";
		}
		case "USR_CheckCode": return checkCode(str(a, "MobileID"));
		case "USR_Register": return register(str(a, "Mobile"), str(a, "VerifyCode"), str(a, "UniqueID"));
		case "PDT_GetProductCategory": return categories();
		case "PDT_GetProductList": return products(str(a, "CategoryID"));
		case "USR_OrderAdd": return orderAdd(xml(a.get("strXmlOrder"), "Root"));
		case "USR_GetOrderInfo": {
			Order o = order(str(a, "ID"));
			List<Order> l = new ArrayList<Order>();
			if (o != null && o.open && o.mobile.equals(str(a, "MobileID"))) {
				l.add(o);
			}
			return orderList(l);
		}
		case "USR_GetOrderInfoList": {
			List<Order> l = new ArrayList<Order>();
			for (Order o : orders) {
				if (o.open && o.mobile.equals(str(a, "MobileID"))) {
					l.add(0, o); // newest first
				}
			}
			return orderList(l);
		}
		case "BUS_SalesManLogin": return login(str(a, "Account"), str(a, "Pwd"));
		case "BUS_GetSalesOrderInfoList": return salesList(null, "MSG_WAIT");
		case "BUS_GetSalesOrderInfoListBySalesAccount": return salesList(str(a, "SalesAccount"), "MSG_RECEIVED");
		case "BUS_GetSalesReceiveOrderInfoListBySalesAccount": return salesList(str(a, "SalesAccount"), "MSG_PROCESS");
		case "BUS_GetSalesFinishOrderInfoListBySalesAccount": return salesList(str(a, "SalesAccount"), "MSG_FINISH");
		case "BUS_SalesManOrderReceive":
			return step(str(a, "Account"), str(a, "OrderGuid"), "MSG_WAIT", "MSG_RECEIVED", "已被业务员接单，将按约定时间上门取件");
		case "BUS_SalesManOrderConsignee":
			return step(str(a, "Account"), str(a, "OrderGuid"), "MSG_RECEIVED", "MSG_PROCESS", "已收件，正在清洗");
		case "BUS_SalesManOrderFinish":
			return step(str(a, "Account"), str(a, "OrderGuid"), "MSG_PROCESS", "MSG_FINISH", "已洗好，订单完成");
		case "USR_ReChargeOrderAdd": return rechargeAdd(xml(a.get("strXmlOrder"), "Root"));
		case "USR_AddressAdd": {
			Element r = xml(a.get("strXMLAddress"), "Address");
			if (r == null) {
				return "0";
			}
			Address ad = new Address();
			ad.mobile = text(r, "MobileID");
			if (!users.containsKey(ad.mobile) || !fill(ad, text(r, "ContactPerson"), text(r, "ContactNumber"), text(r, "ContactAddress"))) {
				return "0";
			}
			ad.id = seed.addresses.size() + 1000 + ++seq; // never an id seen before
			seed.addresses.add(ad);
			return "1";
		}
		case "USR_AddressUpdate": {
			Address ad = address(str(a, "AddressID"));
			return ad != null && fill(ad, str(a, "ContactPerson"), str(a, "ContactNumber"), str(a, "Address")) ? "1" : "0";
		}
		case "USR_AddressDel": return seed.addresses.remove(address(str(a, "AddressID"))) ? "1" : "0";
		case "USR_AddressList": {
			StringBuilder sb = new StringBuilder("<ROOT Balance=\"" + num(balance(str(a, "MobileID"))) + "\">");
			for (Address ad : seed.addresses) {
				if (ad.mobile.equals(str(a, "MobileID"))) {
					sb.append("<Addresses>").append(el("ID", "" + ad.id)).append(el("ContactPerson", ad.person))
							.append(el("ContactNumber", ad.number)).append(el("Address", ad.address)).append("</Addresses>");
				}
			}
			return sb.append("</ROOT>").toString();
		}
		case "USR_GetBalance": return "<ROOT>" + el("Balance", num(balance(str(a, "MobileID")))) + "</ROOT>";
		case "USR_GetConsumeByMobileID": {
			BigDecimal sum = BigDecimal.ZERO;
			for (Order o : orders) {
				if ("PAY_FINISH".equals(o.pay) && o.mobile.equals(str(a, "MobileID"))) {
					sum = sum.add(o.total);
				}
			}
			return "<ROOT>" + el("totalmoney", num(sum)) + "</ROOT>";
		}
		case "USR_CouponExchange": {
			String mobile = str(a, "MobileID");
			if (!users.containsKey(mobile)) {
				return "";
			}
			for (Coupon c : seed.coupons) {
				if (c.code.equalsIgnoreCase(str(a, "CouponCode").trim())) {
					if (c.owner != null) {
						return "MSG_USED";
					}
					c.owner = mobile;
					return "MSG_SUCCESS";
				}
			}
			return "MSG_NONEXIST";
		}
		case "USR_RechargeCardExchange": {
			User u = users.get(str(a, "MobileID"));
			if (u == null) {
				return "";
			}
			for (Card c : seed.cards) {
				if (c.code.equalsIgnoreCase(str(a, "CardCode").trim())) {
					if (c.usedBy != null) {
						return "MSG_USED";
					}
					c.usedBy = u.mobile;
					u.balance = u.balance.add(c.amount);
					return "MSG_SUCCESS";
				}
			}
			return "MSG_NONEXIST";
		}
		case "USR_GetCouponListByMobileID": return coupons(str(a, "MobileID"));
		case "USR_OrderCancel": {
			Order o = order(str(a, "OrderGuid"));
			if (o == null || !o.open || !"PAY_WAIT".equals(o.pay)) {
				return "MSG_FAIL";
			}
			close(o);
			return "MSG_SUCCESS";
		}
		case "USR_OrderRefund": {
			Order o = order(str(a, "OrderGuid"));
			if (o == null || !o.open || !"PAY_FINISH".equals(o.pay)
					|| !("MSG_WAIT".equals(o.status) || "MSG_RECEIVED".equals(o.status))) {
				return "MSG_FAIL";
			}
			User u = users.get(o.mobile);
			u.balance = u.balance.add(o.total);
			o.pay = "PAY_REFUND";
			close(o);
			if (o.holder != null) {
				notice("S" + o.holder, "订单" + o.number + "已退款，无需上门取件");
			}
			return "MSG_SUCCESS";
		}
		case "USR_CommentAdd": {
			String text = str(a, "Comment").trim();
			if (text.isEmpty()) {
				return "MSG_FAIL";
			}
			comments.add(new String[] { str(a, "MobileID"), text });
			System.out.println("[laundryservice] feedback from " + str(a, "MobileID") + ": " + text);
			return "MSG_SUCCESS";
		}
		case "NotifyUser": return notices("U" + str(a, "MobileID"));
		case "NotifySales": return notices("S" + str(a, "Account"));
		case "BUS_GetAdvertList": {
			StringBuilder sb = new StringBuilder("<ROOT><Adverts>");
			for (int i = 0; i < seed.adverts.size(); i++) {
				sb.append("<Advert>").append(el("ID", "" + (i + 1))).append(el("ImageUrl", img(seed.adverts.get(i)))).append("</Advert>");
			}
			return sb.append("</Adverts></ROOT>").toString();
		}
		default: return null;
		}
	}

	// ---- customer accounts

	private String checkCode(String mobile) {
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		List<Map<String, String>> data = new ArrayList<Map<String, String>>();
		if (mobile.matches("1\\d{10}")) {
			String code = String.format("%04d", random.nextInt(10000));
			String unique = UUID.randomUUID().toString();
			issued.put(mobile, new String[] { code, unique });
			// Unlike a real SMS service, no text message goes out here: the code is only kept for
			// lastSms, printed to standard output and also returned in the reply's DATA row.
			sms.put(mobile, "您的验证码是" + code);
			System.out.println("[laundryservice] SMS to " + mobile + ": " + sms.get(mobile));
			Map<String, String> row = new LinkedHashMap<String, String>();
			row.put("Mobile", mobile);
			row.put("VerifyCode", code);
			row.put("UniqueCode", unique);
			data.add(row);
		}
		reply.put("CODE", data.isEmpty() ? "1" : "0");
		reply.put("DATA", data);
		return new Gson().toJson(reply);
	}

	private String register(String mobile, String code, String unique) {
		String[] c = issued.get(mobile);
		if (c == null || !c[0].equals(code) || !c[1].equals(unique)) {
			return "0";
		}
		issued.remove(mobile);
		if (!users.containsKey(mobile)) {
			User u = new User();
			u.mobile = mobile;
			u.balance = BigDecimal.ZERO;
			users.put(mobile, u);
		}
		return "1";
	}

	private String login(String account, String pwd) {
		for (Salesman s : seed.salesmen) {
			if (s.account.equals(account) && s.pwd.equals(pwd)) {
				return "<ROOT><SalesMan>" + el("UserName", s.name) + el("AccountName", s.account) + "</SalesMan></ROOT>";
			}
		}
		return "<ROOT></ROOT>";
	}

	private BigDecimal balance(String mobile) {
		User u = users.get(mobile);
		return u == null ? BigDecimal.ZERO : u.balance;
	}

	private Address address(String id) {
		for (Address ad : seed.addresses) {
			if (("" + ad.id).equals(id)) {
				return ad;
			}
		}
		return null;
	}

	private static boolean fill(Address ad, String person, String number, String address) {
		if (person.trim().isEmpty() || number.trim().isEmpty() || address.trim().isEmpty()) {
			return false;
		}
		ad.person = person;
		ad.number = number;
		ad.address = address;
		return true;
	}

	// ---- catalogue

	private String categories() {
		StringBuilder sb = new StringBuilder("<ROOT><Categories>");
		for (Category c : seed.categories) {
			sb.append("<Category>").append(el("ID", "" + c.id)).append(el("Name", c.name)).append("</Category>");
		}
		return sb.append("</Categories></ROOT>").toString();
	}

	private String products(String categoryId) {
		StringBuilder sb = new StringBuilder("<ROOT><Products>");
		for (Product p : seed.products) {
			if (("" + p.category).equals(categoryId.trim())) {
				sb.append("<Product>").append(el("ID", "" + p.id)).append(el("ProductName", p.name)).append(el("SubName", p.sub))
						.append(el("Price", num(p.price))).append(el("ImageUrl", img(p.image))).append("</Product>");
			}
		}
		return sb.append("</Products></ROOT>").toString();
	}

	private String coupons(String mobile) {
		StringBuilder sb = new StringBuilder("<ROOT><Coupons>");
		for (Coupon c : seed.coupons) {
			if (mobile.equals(c.owner) && !c.used) {
				sb.append("<Coupon>").append(el("ID", "" + c.id)).append(el("Name", c.name)).append(el("Amount", num(c.amount)))
						.append(el("BeginDate", c.begin)).append(el("EndDate", c.end)).append("</Coupon>");
			}
		}
		return sb.append("</Coupons></ROOT>").toString();
	}

	// ---- orders

	private String orderAdd(Element r) {
		if (r == null) {
			return "MSG_FAIL";
		}
		User u = users.get(text(r, "MobileID"));
		if (u == null) {
			return "MSG_NOUSER";
		}
		Order o = new Order();
		o.person = text(r, "ContactPerson");
		o.phone = text(r, "ContactNumber");
		o.address = text(r, "Address");
		if (o.person.isEmpty() || o.phone.isEmpty() || o.address.isEmpty()) {
			return "MSG_FAIL";
		}
		o.goods = BigDecimal.ZERO;
		NodeList ps = r.getElementsByTagName("Product");
		for (int i = 0; i < ps.getLength(); i++) {
			Item it = new Item();
			try {
				it.amount = Integer.parseInt(text((Element) ps.item(i), "AMOUNT"));
				int id = Integer.parseInt(text((Element) ps.item(i), "ID"));
				for (Product p : seed.products) {
					if (p.id == id) {
						it.product = p;
					}
				}
			} catch (NumberFormatException e) {
				return "MSG_FAIL";
			}
			if (it.product == null || it.amount <= 0) {
				return "MSG_FAIL";
			}
			o.items.add(it);
			o.goods = o.goods.add(it.product.price.multiply(new BigDecimal(it.amount)));
		}
		if (o.items.isEmpty()) {
			return "MSG_FAIL";
		}
		o.fee = o.goods.compareTo(FREE_FROM) < 0 ? FEE : BigDecimal.ZERO;
		o.reduce = BigDecimal.ZERO;
		String couponId = text(r, "couponid");
		if (!couponId.isEmpty()) {
			for (Coupon c : seed.coupons) {
				if (("" + c.id).equals(couponId) && u.mobile.equals(c.owner) && !c.used) {
					o.coupon = c;
				}
			}
			if (o.coupon == null) {
				return "MSG_COUPON";
			}
			o.reduce = o.coupon.amount.min(o.goods);
		}
		o.total = o.goods.add(o.fee).subtract(o.reduce);
		boolean byBalance = "1".equals(text(r, "BalanceUsed"));
		if (byBalance && u.balance.compareTo(o.total) < 0) {
			return "MSG_BALANCE";
		}
		Date now = new Date();
		o.guid = UUID.randomUUID().toString();
		o.number = new SimpleDateFormat("yyyyMMddHHmmss").format(now) + String.format("%04d", ++seq);
		o.date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now);
		o.mobile = u.mobile;
		o.payType = byBalance ? "PAY_YE" : text(r, "PaymentType");
		o.start = text(r, "StartDate");
		o.end = text(r, "EndDate");
		if (o.coupon != null) {
			o.coupon.used = true;
		}
		orders.add(o);
		if (byBalance) {
			u.balance = u.balance.subtract(o.total);
			o.pay = "PAY_FINISH";
			for (Salesman s : seed.salesmen) {
				notice("S" + s.account, "新订单" + o.number + "待接单：" + o.address);
			}
			return "MSG_SUCCESS";
		}
		return o.guid + ";" + num(o.total);
	}

	private String rechargeAdd(Element r) {
		Recharge c = new Recharge();
		try {
			c.mobile = text(r, "MobileID");
			c.amount = new BigDecimal(text(r, "Amount"));
		} catch (RuntimeException e) {
			return "MSG_FAIL";
		}
		if (!users.containsKey(c.mobile) || c.amount.signum() <= 0) {
			return "MSG_FAIL";
		}
		c.type = text(r, "PaymentType");
		c.id = "R" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", ++seq);
		recharges.add(c);
		return c.id + ";" + num(c.amount);
	}

	private Order order(String guid) {
		for (Order o : orders) {
			if (o.guid.equals(guid)) {
				return o;
			}
		}
		return null;
	}

	/** Takes a cancelled or refunded order out of the lists; its coupon can be used again. */
	private static void close(Order o) {
		o.open = false;
		if (o.coupon != null) {
			o.coupon.used = false;
		}
	}

	private String salesList(String account, String status) {
		List<Order> l = new ArrayList<Order>();
		for (Order o : orders) {
			if (o.open && "PAY_FINISH".equals(o.pay) && status.equals(o.status)
					&& (account == null ? o.holder == null : account.equals(o.holder))) {
				l.add(o);
			}
		}
		return orderList(l);
	}

	private String step(String account, String guid, String from, String to, String text) {
		Order o = order(guid);
		boolean salesman = false;
		for (Salesman s : seed.salesmen) {
			salesman |= s.account.equals(account);
		}
		if (!salesman || o == null || !o.open || !"PAY_FINISH".equals(o.pay) || !from.equals(o.status)
				|| !("MSG_WAIT".equals(from) ? o.holder == null : account.equals(o.holder))) {
			return "FAIL";
		}
		o.holder = account;
		o.status = to;
		notice("U" + o.mobile, "您的订单" + o.number + text);
		return "SUCCESS";
	}

	private String orderList(List<Order> l) {
		StringBuilder sb = new StringBuilder("<ROOT><OrderList>");
		for (Order o : l) {
			sb.append("<Order>").append(el("OrderGuid", o.guid)).append(el("OrderNumber", o.number)).append(el("PaymentType", o.payType))
					.append(el("PaymentDate", o.date)).append(el("ContactPerson", o.person)).append(el("ContactNumber", o.phone))
					.append(el("Address", o.address)).append(el("Collectionfee", num(o.fee))).append(el("TotalFee", num(o.total)))
					.append(el("ProductTotalFee", num(o.goods))).append(el("ReduceMoney", num(o.reduce))).append(el("Status", o.status))
					.append(el("PayStatus", o.pay)).append(el("Flag", o.open ? "1" : "0")).append(el("StartDate", o.start))
					.append(el("EndDate", o.end)).append("<Products>");
			for (Item it : o.items) {
				sb.append("<Product>").append(el("ProductName", it.product.name)).append(el("SubName", it.product.sub))
						.append(el("Price", num(it.product.price))).append(el("Amount", "" + it.amount))
						.append(el("ImageUrl", img(it.product.image))).append("</Product>");
			}
			sb.append("</Products></Order>");
		}
		return sb.append("</OrderList></ROOT>").toString();
	}

	// ---- notices: each pending one is handed out once

	private void notice(String key, String text) {
		List<String> l = notices.get(key);
		if (l == null) {
			notices.put(key, l = new ArrayList<String>());
		}
		l.add(text);
	}

	private String notices(String key) {
		List<String> l = notices.remove(key);
		if (l == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder("<ROOT><Messages>");
		for (String s : l) {
			sb.append(el("Message", s));
		}
		return sb.append("</Messages></ROOT>").toString();
	}

	// ---- helpers

	private static String str(Map<String, String> a, String name) {
		String v = a.get(name);
		return v == null ? "" : v;
	}

	/** The argument parsed as XML when its root has the given name, else null. */
	private static Element xml(String s, String root) {
		try {
			Element e = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(s.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
			return e.getNodeName().equals(root) ? e : null;
		} catch (Exception e) {
			return null;
		}
	}

	/** Trimmed text of the first descendant with that name, "" when there is none. */
	private static String text(Element e, String tag) {
		NodeList l = e.getElementsByTagName(tag);
		return l.getLength() == 0 ? "" : l.item(0).getTextContent().trim();
	}

	private static Element first(Element parent, String localName) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && (localName == null || localName.equals(n.getLocalName()))) {
				return (Element) n;
			}
		}
		return null;
	}

	private static String img(String name) {
		return BASE + "/img/" + name + ".png";
	}

	static String num(BigDecimal d) {
		return d.stripTrailingZeros().toPlainString();
	}

	static String el(String tag, String value) {
		return "<" + tag + ">" + esc(value == null ? "" : value) + "</" + tag + ">";
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
