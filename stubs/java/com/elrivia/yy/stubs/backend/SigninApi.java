// Stand-in for the app's backend: the sign-in area's calls (SMS codes, sign-up, sign-in, identity
// application, password and phone changes, area tree, pharmacopoeia). Not part of the app.
package com.elrivia.yy.stubs.backend;

import com.elrivia.yy.stubs.backend.BackendStub.Account;
import com.elrivia.yy.stubs.backend.BackendStub.ApiError;
import com.elrivia.yy.stubs.backend.BackendStub.Invitation;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import static com.elrivia.yy.stubs.backend.BackendStub.ERR;
import static com.elrivia.yy.stubs.backend.BackendStub.ERR_CHECK;
import static com.elrivia.yy.stubs.backend.BackendStub.need;
import static com.elrivia.yy.stubs.backend.BackendStub.ok;

/** Parameter names are those of the matching AppContext methods; user-less calls use param user. */
public final class SigninApi {
	private final BackendStub b;

	private SigninApi(BackendStub b) {
		this.b = b;
	}

	public static void register(BackendStub b) {
		SigninApi a = new SigninApi(b);
		b.register("sendSms", a::sendSms);
		b.register("smsSending", a::sendSms);
		b.register("getUserState", a::getUserState);
		b.register("login", a::login);
		b.register("getMedicineInfo", p -> ok("list", b.herbs));
		b.register("registeredTwo", a::registeredTwo);
		b.register("showArguement", a::showArguement);
		b.register("retrievePass", a::retrievePass);
		b.register("getCityList", p -> ok("areaList", b.areas, "hotList", new ArrayList<>()));
		b.register("applyIdeficate", a::applyIdeficate);
		b.register("updateHead1", a::updateHead1);
		b.register("uploadImage", p -> ok("url", b.storeImage(need(p, "image0"))));
		b.register("updatePortrait", p -> ok("newHeadUrl", b.storeImage(need(p, "image0"))));
		b.register("certification", a::certification);
		b.register("updatePwd", a::updatePwd);
		b.register("updateBindingTel", a::updateBindingTel);
		b.pages.put("doctoragreement.html", page("医生服务协议", "本协议是医生用户与平台之间关于使用本平台服务所订立的协议。"));
		b.pages.put("dituiagreement.html", page("推广合作协议", "本协议适用于经推广人员邀请注册的医生用户。"));
	}

	private static String page(String title, String text) {
		return "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + title + "</title></head><body><h3>"
				+ title + "</h3><p>" + text + "</p></body></html>";
	}

	private static String tel(Map<String, String> p) {
		String tel = need(p, "tel");
		if (!tel.matches("1\\d{10}")) {
			throw new ApiError(ERR, "手机号格式不正确");
		}
		return tel;
	}

	/** sendSms / smsSending (tel, type): type 1 sign-in/sign-up, 2 password reset, 3 new number. */
	private Object sendSms(Map<String, String> p) {
		String tel = tel(p);
		String type = need(p, "type");
		if ("2".equals(type)) {
			b.account(tel);
		} else if ("3".equals(type) && b.accounts.containsKey(tel)) {
			throw new ApiError(ERR, "该手机号已注册");
		}
		b.newSmsCode(tel, type);
		return ok();
	}

	/** (tel, type) -> state "1" approved, "2" under review, "3" no identity info yet. */
	private Object getUserState(Map<String, String> p) {
		return ok("state", b.account(tel(p)).state);
	}

	/** (tel, password) -> UserEntity {tel, name, state}. */
	private Object login(Map<String, String> p) {
		Account a = b.account(tel(p));
		if (a.password == null || !a.password.equals(p.get("password"))) {
			throw new ApiError(ERR_CHECK, "账号或密码错误");
		}
		return ok("tel", a.tel, "name", a.name, "state", a.state);
	}

	/** (tel, platformCode, type, code): type-1 SMS code + invitation code; the new doctor has state "3". */
	private Object registeredTwo(Map<String, String> p) {
		String tel = tel(p);
		if (b.accounts.containsKey(tel)) {
			throw new ApiError(ERR, "该手机号已注册");
		}
		Invitation inv = b.invitations.get(need(p, "platformCode"));
		if (inv == null) {
			throw new ApiError(ERR, "邀请码无效");
		}
		b.useSmsCode(tel, "1", need(p, "code"));
		Account a = new Account();
		a.tel = tel;
		a.state = "3";
		a.userType = p.get("type");
		a.inviteCode = inv.code;
		b.accounts.put(tel, a);
		BackendStub.log("registered doctor " + tel + " invited by " + inv.code);
		return ok();
	}

	/** (invitationNO) -> state "2" doctor inviter, "1" promoter. */
	private Object showArguement(Map<String, String> p) {
		Invitation inv = b.invitations.get(need(p, "invitationNO"));
		if (inv == null) {
			throw new ApiError(ERR, "邀请码无效");
		}
		return ok("state", inv.kind);
	}

	/** (tel, code, pass): type-2 SMS code; sets the HTTP password. */
	private Object retrievePass(Map<String, String> p) {
		Account a = b.account(tel(p));
		String pass = need(p, "pass");
		b.useSmsCode(a.tel, "2", need(p, "code"));
		a.password = pass;
		return ok();
	}

	/** (tel, name, title, workAt, authImgList, headImgUrl, goodAt, areaCode, address) -> state "2" until approve(tel). */
	private Object applyIdeficate(Map<String, String> p) {
		Account a = b.account(tel(p));
		String authImgList = p.getOrDefault("authImgList", "");
		if (authImgList.replace(",", "").trim().isEmpty()) {
			throw new ApiError(ERR, "请上传证件照片");
		}
		a.name = need(p, "name");
		a.title = need(p, "title");
		a.workAt = need(p, "workAt");
		a.areaCode = need(p, "areaCode");
		a.authImgList = authImgList;
		a.goodAt = p.get("goodAt");
		a.address = p.get("address");
		if (p.get("headImgUrl") != null && !p.get("headImgUrl").isEmpty()) {
			a.headUrl = p.get("headImgUrl");
		}
		a.state = "2";
		BackendStub.log("identity of " + a.tel + " under review; approve with /_stub/approve?tel=" + a.tel);
		return ok("state", a.state);
	}

	/** (tel, image0) -> newHeadUrl; becomes the doctor's head photo. */
	private Object updateHead1(Map<String, String> p) {
		Account a = b.account(tel(p));
		a.headUrl = b.storeImage(need(p, "image0"));
		return ok("newHeadUrl", a.headUrl);
	}

	/** (name, title, workAt, paperImgUrl, papersNumber, headImgUrl) of the signed-in doctor: a title-certification request; state "3" -> "2". */
	private Object certification(Map<String, String> p) {
		Account a = b.user(p);
		Map<String, String> req = new LinkedHashMap<>();
		for (String k : new String[] {"name", "title", "workAt", "paperImgUrl", "papersNumber", "headImgUrl"}) {
			req.put(k, need(p, k));
		}
		a.certification = req;
		if ("3".equals(a.state)) { // not yet certified: under review, as by applyIdeficate
			a.name = req.get("name");
			a.title = req.get("title");
			a.workAt = req.get("workAt");
			a.state = "2";
			BackendStub.log("identity of " + a.tel + " under review; approve with /_stub/approve?tel=" + a.tel);
		}
		return ok();
	}

	/** (oldPwd, newPwd, type) of the signed-in doctor. */
	private Object updatePwd(Map<String, String> p) {
		Account a = b.user(p);
		if (a.password == null || !a.password.equals(p.get("oldPwd"))) {
			throw new ApiError(ERR_CHECK, "原密码错误");
		}
		a.password = need(p, "newPwd");
		return ok();
	}

	/** (pass, tel, code, type) of the signed-in doctor: type-3 SMS code sent to the new tel. */
	private Object updateBindingTel(Map<String, String> p) {
		Account a = b.user(p);
		if (a.password == null || !a.password.equals(p.get("pass"))) {
			throw new ApiError(ERR_CHECK, "密码错误");
		}
		String tel = tel(p);
		if (b.accounts.containsKey(tel)) {
			throw new ApiError(ERR, "该手机号已注册");
		}
		b.useSmsCode(tel, "3", need(p, "code"));
		String old = a.tel;
		b.moveAccount(old, tel);
		BackendStub.log("moved account " + old + " to " + tel);
		return ok();
	}
}
