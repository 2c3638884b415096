/*
 * Stand-in for the app's servers, which can't be had here: one small HTTP server on 127.0.0.1 (a
 * free port) that answers the two SOAP services (GanzhouLifeServices and the gateway), the article
 * and store pages, the LingTu reverse geocoding and the photo upload, and serves the files that the
 * app downloads, all from the data in stubs/data (stub-data.xml and files/). start() points the
 * app's settings (the system properties ganzhoulife.server and ganzhoulife.gateway) at it.
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import javax.xml.parsers.DocumentBuilderFactory;

public class StubServer {
	private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	/** The gateway's request signature salt, as the app signs with it. */
	private static final String CLIENT_HASH_SALT = "CLIENT_HASH_SALT";
	private static StubServer running;

	/** The rows of each table, in the data file's order. */
	private final Map<String, List<Map<String, String>>> tables = new HashMap<>();
	private final File files;
	private final File uploads;
	private final HttpServer server;
	private int nextId = 1000;
	private volatile boolean down;

	/** Starts the server once per JVM, and points the app at it. */
	public static synchronized StubServer start() throws Exception {
		if (running == null) {
			running = new StubServer(new File(System.getProperty("stub.data", "stubs/data")));
			String address = "127.0.0.1:" + running.server.getAddress().getPort();
			System.setProperty("ganzhoulife.server", address);
			System.setProperty("ganzhoulife.gateway", address);
		}
		return running;
	}

	private StubServer(File data) throws Exception {
		files = new File(data, "files");
		uploads = Files.createTempDirectory("stub-uploads").toFile();
		NodeList rows = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new File(data, "stub-data.xml")).getDocumentElement().getChildNodes();
		for (int i = 0; i < rows.getLength(); i++) {
			if (rows.item(i) instanceof Element) {
				Element row = (Element) rows.item(i);
				Map<String, String> values = new LinkedHashMap<>();
				NamedNodeMap attributes = row.getAttributes();
				for (int j = 0; j < attributes.getLength(); j++) {
					values.put(attributes.item(j).getNodeName(), attributes.item(j).getNodeValue());
				}
				values.put("#table", row.getTagName());
				table(row.getTagName()).add(values);
			}
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** While down, every request is answered 503 (an outage). */
	public void setDown(boolean down) {
		this.down = down;
	}

	private synchronized List<Map<String, String>> table(String name) {
		return tables.computeIfAbsent(name, k -> new ArrayList<>());
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
		byte[] body = exchange.getRequestBody().readAllBytes();
		try {
			if (down) {
				send(exchange, 503, new byte[0], "text/plain");
			} else if (exchange.getRequestHeaders().containsKey("SOAPAction")) {
				soap(exchange, body);
			} else if (path.startsWith("/files/")) {
				File file = new File(path.startsWith("/files/upload-") ? uploads : files, path.substring(7));
				send(exchange, file.isFile() ? 200 : 404, file.isFile() ? Files.readAllBytes(file.toPath())
						: new byte[0], "application/octet-stream");
			} else if (path.equals("/user/wapContent.aspx")) {
				Map<String, String> item = find("contentItem", row -> row.get("url").equals(query.get("id")));
				page(exchange, item, item == null ? null : item.get("title"), "summay");
			} else if (path.equals("/show.php")) {
				Map<String, String> store = null;
				for (String table : new String[] { "diningstore", "hotelstore", "placestore" }) {
					store = store != null ? store : find(table, row -> row.get("id").equals(query.get("id")));
				}
				page(exchange, store, store == null ? null : store.getOrDefault("name",
						store.getOrDefault("hotelname", store.get("placename"))), "address");
			} else if (path.equals("/lingtu/rgeo")) {
				send(exchange, 200, nearest(query).get("name").getBytes(StandardCharsets.UTF_8), "text/plain;charset=utf-8");
			} else if (path.equals("/photo/upload") && "POST".equals(exchange.getRequestMethod())) {
				upload(exchange, body);
			} else {
				send(exchange, 404, new byte[0], "text/plain");
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8), "text/plain");
		}
	}

	// ------------------------------------------------------------------ SOAP

	private void soap(HttpExchange exchange, byte[] body) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		Element request = firstElement(factory.newDocumentBuilder().parse(new ByteArrayInputStream(body))
				.getElementsByTagNameNS(ENV, "Body").item(0));
		Map<String, String> params = new HashMap<>();
		for (Node node = request.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element) {
				params.put(node.getLocalName(), node.getTextContent().trim());
			}
		}
		String method = request.getLocalName();
		String answer;
		try {
			answer = exchange.getRequestURI().getPath().contains("uppgatewayservice") ? gateway(method, params)
					: service(method, params);
		} catch (IllegalArgumentException e) {
			send(exchange, 500, envelope("<soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + escape(e.getMessage())
					+ "</faultstring></soap:Fault>"), "text/xml;charset=utf-8");
			return;
		}
		send(exchange, 200, envelope("<" + method + "Response><return>" + escape(answer == null ? "" : answer)
				+ "</return></" + method + "Response>"), "text/xml;charset=utf-8");
	}

	private static byte[] envelope(String body) {
		return ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + ENV + "\"><soap:Body>" + body
				+ "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
	}

	/** GanzhouLifeServices: each method's answer, null for none. */
	private synchronized String service(String method, Map<String, String> p) throws Exception {
		switch (method) {
		case "getNewVersion":
			return xml(find("version", row -> true));
		case "getContentItemList":
		case "getContentimpItemList":
			List<Map<String, String>> items = select("contentItem", row -> (method.equals("getContentItemList")
					? isAll(p.get("id")) || p.get("id").equals(row.get("category")) : "1".equals(row.get("important")))
					&& (isAll(p.get("latestime")) || row.get("createDate").compareTo(p.get("latestime")) <= 0));
			items.sort(Comparator.comparing((Map<String, String> row) -> row.get("createDate")).reversed());
			return response(page(items, p.get("startRow"), p.get("limitRow")));
		case "getPhotoList":
			return response(select("photo", row -> true));
		case "getdiningStore":
			return stores("diningstore", "name", p, row -> isAll(p.get("cuisineid")) || p.get("cuisineid").equals(row.get("cuisineid")));
		case "gethotelshop":
			return stores("hotelstore", "hotelname", p, row -> true);
		case "getplaceshop":
			return stores("placestore", "placename", p, row -> true);
		case "getDiningshopdetail":
			return xml(find("diningstore", row -> row.get("id").equals(p.get("id"))));
		case "getHotelstoredetail":
			return xml(find("hotelstore", row -> row.get("id").equals(p.get("id"))));
		case "getPlaceshopdetail":
		case "getHappyshopdetail":
			return xml(find("placestore", row -> row.get("id").equals(p.get("id"))));
		case "queryGongjijinList":
			return bound("gongjijin", p, "name", "sid");
		case "queryGasList":
			return bound("gas", p, "userName", "userCode");
		case "queryWaterList":
			return bound("water", p, "meterId", "userName");
		case "getWeizhangList":
			return bound("weizhang", p, "hpzl", "hphm", "fdjh");
		case "getPhoneCategorys":
			return response(select("phonecategory", row -> true));
		case "getPhoneList":
			return response(select("phone", row -> (isAll(p.get("id")) || p.get("id").equals(row.get("categoryid")))
					&& row.get("name").contains(p.get("keyword"))));
		case "getAppCatelogs":
			return response(select("appcatelog", row -> true));
		case "getAppList":
			return response(page(select("app", row -> (isAll(p.get("id")) || p.get("id").equals(row.get("catelogid")))
					&& row.get("name").contains(p.get("keyword"))), p.get("startrow"), p.get("limitrow")));
		case "get3gdetail":
			return xml(find("threeg", row -> row.get("id").equals(p.get("id"))));
		case "registeruser":
			if (find("user", row -> row.get("telephone").equals(p.get("telephone"))) != null
					|| p.get("telephone").isEmpty() || p.get("password").isEmpty()) {
				return null;
			}
			return add("user", p, "telephone", "password").get("id");
		case "userlogin":
			Map<String, String> user = find("user", row -> row.get("telephone").equals(p.get("telephone"))
					&& row.get("password").equals(p.get("password")));
			return user == null ? null : user.getOrDefault("name", user.get("telephone"));
		case "addship":
			return add("ship", p, "mmsi", "uid", "cname").get("id");
		case "bookorder":
			return add("bookorder", p, "type", "userid", "storeid", "goodid", "telephone", "contact", "yujitime",
					"renshu", "yudingoption", "seriesnumber", "remark").get("id");
		case "getbookorder":
			return response(select("bookorder", row -> row.get("telephone").equals(p.get("telephone"))
					&& ("1".equals(p.get("isLogin")) || row.get("contact").equals(p.get("contact")))));
		case "cancelbookorder":
			return removed(select("bookorder", row -> row.get("id").equals(p.get("orderid"))));
		case "getdiscountdetail":
			return response(select("discount", row -> row.get("storeid").equals(p.get("storeid"))
					&& row.get("storetype").equals(p.get("storetype"))));
		case "cancelbindservice":
			return removed(select("binding", row -> row.get("type").equals(p.get("type"))
					&& row.get("serailnumber").equals(p.get("serailnumber"))));
		case "getBusStation":
			return response(select("busstation", row -> true));
		case "getBusSchedule":
			return response(select("busschedule", row -> row.get("province").equals(p.get("province"))
					&& row.get("city").equals(p.get("city"))));
		case "getvideomonitor":
			return response(select("videomonitor", row -> true));
		default:
			throw new IllegalArgumentException("no method " + method);
		}
	}

	/** The gateway: checks the request's signature, then answers the method it names. */
	private synchronized String gateway(String method, Map<String, String> p) throws Exception {
		String param = p.get("param");
		byte[] digest = MessageDigest.getInstance("MD5").digest((param + CLIENT_HASH_SALT).getBytes(StandardCharsets.UTF_8));
		if (!"teleInterface".equals(method) || !Base64.getEncoder().encodeToString(digest).equals(p.get("clientHash"))) {
			throw new IllegalArgumentException("bad request or signature");
		}
		if (!"ElecArrearsQuery".equals(p.get("methodName"))) {
			throw new IllegalArgumentException("no gateway method " + p.get("methodName"));
		}
		String consNo = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(param.getBytes(StandardCharsets.UTF_8)))
				.getElementsByTagName("consNo").item(0).getTextContent();
		Map<String, String> arrears = find("elecarrears", row -> row.get("consNo").equals(consNo));
		return arrears == null ? null : "<Response>" + row("ElecArrears", arrears) + "</Response>";
	}

	/** The stores of table by area, the extra filter and keyword, with their distance from lat/lng, in the order asked, a page. */
	private String stores(String table, String nameField, Map<String, String> p, Predicate<Map<String, String>> filter) {
		double lat = Integer.parseInt(p.get("lat")) / 1E6, lng = Integer.parseInt(p.get("lng")) / 1E6;
		int radius = p.get("distance").isEmpty() ? 0 : Integer.parseInt(p.get("distance"));
		List<Map<String, String>> found = new ArrayList<>();
		for (Map<String, String> row : select(table, row -> (isAll(p.get("areaid")) || p.get("areaid").equals(row.get("areaid")))
				&& filter.test(row) && row.get(nameField).contains(p.get("keyword")))) {
			row = new LinkedHashMap<>(row);
			if (lat != 0 || lng != 0) {
				long meters = Math.round(distance(lat, lng, Double.parseDouble(row.get("lat")), Double.parseDouble(row.get("lng"))));
				if (radius > 0 && meters > radius) {
					continue;
				}
				row.put("distance", String.valueOf(meters));
			}
			found.add(row);
		}
		String order = p.getOrDefault("order", "");
		if (order.equals("discount") || order.equals("price")) {
			String field = order.equals("price") ? "prices" : "discount";
			found.sort(Comparator.comparingDouble(row -> Double.parseDouble(row.get(field).replaceAll("[^0-9.]", ""))));
		}
		return response(page(found, p.get("startrow"), p.get("limitrow")));
	}

	/** The rows of table matching the given parameters; with bindservice 1 the query is bound to the device's serial number. */
	private String bound(String table, Map<String, String> p, String... fields) {
		List<Map<String, String>> found = select(table, row -> {
			for (String field : fields) {
				if (!row.get(field).equals(p.get(field))) {
					return false;
				}
			}
			return true;
		});
		if (found.isEmpty()) {
			return null;
		}
		if ("1".equals(p.get("bindservice"))) {
			Map<String, String> binding = new HashMap<>(p);
			binding.put("type", table);
			add("binding", binding, "type", "serailnumber");
		}
		return response(found);
	}

	// ------------------------------------------------------------------ pages, geocoding, upload

	/** A page of row: its heading and its text field. */
	private void page(HttpExchange exchange, Map<String, String> row, String heading, String text) throws IOException {
		if (row == null) {
			send(exchange, 404, new byte[0], "text/html");
			return;
		}
		send(exchange, 200, ("<html><head><meta charset=\"utf-8\"><title>" + escape(heading) + "</title></head><body><h1>"
				+ escape(heading) + "</h1><p>" + escape(row.getOrDefault(text, "")) + "</p></body></html>")
				.getBytes(StandardCharsets.UTF_8), "text/html;charset=utf-8");
	}

	/** The place nearest to lat, lng (micro-degrees). */
	private Map<String, String> nearest(Map<String, String> query) {
		double lat = Integer.parseInt(query.get("lat")) / 1E6, lng = Integer.parseInt(query.get("lng")) / 1E6;
		return select("geoname", row -> true).stream().min(Comparator.comparingDouble(row -> distance(lat, lng,
				Double.parseDouble(row.get("lat")), Double.parseDouble(row.get("lng"))))).get();
	}

	/** Stores an uploaded photo (multipart form data), which then stands on the photo wall. */
	private synchronized void upload(HttpExchange exchange, byte[] body) throws IOException {
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		byte[] boundary = ("--" + type.substring(type.indexOf("boundary=") + 9)).getBytes(StandardCharsets.ISO_8859_1);
		Map<String, String> fields = new HashMap<>();
		byte[] image = null;
		for (int start = indexOf(body, boundary, 0); start >= 0;) {
			int next = indexOf(body, boundary, start + boundary.length);
			if (next < 0) {
				break;
			}
			int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
			byte[] content = java.util.Arrays.copyOfRange(body, headersEnd + 4, next - 2);
			String name = headers.replaceAll("(?s).*name=\"([^\"]*)\".*", "$1");
			if (headers.contains("filename=")) {
				image = content;
			} else {
				fields.put(name, new String(content, StandardCharsets.UTF_8));
			}
			start = next;
		}
		if (image == null || image.length == 0) {
			send(exchange, 400, "no file".getBytes(StandardCharsets.UTF_8), "text/plain");
			return;
		}
		String id = String.valueOf(nextId++);
		Files.write(new File(uploads, "upload-" + id + ".jpg").toPath(), image);
		fields.put("smallimage", "files/upload-" + id + ".jpg");
		fields.put("bigimage", "files/upload-" + id + ".jpg");
		add("photo", fields, "title", "smallimage", "bigimage", "userId");
		send(exchange, 200, id.getBytes(StandardCharsets.UTF_8), "text/plain");
	}

	private static int indexOf(byte[] data, byte[] part, int from) {
		outer: for (int i = from; i <= data.length - part.length; i++) {
			for (int j = 0; j < part.length; j++) {
				if (data[i + j] != part[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	// ------------------------------------------------------------------ tables

	private synchronized List<Map<String, String>> select(String table, Predicate<Map<String, String>> filter) {
		List<Map<String, String>> found = new ArrayList<>();
		for (Map<String, String> row : table(table)) {
			if (filter.test(row)) {
				found.add(row);
			}
		}
		return found;
	}

	/** The first row of table that passes filter, null when none. */
	private synchronized Map<String, String> find(String table, Predicate<Map<String, String>> filter) {
		List<Map<String, String>> found = select(table, filter);
		return found.isEmpty() ? null : found.get(0);
	}

	/** Adds a row to table with the given fields of p and a new id. */
	private synchronized Map<String, String> add(String table, Map<String, String> p, String... fields) {
		Map<String, String> row = new LinkedHashMap<>();
		row.put("id", String.valueOf(nextId++));
		for (String field : fields) {
			row.put(field, p.getOrDefault(field, ""));
		}
		row.put("#table", table);
		table(table).add(row);
		return row;
	}

	/** Removes the rows found; their number, null when none. */
	private synchronized String removed(List<Map<String, String>> found) {
		for (Map<String, String> row : found) {
			table(row.get("#table")).remove(row);
		}
		return found.isEmpty() ? null : String.valueOf(found.size());
	}

	private static List<Map<String, String>> page(List<Map<String, String>> rows, String startRow, String limitRow) {
		int start = Math.min(rows.size(), Integer.parseInt(startRow));
		return rows.subList(start, Math.min(rows.size(), start + Integer.parseInt(limitRow)));
	}

	private static boolean isAll(String value) {
		return value == null || value.isEmpty() || value.equals("0");
	}

	private static double distance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 6371000 * 2 * Math.asin(Math.sqrt(a));
	}

	// ------------------------------------------------------------------ XML and HTTP

	private static String response(List<Map<String, String>> rows) {
		StringBuilder xml = new StringBuilder("<response>");
		for (Map<String, String> row : rows) {
			xml.append(row(row.get("#table"), row));
		}
		return xml.append("</response>").toString();
	}

	private static String xml(Map<String, String> row) {
		return row == null ? null : row(row.get("#table"), row);
	}

	private static String row(String tag, Map<String, String> row) {
		StringBuilder xml = new StringBuilder("<" + tag);
		for (Map.Entry<String, String> field : row.entrySet()) {
			if (!field.getKey().startsWith("#")) {
				xml.append(' ').append(field.getKey()).append("=\"").append(escape(field.getValue())).append('"');
			}
		}
		return xml.append("/>").toString();
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static Element firstElement(Node parent) {
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element) {
				return (Element) node;
			}
		}
		return null;
	}

	private static Map<String, String> parseQuery(String raw) throws IOException {
		Map<String, String> query = new HashMap<>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				String[] kv = pair.split("=", 2);
				query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
			}
		}
		return query;
	}

	private static void send(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
