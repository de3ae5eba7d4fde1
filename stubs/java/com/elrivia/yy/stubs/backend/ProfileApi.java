// Stand-in for the app's backend: the profile and settings calls (doctor data, level, business card,
// personal centre, notices and leave-messages with replies, invitation codes). Not part of the app.
package com.elrivia.yy.stubs.backend;

import com.elrivia.yy.stubs.backend.BackendStub.Account;
import com.elrivia.yy.stubs.backend.BackendStub.ApiError;
import com.elrivia.yy.stubs.backend.BackendStub.Invitation;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import static com.elrivia.yy.stubs.backend.BackendStub.ERR;
import static com.elrivia.yy.stubs.backend.BackendStub.need;
import static com.elrivia.yy.stubs.backend.BackendStub.ok;

public final class ProfileApi {
	/** Levels and the points at which each ends (the next level's threshold). */
	static final String[] LEVELS = {"医工", "医匠", "医家", "医王", "医圣"};
	static final int[] LEVEL_END = {100, 300, 600, 1000, 2000};

	private final BackendStub b;
	/** Per doctor (by account, so a phone change keeps them): sex, paperNo, points, praiseRate, cardUrl. */
	private final Map<Account, Map<String, String>> extra = new IdentityHashMap<>();
	/** Notices (MsgEntity fields) with the owner's tel under "tel". */
	private final List<Map<String, String>> notices = new ArrayList<>();
	/** Leave-message threads by id: {id, fromId, toId, list: [{fromName, toName, content, sendTime}]}. */
	private final Map<String, Map<String, Object>> threads = new HashMap<>();
	/** Invitation codes made by doctors: InvitationEntity fields plus inviterTel. */
	private final List<Map<String, String>> sent = new ArrayList<>();
	private int nextId = 1;

	private ProfileApi(BackendStub b) {
		this.b = b;
	}

	public static void register(BackendStub b) {
		ProfileApi a = new ProfileApi(b);
		a.seed();
		b.register("doctorInfo", a::doctorInfo);
		b.register("saveDoctorInfo", a::saveDoctorInfo);
		b.register("updateHead", a::updateHead);
		b.register("getRankMess", a::getRankMess);
		b.register("getBusinessCard", a::getBusinessCard);
		b.register("getPersonal", a::getPersonal);
		b.register("remindMesList", a::remindMesList);
		b.register("getMesDetailById", a::getMesDetailById);
		b.register("updateMes", a::updateMes);
		b.register("deleteMes", a::deleteMes);
		b.register("replyMes", a::replyMes);
		b.register("getInvitationCode", a::getInvitationCode);
		b.register("getSelectResultdata", a::getSelectResultdata);
	}

	/** Section "profile" of the seed file: doctors' extra data, notices and leave-messages. */
	private void seed() {
		JsonObject root;
		try {
			root = JsonParser.parseString(Files.readString(BackendStub.seedPath(), StandardCharsets.UTF_8))
					.getAsJsonObject();
		} catch (Exception e) {
			return;
		}
		if (!root.has("profile")) {
			return;
		}
		JsonObject profile = root.getAsJsonObject("profile");
		for (Map.Entry<String, JsonElement> e : profile.getAsJsonObject("doctors").entrySet()) {
			Account a = b.accounts.get(e.getKey());
			if (a != null) {
				Map<String, String> x = extra(a);
				e.getValue().getAsJsonObject().entrySet().forEach(f -> x.put(f.getKey(), f.getValue().getAsString()));
			}
		}
		for (JsonElement e : profile.getAsJsonArray("notices")) {
			JsonObject n = e.getAsJsonObject();
			Map<String, String> notice = new LinkedHashMap<>();
			notice.put("id", String.valueOf(nextId++));
			for (String k : new String[] {"tel", "type", "title", "createdDate", "content"}) {
				notice.put(k, n.has(k) ? n.get(k).getAsString() : "");
			}
			notice.put("status", "0");
			if (n.has("message")) { // a leave-message: its thread starts with the patient's message
				JsonObject m = n.getAsJsonObject("message");
				Account to = b.accounts.get(notice.get("tel"));
				Map<String, Object> thread = new LinkedHashMap<>();
				thread.put("id", String.valueOf(nextId++));
				thread.put("fromId", m.get("fromId").getAsString());
				thread.put("toId", notice.get("tel"));
				List<Map<String, String>> list = new ArrayList<>();
				list.add(item(m.get("fromName").getAsString(), to == null ? "" : to.name, m.get("content").getAsString(),
						notice.get("createdDate")));
				thread.put("list", list);
				threads.put((String) thread.get("id"), thread);
				notice.put("targetId", (String) thread.get("id"));
			}
			notices.add(notice);
		}
	}

	private Map<String, String> extra(Account a) {
		return extra.computeIfAbsent(a, k -> new HashMap<>());
	}

	private static Map<String, String> item(String fromName, String toName, String content, String sendTime) {
		Map<String, String> item = new LinkedHashMap<>();
		item.put("fromName", fromName);
		item.put("toName", toName);
		item.put("content", content);
		item.put("sendTime", sendTime);
		return item;
	}

	private static String now(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}

	private static String orEmpty(String s) {
		return s == null ? "" : s;
	}

	private int points(Account a) {
		String p = extra(a).get("points");
		return p == null ? 0 : Integer.parseInt(p);
	}

	private int level(Account a) {
		int i = 0;
		while (i < LEVELS.length - 1 && points(a) >= LEVEL_END[i]) {
			i++;
		}
		return i;
	}

	/** DoctorEntity of the signed-in doctor; the first three certificate photos are the three cards. */
	private synchronized Object doctorInfo(Map<String, String> p) {
		Account a = b.user(p);
		Map<String, String> x = extra(a);
		String auth = orEmpty(a.authImgList);
		String[] cards = (auth + ",,,").split(",", -1);
		return ok("name", a.name, "sex", orEmpty(x.get("sex")), "paperNo", orEmpty(x.get("paperNo")),
				"hospitalName", a.workAt, "title", a.title, "goodAt", a.goodAt, "workCard", cards[0],
				"qualifCard", cards[1], "occupationCard", cards[2], "areaCode", orEmpty(a.areaCode), "address", orEmpty(a.address),
				"handleUrl", a.headUrl, "authImgList", auth, "lvlName", LEVELS[level(a)]);
	}

	/** (sex, name, hospitalName, title, goodAt, authImgList, paperNo, areaCode, address): stores them all. */
	private synchronized Object saveDoctorInfo(Map<String, String> p) {
		Account a = b.user(p);
		String sex = need(p, "sex");
		if (!"1".equals(sex) && !"2".equals(sex)) {
			throw new ApiError(ERR, "性别不正确");
		}
		extra(a).put("sex", sex);
		extra(a).put("paperNo", orEmpty(p.get("paperNo")));
		a.name = orEmpty(p.get("name"));
		a.workAt = orEmpty(p.get("hospitalName"));
		a.title = orEmpty(p.get("title"));
		a.goodAt = need(p, "goodAt");
		a.authImgList = orEmpty(p.get("authImgList"));
		a.areaCode = orEmpty(p.get("areaCode"));
		a.address = orEmpty(p.get("address"));
		extra(a).remove("cardUrl"); // the card shows the name
		return ok();
	}

	/** (image0): the signed-in doctor's new head photo. */
	private synchronized Object updateHead(Map<String, String> p) {
		Account a = b.user(p);
		a.headUrl = b.storeImage(need(p, "image0"));
		return ok("newHeadUrl", a.headUrl);
	}

	/** RankEntity: the level of the doctor's points, the points and the end of that level. */
	private synchronized Object getRankMess(Map<String, String> p) {
		Account a = b.user(p);
		int i = level(a);
		return ok("lvlName", LEVELS[i], "currentScaleNum", String.valueOf(points(a)), "maxScaleNum",
				String.valueOf(LEVEL_END[i]));
	}

	/**
	 * MyNameCardEntity: the doctor's name and a card image made here for the doctor's number: a 21x21
	 * module pattern from a digest of it (there is no QR encoder here, so it is not a readable QR code).
	 */
	private synchronized Object getBusinessCard(Map<String, String> p) throws Exception {
		Account a = b.user(p);
		String url = extra(a).get("cardUrl");
		if (url == null) {
			byte[] bits = MessageDigest.getInstance("SHA-256").digest(("doctor:" + a.tel + ":" + a.name)
					.getBytes(StandardCharsets.UTF_8));
			BufferedImage img = new BufferedImage(21 * 8, 21 * 8, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = img.createGraphics();
			g.setColor(Color.WHITE);
			g.fillRect(0, 0, img.getWidth(), img.getHeight());
			g.setColor(Color.BLACK);
			for (int i = 0; i < 21 * 21; i++) {
				if ((bits[(i / 8) % bits.length] >> (i % 8) & 1) == 1) {
					g.fillRect(i % 21 * 8, i / 21 * 8, 8, 8);
				}
			}
			g.dispose();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "jpg", out);
			url = b.storeImage(Base64.getEncoder().encodeToString(out.toByteArray()));
			extra(a).put("cardUrl", url);
		}
		return ok("doctorName", a.name, "cardImgUrl", url);
	}

	/** PersonalEntity: the personal centre's header. */
	private synchronized Object getPersonal(Map<String, String> p) {
		Account a = b.user(p);
		return ok("name", a.name, "title", a.title, "praiseRate", orEmpty(extra(a).get("praiseRate")), "workAt",
				a.workAt, "headImgUrl", a.headUrl);
	}

	/** MsgList: the doctor's notices (type 1) and leave-messages (type 2), newest first. */
	private synchronized Object remindMesList(Map<String, String> p) {
		Account a = b.user(p);
		List<Map<String, String>> list = new ArrayList<>();
		for (Map<String, String> n : notices) {
			if (a.tel.equals(n.get("tel"))) {
				list.add(0, n);
			}
		}
		return ok("list", list);
	}

	private Map<String, String> notice(Map<String, String> p) {
		Account a = b.user(p);
		String id = need(p, "id");
		for (Map<String, String> n : notices) {
			if (n.get("id").equals(id) && a.tel.equals(n.get("tel"))) {
				return n;
			}
		}
		throw new ApiError(ERR, "消息不存在");
	}

	/** (id): marks the notice read. */
	private synchronized Object updateMes(Map<String, String> p) {
		notice(p).put("status", "1");
		return ok();
	}

	/** (id): deletes the notice. */
	private synchronized Object deleteMes(Map<String, String> p) {
		notices.remove(notice(p));
		return ok();
	}

	private Map<String, Object> thread(Map<String, String> p) {
		Account a = b.user(p);
		Map<String, Object> t = threads.get(need(p, "id"));
		if (t == null || !a.tel.equals(t.get("toId"))) {
			throw new ApiError(ERR, "留言不存在");
		}
		return t;
	}

	/** (id): MessageDetailEntity, the thread with its messages and replies. */
	private synchronized Object getMesDetailById(Map<String, String> p) {
		Map<String, Object> t = thread(p);
		Map<String, Object> reply = ok();
		reply.putAll(t);
		return reply;
	}

	/** (id, fromId, toId, content): the doctor's reply to the patient who left the message. */
	@SuppressWarnings("unchecked")
	private synchronized Object replyMes(Map<String, String> p) {
		Account a = b.user(p);
		Map<String, Object> t = thread(p);
		String content = orEmpty(p.get("content"));
		if (content.trim().isEmpty()) {
			throw new ApiError(ERR, "回复内容不能为空");
		}
		List<Map<String, String>> list = (List<Map<String, String>>) t.get("list");
		list.add(item(a.name, list.get(0).get("fromName"), content, now("yyyy-MM-dd HH:mm")));
		return ok();
	}

	/** (tel): a new doctor's invitation code from the signed-in doctor; registration accepts it. */
	private synchronized Object getInvitationCode(Map<String, String> p) {
		Account a = b.user(p);
		String tel = need(p, "tel");
		if (!tel.matches("1\\d{10}")) {
			throw new ApiError(ERR, "手机号格式不正确");
		}
		if (b.accounts.containsKey(tel)) {
			throw new ApiError(ERR, "该手机号已注册");
		}
		Invitation inv = new Invitation();
		do {
			inv.code = "D" + (10000 + new java.security.SecureRandom().nextInt(90000));
		} while (b.invitations.containsKey(inv.code));
		inv.kind = "2";
		inv.inviterTel = a.tel;
		inv.inviterName = a.name;
		b.invitations.put(inv.code, inv);
		Map<String, String> rec = new LinkedHashMap<>();
		rec.put("invitationNo", inv.code);
		rec.put("invitationAccount", tel);
		rec.put("invitationDate", now("yyyy-MM-dd"));
		rec.put("inviter", a.tel);
		sent.add(rec);
		BackendStub.log("invitation code " + inv.code + " from " + a.tel + " for " + tel);
		return ok("invitationNo", inv.code, "coverInvitationUser", tel);
	}

	/** (date "yyyy-MM-dd"): the codes the doctor made that day, with who signed up with each. */
	private synchronized Object getSelectResultdata(Map<String, String> p) {
		Account a = b.user(p);
		String date = need(p, "date");
		List<Map<String, String>> list = new ArrayList<>();
		for (Map<String, String> rec : sent) {
			if (rec.get("inviter").equals(a.tel) && rec.get("invitationDate").equals(date)) {
				Map<String, String> row = new LinkedHashMap<>(rec);
				row.remove("inviter");
				Account used = null;
				for (Account d : b.accounts.values()) {
					if (rec.get("invitationNo").equals(d.inviteCode)) {
						used = d;
					}
				}
				row.put("isUsed", used == null ? "0" : "1");
				row.put("coverInvitationAccount", used == null ? rec.get("invitationAccount") : used.tel);
				row.put("coverInvitationName", used == null ? "" : orEmpty(used.name));
				list.add(row);
			}
		}
		return ok("list", list);
	}
}
