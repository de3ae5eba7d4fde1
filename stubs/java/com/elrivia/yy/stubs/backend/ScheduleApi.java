// Stand-in for the app's backend: visiting addresses, the weekly schedule, the weekday arrangement,
// appointments (review, today's visits, the reviewed and visited ones, last visit date). Not part of the app.
package com.elrivia.yy.stubs.backend;

import com.elrivia.yy.stubs.backend.BackendStub.ApiError;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static com.elrivia.yy.stubs.backend.BackendStub.ERR;
import static com.elrivia.yy.stubs.backend.BackendStub.need;
import static com.elrivia.yy.stubs.backend.BackendStub.ok;

/**
 * Per doctor: addresses, 7 x 2 schedule slots (doctorScheId = weekday * 10 + half, half 0 am / 1 pm),
 * 7 x 2 arrangements (arrangeId likewise), appointments (seeded from the seed's "appointments", each
 * naming its doctor's tel). Parameter names are those of AppContext.
 */
public final class ScheduleApi {
	static class Address {
		int addressId;
		String clinicName, detailAddress, areaCode, areaName;
	}

	static class Slot {
		Integer addressId; // null = none
		String isSet = "0"; // 0 unset, 1 address, 2 rest
		int peopleNum;
		int isStop;
	}

	/** An appointment; review "0" pending, "1" accepted, "2" rejected; state "1" visit confirmed; neglected. */
	static class Appointment {
		String appointmentId, patientName, tel, familyId, applyDate, seeDate, apm;
		List<String> patientLabel = new ArrayList<>();
		String review = "0";
		String state = "0";
		boolean neglected;
	}

	static class Doctor {
		final List<Address> addresses = new ArrayList<>();
		final Slot[][] schedule = new Slot[8][2];
		final Slot[][] arrange = new Slot[8][2];
		final List<Appointment> appointments = new ArrayList<>();

		Doctor() {
			for (int d = 1; d <= 7; d++) {
				for (int h = 0; h < 2; h++) {
					schedule[d][h] = new Slot();
					arrange[d][h] = new Slot();
				}
			}
		}
	}

	private final BackendStub b;
	private final Map<String, Doctor> doctors = new HashMap<>();
	private int nextAddressId = 100;
	private int nextAppointmentId = 1;

	private ScheduleApi(BackendStub b) {
		this.b = b;
	}

	public static void register(BackendStub b) {
		ScheduleApi a = new ScheduleApi(b);
		b.schedule = a;
		try {
			JsonObject root = JsonParser.parseString(Files.readString(BackendStub.seedPath(), StandardCharsets.UTF_8))
					.getAsJsonObject();
			if (root.has("appointments")) {
				for (JsonElement e : root.getAsJsonArray("appointments")) {
					String tel = e.getAsJsonObject().get("doctor").getAsString();
					a.doctors.computeIfAbsent(tel, t -> new Doctor()).appointments.add(new Gson().fromJson(e, Appointment.class));
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException("appointments seed: " + e, e);
		}
		b.register("getVisitsAddressList", a::getVisitsAddressList);
		b.register("getSiteList", a::getSiteList);
		b.register("saveVisitsAddress", a::saveVisitsAddress);
		b.register("getClinicListByAreaCode", p -> ok("list", b.clinics.getOrDefault(need(p, "areaCode"), new ArrayList<>())));
		b.register("judgeDeleteSite", a::judgeDeleteSite);
		b.register("deleteSite", a::deleteSite);
		b.register("getScheduleSet", a::getScheduleSet);
		b.register("saveScheduleSet", a::saveScheduleSet);
		b.register("setRest", a::setRest);
		b.register("getDoctorList", a::getDoctorList);
		b.register("addDoctor", a::addDoctor);
		b.register("stopDoctor", a::stopDoctor);
		b.register("applyFor", a::applyFor);
		b.register("applyForAffirm", a::applyForAffirm);
		b.register("todayAffirmDoctor", a::todayAffirmDoctor);
		b.register("affirmDoctor", a::affirmDoctor);
		b.register("neglect", a::neglect);
		b.register("alreadyApplyForAffirm", a::alreadyApplyForAffirm);
		b.register("getLastDate", a::getLastDate);
		// not called by the app: a patient's appointment request (tests and tries), GET /_stub/stubAppointment?...
		b.register("stubAppointment", a::stubAppointment);
	}

	private Doctor doctor(Map<String, String> p) {
		return doctors.computeIfAbsent(b.user(p).tel, t -> new Doctor());
	}

	private static int toInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			throw new ApiError(ERR, "参数无效 " + s);
		}
	}

	// ---- addresses ----

	private Address address(Doctor d, int id) {
		for (Address a : d.addresses) {
			if (a.addressId == id) {
				return a;
			}
		}
		return null;
	}

	private static Map<String, Object> json(Address a) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("addressId", a.addressId);
		m.put("clinicName", a.clinicName);
		m.put("detailAddress", a.detailAddress);
		m.put("areaCode", a.areaCode);
		m.put("areaName", a.areaName);
		return m;
	}

	/** (page) -> 10 per page, newest first. */
	private Object getVisitsAddressList(Map<String, String> p) {
		Doctor d = doctor(p);
		int page = Math.max(1, toInt(need(p, "page")));
		List<Object> list = new ArrayList<>();
		for (int i = (page - 1) * 10; i < Math.min(d.addresses.size(), page * 10); i++) {
			list.add(json(d.addresses.get(d.addresses.size() - 1 - i)));
		}
		return ok("list", list);
	}

	/** (page) -> all the doctor's addresses (the clinic picker). */
	private Object getSiteList(Map<String, String> p) {
		List<Object> list = new ArrayList<>();
		for (Address a : doctor(p).addresses) {
			list.add(json(a));
		}
		return ok("list", list);
	}

	/** (addressId, detailAddress, clinicName, areaCode): a new address; areaName from the area tree. */
	private Object saveVisitsAddress(Map<String, String> p) {
		Doctor d = doctor(p);
		Address a = new Address();
		a.clinicName = need(p, "clinicName");
		a.areaCode = need(p, "areaCode");
		a.areaName = areaName(b.areas, a.areaCode, "");
		if (a.areaName == null) {
			throw new ApiError(ERR, "地区无效");
		}
		a.detailAddress = p.getOrDefault("detailAddress", "");
		a.addressId = nextAddressId++;
		d.addresses.add(a);
		return ok();
	}

	private static String areaName(Iterable<JsonElement> areas, String code, String prefix) {
		for (JsonElement e : areas) {
			JsonObject o = e.getAsJsonObject();
			String name = prefix + o.get("areaName").getAsString();
			if (code.equals(o.get("areaCode").getAsString())) {
				return name;
			}
			if (o.has("areaList")) {
				String found = areaName(o.getAsJsonArray("areaList"), code, name);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private boolean inUse(Doctor d, int addressId) {
		for (int w = 1; w <= 7; w++) {
			for (int h = 0; h < 2; h++) {
				if (Integer.valueOf(addressId).equals(d.schedule[w][h].addressId)
						|| Integer.valueOf(addressId).equals(d.arrange[w][h].addressId)) {
					return true;
				}
			}
		}
		return false;
	}

	/** (addressId) -> isExist "1" when a schedule slot or an arrangement uses it. */
	private Object judgeDeleteSite(Map<String, String> p) {
		Doctor d = doctor(p);
		int id = toInt(need(p, "addressId"));
		if (address(d, id) == null) {
			throw new ApiError(ERR, "地址不存在");
		}
		return ok("isExist", inUse(d, id) ? "1" : "0");
	}

	/** (addressId): deletes it and clears the slots and arrangements that used it. */
	private Object deleteSite(Map<String, String> p) {
		Doctor d = doctor(p);
		Address a = address(d, toInt(need(p, "addressId")));
		if (a == null) {
			throw new ApiError(ERR, "地址不存在");
		}
		d.addresses.remove(a);
		for (int w = 1; w <= 7; w++) {
			for (int h = 0; h < 2; h++) {
				if (Integer.valueOf(a.addressId).equals(d.schedule[w][h].addressId)) {
					d.schedule[w][h].addressId = null;
					d.schedule[w][h].isSet = "0";
				}
				if (Integer.valueOf(a.addressId).equals(d.arrange[w][h].addressId)) {
					d.arrange[w][h].addressId = null;
				}
			}
		}
		return ok();
	}

	// ---- weekly schedule ----

	private Slot slot(Slot[][] grid, String id) {
		int n = toInt(id);
		if (n / 10 < 1 || n / 10 > 7 || n % 10 > 1) {
			throw new ApiError(ERR, "时段不存在");
		}
		return grid[n / 10][n % 10];
	}

	/** -> list of 7 {weekday, ampm[am, pm]{doctorScheId, apm, isSet, addressId, clinicName, addressDetail}}, Monday first. */
	private Object getScheduleSet(Map<String, String> p) {
		Doctor d = doctor(p);
		List<Object> list = new ArrayList<>();
		for (int w = 1; w <= 7; w++) {
			List<Object> ampm = new ArrayList<>();
			for (int h = 0; h < 2; h++) {
				Slot s = d.schedule[w][h];
				Address a = s.addressId == null ? null : address(d, s.addressId);
				Map<String, Object> m = new LinkedHashMap<>();
				m.put("doctorScheId", String.valueOf(w * 10 + h));
				m.put("apm", h == 0 ? "1" : "2");
				m.put("isSet", s.isSet);
				m.put("addressId", a == null ? null : String.valueOf(a.addressId));
				m.put("clinicName", a == null ? null : a.clinicName);
				m.put("addressDetail", a == null ? null : a.detailAddress);
				ampm.add(m);
			}
			Map<String, Object> day = new LinkedHashMap<>();
			day.put("weekday", w);
			day.put("ampm", ampm);
			list.add(day);
		}
		return ok("list", list);
	}

	/** (addressId, doctorScheId). */
	private Object saveScheduleSet(Map<String, String> p) {
		Doctor d = doctor(p);
		Address a = address(d, toInt(need(p, "addressId")));
		if (a == null) {
			throw new ApiError(ERR, "地址不存在");
		}
		Slot s = slot(d.schedule, need(p, "doctorScheId"));
		s.addressId = a.addressId;
		s.isSet = "1";
		return ok("clinicName", a.clinicName);
	}

	/** (doctorScheId): the slot becomes a rest. */
	private Object setRest(Map<String, String> p) {
		Slot s = slot(doctor(p).schedule, need(p, "doctorScheId"));
		s.addressId = null;
		s.isSet = "2";
		return ok();
	}

	// ---- weekday arrangement ----

	/** (page) -> list of 7 WeekdayEntity {weekday, dayPeopleNum, ampm[am, pm] ArrangeEntity}. */
	private Object getDoctorList(Map<String, String> p) {
		Doctor d = doctor(p);
		List<Object> list = new ArrayList<>();
		for (int w = 1; w <= 7; w++) {
			List<Object> ampm = new ArrayList<>();
			int total = 0;
			for (int h = 0; h < 2; h++) {
				Slot s = d.arrange[w][h];
				Address a = s.addressId == null ? null : address(d, s.addressId);
				Map<String, Object> m = new LinkedHashMap<>();
				m.put("arrangeId", w * 10 + h);
				m.put("addressId", a == null ? 0 : a.addressId);
				m.put("clinicName", a == null ? null : a.clinicName);
				m.put("addressDetail", a == null ? null : a.detailAddress);
				m.put("weekday", w);
				m.put("peopleNum", s.peopleNum);
				m.put("apm", h == 0 ? "1" : "2");
				m.put("isStop", s.isStop);
				ampm.add(m);
				total += s.peopleNum;
			}
			Map<String, Object> day = new LinkedHashMap<>();
			day.put("weekday", w);
			day.put("dayPeopleNum", total);
			day.put("ampm", ampm);
			list.add(day);
		}
		return ok("list", list);
	}

	/** (arrangeId, addressId, peopleNum): addressId empty or "0" keeps the address. */
	private Object addDoctor(Map<String, String> p) {
		Doctor d = doctor(p);
		Slot s = slot(d.arrange, need(p, "arrangeId"));
		int num = toInt(need(p, "peopleNum"));
		if (num < 0) {
			throw new ApiError(ERR, "就诊人数无效");
		}
		String aid = p.get("addressId");
		if (aid != null && !aid.isEmpty() && !"0".equals(aid) && !"null".equals(aid)) {
			Address a = address(d, toInt(aid));
			if (a == null) {
				throw new ApiError(ERR, "地址不存在");
			}
			s.addressId = a.addressId;
		}
		s.peopleNum = num;
		return ok();
	}

	/** (arrangeId, type): type "1" stops, "0" resumes. */
	private Object stopDoctor(Map<String, String> p) {
		slot(doctor(p).arrange, need(p, "arrangeId")).isStop = "1".equals(need(p, "type")) ? 1 : 0;
		return ok();
	}

	// ---- appointments ----

	private static String day(int offset) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, offset);
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(c.getTime());
	}

	private static final String[] WEEK = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

	/** (date) -> dataMaps: 7 days from date {seeDate, weekDay, peopleNum accepted}; list: pending requests. */
	private Object applyFor(Map<String, String> p) throws Exception {
		Doctor d = doctor(p);
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		Calendar c = Calendar.getInstance();
		c.setTime(f.parse(need(p, "date")));
		List<Object> days = new ArrayList<>();
		for (int i = 0; i < 7; i++) {
			String date = f.format(c.getTime());
			int n = 0;
			for (Appointment a : d.appointments) {
				if ("1".equals(a.review) && date.equals(a.seeDate)) {
					n++;
				}
			}
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("seeDate", date);
			m.put("weekDay", WEEK[c.get(Calendar.DAY_OF_WEEK) - 1]);
			m.put("peopleNum", n);
			days.add(m);
			c.add(Calendar.DAY_OF_MONTH, 1);
		}
		List<Object> list = new ArrayList<>();
		for (Appointment a : d.appointments) {
			if ("0".equals(a.review)) {
				Map<String, Object> m = new LinkedHashMap<>();
				m.put("appointmentId", a.appointmentId);
				m.put("patientName", a.patientName);
				m.put("applyDate", a.applyDate);
				m.put("seeDoctorDate", a.seeDate + ("1".equals(a.apm) ? " 上午" : " 下午"));
				list.add(m);
			}
		}
		return ok("dataMaps", days, "list", list);
	}

	private Appointment appointment(Doctor d, String id) {
		for (Appointment a : d.appointments) {
			if (a.appointmentId.equals(id)) {
				return a;
			}
		}
		throw new ApiError(ERR, "预约不存在");
	}

	/** (appointmentId, state): "1" accept, "2" reject; only a pending request. */
	private Object applyForAffirm(Map<String, String> p) {
		Appointment a = appointment(doctor(p), need(p, "appointmentId"));
		String state = need(p, "state");
		if (!"1".equals(state) && !"2".equals(state)) {
			throw new ApiError(ERR, "状态无效");
		}
		if (!"0".equals(a.review)) {
			throw new ApiError(ERR, "该预约已处理");
		}
		a.review = state;
		return ok();
	}

	/** (date) -> amList, pmList: the accepted appointments of that day not ignored. */
	private Object todayAffirmDoctor(Map<String, String> p) {
		String date = need(p, "date");
		List<Object> am = new ArrayList<>();
		List<Object> pm = new ArrayList<>();
		for (Appointment a : doctor(p).appointments) {
			if ("1".equals(a.review) && !a.neglected && date.equals(a.seeDate)) {
				Map<String, Object> m = new LinkedHashMap<>();
				m.put("appointmentId", a.appointmentId);
				m.put("patientName", a.patientName);
				m.put("tel", a.tel);
				m.put("state", a.state);
				m.put("patientLabel", a.patientLabel);
				m.put("familyId", a.familyId);
				("1".equals(a.apm) ? am : pm).add(m);
			}
		}
		return ok("amList", am, "pmList", pm);
	}

	/** (appointmentId): the patient came; state "1". */
	private Object affirmDoctor(Map<String, String> p) {
		Appointment a = appointment(doctor(p), need(p, "appointmentId"));
		if (!"1".equals(a.review)) {
			throw new ApiError(ERR, "该预约未通过审核");
		}
		a.state = "1";
		return ok();
	}

	/** (appointmentId): no prescription to upload; leaves today's list. */
	private Object neglect(Map<String, String> p) {
		appointment(doctor(p), need(p, "appointmentId")).neglected = true;
		return ok();
	}

	/** (user, patientName, tel, familyId, dayOffset, apm "1"/"2", review) -> appointmentId. */
	private Object stubAppointment(Map<String, String> p) {
		Appointment a = new Appointment();
		a.appointmentId = String.valueOf(nextAppointmentId++);
		a.patientName = need(p, "patientName");
		a.tel = p.getOrDefault("tel", "");
		a.familyId = p.getOrDefault("familyId", "");
		a.applyDate = day(0);
		a.seeDate = day(toInt(p.getOrDefault("dayOffset", "0")));
		a.apm = p.getOrDefault("apm", "1");
		a.review = p.getOrDefault("review", "0");
		doctor(p).appointments.add(a);
		return ok("appointmentId", a.appointmentId);
	}

	/** The state that 预约申请 shows: "2" accepted (待就诊), "3" rejected, "4" visited; null while pending. */
	private static String applyState(Appointment a) {
		return "1".equals(a.state) ? "4" : "2".equals(a.review) ? "3" : "1".equals(a.review) ? "2" : null;
	}

	/** (page) -> list: the doctor's reviewed or visited appointments, 10 a page. */
	private Object alreadyApplyForAffirm(Map<String, String> p) {
		List<Object> all = new ArrayList<>();
		for (Appointment a : doctor(p).appointments) {
			if (applyState(a) != null) {
				Map<String, Object> m = new LinkedHashMap<>();
				m.put("appointmentId", a.appointmentId);
				m.put("patientName", a.patientName);
				m.put("seeDoctorDate", a.seeDate + ("1".equals(a.apm) ? " 上午" : " 下午"));
				m.put("applyDate", a.applyDate);
				m.put("state", applyState(a));
				all.add(m);
			}
		}
		int page = Math.max(1, toInt(p.getOrDefault("page", "1")));
		return ok("list", all.subList(Math.min(all.size(), (page - 1) * 10), Math.min(all.size(), page * 10)));
	}

	/** 患者管理's appointment count: the doctor's appointments of that patient (by phone, else name) that 预约申请 lists. */
	public int count(String doctorTel, String name, String tel) {
		Doctor d = doctors.get(doctorTel);
		int n = 0;
		for (Appointment a : d == null ? new ArrayList<Appointment>() : d.appointments) {
			boolean same = a.tel != null && !a.tel.isEmpty() && tel != null && !tel.isEmpty() ? a.tel.equals(tel)
					: name.equals(a.patientName);
			if (same && applyState(a) != null) {
				n++;
			}
		}
		return n;
	}

	/** (id: the patient's familyId or phone number) -> dateStr: the day of the patient's last visit, "" if none. */
	private Object getLastDate(Map<String, String> p) {
		String id = need(p, "id");
		String last = "";
		for (Appointment a : doctor(p).appointments) {
			if ("1".equals(a.state) && (id.equals(a.familyId) || id.equals(a.tel)) && a.seeDate.compareTo(last) > 0) {
				last = a.seeDate;
			}
		}
		return ok("dateStr", last);
	}
}
