// Stand-in for the app's backend: the contacts area's calls (patients' summaries and profiles as the
// doctor sees them, the doctor's tag on a patient). Not part of the app.
package com.elrivia.yy.stubs.backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.elrivia.yy.stubs.backend.BackendStub.ERR;
import static com.elrivia.yy.stubs.backend.BackendStub.need;
import static com.elrivia.yy.stubs.backend.BackendStub.ok;

/**
 * Patients are XMPP users (their id is the JID's local part, their phone number); their records come
 * from the seed's "contacts" list. Per (doctor, patient) the stand-in keeps the date the doctor first
 * asked about the patient ("added") and the doctor's tag.
 */
public final class ContactsApi {
	/** A patient's own record. */
	public static class Patient {
		public String userId;
		public String name;
		public String age;
		public String sex; // "1" male, "2" female
		public String tel;
		public String handImgUrl;
		public String desc; // date the case record was last updated
	}

	private final BackendStub b;
	public final Map<String, Patient> patients = new LinkedHashMap<>();
	private final Map<String, String> addDates = new HashMap<>(); // doctor + "/" + patient -> yyyy-MM-dd
	private final Map<String, String> tags = new HashMap<>(); // doctor + "/" + patient -> tag

	private ContactsApi(BackendStub b) throws Exception {
		this.b = b;
		JsonObject root = JsonParser.parseString(Files.readString(BackendStub.seedPath(), StandardCharsets.UTF_8))
				.getAsJsonObject();
		if (root.has("contacts")) {
			for (JsonElement e : root.getAsJsonArray("contacts")) {
				Patient p = new Gson().fromJson(e, Patient.class);
				patients.put(p.userId, p);
			}
		}
	}

	public static void register(BackendStub b) {
		ContactsApi a;
		try {
			a = new ContactsApi(b);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		b.contacts = a;
		b.register("getHandImgUrls", a::getHandImgUrls);
		b.register("patientInfo", a::patientInfo);
		b.register("patientLabel", a::patientLabel);
	}

	/** The doctor's view of the patient: name with the doctor's tag, and the date added. */
	private Map<String, Object> summary(String doctor, Patient p) {
		String key = doctor + "/" + p.userId;
		addDates.putIfAbsent(key, new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
		String tag = tags.get(key);
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("userId", p.userId);
		m.put("name", tag == null || tag.isEmpty() ? p.name : p.name + "," + tag);
		m.put("desc", p.desc);
		m.put("handImgUrl", p.handImgUrl);
		m.put("age", p.age);
		m.put("sex", p.sex);
		m.put("tel", p.tel);
		m.put("addDate", addDates.get(key));
		return m;
	}

	/** ids: comma-joined patient ids; a bare list of the known ones. */
	private Object getHandImgUrls(Map<String, String> params) {
		String doctor = b.user(params).tel;
		List<Object> list = new ArrayList<>();
		String ids = params.get("ids");
		for (String id : ids == null ? new String[0] : ids.split(",")) {
			Patient p = patients.get(id.trim());
			if (p != null) {
				list.add(summary(doctor, p));
			}
		}
		return list;
	}

	private Object patientInfo(Map<String, String> params) {
		String doctor = b.user(params).tel;
		Patient p = patients.get(need(params, "id"));
		if (p == null) {
			return BackendStub.fail(ERR, "没有该患者");
		}
		Map<String, Object> reply = ok();
		reply.putAll(summary(doctor, p));
		return reply;
	}

	private Object patientLabel(Map<String, String> params) {
		String doctor = b.user(params).tel;
		String id = need(params, "id");
		if (!patients.containsKey(id)) {
			return BackendStub.fail(ERR, "没有该患者");
		}
		tags.put(doctor + "/" + id, need(params, "tag").replace(",", "，"));
		return ok();
	}
}
