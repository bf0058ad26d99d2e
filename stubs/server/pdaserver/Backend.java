/*
 * Stands in for the app's back-end server (/hankookpda): written for this project from the app's
 * requests and the replies its code reads. Holds departments, devices, specs, tyres, orders, agent
 * outbound documents and movement records in memory, loaded from stubs/server/seed.json, and
 * answers every path the app's reachable code posts to. Every count and list is computed from the
 * movement records; see PdaServer for the HTTP side.
 */
package pdaserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.function.Predicate;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class Backend {

	static final TimeZone TZ = TimeZone.getDefault();
	/** Outbound flows that a return can undo: factory, logistics centre, agent. */
	private static final List<String> OUT = Arrays.asList("1011", "1021", "1031");

	/** A request the server refuses as a whole; the message goes back as the error data. */
	static final class Fail extends RuntimeException {
		Fail(String msg) {
			super(msg);
		}
	}

	static final class Dept {
		String code, name, type, sgsr, pwd;
		List<String> menus = new ArrayList<>();
	}

	static final class Order {
		String no, date, type, from, to;
		boolean imp;
		Map<String, Integer> lines = new LinkedHashMap<>();
	}

	/** loc = holder (department or store code), "" while in transit on ship towards dest. */
	static final class Tyre {
		String bc, spec, loc = "", ship = "", dest = "";
	}

	static final class Doc {
		String no, agent, store, date;
	}

	/** One movement / scan record; outcome is an addnumber value (cgsl, cfsl, cwsl, xqrsl or ""). */
	static final class Rec {
		String bc, fg, delivery, matrn, kunnr, dept, dcode, time, input, outcome, msg, retTime = "", ctype = "";
		boolean returned;

		boolean ok() {
			return "cgsl".equals(outcome);
		}
	}

	private final Map<String, Dept> depts = new LinkedHashMap<>();
	private final Map<String, String[]> devices = new LinkedHashMap<>();
	private final Map<String, String> specs = new LinkedHashMap<>();
	private final List<JsonObject> orderTypes = new ArrayList<>();
	private final JsonArray storeTypes;
	private final Map<String, JsonObject> stores = new LinkedHashMap<>();
	private final Map<String, Tyre> tyres = new LinkedHashMap<>();
	private final Map<String, Order> orders = new LinkedHashMap<>();
	private final Map<String, Doc> docs = new LinkedHashMap<>();
	private final List<Rec> recs = new ArrayList<>();
	private final List<JsonObject> logs = new ArrayList<>(), counts = new ArrayList<>();
	private final JsonObject version;
	private final byte[] apk;

	/** Form parameters; a missing one or the literal text null reads as "". */
	static final class Params extends LinkedHashMap<String, String> {
		@Override
		public String get(Object key) {
			String v = super.get(key);
			return v == null || "null".equals(v) ? "" : v;
		}
	}

	/** The seed path: system property stub.seed, else stubs/server/seed.json under the project. */
	static File seedFile() {
		String path = System.getProperty("stub.seed", "stubs/server/seed.json");
		File f = new File(path);
		if (!f.isFile() && System.getProperty("basedir") != null) {
			f = new File(System.getProperty("basedir"), path);
		}
		return f;
	}

	Backend(File seedFile) throws IOException {
		JsonObject s;
		try (Reader r = new InputStreamReader(Files.newInputStream(seedFile.toPath()), StandardCharsets.UTF_8)) {
			s = JsonParser.parseReader(r).getAsJsonObject();
		}
		for (JsonElement e : s.getAsJsonArray("departments")) {
			JsonObject o = e.getAsJsonObject();
			Dept d = new Dept();
			d.code = str(o, "code");
			d.name = str(o, "name");
			d.type = str(o, "type");
			d.sgsr = str(o, "sgsr");
			d.pwd = str(o, "password");
			for (JsonElement m : o.getAsJsonArray("menus")) {
				d.menus.add(m.getAsString());
			}
			depts.put(d.code, d);
		}
		for (JsonElement e : s.getAsJsonArray("devices")) {
			JsonObject o = e.getAsJsonObject();
			devices.put(str(o, "mac"), new String[] { str(o, "code"), str(o, "dept") });
		}
		for (JsonElement e : s.getAsJsonArray("specs")) {
			specs.put(str(e.getAsJsonObject(), "code"), str(e.getAsJsonObject(), "descr"));
		}
		for (JsonElement e : s.getAsJsonArray("orderTypes")) {
			orderTypes.add(e.getAsJsonObject());
		}
		storeTypes = s.getAsJsonArray("storeTypes");
		for (JsonElement e : s.getAsJsonArray("stores")) {
			stores.put(str(e.getAsJsonObject(), "code"), e.getAsJsonObject());
		}
		for (JsonElement e : s.getAsJsonArray("orders")) {
			JsonObject o = e.getAsJsonObject();
			Order d = new Order();
			d.no = str(o, "no");
			d.date = str(o, "date");
			d.type = str(o, "type");
			d.from = str(o, "from");
			d.to = str(o, "to");
			d.imp = o.has("imp") && o.get("imp").getAsBoolean();
			for (Map.Entry<String, JsonElement> l : o.getAsJsonObject("lines").entrySet()) {
				d.lines.put(l.getKey(), l.getValue().getAsInt());
			}
			orders.put(d.no, d);
		}
		for (JsonElement e : s.getAsJsonArray("tyres")) {
			JsonObject o = e.getAsJsonObject();
			Order on = orders.get(str(o, "on"));
			for (JsonElement b : o.getAsJsonArray("barcodes")) {
				Tyre t = new Tyre();
				t.bc = b.getAsString();
				t.spec = str(o, "spec");
				if (on != null) {
					t.ship = on.no;
					t.dest = on.to;
				} else {
					t.loc = str(o, "at");
				}
				tyres.put(t.bc, t);
			}
		}
		for (JsonElement e : s.getAsJsonArray("agentDocs")) {
			JsonObject o = e.getAsJsonObject();
			Doc d = new Doc();
			d.no = str(o, "no");
			d.agent = str(o, "agent");
			d.store = str(o, "store");
			d.date = str(o, "date");
			docs.put(d.no, d);
		}
		// the history goes through the same rules as live scans, so the seeded state stays consistent
		for (JsonElement e : s.getAsJsonArray("movements")) {
			JsonObject o = e.getAsJsonObject();
			Dept d = depts.get(str(o, "by"));
			row(d, devCode(d), str(o, "bc_fg"), str(o, "barcode"), str(o, "delivery"), str(o, "matrn"),
					str(o, "kunnr"), str(o, "time"), "0");
		}
		for (JsonElement e : s.getAsJsonArray("returns")) {
			JsonObject o = e.getAsJsonObject();
			giveBack(depts.get(str(o, "by")), str(o, "barcode"), str(o, "delivery"), "", str(o, "ctype"), str(o, "time"));
		}
		version = s.getAsJsonObject("version");
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		// The bytes served as the APK are a zip whose only entry is a text file holding the
		// version's FILE value. With no manifest or code in it, this cannot be installed the way a
		// real Android package can; only the download itself can be exercised.
		try (ZipOutputStream z = new ZipOutputStream(bo)) {
			z.putNextEntry(new ZipEntry("stand-in.txt"));
			z.write(str(version, "FILE").getBytes(StandardCharsets.UTF_8));
			z.closeEntry();
		}
		apk = bo.toByteArray();
	}

	/** The APK file of the current version, or null for another name. */
	synchronized byte[] apk(String name) {
		return str(version, "NAME").equals(name) ? apk : null;
	}

	/** Answers one POST; null for a path the server does not serve. */
	synchronized JsonObject handle(String path, Params p) {
		try {
			switch (path) {
			case "/bac/docheckmac": return login(p);
			case "/bac/docheckpwd": return dept(p).pwd.equals(p.get("password")) ? ok("验证通过") : err("密码错误");
			case "/bac/dosyncdict": return dictionary(p);
			case "/bac/douploadlog":
				logs.add(obj("mac", p.get("mac"), "filename", p.get("filename"), "data", p.get("data")));
				return ok("上传成功");
			case "/bac/docheckservice": return ok("ok");
			case "/bac/getapkversion":
				return ok(obj("NAME", str(version, "NAME"), "VER", str(version, "VER"), "DESCR", str(version, "DESCR")));
			case "/bac/doaq": return actualQuantity(p);
			case "/bac/dosavecount":
				// always success: the scan screens stay open until this answers
				counts.add(obj("dcode", p.get("dcode"), "ckdcode", p.get("ckdcode"), "ggcode", p.get("ggcode"),
						"ctype", p.get("ctype"), "clist", p.get("clist"), "time", now()));
				return ok("保存成功");
			case "/bac/getbarcodeinfo": return barcodeInfo(p);
			case "/bac/getdeliveryinfo": return deliveryInfo(p);
			case "/ckgc/dockdlist": case "/ckwl/dockdlist": {
				Dept d = dept(p);
				return ok(orderList(p, o -> !o.imp && d.code.equals(o.from), false));
			}
			case "/rkwl/dorkdlist": {
				Dept d = dept(p);
				return ok(orderList(p, o -> !o.imp && d.code.equals(o.to), true));
			}
			case "/jkrkwl/dojkrkdlist": {
				Dept d = dept(p);
				return ok(orderList(p, o -> o.imp && d.code.equals(o.to), true));
			}
			case "/ckgc/dockdgglist": case "/ckwl/dockdgglist": return ok(lines(order(p.get("ckdcode"), dept(p), false, false), false));
			case "/jkrkwl/dojkrkdgglist": return ok(lines(order(p.get("ckdcode"), dept(p), true, true), true));
			case "/ckgc/dockdck": case "/ckwl/dockdck": return scan(p, path.startsWith("/ckwl") ? "1021" : "1011");
			case "/rkwl/dorkdrk": return scan(p, "1020");
			case "/jkrkwl/dojkrkdrk": return scan(p, "1022");
			case "/ckgc/dogcwqbsl": return noInfoList(p);
			case "/ckgc/dockdthlist": return returnList(p);
			case "/rkdls/dorkdrk": return agentIn(p);
			case "/ckdls/dozmdlist": return storeList(p);
			case "/ckdls/dozmdcode": return newDoc(p);
			case "/ckdls/dockdck": return agentOut(p);
			case "/ckdls/dodlsaq": return docSummary(p);
			case "/dls/dodlsqueryrk": return inboundRecords(p);
			case "/dls/dodlsquery2": return outboundStats(p, "month");
			case "/dls/dodlsquery3": return outboundStats(p, "querydate");
			case "/dls/dodlsquery6": return abnormal(p, "1030");
			case "/dls/dodlsquery7": return abnormal(p, "1031");
			case "/ms/domop": return batch(p);
			case "/ms/dobackbarcode": {
				Dept d = dept(p);
				giveBack(d, p.get("barcode"), p.get("ckdcode"), p.get("ggcode"), p.get("ctype"), now());
				return ok("退货成功");
			}
			default: return null;
			}
		} catch (Fail f) {
			return err(f.getMessage());
		}
	}

	// ---- session and system ----------------------------------------------------------------

	private JsonObject login(Params p) {
		String mac = p.get("mac");
		String[] dv = devices.get(mac);
		if (dv == null) {
			return err("设备未注册：" + mac);
		}
		Dept d = depts.get(dv[1]);
		JsonArray menus = new JsonArray();
		for (String m : d.menus) {
			menus.add(obj("MENU", m));
		}
		return ok(obj("DESTINATION", d.name, "DEPARTURE_CODE", d.code, "CODE", dv[0], "DEPART_TYPE", d.type,
				"SGSR_FG", d.sgsr, "menus", menus, "MAC", mac));
	}

	private JsonObject dictionary(Params p) {
		dept(p);
		JsonObject data = new JsonObject();
		for (String code : p.get("codes").split(",")) {
			if (code.isEmpty()) {
				continue;
			}
			JsonArray a = new JsonArray();
			if ("CKD_TYPE".equals(code)) {
				for (JsonObject t : orderTypes) {
					a.add(obj("CODE", str(t, "CODE"), "SORT_INDEX", str(t, "SORT_INDEX"), "PNAME", "订单类型", "NAME", str(t, "NAME")));
				}
			}
			data.add(code, a);
		}
		return ok(data);
	}

	// ---- orders and lines -------------------------------------------------------------------

	private JsonArray orderList(Params p, Predicate<Order> mine, boolean in) {
		String deli = p.get("deli"), type = p.get("ckd_type"), from = p.get("date_start"), to = p.get("date_end");
		if (to.isEmpty()) {
			to = from;
		}
		JsonArray a = new JsonArray();
		for (Order o : orders.values()) {
			if (!mine.test(o)) {
				continue;
			}
			if (!deli.isEmpty() ? !o.no.equalsIgnoreCase(deli.trim())
					: (!from.isEmpty() && (o.date.compareTo(from) < 0 || o.date.compareTo(to) > 0))
							|| (!type.isEmpty() && !type.equals(o.type))) {
				continue;
			}
			a.add(obj("CKDCODE", o.no, "DD", o.date, "RQ", sum(o), "AQ", in ? inAq(o, null) : outAq(o.no, null),
					"KUNNR", o.to, "CUSTNAME", name(o.to), "DEPARTURE_CODE", o.from));
		}
		return a;
	}

	private JsonArray lines(Order o, boolean in) {
		JsonArray a = new JsonArray();
		String capType = capName(o);
		for (Map.Entry<String, Integer> l : o.lines.entrySet()) {
			String m = l.getKey();
			int aq = in ? inAq(o, m) : outAq(o.no, m);
			a.add(obj("DELIVERY", o.no, "MATRN", m, "DESCR", descr(m), "RQ", l.getValue(), "AQ", aq,
					"TQ", in ? 0 : returned(o.no, m).size(), "KUNNR", o.to, "CUSTNAME", name(o.to),
					"DEPARTURE_CODE", o.from, "STATUS", aq >= l.getValue() ? "1" : "0", "ORDER_TYPE", capType));
		}
		return a;
	}

	private JsonObject actualQuantity(Params p) {
		Dept d = dept(p);
		Order o = orders.get(p.get("ckdcode"));
		String gg = p.get("ggcode");
		int aq, rq, tq = 0;
		if (o != null && !o.imp && d.code.equals(o.from)) {
			boolean line = o.lines.containsKey(gg);
			aq = outAq(o.no, line ? gg : null);
			rq = line ? o.lines.get(gg) : sum(o);
			tq = returned(o.no, line ? gg : null).size();
		} else if (o != null && d.code.equals(o.to)) {
			// both inbound screens count and show the whole order
			aq = inAq(o, null);
			rq = sum(o);
		} else {
			throw new Fail("单号不存在：" + p.get("ckdcode"));
		}
		JsonArray a = new JsonArray();
		a.add(obj("AQ", aq, "RQ", rq, "TQ", tq));
		return ok(a);
	}

	private JsonObject deliveryInfo(Params p) {
		boolean in = "2".equals(p.get("ckdtype"));
		Order o = orders.get(p.get("ckdcode").trim());
		Dept d = dept(p);
		if (o == null || !d.code.equals(in ? o.to : o.from)) {
			return err("单号不存在：" + p.get("ckdcode"));
		}
		return ok(lines(o, in));
	}

	// ---- scans --------------------------------------------------------------------------------

	/** Single scans of GC/WL outbound (103), WL inbound (213) and import inbound (223). */
	private JsonObject scan(Params p, String fg) {
		Dept d = dept(p);
		Rec r = apply(d, devCode(p), fg, p.get("barcode"), p.get("ckdcode"), p.get("ggcode"), p.get("tar_code"), now(),
				p.get("inputtype"));
		Order o = orders.get(r.delivery);
		boolean out = fg.endsWith("1");
		// outbound screens scan one line; both inbound screens show the order total
		int aq = out ? outAq(o.no, r.matrn) : inAq(o, null);
		return ok(obj("aq", aq, "tq", out ? returned(o.no, r.matrn).size() : 0, "addnumber", r.outcome, "barcode", r.bc,
				"msg", r.msg, "showMsg", show(r.outcome)));
	}

	private JsonObject agentIn(Params p) {
		try {
			Rec r = apply(dept(p), devCode(p), "1030", p.get("barcode"), "", "", "", now(), p.get("inputtype"));
			return ok(obj("msg", r.msg, "showMsg", r.ok() ? "1" : "cfsl".equals(r.outcome) ? "2" : "3"));
		} catch (Fail f) {
			// the screen reads data.showMsg on every reply
			return obj("status", "error", "data", obj("msg", f.getMessage(), "showMsg", "3"));
		}
	}

	private JsonObject agentOut(Params p) {
		String no = first(p, "ckdcode", "delivery", "ckdh"), store = first(p, "tar_code", "zmdcode", "kunnr");
		Rec r = apply(dept(p), devCode(p), "1031", p.get("barcode"), no, "", store, now(), p.get("inputtype"));
		// the screen adds one to this count on cgsl, so it is the document's count before the scan
		int aq = docCount(no) - (r.ok() ? 1 : 0);
		return obj("status", "success", "aq", aq,
				"data", obj("addnumber", r.outcome, "barcode", r.bc, "msg", r.msg, "showMsg", show(r.outcome)));
	}

	private JsonObject batch(Params p) {
		Dept d = dept(p);
		String bl = p.get("bl");
		JsonArray rows;
		try {
			rows = JsonParser.parseString(bl).getAsJsonObject().getAsJsonArray("datalist");
		} catch (RuntimeException e) {
			throw new Fail("批量数据格式错误");
		}
		// each barcode lands in exactly one list, by the outcome of its first row
		Map<String, String> first = new LinkedHashMap<>();
		for (JsonElement e : rows) {
			JsonObject o = e.getAsJsonObject();
			String time = str(o, "create_time");
			Rec r = row(d, devCode(p), str(o, "bc_fg"), str(o, "barcode"), str(o, "delivery"), str(o, "matrn"),
					str(o, "kunnr"), time.matches("\\d{14}") ? time : now(), str(o, "inputtype"));
			first.putIfAbsent(r.bc, r.ok() ? "oks" : "cwsl".equals(r.outcome) ? "errs" : "xqrsl".equals(r.outcome) ? "bads" : "repeats");
		}
		Map<String, List<String>> lists = new LinkedHashMap<>();
		for (String k : new String[] { "oks", "errs", "repeats", "bads" }) {
			lists.put(k, new ArrayList<>());
		}
		first.forEach((bc, k) -> lists.get(k).add(bc));
		int ok = lists.get("oks").size(), er = lists.get("errs").size(), re = lists.get("repeats").size(), ba = lists.get("bads").size();
		String oks = String.join(",", lists.get("oks"));
		return ok(obj("oks", oks, "errs", String.join(",", lists.get("errs")), "repeats", String.join(",", lists.get("repeats")),
				"bads", String.join(",", lists.get("bads")),
				"msg", "成功" + ok + "条,重复" + re + "条,无情报" + er + "条,需确认" + ba + "条",
				"okCount", ok, "errCount", er, "repeatCount", re, "badCount", ba));
	}

	/** Applies one scan row; a row the rules cannot place is recorded as a failed scan. */
	private Rec row(Dept d, String dc, String fg, String bc, String no, String gg, String kunnr, String time, String input) {
		try {
			return apply(d, dc, fg, bc, no, gg, kunnr, time, input);
		} catch (Fail f) {
			return done(rec(fg, bc, no, gg, kunnr, d, dc, time, input), "cwsl", f.getMessage());
		}
	}

	/** Applies the rules of one flow to a scan; throws Fail when the order or document is not this department's. */
	private Rec apply(Dept d, String dc, String fg, String bc, String no, String gg, String kunnr, String time, String input) {
		Tyre t = tyres.get(bc);
		switch (fg) {
		case "1011": case "1021": {
			Order o = order(no, d, false, false);
			checkLine(o, gg);
			String m = gg.isEmpty() && t != null ? t.spec : gg;
			Rec r = rec(fg, bc, o.no, m, o.to, d, dc, time, input);
			if (t == null) {
				return done(r, "cwsl", "条码无情报");
			}
			if (find(bc, o.no, fg) != null) {
				return done(r, "cfsl", "该轮胎已在本单出库，重复扫描");
			}
			if (!t.spec.equals(m) || !o.lines.containsKey(m)) {
				return done(r, "xqrsl", "规格不符：轮胎规格" + t.spec + "，需本部确认");
			}
			if (!d.code.equals(t.loc)) {
				return done(r, "xqrsl", t.ship.isEmpty() ? "该轮胎不在本部门库存，需本部确认" : "该轮胎已在单号" + t.ship + "出库，需本部确认");
			}
			if (!capName(o).isEmpty() && outAq(o.no, m) >= o.lines.get(m)) {
				return done(r, "", "已达需求数量，数量未增加");
			}
			move(t, "", o.no, o.to);
			return done(r, "cgsl", "出库成功");
		}
		case "1020": case "1022": {
			Order o = order(no, d, true, "1022".equals(fg));
			checkLine(o, gg);
			Rec r = rec(fg, bc, o.no, t != null ? t.spec : gg, o.from, d, dc, time, input);
			if (t == null) {
				return done(r, "cwsl", "条码无情报");
			}
			if (find(bc, o.no, fg) != null) {
				return done(r, "cfsl", "该轮胎已入库，重复扫描");
			}
			if (!o.no.equals(t.ship) || !t.loc.isEmpty()) {
				return done(r, "xqrsl", "该轮胎不属于此单，需本部确认");
			}
			if (!gg.isEmpty() && !gg.equals(t.spec)) {
				return done(r, "xqrsl", "规格不符：轮胎规格" + t.spec + "，需本部确认");
			}
			move(t, d.code, "", "");
			return done(r, "cgsl", "入库成功");
		}
		case "1030": {
			Rec r = rec(fg, bc, "", t != null ? t.spec : "", "", d, dc, time, input);
			if (t == null) {
				return done(r, "cwsl", "条码不存在");
			}
			if (d.code.equals(t.loc)) {
				return done(r, "cfsl", "该轮胎已入库，重复扫描");
			}
			if (!t.loc.isEmpty() || !d.code.equals(t.dest)) {
				return done(r, "xqrsl", "该轮胎未发往本代理商，需本部确认");
			}
			r.delivery = t.ship;
			r.kunnr = orders.containsKey(t.ship) ? orders.get(t.ship).from : "";
			move(t, d.code, "", "");
			return done(r, "cgsl", "入库成功");
		}
		case "1031": {
			Doc doc = docs.get(no);
			if (doc == null || !doc.agent.equals(d.code)) {
				throw new Fail("出库单不存在：" + no);
			}
			Rec r = rec(fg, bc, doc.no, t != null ? t.spec : "", doc.store, d, dc, time, input);
			if (t == null) {
				return done(r, "cwsl", "条码无情报");
			}
			if (find(bc, doc.no, fg) != null) {
				return done(r, "cfsl", "该轮胎已在本单出库，重复扫描");
			}
			if (!d.code.equals(t.loc) && !(t.loc.isEmpty() && d.code.equals(t.dest))) {
				return done(r, "xqrsl", "该轮胎不在本代理商库存，需本部确认");
			}
			move(t, doc.store, doc.no, "");
			return done(r, "cgsl", "出库成功");
		}
		default:
			throw new Fail("未知的出入库类型：" + fg);
		}
	}

	/** A return undoes the tyre's latest outbound scan, which must be this department's on that order. */
	private void giveBack(Dept d, String bc, String no, String gg, String ctype, String time) {
		Rec r = lastOut(bc);
		if (r == null || !r.delivery.equals(no) || !r.dept.equals(d.code) || !gg.isEmpty() && !gg.equals(r.matrn)) {
			throw new Fail("条码" + bc + "未在单号" + no + "出库，不能退货");
		}
		r.returned = true;
		r.retTime = time;
		r.ctype = ctype;
		move(tyres.get(bc), d.code, "", "");
	}

	private JsonObject barcodeInfo(Params p) {
		Dept d = dept(p);
		String bc = p.get("barcode");
		Rec r = lastOut(bc);
		JsonArray a = new JsonArray();
		if (r != null && r.dept.equals(d.code)) {
			Rec in = null;
			for (Rec x : recs) {
				if (x.bc.equals(bc) && x.ok() && x.fg.matches("102[02]|1030")) {
					in = x;
				}
			}
			boolean wl = "WL".equals(d.type);
			String dt = day(r.time);
			a.add(obj("BARCODE", bc, "SEQ", bc.substring(Math.max(0, bc.length() - 4)), "MATRN", r.matrn, "DESCR", descr(r.matrn),
					"BC_FG", r.fg, "PO_DT", wl ? "" : dt, "WI_DT", "", "WO_DT", wl ? dt : "",
					"PO_DELIVERY", wl ? "" : r.delivery, "PO_KUNNR", wl ? "" : r.kunnr,
					"WO_KUNNR", wl ? r.kunnr : "", "WO_DELIVERY", wl ? r.delivery : "", "WI_KUNNR", "", "WI_DELIVERY", "",
					"I_DELIVERY", in == null ? "" : in.delivery, "I_KUNNR", in == null ? "" : in.dept));
		}
		return ok(a);
	}

	private JsonObject noInfoList(Params p) {
		dept(p);
		String gg = p.get("ggcode");
		JsonArray a = new JsonArray();
		for (Rec r : recs) {
			if (r.fg.matches("10[12]1") && r.delivery.equals(p.get("delivery")) && (gg.isEmpty() || gg.equals(r.matrn))
					&& "cwsl".equals(r.outcome)) {
				a.add(obj("barcode", r.bc, "msg", r.msg, "updatime", r.time));
			}
		}
		return ok(a);
	}

	private JsonObject returnList(Params p) {
		dept(p);
		String gg = p.get("ggcode");
		JsonArray a = new JsonArray();
		for (Rec r : returned(p.get("ckdcode"), gg.isEmpty() ? null : gg)) {
			a.add(obj("BARCODE", r.bc, "UPDATIME", r.retTime));
		}
		return a.size() == 0 ? ok("0") : ok(a);
	}

	// ---- agent stores and outbound documents ----------------------------------------------------

	private JsonObject storeList(Params p) {
		Dept d = dept(p);
		JsonArray zmds = new JsonArray();
		for (JsonObject s : stores.values()) {
			if (d.code.equals(str(s, "agent"))) {
				zmds.add(obj("TYPE", str(s, "type"), "CODE", str(s, "code"), "NAME", str(s, "name")));
			}
		}
		return ok(obj("types", storeTypes.deepCopy(), "zmds", zmds));
	}

	/** One open document per agent, store and day: the existing one or a new number. */
	private JsonObject newDoc(Params p) {
		Dept d = dept(p);
		JsonObject s = stores.get(p.get("zmdcode"));
		if (s == null || !d.code.equals(str(s, "agent"))) {
			return err("专卖店不存在：" + p.get("zmdcode"));
		}
		long time = System.currentTimeMillis();
		String today = day(format(time, "yyyyMMddHHmmss"));
		Doc doc = null;
		int n = 0;
		for (Doc x : docs.values()) {
			if (x.date.equals(today)) {
				n++;
				if (x.agent.equals(d.code) && x.store.equals(str(s, "code"))) {
					doc = x;
				}
			}
		}
		if (doc == null) {
			doc = new Doc();
			doc.no = String.format("DLS%s%03d", today.replace("-", ""), n + 1);
			doc.agent = d.code;
			doc.store = str(s, "code");
			doc.date = today;
			docs.put(doc.no, doc);
		}
		Calendar c = Calendar.getInstance(TZ);
		c.setTimeInMillis(time);
		c.set(Calendar.HOUR_OF_DAY, 23);
		c.set(Calendar.MINUTE, 59);
		c.set(Calendar.SECOND, 59);
		c.set(Calendar.MILLISECOND, 0);
		long night = c.getTimeInMillis();
		return obj("status", "success", "data", "", "delivery", doc.no, "time", time, "nightTime", night,
				"timeDiff", night - time, "aq", docCount(doc.no));
	}

	private JsonObject docSummary(Params p) {
		Dept d = dept(p);
		String no = p.get("delivery");
		Map<String, Integer> bySpec = new LinkedHashMap<>();
		for (Rec r : recs) {
			if ("1031".equals(r.fg) && r.ok() && !r.returned && r.delivery.equals(no) && r.dept.equals(d.code)) {
				bySpec.merge(r.matrn, 1, Integer::sum);
			}
		}
		JsonArray a = new JsonArray();
		bySpec.forEach((m, n) -> a.add(obj("ggcode", m, "ggdesc", descr(m), "rq", n, "aq", n, "delivery", no)));
		return ok(a);
	}

	// ---- agent statistics ------------------------------------------------------------------------

	private JsonObject inboundRecords(Params p) {
		String agent = p.get("kunnr").isEmpty() ? dept(p).code : p.get("kunnr");
		String month = p.get("month"), rkdh = p.get("rkdh");
		JsonArray a = new JsonArray();
		for (Rec r : recs) {
			if ("1030".equals(r.fg) && r.ok() && r.dept.equals(agent) && r.time.startsWith(month)
					&& (rkdh.isEmpty() || rkdh.trim().equalsIgnoreCase(r.delivery))) {
				a.add(obj("BARCODE", r.bc, "MATNR", r.matrn, "DESCR", descr(r.matrn), "CRADATE", stamp(r.time),
						"KUNNR", r.kunnr, "DELIVERY", r.delivery));
			}
		}
		return ok(a);
	}

	private JsonObject outboundStats(Params p, String periodKey) {
		Dept d = dept(p);
		String period = p.get(periodKey), store = p.get("zmdcode");
		Map<String, Integer> n = new LinkedHashMap<>();
		for (Rec r : recs) {
			if ("1031".equals(r.fg) && r.ok() && !r.returned && r.dept.equals(d.code) && r.time.startsWith(period)
					&& (store.isEmpty() || store.equals(r.kunnr))) {
				n.merge(r.kunnr + "\t" + r.matrn, 1, Integer::sum);
			}
		}
		JsonArray a = new JsonArray();
		n.forEach((k, c) -> {
			String[] sm = k.split("\t", -1);
			a.add(obj("lsd", name(sm[0]), "lsdcode", sm[0], "guige", descr(sm[1]), "sl", c));
		});
		return ok(a);
	}

	private JsonObject abnormal(Params p, String fg) {
		Dept d = dept(p);
		JsonArray a = new JsonArray();
		for (Rec r : recs) {
			if (fg.equals(r.fg) && !r.ok() && r.dept.equals(d.code) && r.time.startsWith(p.get("querydate"))) {
				a.add(obj("barcode", r.bc, "guige", descr(r.matrn), "scsj", r.time, "ycqk", r.msg));
			}
		}
		return ok(a);
	}

	// ---- helpers ------------------------------------------------------------------------------------

	/** The requesting department: by the device's mac, else by depart_code. */
	private Dept dept(Params p) {
		String[] dv = devices.get(p.get("mac"));
		Dept d = depts.get(dv != null ? dv[1] : p.get("depart_code"));
		if (d == null) {
			throw new Fail("设备未注册：" + p.get("mac"));
		}
		return d;
	}

	private String devCode(Params p) {
		String[] dv = devices.get(p.get("mac"));
		return dv != null ? dv[0] : p.get("dcode");
	}

	private String devCode(Dept d) {
		for (Map.Entry<String, String[]> e : devices.entrySet()) {
			if (e.getValue()[1].equals(d.code)) {
				return e.getValue()[0];
			}
		}
		return "";
	}

	/** An order of the given direction for this department (outbound: from it; inbound: to it). */
	private Order order(String no, Dept d, boolean in, boolean imp) {
		Order o = orders.get(no == null ? "" : no.trim());
		if (o == null || o.imp != imp || !d.code.equals(in ? o.to : o.from)) {
			throw new Fail((in ? "入库单不存在：" : "出库单不存在：") + no);
		}
		return o;
	}

	private static void checkLine(Order o, String gg) {
		if (!gg.isEmpty() && !o.lines.containsKey(gg)) {
			throw new Fail("单号" + o.no + "无此规格：" + gg);
		}
	}

	private static void move(Tyre t, String loc, String ship, String dest) {
		t.loc = loc;
		t.ship = ship;
		t.dest = dest;
	}

	private Rec rec(String fg, String bc, String no, String matrn, String kunnr, Dept d, String dc, String time, String input) {
		Rec r = new Rec();
		r.fg = fg;
		r.bc = bc;
		r.delivery = no;
		r.matrn = matrn;
		r.kunnr = kunnr;
		r.dept = d.code;
		r.dcode = dc;
		r.time = time;
		r.input = input.isEmpty() ? "0" : input;
		return r;
	}

	private Rec done(Rec r, String outcome, String msg) {
		r.outcome = outcome;
		r.msg = msg;
		recs.add(r);
		return r;
	}

	/** The successful, not returned record of a barcode on an order in one flow. */
	private Rec find(String bc, String no, String fg) {
		for (Rec r : recs) {
			if (r.bc.equals(bc) && r.delivery.equals(no) && r.fg.equals(fg) && r.ok() && !r.returned) {
				return r;
			}
		}
		return null;
	}

	/** The tyre's latest successful outbound record, or null when that one was returned. */
	private Rec lastOut(String bc) {
		for (int i = recs.size() - 1; i >= 0; i--) {
			Rec r = recs.get(i);
			if (r.bc.equals(bc) && r.ok() && OUT.contains(r.fg)) {
				return r.returned ? null : r;
			}
		}
		return null;
	}

	private int outAq(String no, String m) {
		int n = 0;
		for (Rec r : recs) {
			if (r.fg.matches("10[12]1") && r.ok() && !r.returned && r.delivery.equals(no) && (m == null || m.equals(r.matrn))) {
				n++;
			}
		}
		return n;
	}

	private int inAq(Order o, String m) {
		int n = 0;
		for (Rec r : recs) {
			if (r.fg.equals(o.imp ? "1022" : "1020") && r.ok() && r.delivery.equals(o.no) && (m == null || m.equals(r.matrn))) {
				n++;
			}
		}
		return n;
	}

	private List<Rec> returned(String no, String m) {
		List<Rec> l = new ArrayList<>();
		for (Rec r : recs) {
			if (r.returned && r.delivery.equals(no) && (m == null || m.equals(r.matrn))) {
				l.add(r);
			}
		}
		return l;
	}

	private int docCount(String no) {
		int n = 0;
		for (Rec r : recs) {
			if ("1031".equals(r.fg) && r.ok() && !r.returned && r.delivery.equals(no)) {
				n++;
			}
		}
		return n;
	}

	private static int sum(Order o) {
		int n = 0;
		for (int q : o.lines.values()) {
			n += q;
		}
		return n;
	}

	/** The order type's name when that type caps lines at their requested quantity, else "". */
	private String capName(Order o) {
		for (JsonObject t : orderTypes) {
			if (str(t, "CODE").equals(o.type) && t.has("cap") && t.get("cap").getAsBoolean()) {
				return str(t, "NAME");
			}
		}
		return "";
	}

	private String descr(String m) {
		return specs.getOrDefault(m, "");
	}

	private String name(String code) {
		if (depts.containsKey(code)) {
			return depts.get(code).name;
		}
		return stores.containsKey(code) ? str(stores.get(code), "name") : code;
	}

	private static String first(Params p, String... keys) {
		for (String k : keys) {
			if (!p.get(k).isEmpty()) {
				return p.get(k);
			}
		}
		return "";
	}

	private static String show(String outcome) {
		return "cgsl".equals(outcome) ? "1" : "cfsl".equals(outcome) || "".equals(outcome) ? "2" : "3";
	}

	static String now() {
		return format(System.currentTimeMillis(), "yyyyMMddHHmmss");
	}

	private static String format(long time, String pattern) {
		SimpleDateFormat f = new SimpleDateFormat(pattern);
		f.setTimeZone(TZ);
		return f.format(new Date(time));
	}

	/** yyyyMMddHHmmss to yyyy-MM-dd. */
	private static String day(String t) {
		return t.substring(0, 4) + "-" + t.substring(4, 6) + "-" + t.substring(6, 8);
	}

	/** yyyyMMddHHmmss to yyyy-MM-dd HH:mm:ss. */
	private static String stamp(String t) {
		return day(t) + " " + t.substring(8, 10) + ":" + t.substring(10, 12) + ":" + t.substring(12, 14);
	}

	static String str(JsonObject o, String k) {
		JsonElement e = o.get(k);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	/** Builds an object from key/value pairs: JSON elements as they are, longs as numbers, all else as text. */
	static JsonObject obj(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) {
			Object v = kv[i + 1];
			if (v instanceof JsonElement) {
				o.add((String) kv[i], (JsonElement) v);
			} else if (v instanceof Long) {
				o.addProperty((String) kv[i], (Long) v);
			} else {
				o.addProperty((String) kv[i], v == null ? "" : String.valueOf(v));
			}
		}
		return o;
	}

	static JsonObject ok(Object data) {
		return obj("status", "success", "data", data);
	}

	static JsonObject err(String msg) {
		return obj("status", "error", "data", msg);
	}
}
