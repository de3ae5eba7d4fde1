// Stand-in for the app's backend: the patients area (a doctor's patients, uploaded prescriptions, the
// patient file's records, the case book). Not part of the app.
package com.elrivia.yy.stubs.backend;

import com.elrivia.yy.stubs.backend.BackendStub.Account;
import com.elrivia.yy.stubs.backend.BackendStub.ApiError;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.elrivia.yy.stubs.backend.BackendStub.ERR;
import static com.elrivia.yy.stubs.backend.BackendStub.need;
import static com.elrivia.yy.stubs.backend.BackendStub.ok;

/**
 * Parameter names are those of the matching AppContext methods; the doctor is param user. Patients
 * are one table: patientId (int) is also the userId of the case-record calls. Seeded from the
 * seed's "patients" (each row names its doctor's tel). A case record with a fee and a case-book
 * prescription paid online make an order (RxApi).
 */
public final class PatientsApi {
	private static final int PAGE = 10;
	private static final Gson GSON = new Gson();

	/** A patient of one doctor; also carries the profile that getPatientPersionInfo returns. */
	public static class Patient {
		public int patientId;
		public String doctor;
		public String patientName;
		public String tel;
		public List<String> lableList = new ArrayList<>();
		public String familyId;
		public String groupName;
		public String sex = ""; // "1" male, "2" female, "" unknown
		public Integer age;
		public String nation;
		public String isMarry;
		public String sid;
		public String address;
		public String isPregnant = "0";
		public String handImgUrl;
		public List<Object> medicalList = new ArrayList<>();
		final List<Map<String, Object>> uploads = new ArrayList<>(); // savePrescription, newest first
		final List<Map<String, Object>> records = new ArrayList<>(); // savePrescriptiondata, newest first
		final List<Map<String, Object>> caseBook = new ArrayList<>(); // saveHistory, newest first
		String updateTime = "";
	}

	private final BackendStub b;
	private final Map<Integer, Patient> patients = new LinkedHashMap<>();
	private int nextId = 1;

	private PatientsApi(BackendStub b) {
		this.b = b;
	}

	public static void register(BackendStub b) {
		PatientsApi a = new PatientsApi(b);
		a.seed();
		b.register("getPatientList", a::getPatientList);
		b.register("updateOrAddPatient", a::updateOrAddPatient);
		b.register("deletePatient", p -> {
			a.patients.remove(a.patient(p, "patientId").patientId);
			return ok();
		});
		b.register("getPrescriptionList", p -> ok("list", page(a.patient(p, "patientId").uploads, p)));
		b.register("savePrescription", a::savePrescription);
		b.register("deletePrescription", a::deletePrescription);
		b.register("getPatientPersionInfo", a::getPatientPersionInfo);
		b.register("getPatientCaseInfo", a::getPatientCaseInfo);
		b.register("savePrescriptiondata", a::savePrescriptiondata);
		b.register("getRecipeList", a::getRecipeList);
		b.register("recordDetails", a::recordDetails);
		b.register("saveHistory", a::saveHistory);
		b.register("addRecipe", a::addRecipe);
		b.register("getDiagnosisList", a::getDiagnosisList);
		// RecipeUploadingActivity reads the stored photos as imgUrl (a list), the profile screens as
		// newHeadUrl: one handler gives both.
		b.register("updatePortrait", p -> {
			List<String> urls = b.storeImages(p);
			if (urls.isEmpty()) {
				throw new ApiError(ERR, "缺少参数 image0");
			}
			return ok("newHeadUrl", urls.get(0), "imgUrl", urls);
		});
	}

	private void seed() {
		try {
			JsonObject root = JsonParser.parseString(Files.readString(BackendStub.seedPath(), StandardCharsets.UTF_8))
					.getAsJsonObject();
			if (root.has("patients")) {
				for (JsonElement e : root.getAsJsonArray("patients")) {
					Patient pt = GSON.fromJson(e, Patient.class);
					patients.put(pt.patientId, pt);
					nextId = Math.max(nextId, pt.patientId + 1);
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException("patients seed: " + e, e);
		}
	}

	/** {k1: v1, ...} */
	private static Map<String, Object> row(Object... keyValues) {
		Map<String, Object> row = new LinkedHashMap<>();
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			row.put((String) keyValues[i], keyValues[i + 1]);
		}
		return row;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	private static int pageNo(Map<String, String> p) {
		try {
			return Math.max(1, Integer.parseInt(p.getOrDefault("page", "1")));
		} catch (NumberFormatException e) {
			throw new ApiError(ERR, "页码无效");
		}
	}

	private static <T> List<T> page(List<T> all, Map<String, String> p) {
		int from = (pageNo(p) - 1) * PAGE;
		return new ArrayList<>(all.subList(Math.min(from, all.size()), Math.min(from + PAGE, all.size())));
	}

	private static List<String> split(String urls) {
		List<String> list = new ArrayList<>();
		if (urls != null) {
			for (String u : urls.split(",")) {
				if (!u.trim().isEmpty()) {
					list.add(u.trim());
				}
			}
		}
		return list;
	}

	private List<Patient> mine(Account doctor) {
		List<Patient> list = new ArrayList<>();
		for (Patient pt : patients.values()) {
			if (doctor.tel.equals(pt.doctor)) {
				list.add(pt);
			}
		}
		return list;
	}

	/** The signed-in doctor's patient named by param name; a patient account named by its number becomes one. */
	private Patient patient(Map<String, String> p, String name) {
		Account doctor = b.user(p);
		String id = need(p, name);
		for (Patient pt : mine(doctor)) {
			// the case and chat screens name a patient by user id: the phone number (XMPP user name)
			if (id.equals(String.valueOf(pt.patientId)) || id.equals(pt.tel)) {
				return pt;
			}
		}
		if (b.contacts.patients.containsKey(id)) {
			return add(doctor, id, id);
		}
		throw new ApiError(ERR, "没有该患者");
	}

	/** A new patient of doctor by tel; with tel's account, that account's name, sex and age. */
	private Patient add(Account doctor, String tel, String name) {
		Patient pt = new Patient();
		pt.patientId = nextId++;
		pt.doctor = doctor.tel;
		pt.patientName = name;
		pt.tel = tel;
		ContactsApi.Patient account = b.contacts.patients.get(tel);
		if (account != null) {
			pt.patientName = account.name;
			pt.sex = account.sex;
			pt.age = account.age == null ? null : Integer.valueOf(account.age);
		}
		patients.put(pt.patientId, pt);
		return pt;
	}

	private Object getPatientList(Map<String, String> p) {
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Patient pt : page(mine(b.user(p)), p)) {
			rows.add(row("patientId", pt.patientId, "patientName", pt.patientName, "tel", pt.tel, "appointNum",
					String.valueOf(b.schedule.count(pt.doctor, pt.patientName, pt.tel)), "lableList", pt.lableList));
		}
		return ok("list", rows);
	}

	/** (patientId "" = new, patientName, tel, familyId, labelStr "a,b,c"); a new one takes the name, sex and age of tel's account. */
	private Object updateOrAddPatient(Map<String, String> p) {
		Account doctor = b.user(p);
		String tel = need(p, "tel");
		if (!tel.matches("1\\d{10}")) {
			throw new ApiError(ERR, "手机号格式不正确");
		}
		Patient pt;
		if (p.getOrDefault("patientId", "").isEmpty()) {
			pt = add(doctor, tel, need(p, "patientName"));
		} else {
			pt = patient(p, "patientId");
			if (!p.getOrDefault("patientName", "").isEmpty()) {
				pt.patientName = p.get("patientName");
			}
		}
		pt.tel = tel;
		if (!p.getOrDefault("familyId", "").isEmpty()) {
			pt.familyId = p.get("familyId");
		}
		List<String> labels = split(p.get("labelStr"));
		if (labels.size() > 3) {
			throw new ApiError(ERR, "标签最多 3 个");
		}
		pt.lableList = labels;
		return ok("patientId", String.valueOf(pt.patientId));
	}

	/** Stores an uploaded prescription (isFrist "1" on the patient's first); a patient not yet in the doctor's list is added. */
	private Object savePrescription(Map<String, String> p) {
		Account doctor = b.user(p);
		String name = need(p, "patientName");
		String seeDoctorDate = need(p, "seeDoctorDate");
		need(p, "visitDateTime");
		String mark = need(p, "prescriptionMark");
		// patientId is the list's patient id, or from today's visits the patient's familyId
		String id = p.getOrDefault("patientId", "");
		Patient pt = null;
		for (Patient q : mine(doctor)) {
			if (!id.isEmpty() && (id.equals(String.valueOf(q.patientId)) || id.equals(q.familyId))) {
				pt = q;
			}
		}
		if (pt == null) {
			pt = new Patient();
			pt.patientId = nextId++;
			pt.doctor = doctor.tel;
			pt.patientName = name;
			pt.tel = "";
			pt.familyId = id.isEmpty() ? null : id;
			patients.put(pt.patientId, pt);
		}
		String isFrist = pt.uploads.isEmpty() ? "1" : "0";
		Map<String, Object> row = new LinkedHashMap<>();
		row.put("prescriptionId", pt.patientId + "-" + (pt.uploads.size() + 1) + "-" + System.nanoTime());
		row.put("addTime", seeDoctorDate);
		row.put("visitDateTime", p.get("visitDateTime"));
		row.put("appointmentId", p.get("appointmentId"));
		row.put("preDetail", mark);
		row.put("prelist", split(p.get("prescriptionUrl")));
		pt.uploads.add(0, row);
		return ok("patientId", String.valueOf(pt.patientId), "isFrist", isFrist);
	}

	private Object deletePrescription(Map<String, String> p) {
		String id = need(p, "prescriptionId");
		for (Patient pt : mine(b.user(p))) {
			if (pt.uploads.removeIf(row -> id.equals(row.get("prescriptionId")))) {
				return ok();
			}
		}
		throw new ApiError(ERR, "没有该处方");
	}

	/** A patient of this doctor, or a doctor (chat between doctors: name, head, tel only). */
	private Object getPatientPersionInfo(Map<String, String> p) {
		Patient pt;
		try {
			pt = patient(p, "userId");
		} catch (ApiError e) {
			Account a = b.accounts.get(p.get("userId"));
			if (a == null) {
				throw e;
			}
			return ok("name", a.name, "handImgUrl", a.headUrl, "tel", a.tel);
		}
		return ok("name", pt.patientName, "sex", pt.sex, "age", pt.age, "nation", pt.nation, "isMarry", pt.isMarry,
				"tel", pt.tel, "sid", pt.sid, "address", pt.address, "isPregnant", pt.isPregnant, "handImgUrl",
				pt.handImgUrl, "medicalList", pt.medicalList);
	}

	private Object getPatientCaseInfo(Map<String, String> p) {
		Patient pt = patient(p, "userId");
		int total = (pt.records.size() + PAGE - 1) / PAGE;
		return ok("list", page(pt.records, p), "currentPage", pageNo(p), "totalPageSize", total);
	}

	/** (resultDesc, userId, preDetailId, prePrice, type 1/2/3, imageUrlList). */
	private Object savePrescriptiondata(Map<String, String> p) {
		Patient pt = patient(p, "userId");
		String type = need(p, "type");
		if (!Arrays.asList("1", "2", "3").contains(type)) {
			throw new ApiError(ERR, "记录类型无效");
		}
		String desc = p.getOrDefault("resultDesc", "");
		if (desc.isEmpty() && p.getOrDefault("imageUrlList", "").isEmpty()) {
			throw new ApiError(ERR, "记录内容不能为空");
		}
		// the advice (type 3) shows with its entries
		List<JsonObject> entries = "3".equals(type) ? b.rx.entries(pt.doctor, need(p, "preDetailId")) : new ArrayList<>();
		Map<String, Object> row = new LinkedHashMap<>();
		row.put("type", type);
		row.put("createTime", now());
		row.put("isUserAdd", "1");
		row.put("resultDesc", desc);
		row.put("imageUrlList", p.getOrDefault("imageUrlList", ""));
		row.put("isPay", "0");
		row.put("preDetailId", p.get("preDetailId"));
		row.put("prePrice", p.get("prePrice"));
		row.put("list", entries);
		pt.records.add(0, row);
		pt.updateTime = (String) row.get("createTime");
		if ("3".equals(type)) {
			b.rx.order(pt.doctor, pt.patientName, p.get("prePrice"), b.rx.drugPrice(entries), "1");
		}
		return ok();
	}

	private Object getRecipeList(Map<String, String> p) {
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Patient pt : page(mine(b.user(p)), p)) {
			rows.add(row("userId", String.valueOf(pt.patientId), "patientName", pt.patientName, "groupName",
					pt.groupName, "sex", pt.sex, "age", pt.age == null ? "" : String.valueOf(pt.age), "updateTime",
					pt.updateTime, "userHandUrl", pt.handImgUrl));
		}
		return ok("patientList", rows);
	}

	private Object recordDetails(Map<String, String> p) {
		Patient pt = patient(p, "userId");
		String info = pt.patientName + ("2".equals(pt.sex) ? " 女" : "1".equals(pt.sex) ? " 男" : "")
				+ (pt.age == null ? "" : " " + pt.age + "岁");
		String last = pt.caseBook.isEmpty() ? "" : (String) pt.caseBook.get(0).get("desc");
		String lastTime = pt.caseBook.isEmpty() ? "" : (String) pt.caseBook.get(0).get("addTime");
		return ok("patientInfo", info, "mianDiagnosis", last, "lastSeeDoctorTime", lastTime, "caseList",
				page(pt.caseBook, p));
	}

	/** (userId, type, desc, imgs) -> medicalId of the new case-book record. */
	private Object saveHistory(Map<String, String> p) {
		Account doctor = b.user(p);
		Patient pt = patient(p, "userId");
		String desc = need(p, "desc");
		Map<String, Object> rec = new LinkedHashMap<>();
		rec.put("medicalId", pt.patientId + "-" + (pt.caseBook.size() + 1));
		rec.put("addTime", now());
		rec.put("addUserDesc", doctor.name);
		rec.put("desc", desc);
		rec.put("flag", p.get("type"));
		rec.put("imageList", split(p.get("imgs")));
		rec.put("prescrptiopnList", new ArrayList<>());
		pt.caseBook.add(0, rec);
		pt.updateTime = (String) rec.get("addTime");
		return ok("medicalId", rec.get("medicalId"), "desc", desc, "imgList", rec.get("imageList"));
	}

	/** (userId, imgUrls, desc, medicalId, isRevicePayOnline): a prescription on a case-book record. */
	@SuppressWarnings("unchecked")
	private Object addRecipe(Map<String, String> p) {
		Patient pt = patient(p, "userId");
		String medicalId = need(p, "medicalId");
		String desc = p.getOrDefault("desc", "");
		if (desc.isEmpty() && p.getOrDefault("imgUrls", "").isEmpty()) {
			throw new ApiError(ERR, "请填写处方内容或上传处方图片");
		}
		for (Map<String, Object> rec : pt.caseBook) {
			if (medicalId.equals(rec.get("medicalId"))) {
				Map<String, Object> pre = new LinkedHashMap<>();
				pre.put("addTime", now());
				pre.put("preDetail", desc);
				pre.put("prelist", split(p.get("imgUrls")));
				pre.put("isRevicePayOnline", p.get("isRevicePayOnline"));
				((List<Object>) rec.get("prescrptiopnList")).add(pre);
				pt.updateTime = (String) pre.get("addTime");
				if ("1".equals(p.get("isRevicePayOnline"))) {
					b.rx.order(pt.doctor, pt.patientName, b.wallet.fee(pt.doctor), null, "2");
				}
				return ok();
			}
		}
		throw new ApiError(ERR, "没有该病历");
	}

	private Object getDiagnosisList(Map<String, String> p) {
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Map<String, Object> rec : page(patient(p, "userId").caseBook, p)) {
			rows.add(row("medicalId", rec.get("medicalId"), "desc", rec.get("desc"), "imgList", rec.get("imageList"),
					"addTime", rec.get("addTime")));
		}
		return ok("list", rows);
	}
}
