// Stand-in for the app's backend: consultation fee, wallet, monthly income and expense, ID binding,
// withdrawal. Not part of the app.
package com.elrivia.yy.stubs.backend;

import com.elrivia.yy.stubs.backend.BackendStub.ApiError;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static com.elrivia.yy.stubs.backend.BackendStub.ERR;
import static com.elrivia.yy.stubs.backend.BackendStub.need;
import static com.elrivia.yy.stubs.backend.BackendStub.ok;

/**
 * Per doctor: fee list, ID number, withdrawals. The money records are the doctor's paid orders
 * (RxApi; type "1" income, at the time paid) and the withdrawals (type "2"). Parameter names are
 * those of AppContext.
 */
public final class WalletApi {
	static class Wallet {
		final List<Map<String, Object>> fees = new ArrayList<>();
		final List<Map<String, Object>> withdrawals = new ArrayList<>();
		String sid;
	}

	private final BackendStub b;
	private final Map<String, Wallet> wallets = new HashMap<>();
	private int nextId = 1;

	private WalletApi(BackendStub b) {
		this.b = b;
	}

	public static void register(BackendStub b) {
		WalletApi a = new WalletApi(b);
		b.wallet = a;
		b.register("getRecipeChargeList", p -> ok("list", a.wallet(p).fees));
		b.register("saveRecipe", a::saveRecipe);
		b.register("walletInfo", a::walletInfo);
		b.register("isBindingIdCardNO", p -> ok("state", a.wallet(p).sid == null ? "0" : "1"));
		b.register("BindingSid", a::bindingSid);
		b.register("withdrawal", a::withdrawal);
		b.register("getPaymentDetailsList", a::getPaymentDetailsList);
		b.register("getTotalPrice", a::getTotalPrice);
	}

	private static String now(String pattern) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date());
	}

	private Wallet wallet(Map<String, String> p) {
		return wallets.computeIfAbsent(b.user(p).tel, t -> new Wallet());
	}

	/** The doctor's fee (诊费设置: the first, as the app reads it), or null when none is set. */
	public String fee(String tel) {
		Wallet w = wallets.get(tel);
		return w == null || w.fees.isEmpty() ? null : (String) w.fees.get(0).get("price");
	}

	private static Map<String, Object> record(String time, String orderId, String type, String price, String drugPrice) {
		Map<String, Object> r = new LinkedHashMap<>();
		r.put("createTime", time);
		r.put("orderId", orderId);
		r.put("price", price);
		r.put("drugPrice", drugPrice);
		r.put("type", type);
		return r;
	}

	/** The paid orders and the withdrawals, newest first. */
	private List<Map<String, Object>> records(Map<String, String> p) {
		List<Map<String, Object>> all = new ArrayList<>();
		for (JsonObject o : b.rx.paid(b.user(p).tel)) {
			JsonElement drug = o.get("drugPrice");
			all.add(record(o.get("payTime").getAsString(), o.get("orderId").getAsString(), "1",
					o.get("price").getAsString(), drug == null || drug.isJsonNull() ? null : drug.getAsString()));
		}
		all.addAll(wallet(p).withdrawals);
		all.sort((x, y) -> ((String) x.get("createTime")).compareTo((String) y.get("createTime")));
		Collections.reverse(all);
		return all;
	}

	private static BigDecimal money(String s) {
		try {
			return new BigDecimal(s.trim());
		} catch (RuntimeException e) {
			throw new ApiError(ERR, "金额无效");
		}
	}

	/** 诊疗费 and 药品费 of the records of type (of month, if not null). */
	private BigDecimal sum(Map<String, String> p, String type, String month) {
		BigDecimal total = BigDecimal.ZERO;
		for (Map<String, Object> r : records(p)) {
			if (type.equals(r.get("type")) && (month == null || ((String) r.get("createTime")).startsWith(month))) {
				total = total.add(new BigDecimal((String) r.get("price")));
				if (r.get("drugPrice") != null) {
					total = total.add(new BigDecimal((String) r.get("drugPrice")));
				}
			}
		}
		return total;
	}

	/** (type, price, id): id empty = a new fee of that type, else changes that fee. */
	private Object saveRecipe(Map<String, String> p) {
		Wallet w = wallet(p);
		String price = money(need(p, "price")).toPlainString();
		if (new BigDecimal(price).signum() < 0) {
			throw new ApiError(ERR, "金额无效");
		}
		String id = p.get("id");
		if (id == null || id.isEmpty()) {
			Map<String, Object> fee = new LinkedHashMap<>();
			fee.put("id", String.valueOf(nextId++));
			fee.put("type", need(p, "type"));
			fee.put("price", price);
			w.fees.add(fee);
			return ok("price", price);
		}
		for (Map<String, Object> fee : w.fees) {
			if (id.equals(fee.get("id"))) {
				fee.put("price", price);
				return ok("price", price);
			}
		}
		throw new ApiError(ERR, "收费项不存在");
	}

	/** (userType) -> totalPrice (all income), canPrice (income less withdrawals). */
	private Object walletInfo(Map<String, String> p) {
		BigDecimal in = sum(p, "1", null);
		return ok("totalPrice", in.setScale(2).toPlainString(),
				"canPrice", in.subtract(sum(p, "2", null)).setScale(2).toPlainString());
	}

	/** (sid): an 18-character ID number, the last may be X. */
	private Object bindingSid(Map<String, String> p) {
		String sid = need(p, "sid");
		if (!sid.matches("\\d{17}[\\dXx]")) {
			throw new ApiError(ERR, "身份证号格式不正确");
		}
		wallet(p).sid = sid;
		return ok();
	}

	/** (aliPayAccount, aliPayName, price, aliPaySid): needs a bound ID and price <= available. */
	private Object withdrawal(Map<String, String> p) {
		Wallet w = wallet(p);
		need(p, "aliPayAccount");
		need(p, "aliPayName");
		if (w.sid == null) {
			throw new ApiError(ERR, "请先绑定身份证");
		}
		BigDecimal price = money(need(p, "price"));
		BigDecimal can = sum(p, "1", null).subtract(sum(p, "2", null));
		if (price.signum() <= 0 || price.compareTo(can) > 0) {
			throw new ApiError(ERR, "提现金额超出可提现金额");
		}
		w.withdrawals.add(record(now("yyyy-MM-dd HH:mm"), String.format("%s%04d", now("yyyyMMdd"), nextId++), "2",
				price.setScale(2).toPlainString(), "0.00"));
		return ok();
	}

	/** (page, month "yyyy-MM") -> list (newest first, 10 a page), currentPage, totalPages. */
	private Object getPaymentDetailsList(Map<String, String> p) {
		String month = need(p, "month");
		int page = Math.max(1, Integer.parseInt(need(p, "page")));
		List<Map<String, Object>> all = new ArrayList<>();
		for (Map<String, Object> r : records(p)) {
			if (((String) r.get("createTime")).startsWith(month)) {
				all.add(r);
			}
		}
		List<Map<String, Object>> list = new ArrayList<>();
		for (int i = (page - 1) * 10; i < Math.min(all.size(), page * 10); i++) {
			list.add(all.get(i));
		}
		return ok("list", list, "currentPage", page, "totalPages", Math.max(1, (all.size() + 9) / 10));
	}

	/** (month) -> totalPrice: that month's income. */
	private Object getTotalPrice(Map<String, String> p) {
		return ok("totalPrice", sum(p, "1", need(p, "month")).setScale(2).toPlainString());
	}
}
