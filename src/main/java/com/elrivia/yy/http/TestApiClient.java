/*
 * Instrumentation tests that call the login and prescription-list endpoints with fixed arguments
 * and expect a trimmed "0000" response code. Login goes through AppContext.login, while the list
 * call returns raw JSON that Gson maps onto MessagesEntity. An exception from either call is only
 * printed, which leaves the result null before the assertion.
 */
package com.elrivia.yy.http;

import android.test.AndroidTestCase;

import com.elrivia.yy.app.AppContext;
import com.elrivia.yy.entity.MessagesEntity;
import com.elrivia.yy.entity.UserEntity;
import com.google.gson.Gson;

public class TestApiClient extends AndroidTestCase {
	private AppContext context = new AppContext(); // 获取上下文对象
	private Gson gson = new Gson();
	private ApiClient api = new ApiClient();

	/**
	 * 测试登录接口
	 */
	public void testLogin() {
		UserEntity user = null;
		try {
			user = context.login(context, "13800000000", "PASSWORD_PLACEHOLDER");
		} catch (Exception e) {
			e.printStackTrace();
		}
		assertEquals("0000", user.getCode().toString().trim());
	}

	/**
	 * 测试获取处方列表的接口
	 */
	public void testgetPrescriptionList() {
		MessagesEntity msg = null;
		try {
			String str = api.getPrescriptionList(context, "1", "5");
			msg = gson.fromJson(str, MessagesEntity.class);
		} catch (Exception e) {
			e.printStackTrace();
		}

		assertEquals("0000", msg.getCode().toString().trim());

	}
}
