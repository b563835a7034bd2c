// A stand-in for the app's backend (UrlConstants.URL actions, UrlConstants.PICURL pictures) and for the SMS gateway
// (xtx.telhk.cn / sms.example /sms.aspx), all on one port. State is kept in memory, seeded from seed.json beside this file.
package com.selrovio.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class StubServer {

	public static final String SEED = "stubs/server/com/selrovio/stub/seed.json";
	static final String[] DOCTOR = {"doctorID", "userName", "chatQQ", "telephone", "photoUrl", "departmentID", "departmentName",
			"technicalTitle", "hospitalID", "speciality", "recommendIndex"};
	static final String[] MEDICINE = {"id", "typeID", "shopID", "medicineName", "price", "spec", "isValid", "photoUrl"};
	static final String[] COMMENT = {"appContent", "appResult", "createTime", "itemID", "telephone"};
	static final Set<String> NEED_USER = new HashSet<>(Arrays.asList("setInterestedDoctor", "cancelInterestedDoctor",
			"getInterestedDoctor", "setRecordState", "saveQuestion", "getRecordList", "getRecordDetail", "setRecordAppraise",
			"getShoppingCart", "newShoppingCart", "editShoppingCart", "delShoppingCart", "getShoppingAddress",
			"newShoppingAddress", "delShoppingAddress", "newMedicineOrder", "getMedicineOrder", "setMedicineOrderStatus",
			"setMedicineOrderAppraise", "getMedicineOrderDetail", "getExpressInfo"));

	/** The state: every top-level array of the seed, by name (users, doctors, medicines, carts, orders, ...). */
	public final Map<String, List<JsonObject>> tables = new LinkedHashMap<>();
	/** Uploaded pictures by path; seededPictures holds the picture paths named in the seed (served as placeholders). */
	public final Map<String, byte[]> pictures = new HashMap<>();
	public final Set<String> seededPictures = new HashSet<>();
	/** Every SMS text received, per phone number, oldest first. */
	public final Map<String, List<String>> sms = new HashMap<>();
	private final Gson gson = new Gson();
	private HttpServer server;
	private ExecutorService pool;
	private int seq;

	public StubServer(Reader seed) {
		JsonObject root = JsonParser.parseReader(seed).getAsJsonObject();
		for (Map.Entry<String, JsonElement> e : root.entrySet()) {
			List<JsonObject> rows = new ArrayList<>();
			for (JsonElement row : e.getValue().getAsJsonArray()) {
				rows.add(row.getAsJsonObject());
			}
			tables.put(e.getKey(), rows);
		}
		collectPictures(root);
	}

	/** Starts on the given port (0 = any free port) with the seed from system property server.seed, else SEED. */
	public static StubServer start(int port) throws IOException {
		File f = new File(System.getProperty("server.seed", SEED));
		InputStream in = f.exists() ? Files.newInputStream(f.toPath()) : StubServer.class.getResourceAsStream("seed.json");
		StubServer s;
		try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
			s = new StubServer(r);
		}
		s.server = HttpServer.create(new InetSocketAddress(port), 0);
		s.pool = Executors.newCachedThreadPool();
		s.server.setExecutor(s.pool);
		s.server.createContext("/", s::handle);
		s.server.start();
		return s;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		pool.shutdownNow();
	}

	public List<JsonObject> table(String name) {
		return tables.computeIfAbsent(name, k -> new ArrayList<>());
	}

	public synchronized String lastSms(String phone) {
		List<String> l = sms.get(phone);
		return l == null || l.isEmpty() ? null : l.get(l.size() - 1);
	}

	public static void main(String[] args) throws Exception {
		StubServer s = start(Integer.getInteger("server.port", 8080));
		JsonObject u = s.table("users").get(0);
		System.out.println("Stand-in backend on http://127.0.0.1:" + s.port() + "/ : actions POST /<name>.action, pictures GET /<path>,"
				+ " SMS gateway POST /sms.aspx (seed " + System.getProperty("server.seed", SEED) + ")");
		System.out.println("Patient account: " + str(u, "telephone") + " / " + str(u, "password"));
		for (Map.Entry<String, List<JsonObject>> e : s.tables.entrySet()) {
			System.out.println("  " + e.getKey() + ": " + e.getValue().size());
		}
		Thread.currentThread().join();
	}

	private void handle(HttpExchange x) throws IOException {
		String path = x.getRequestURI().getPath().substring(1);
		try {
			if (path.equals("sms.aspx")) {
				Map<String, String> q = form(x.getRequestURI().getRawQuery());
				String phone = q.getOrDefault("mobile", "");
				if (phone.isEmpty()) {
					send(x, 400, "text/plain", "no mobile".getBytes(StandardCharsets.UTF_8));
					return;
				}
				synchronized (this) {
					sms.computeIfAbsent(phone, k -> new ArrayList<>()).add(q.getOrDefault("content", ""));
				}
				System.out.println("[SMS to " + phone + "] " + q.get("content"));
				send(x, 200, "text/plain", "Success".getBytes(StandardCharsets.UTF_8));
			} else if (path.endsWith(".action") && x.getRequestMethod().equals("POST")) {
				Map<String, String> f = form(new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
				JsonObject env = JsonParser.parseString(f.getOrDefault("jsonParam", "{}")).getAsJsonObject();
				JsonObject p = env.has("param") && env.get("param").isJsonObject() ? env.getAsJsonObject("param") : new JsonObject();
				String uid = env.has("limit") ? str(env.getAsJsonObject("limit"), "uid") : "";
				JsonObject reply;
				synchronized (this) {
					reply = act(path.substring(0, path.length() - 7), p, find("users", "uid", uid), f.get("data"));
				}
				if (reply == null) {
					send(x, 404, "text/plain", new byte[0]);
				} else {
					send(x, 200, "application/json;charset=UTF-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
				}
			} else {
				byte[] b;
				synchronized (this) {
					b = pictures.get(path);
				}
				if (b == null && seededPictures.contains(path)) {
					b = png(path);
				}
				if (b == null) {
					send(x, 404, "text/plain", new byte[0]);
				} else {
					send(x, 200, path.endsWith(".png") ? "image/png" : "image/jpeg", b);
				}
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(x, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** One backend action; null for an action this backend does not have. */
	JsonObject act(String action, JsonObject p, JsonObject me, String upload) {
		if (NEED_USER.contains(action) && me == null) {
			return reply(3, null, 0);
		}
		String uid = me == null ? "" : str(me, "uid");
		switch (action) {
		case "getLoginPatient": {
			JsonObject u = find("users", "telephone", str(p, "telephone"));
			if (u == null) {
				return reply(1, null, 0);
			}
			if (!str(u, "password").equals(str(p, "password"))) {
				return reply(2, null, 0);
			}
			return ok(pick(u, "uid", "userName", "telephone", "photoUrl", "chatQQ", "chatPassword"));
		}
		case "setRegisterPatient": {
			String tel = str(p, "telephone");
			if (find("users", "telephone", tel) != null) {
				return reply(1, null, 0);
			}
			JsonObject u = new JsonObject();
			u.addProperty("uid", "" + nextId("users", "uid"));
			u.addProperty("telephone", tel);
			u.addProperty("password", str(p, "password"));
			u.addProperty("userName", str(p, "userName"));
			u.addProperty("refereeQQ", str(p, "refereeQQ"));
			u.addProperty("photoUrl", "");
			u.addProperty("chatQQ", tel + "1");
			u.addProperty("chatPassword", str(p, "password"));
			table("users").add(u);
			return ok(null);
		}
		case "modifyPassword": {
			JsonObject u = find("users", "telephone", str(p, "telephone"));
			if (u == null) {
				return reply(1, null, 0);
			}
			u.addProperty("password", str(p, "password"));
			return ok(null);
		}
		case "getRecommendDoctor": {
			List<JsonObject> all = new ArrayList<>(table("doctors"));
			all.sort((a, b) -> Double.compare(Double.parseDouble(str(b, "recommendIndex")), Double.parseDouble(str(a, "recommendIndex"))));
			JsonArray out = new JsonArray();
			for (JsonObject d : all.subList(0, Math.min(4, all.size()))) {
				out.add(doctor(d));
			}
			return ok(out);
		}
		case "getDoctorList": {
			String city = cityName(str(p, "areaName")), area = str(p, "areaID"), hosp = str(p, "hospitalID"), dep = str(p, "departmentID");
			List<JsonElement> out = new ArrayList<>();
			for (JsonObject d : table("doctors")) {
				JsonObject h = find("hospitals", "hospitalID", str(d, "hospitalID"));
				JsonObject a = find("areas", "areaID", str(h, "areaID"));
				if ((city.isEmpty() || city.equals(cityName(str(a, "city")))) && (area.isEmpty() || area.equals(str(a, "areaID")))
						&& (hosp.isEmpty() || hosp.equals(str(h, "hospitalID")))
						&& (dep.isEmpty() || dep.equals("1") || dep.equals(str(d, "departmentID")))) {
					out.add(doctor(d));
				}
			}
			return page(out, p);
		}
		case "getAreaList": {
			String city = cityName(str(p, "areaName"));
			JsonArray out = new JsonArray();
			for (JsonObject a : table("areas")) {
				if (city.isEmpty() || city.equals(cityName(str(a, "city")))) {
					JsonObject o = pick(a, "areaID", "areaName");
					o.addProperty("hospitalCount", where("hospitals", "areaID", str(a, "areaID")).size());
					out.add(o);
				}
			}
			return ok(out);
		}
		case "getHospitalList": {
			JsonArray out = new JsonArray();
			for (JsonObject h : where("hospitals", "areaID", str(p, "areaID"))) {
				out.add(pick(h, "hospitalID", "hospitalName", "areaID"));
			}
			return ok(out);
		}
		case "getDoctorDetail": {
			JsonObject d = find("doctors", "doctorID", str(p, "doctorID"));
			if (d == null) {
				return reply(1, null, 0);
			}
			JsonObject o = d.getAsJsonObject("detail").deepCopy();
			o.add("recommendIndex", d.get("recommendIndex"));
			o.add("speciality", d.get("speciality"));
			o.addProperty("isBool", followOf(uid, str(d, "doctorID")) == null ? 0 : 1);
			List<JsonObject> r = newestFirst(where("doctorRatings", "doctorID", str(d, "doctorID")), "createTime");
			o.addProperty("appCount", r.size());
			JsonArray g = new JsonArray();
			for (JsonObject c : r.subList(0, Math.min(3, r.size()))) {
				g.add(pick(c, COMMENT));
			}
			o.add("gList", g);
			return ok(o);
		}
		case "setInterestedDoctor": {
			String id = str(p, "doctorID");
			if (find("doctors", "doctorID", id) == null) {
				return reply(1, null, 0);
			}
			if (followOf(uid, id) == null) {
				JsonObject f = new JsonObject();
				f.addProperty("uid", uid);
				f.addProperty("doctorID", id);
				table("follows").add(f);
			}
			return ok(null);
		}
		case "cancelInterestedDoctor": {
			JsonObject f = followOf(uid, str(p, "doctorID"));
			if (f == null) {
				return reply(1, null, 0);
			}
			table("follows").remove(f);
			return ok(null);
		}
		case "getInterestedDoctor": {
			JsonArray out = new JsonArray();
			for (JsonObject f : where("follows", "uid", uid)) {
				out.add(doctor(find("doctors", "doctorID", str(f, "doctorID"))));
			}
			return ok(out);
		}
		case "getDoctorAppraise":
			return ok(appraise(where("doctorRatings", "doctorID", str(p, "doctorID"))));
		case "setRecordState": {
			JsonObject d = find("doctors", "doctorID", str(p, "doctorID"));
			if (d == null || str(p, "orderID").isEmpty()) {
				return reply(1, null, 0);
			}
			JsonObject r = new JsonObject();
			r.addProperty("id", "" + nextId("records", "id"));
			r.addProperty("uid", uid);
			r.addProperty("doctorID", str(d, "doctorID"));
			r.addProperty("orderID", str(p, "orderID"));
			r.addProperty("patientQQ", str(p, "patientQQ"));
			r.addProperty("doctorQQ", str(p, "doctorQQ"));
			r.addProperty("status", 1);
			r.addProperty("createTime", now());
			table("records").add(r);
			return ok(null);
		}
		case "saveQuestion": {
			JsonObject q = pick(p, "departmentID", "questionDes");
			q.addProperty("id", nextId("questions", "id"));
			q.addProperty("uid", uid);
			q.addProperty("createTime", now());
			table("questions").add(q);
			return ok(null);
		}
		case "getRecordList": {
			List<JsonElement> out = new ArrayList<>();
			for (JsonObject r : newestFirst(where("records", "uid", uid), "createTime")) {
				JsonObject o = pick(r, "id", "orderID", "doctorID", "status", "createTime");
				JsonObject d = find("doctors", "doctorID", str(r, "doctorID"));
				o.add("photoUrl", d.get("photoUrl"));
				o.add("doctorName", d.get("userName"));
				List<JsonObject> m = where("messages", "orderID", str(r, "orderID"));
				o.addProperty("firstRecord", m.isEmpty() ? "" : str(m.get(0), "msg"));
				out.add(o);
			}
			return page(out, p);
		}
		case "getRecordDetail": {
			JsonObject r = find("records", "orderID", str(p, "orderID"));
			if (r == null || !str(r, "uid").equals(uid)) {
				return reply(1, null, 0);
			}
			List<JsonElement> out = new ArrayList<>();
			for (JsonObject m : where("messages", "orderID", str(r, "orderID"))) {
				out.add(pick(m, "id", "fromQQ", "toQQ", "msg", "createTime"));
			}
			return page(out, p);
		}
		case "setRecordAppraise": {
			JsonObject r = find("records", "id", str(p, "recordID"));
			if (r == null || !str(r, "uid").equals(uid) || !str(r, "status").equals("3")) {
				return reply(1, null, 0);
			}
			JsonObject a = rating(me, p);
			a.add("doctorID", r.get("doctorID"));
			a.add("recordID", r.get("id"));
			table("doctorRatings").add(a);
			r.addProperty("status", 4);
			return ok(null);
		}
		case "getMedicineModule": {
			JsonArray out = new JsonArray();
			for (JsonObject m : table("modules")) {
				out.add(pick(m, "id", "moduleName"));
			}
			return ok(out);
		}
		case "getMedicineType": {
			JsonArray out = new JsonArray();
			for (JsonObject t : where("types", "moduleID", str(p, "moduleID"))) {
				out.add(pick(t, "id", "moduleID", "typeName", "photoUrl"));
			}
			return ok(out);
		}
		case "getMedicineList": {
			List<JsonElement> out = new ArrayList<>();
			for (JsonObject m : where("medicines", "typeID", str(p, "typeID"))) {
				out.add(medicine(m));
			}
			return page(out, p);
		}
		case "getMedicineDetail": {
			JsonObject m = find("medicines", "id", str(p, "id"));
			if (m == null) {
				return reply(1, null, 0);
			}
			JsonObject o = new JsonObject();
			JsonArray img = new JsonArray();
			for (JsonElement e : m.getAsJsonArray("images")) {
				JsonObject i = new JsonObject();
				i.add("imageUrl", e);
				img.add(i);
			}
			o.add("image", img);
			o.add("gList", appraise(where("medicineRatings", "medicineID", str(m, "id"))).get("gList"));
			return ok(o);
		}
		case "getMedicineAppraise":
			return ok(appraise(where("medicineRatings", "medicineID", str(p, "id"))));
		case "getMedicineITDetail": {
			JsonObject m = find("medicines", "id", str(p, "id"));
			if (m == null) {
				return reply(1, null, 0);
			}
			JsonObject o = m.getAsJsonObject("itDetail").deepCopy();
			o.add("medicineName", m.get("medicineName"));
			o.add("spec", m.get("spec"));
			return ok(o);
		}
		case "queryMedicineKeyword": {
			Set<String> ids = new HashSet<>();
			for (JsonObject m : table("medicines")) {
				if (str(m, "medicineName").contains(str(p, "keyword"))) {
					for (JsonElement k : m.getAsJsonArray("keywords")) {
						ids.add(k.getAsString());
					}
				}
			}
			JsonArray out = new JsonArray();
			for (JsonObject k : table("keywords")) {
				if (ids.contains(str(k, "queryID"))) {
					out.add(pick(k, "queryID", "word"));
				}
			}
			return ok(out);
		}
		case "queryMedicine": {
			JsonArray out = new JsonArray();
			for (JsonObject m : table("medicines")) {
				for (JsonElement k : m.getAsJsonArray("keywords")) {
					if (k.getAsString().equals(str(p, "queryID"))) {
						out.add(medicine(m));
					}
				}
			}
			return reply(0, out, out.size());
		}
		case "getShoppingCart": {
			Map<String, JsonObject> shops = new LinkedHashMap<>();
			List<JsonObject> lines = where("carts", "uid", uid);
			for (JsonObject c : lines) {
				JsonObject m = find("medicines", "id", str(c, "id"));
				JsonObject shop = shops.get(str(m, "shopID"));
				if (shop == null) {
					shop = new JsonObject();
					shop.add("shopID", m.get("shopID"));
					shop.add("shop", find("shops", "shopID", str(m, "shopID")).get("shopName"));
					shop.add("medicine", new JsonArray());
					shops.put(str(m, "shopID"), shop);
				}
				JsonObject line = pick(m, "id", "medicineName", "price", "spec", "isValid", "photoUrl");
				line.add("quantity", c.get("quantity"));
				shop.getAsJsonArray("medicine").add(line);
			}
			JsonArray out = new JsonArray();
			shops.values().forEach(out::add);
			return reply(0, out, lines.size());
		}
		case "newShoppingCart": {
			JsonObject m = find("medicines", "id", str(p, "medicineID"));
			int q = num(p, "quantity");
			if (m == null || q <= 0) {
				return reply(1, null, 0);
			}
			if (num(m, "isValid") == 0) {
				return reply(2, null, 0);
			}
			JsonObject c = cartLine(uid, str(m, "id"));
			if (c == null) {
				c = new JsonObject();
				c.addProperty("uid", uid);
				c.add("id", m.get("id"));
				c.addProperty("quantity", 0);
				table("carts").add(c);
			}
			c.addProperty("quantity", num(c, "quantity") + q);
			return ok(null);
		}
		case "editShoppingCart": {
			JsonObject c = cartLine(uid, str(p, "id"));
			if (c == null || num(p, "quantity") < 0) {
				return reply(1, null, 0);
			}
			c.addProperty("quantity", num(p, "quantity"));
			return ok(null);
		}
		case "delShoppingCart": {
			JsonObject c = cartLine(uid, str(p, "id"));
			if (c == null) {
				return reply(1, null, 0);
			}
			table("carts").remove(c);
			return ok(null);
		}
		case "getShoppingAddress": {
			JsonArray out = new JsonArray();
			for (JsonObject a : where("addresses", "uid", uid)) {
				out.add(pick(a, "id", "name", "telephone", "address"));
			}
			return ok(out);
		}
		case "newShoppingAddress": {
			JsonObject a = pick(p, "name", "telephone", "address");
			a.addProperty("id", nextId("addresses", "id"));
			a.addProperty("uid", uid);
			table("addresses").add(a);
			return ok(null);
		}
		case "delShoppingAddress": {
			JsonObject a = addressOf(uid, str(p, "id"));
			if (a == null) {
				return reply(1, null, 0);
			}
			table("addresses").remove(a);
			return ok(null);
		}
		case "newMedicineOrder": {
			JsonObject a = addressOf(uid, str(p, "addressID"));
			JsonArray items = new JsonArray();
			List<JsonObject> used = new ArrayList<>();
			double sum = 0;
			for (String id : str(p, "cartIDList").split(",")) {
				JsonObject c = cartLine(uid, id.trim());
				if (c != null && num(c, "quantity") > 0) {
					JsonObject m = find("medicines", "id", str(c, "id"));
					JsonObject item = pick(m, "id", "medicineName", "photoUrl", "price", "spec", "isValid");
					item.add("quantity", c.get("quantity"));
					items.add(item);
					used.add(c);
					sum += m.get("price").getAsDouble() * num(c, "quantity");
				}
			}
			if (a == null || items.size() == 0) {
				return reply(1, null, 0);
			}
			table("carts").removeAll(used);
			JsonObject o = new JsonObject();
			o.addProperty("orderID", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%03d", ++seq % 1000));
			o.addProperty("uid", uid);
			o.addProperty("status", 1);
			o.addProperty("creatTime", now());
			o.addProperty("paySum", String.format("%.2f", sum));
			o.addProperty("transitPay", num(p, "transitPay"));
			o.add("addressID", a.get("id"));
			o.add("name", a.get("name"));
			o.add("telephone", a.get("telephone"));
			o.add("address", a.get("address"));
			o.addProperty("invoiceType", num(p, "invoiceType"));
			o.addProperty("invoiceTitle", str(p, "invoiceTitle"));
			o.addProperty("invoiceID", num(p, "invoiceID"));
			o.add("medichine", items);
			table("orders").add(o);
			return ok(o.get("orderID"));
		}
		case "getMedicineOrder": {
			List<JsonElement> out = new ArrayList<>();
			for (JsonObject o : newestFirst(where("orders", "uid", uid), "creatTime")) {
				if (num(p, "status") == 0 || num(p, "status") == num(o, "status")) {
					out.add(pick(o, "orderID", "paySum", "status", "creatTime", "transitPay", "medichine"));
				}
			}
			return page(out, p);
		}
		case "setMedicineOrderStatus": {
			JsonObject o = orderOf(uid, str(p, "orderID"));
			int st = num(p, "status");
			if (o == null || st < 1 || st > 7) {
				return reply(1, null, 0);
			}
			o.addProperty("status", st);
			return ok(null);
		}
		case "setMedicineOrderAppraise": {
			JsonObject o = orderOf(uid, str(p, "orderID"));
			if (o == null || num(o, "status") != 4) {
				return reply(1, null, 0);
			}
			Set<String> ids = new HashSet<>();
			for (JsonElement m : o.getAsJsonArray("medichine")) {
				ids.add(str(m.getAsJsonObject(), "id"));
			}
			JsonArray given = p.has("appraise") && p.get("appraise").isJsonArray() ? p.getAsJsonArray("appraise") : new JsonArray();
			for (JsonElement e : given) {
				JsonObject a = rating(me, e.getAsJsonObject());
				if (ids.contains(str(a, "medicineID"))) {
					a.add("orderID", o.get("orderID"));
					table("medicineRatings").add(a);
				}
			}
			o.addProperty("status", 5);
			return ok(null);
		}
		case "getMedicineOrderDetail": {
			JsonObject o = orderOf(uid, str(p, "orderID"));
			return o == null ? reply(1, null, 0) : ok(pick(o, "orderID", "paySum", "status", "transitPay", "name", "telephone",
					"address", "invoiceType", "invoiceTitle", "invoiceID"));
		}
		case "getExpressInfo": {
			JsonObject o = orderOf(uid, str(p, "orderID"));
			if (o == null) {
				return reply(1, null, 0);
			}
			return o.has("express") ? ok(o.get("express")) : reply(2, null, 0);
		}
		case "setFeedbackInfo": {
			JsonObject f = pick(p, "telephone", "imgUrl", "userType", "message");
			f.addProperty("id", nextId("feedback", "id"));
			f.addProperty("uid", uid);
			f.addProperty("createTime", now());
			table("feedback").add(f);
			return ok(f.get("imgUrl"));
		}
		case "imageSave": {
			byte[] b;
			try {
				b = Base64.getMimeDecoder().decode(upload == null ? "" : upload);
			} catch (IllegalArgumentException e) {
				b = new byte[0];
			}
			if (b.length == 0) {
				return reply(1, null, 0);
			}
			String suffix = str(p, "suffix").isEmpty() ? "jpg" : str(p, "suffix");
			String path = "upload/feedback/" + (pictures.size() + 1) + "_" + System.currentTimeMillis() + "." + suffix;
			pictures.put(path, b);
			return ok(gson.toJsonTree(path));
		}
		default:
			return null;
		}
	}

	// ---- helpers over the tables

	static String str(JsonObject o, String k) {
		JsonElement e = o == null ? null : o.get(k);
		return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	static int num(JsonObject o, String k) {
		try {
			return (int) Double.parseDouble(str(o, k));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	List<JsonObject> where(String table, String key, String value) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject o : table(table)) {
			if (str(o, key).equals(value)) {
				out.add(o);
			}
		}
		return out;
	}

	JsonObject find(String table, String key, String value) {
		List<JsonObject> l = where(table, key, value);
		return l.isEmpty() ? null : l.get(0);
	}

	JsonObject followOf(String uid, String doctorID) {
		for (JsonObject f : where("follows", "uid", uid)) {
			if (str(f, "doctorID").equals(doctorID)) {
				return f;
			}
		}
		return null;
	}

	JsonObject cartLine(String uid, String id) {
		for (JsonObject c : where("carts", "uid", uid)) {
			if (str(c, "id").equals(id)) {
				return c;
			}
		}
		return null;
	}

	JsonObject addressOf(String uid, String id) {
		JsonObject a = find("addresses", "id", id);
		return a != null && str(a, "uid").equals(uid) ? a : null;
	}

	JsonObject orderOf(String uid, String orderID) {
		JsonObject o = find("orders", "orderID", orderID);
		return o != null && str(o, "uid").equals(uid) ? o : null;
	}

	int nextId(String table, String key) {
		int max = 0;
		for (JsonObject o : table(table)) {
			max = Math.max(max, num(o, key));
		}
		return max + 1;
	}

	static JsonObject pick(JsonObject o, String... keys) {
		JsonObject out = new JsonObject();
		for (String k : keys) {
			if (o.has(k)) {
				out.add(k, o.get(k).deepCopy());
			}
		}
		return out;
	}

	static List<JsonObject> newestFirst(List<JsonObject> l, String timeKey) {
		List<JsonObject> out = new ArrayList<>(l);
		out.sort((a, b) -> str(b, timeKey).compareTo(str(a, timeKey)));
		return out;
	}

	static String cityName(String s) {
		return s.endsWith("市") ? s.substring(0, s.length() - 1) : s;
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	JsonObject doctor(JsonObject d) {
		JsonObject o = pick(d, DOCTOR);
		o.add("hospitalName", find("hospitals", "hospitalID", str(d, "hospitalID")).get("hospitalName"));
		return o;
	}

	JsonObject medicine(JsonObject m) {
		JsonObject o = pick(m, MEDICINE);
		// the product list shows quantity as the number of comments
		o.addProperty("quantity", where("medicineRatings", "medicineID", str(m, "id")).size());
		return o;
	}

	/** A stored rating from the user's appraisal params (appContent, appResult 1 good / 2 medium / 3 bad, itemID). */
	static JsonObject rating(JsonObject me, JsonObject p) {
		JsonObject a = pick(p, "medicineID", "appContent", "appResult", "itemID");
		a.add("telephone", me.get("telephone"));
		a.addProperty("createTime", now());
		return a;
	}

	static JsonObject appraise(List<JsonObject> ratings) {
		JsonObject o = new JsonObject();
		JsonArray[] lists = {new JsonArray(), new JsonArray(), new JsonArray()};
		for (JsonObject r : newestFirst(ratings, "createTime")) {
			int k = num(r, "appResult");
			if (k >= 1 && k <= 3) {
				lists[k - 1].add(pick(r, COMMENT));
			}
		}
		o.addProperty("appCount", ratings.size());
		o.addProperty("appGood", lists[0].size());
		o.addProperty("appCommon", lists[1].size());
		o.addProperty("appBad", lists[2].size());
		o.add("gList", lists[0]);
		o.add("mList", lists[1]);
		o.add("bList", lists[2]);
		return o;
	}

	static JsonObject reply(int code, JsonElement data, int recordCount) {
		JsonObject r = new JsonObject();
		r.addProperty("code", code);
		r.addProperty("recordCount", recordCount);
		if (data != null) {
			r.add("data", data);
		}
		return r;
	}

	static JsonObject ok(JsonElement data) {
		return reply(0, data, data != null && data.isJsonArray() ? data.getAsJsonArray().size() : 0);
	}

	/** page (from 1) and pageSize of the list, recordCount = the whole list. */
	static JsonObject page(List<JsonElement> all, JsonObject p) {
		int size = num(p, "pageSize") > 0 ? num(p, "pageSize") : 10;
		int from = Math.min(all.size(), (Math.max(1, num(p, "page")) - 1) * size);
		JsonArray out = new JsonArray();
		all.subList(from, Math.min(all.size(), from + size)).forEach(out::add);
		return reply(0, out, all.size());
	}

	// ---- HTTP plumbing and pictures

	static Map<String, String> form(String s) {
		Map<String, String> m = new HashMap<>();
		if (s != null) {
			for (String kv : s.split("&")) {
				int i = kv.indexOf('=');
				if (i > 0) {
					m.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return m;
	}

	static void send(HttpExchange x, int status, String type, byte[] body) throws IOException {
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = x.getResponseBody()) {
			out.write(body);
		}
	}

	private void collectPictures(JsonElement e) {
		if (e.isJsonObject()) {
			e.getAsJsonObject().entrySet().forEach(c -> collectPictures(c.getValue()));
		} else if (e.isJsonArray()) {
			e.getAsJsonArray().forEach(this::collectPictures);
		} else if (e.isJsonPrimitive() && e.getAsString().matches("upload/.+\\.(png|jpg)")) {
			seededPictures.add(e.getAsString());
		}
	}

	/** A plain placeholder PNG: a 120px square in one colour derived from the path. */
	static byte[] png(String path) throws IOException {
		int n = 120, rgb = (path.hashCode() & 0x7f7f7f) + 0x404040;
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < n; y++) {
			raw.write(0);
			for (int x = 0; x < n; x++) {
				raw.write(rgb >> 16);
				raw.write(rgb >> 8 & 255);
				raw.write(rgb & 255);
			}
		}
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
			d.write(raw.toByteArray());
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
		chunk(out, "IHDR", new byte[] {0, 0, 0, (byte) n, 0, 0, 0, (byte) n, 8, 2, 0, 0, 0});
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		DataOutputStream d = new DataOutputStream(out);
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		d.writeInt(data.length);
		d.write(t);
		d.write(data);
		d.writeInt((int) crc.getValue());
	}
}
