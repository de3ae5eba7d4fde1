// Stand-in for the app's backend: the prescriptions area's calls (medication advice with its rule
// checks, templates, pharmacopoeia details, area drug lists, prescription orders and their payment).
// Not part of the app.
package com.elrivia.yy.stubs.backend;

import com.elrivia.yy.stubs.backend.BackendStub.ApiError;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;

import java.io.StringReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.elrivia.yy.stubs.backend.BackendStub.ERR;
import static com.elrivia.yy.stubs.backend.BackendStub.fail;
import static com.elrivia.yy.stubs.backend.BackendStub.need;
import static com.elrivia.yy.stubs.backend.BackendStub.ok;

/** Parameter names are those of the matching AppContext methods; the doctor is param user. */
public final class RxApi {
	/** writePrescription's answer when rules fail and the doctor has not confirmed (isSure not "1"). */
	public static final String ERR_RULES = "0010";
	private static final int PAGE_SIZE = 10;

	private final BackendStub b;
	private int nextId = 1000;
	/** Advice entries by detailId (PrescriptionDetailEntity fields). */
	private final Map<String, JsonObject> entries = new LinkedHashMap<>();
	/** Templates per doctor tel, newest first. */
	private final Map<String, List<JsonObject>> templates = new LinkedHashMap<>();
	/** Orders per doctor tel (OrderEntity fields, and orderId; payTime once paid), oldest first. */
	private final Map<String, List<JsonObject>> orders = new LinkedHashMap<>();
	/** Area drug catalogues by 8-character area code (MedicineInfoEntity fields). */
	private final JsonObject areaDrugs;

	private RxApi(BackendStub b, JsonObject seed) {
		this.b = b;
		areaDrugs = seed.has("areaDrugs") ? seed.getAsJsonObject("areaDrugs") : new JsonObject();
		if (seed.has("orders")) {
			for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("orders").entrySet()) {
				List<JsonObject> list = new ArrayList<>();
				e.getValue().getAsJsonArray().forEach(o -> list.add(o.getAsJsonObject()));
				orders.put(e.getKey(), list);
			}
		}
	}

	public static void register(BackendStub b) {
		JsonObject seed;
		try {
			seed = JsonParser.parseString(java.nio.file.Files.readString(BackendStub.seedPath())).getAsJsonObject();
		} catch (Exception e) {
			seed = new JsonObject();
		}
		RxApi a = new RxApi(b, seed);
		b.register("writePrescription", a::writePrescription);
		b.rx = a;
		b.register("getDrugListForAreaCode", a::getDrugListForAreaCode);
		b.register("getMyPrescriptionList", a::getMyPrescriptionList);
		b.register("deletePresItem", a::deletePresItem);
		b.register("addPrescription", a::addPrescription);
		b.register("getMedicineDetails", a::getMedicineDetails);
		b.register("getOrderList", a::getOrderList);
		// not called by the app: the patient pays (tests and tries), GET /_stub/payOrder?user=..&patientName=..
		b.register("payOrder", a::payOrder);
	}

	/** The app writes its bodies by hand ("null" in quotes, bare words): read them leniently. */
	private static JsonElement parse(String text) {
		JsonReader reader = new JsonReader(new StringReader(text));
		reader.setLenient(true);
		return JsonParser.parseReader(reader);
	}

	/** A field as the app means it: absent, JSON null and the text "null" are all null. */
	private static String str(JsonObject o, String name) {
		JsonElement e = o.get(name);
		if (e == null || e.isJsonNull()) {
			return null;
		}
		String s = e.getAsString();
		return "null".equals(s) ? null : s;
	}

	private JsonObject herb(String name) {
		for (JsonObject h : b.herbs) {
			if (name != null && name.equals(str(h, "drugName"))) {
				return h;
			}
		}
		return null;
	}

	private static Double num(String s) {
		try {
			return s == null || s.isEmpty() ? null : Double.valueOf(s);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** The rule list for one entry, against the pharmacopoeia: pregnancy, poison, dose range. */
	private List<Map<String, String>> rules(JsonObject entry) {
		List<Map<String, String>> out = new ArrayList<>();
		boolean pregnant = "1".equals(str(entry, "isPregnant"));
		String mode = str(entry, "mode");
		JsonArray drugs = entry.has("drugDetailList") && entry.get("drugDetailList").isJsonArray()
				? entry.getAsJsonArray("drugDetailList") : new JsonArray();
		for (JsonElement d : drugs) {
			String name = str(d.getAsJsonObject(), "drugName");
			JsonObject h = herb(name);
			if (h == null) {
				continue; // not in the pharmacopoeia: the app has had the doctor confirm it
			}
			String preg = str(h, "pregnantDisable");
			if (pregnant && ("禁".equals(preg) || "1".equals(preg))) {
				out.add(rule(name + "为孕妇禁用药", name));
			} else if (pregnant && "慎".equals(preg)) {
				out.add(rule(name + "为孕妇慎用药", name));
			}
			String poison = str(h, "isHavePoison");
			if ("大".equals(poison)) {
				out.add(rule(name + "有大毒", name));
			} else if ("中".equals(poison) || "1".equals(poison)) {
				out.add(rule(name + "有毒", name));
			} else if ("小".equals(poison)) {
				out.add(rule(name + "有小毒", name));
			}
			if (!"外用".equals(mode)) {
				boolean decoct = "煎汤".equals(mode);
				Double dose = num(str(d.getAsJsonObject(), "dose"));
				Double min = num(str(h, decoct ? "decoctMin" : "pillsMin"));
				Double max = num(str(h, decoct ? "decoctMax" : "pillsMax"));
				if (dose != null && max != null && dose > max) {
					out.add(rule(name + "剂量超过药典用量（" + str(h, decoct ? "decoctMin" : "pillsMin") + "-"
							+ str(h, decoct ? "decoctMax" : "pillsMax") + "g）", name));
				} else if (dose != null && min != null && dose < min) {
					out.add(rule(name + "剂量低于药典用量（" + str(h, decoct ? "decoctMin" : "pillsMin") + "-"
							+ str(h, decoct ? "decoctMax" : "pillsMax") + "g）", name));
				}
			}
		}
		return out;
	}

	private static Map<String, String> rule(String text, String drugName) {
		Map<String, String> r = new LinkedHashMap<>();
		r.put("titleText", text);
		r.put("drugName", drugName);
		return r;
	}

	/** Clears the app's "null" texts so that replies carry real nulls. */
	private static JsonObject clean(JsonObject o) {
		JsonObject c = new JsonObject();
		for (Map.Entry<String, JsonElement> e : o.entrySet()) {
			JsonElement v = e.getValue();
			if (v.isJsonPrimitive() && "null".equals(v.getAsString())) {
				continue;
			}
			c.add(e.getKey(), v);
		}
		return c;
	}

	/** (preDetailList "[{...}]") -> {list:[entry]} or ERR_RULES + validataRuleList. */
	private Object writePrescription(Map<String, String> p) {
		String tel = b.user(p).tel;
		JsonArray in = parse(need(p, "preDetailList")).getAsJsonArray();
		List<JsonObject> saved = new ArrayList<>();
		List<Map<String, String>> failed = new ArrayList<>();
		for (JsonElement e : in) {
			JsonObject entry = e.getAsJsonObject();
			if (!"1".equals(str(entry, "isSure"))) {
				failed.addAll(rules(entry));
			}
		}
		if (!failed.isEmpty()) {
			Map<String, Object> reply = fail(ERR_RULES, "用药不符合药典规则");
			reply.put("validataRuleList", failed);
			return reply;
		}
		for (JsonElement e : in) {
			JsonObject entry = clean(e.getAsJsonObject());
			String id = str(entry, "detailId");
			if (id == null || id.isEmpty() || !entries.containsKey(id)) {
				id = String.valueOf(nextId++);
			}
			entry.addProperty("detailId", id);
			entry.addProperty("doctor", tel);
			entries.put(id, entry);
			saved.add(entry);
			if ("1".equals(str(entry, "isSavePre"))) {
				// the template leaves out the drugs the doctor had to confirm (marked red)
				JsonObject t = entry.deepCopy();
				JsonArray kept = new JsonArray();
				if (entry.has("drugDetailList") && entry.get("drugDetailList").isJsonArray()) {
					for (JsonElement d : entry.getAsJsonArray("drugDetailList")) {
						JsonElement ok = d.getAsJsonObject().get("doctorConfirmOk");
						if (ok == null || !ok.getAsBoolean()) {
							kept.add(d);
						}
					}
				}
				t.add("drugDetailList", kept);
				t.addProperty("detailId", String.valueOf(nextId++));
				templates.computeIfAbsent(tel, k -> new ArrayList<>()).add(0, t);
			}
		}
		return ok("list", saved);
	}

	/**
	 * The advice entries a case record (savePrescriptiondata type 3, kept by PatientsApi) names in
	 * preDetailId: they must be this doctor's.
	 */
	public List<JsonObject> entries(String tel, String preDetailId) {
		List<JsonObject> out = new ArrayList<>();
		for (String id : preDetailId.split(",")) {
			JsonObject e = entries.get(id.trim());
			if (e == null || !tel.equals(str(e, "doctor"))) {
				throw new ApiError(ERR, "用药建议不存在");
			}
			out.add(e);
		}
		return out;
	}

	/** (areaCode, 8 chars) -> {drugList}. */
	private Object getDrugListForAreaCode(Map<String, String> p) {
		String code = need(p, "areaCode");
		return ok("drugList", areaDrugs.has(code) ? areaDrugs.get(code) : new JsonArray());
	}

	private static Map<String, Object> page(List<?> all, String pageText) {
		int page = Math.max(1, Integer.parseInt(pageText));
		int total = Math.max(1, (all.size() + PAGE_SIZE - 1) / PAGE_SIZE);
		int from = Math.min(all.size(), (page - 1) * PAGE_SIZE);
		return ok("list", new ArrayList<>(all.subList(from, Math.min(all.size(), from + PAGE_SIZE))),
				"currentPage", page, "totalPageSize", total);
	}

	/** (page) -> the doctor's templates. */
	private Object getMyPrescriptionList(Map<String, String> p) {
		return page(templates.getOrDefault(b.user(p).tel, new ArrayList<>()), need(p, "page"));
	}

	/** (preDetailId) -> deletes a template. */
	private Object deletePresItem(Map<String, String> p) {
		List<JsonObject> list = templates.getOrDefault(b.user(p).tel, new ArrayList<>());
		String id = need(p, "preDetailId");
		if (!list.removeIf(t -> id.equals(str(t, "detailId")))) {
			throw new ApiError(ERR, "用药模板不存在");
		}
		return ok();
	}

	/** (preDetail "{...}") -> adds (detailId "") or updates a template. */
	private Object addPrescription(Map<String, String> p) {
		List<JsonObject> list = templates.computeIfAbsent(b.user(p).tel, k -> new ArrayList<>());
		JsonObject t = clean(parse(need(p, "preDetail")).getAsJsonObject());
		if (str(t, "name") == null || str(t, "name").isEmpty()) {
			throw new ApiError(ERR, "请输入用药标签");
		}
		String id = str(t, "detailId");
		for (int i = 0; i < list.size(); i++) {
			if (id != null && id.equals(str(list.get(i), "detailId"))) {
				list.set(i, t);
				return ok("detailId", id);
			}
		}
		t.addProperty("detailId", String.valueOf(nextId++));
		list.add(0, t);
		return ok("detailId", str(t, "detailId"));
	}

	/** (detailId) -> MedicineDetailsEntity fields of a pharmacopoeia drug. */
	private Object getMedicineDetails(Map<String, String> p) {
		String id = need(p, "detailId");
		for (JsonObject h : b.herbs) {
			if (id.equals(str(h, "detailId"))) {
				Map<String, Object> r = ok();
				for (String f : new String[] {"drugName", "component", "taste", "useingMethod", "function",
						"disableDrug", "attention"}) {
					r.put(f, str(h, f));
				}
				return r;
			}
		}
		throw new ApiError(ERR, "药典中无此药");
	}

	/** (page, payState 1 paid / 2 unpaid / 3 all) -> the doctor's orders. */
	private Object getOrderList(Map<String, String> p) {
		String state = need(p, "payState");
		List<JsonObject> list = new ArrayList<>();
		for (JsonObject o : orders.getOrDefault(b.user(p).tel, new ArrayList<>())) {
			if ("3".equals(state) || state.equals(str(o, "state"))) {
				list.add(o);
			}
		}
		return page(list, need(p, "page"));
	}

	private static String now(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}

	/**
	 * A new unpaid order (state "2") of the doctor's patient, when price (诊疗费) is above 0; type "1"
	 * medication advice, "2" a case-book prescription.
	 */
	public void order(String tel, String patientName, String price, String drugPrice, String type) {
		Double fee = num(price);
		if (fee == null || fee <= 0) {
			return;
		}
		JsonObject o = new JsonObject();
		o.addProperty("orderId", now("yyyyMMdd") + nextId++);
		o.addProperty("patientName", patientName);
		o.addProperty("dateTime", now("yyyy-MM-dd HH:mm"));
		o.addProperty("price", price);
		o.addProperty("drugPrice", drugPrice);
		o.addProperty("state", "2");
		o.addProperty("type", type);
		orders.computeIfAbsent(tel, k -> new ArrayList<>()).add(o);
	}

	/** 药品费 of advice entries: 付数 x dose x the pharmacopoeia's price a gram, over the drugs that have one; null if none has. */
	public String drugPrice(List<JsonObject> advice) {
		BigDecimal sum = null;
		for (JsonObject entry : advice) {
			Double n = num(str(entry, "drugNum"));
			JsonArray drugs = entry.has("drugDetailList") && entry.get("drugDetailList").isJsonArray()
					? entry.getAsJsonArray("drugDetailList") : new JsonArray();
			for (JsonElement d : drugs) {
				JsonObject h = herb(str(d.getAsJsonObject(), "drugName"));
				Double price = h == null ? null : num(str(h, "price"));
				Double dose = num(str(d.getAsJsonObject(), "dose"));
				if (price != null && dose != null) {
					sum = (sum == null ? BigDecimal.ZERO : sum).add(BigDecimal.valueOf(price * dose * (n == null ? 1 : n)));
				}
			}
		}
		return sum == null ? null : sum.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	/** The doctor's paid orders: the wallet's income. */
	public List<JsonObject> paid(String tel) {
		List<JsonObject> list = new ArrayList<>();
		for (JsonObject o : orders.getOrDefault(tel, new ArrayList<>())) {
			if ("1".equals(str(o, "state"))) {
				list.add(o);
			}
		}
		return list;
	}

	/** (user, patientName): the patient pays the doctor's unpaid orders (state "1", payTime now) -> paid. */
	private Object payOrder(Map<String, String> p) {
		String name = need(p, "patientName");
		int n = 0;
		for (JsonObject o : orders.getOrDefault(b.user(p).tel, new ArrayList<>())) {
			if ("2".equals(str(o, "state")) && name.equals(str(o, "patientName"))) {
				o.addProperty("state", "1");
				o.addProperty("payTime", now("yyyy-MM-dd HH:mm"));
				n++;
			}
		}
		if (n == 0) {
			throw new ApiError(ERR, "该患者没有未支付的订单");
		}
		return ok("paid", n);
	}
}
