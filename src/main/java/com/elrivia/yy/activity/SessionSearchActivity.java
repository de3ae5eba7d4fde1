/*
 * Searches the signed-in user's stored sessions by a typed key and lists them. Tapping a result
 * opens ChatActivity with that session's partner id, name, avatar and unread flag, then closes the
 * search.
 */
package com.elrivia.yy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.elrivia.yy.R;
import com.elrivia.yy.adapter.SessionAdapter;
import com.elrivia.yy.app.AppContext;
import com.elrivia.yy.bean.Session;
import com.elrivia.yy.db.SessionDao;
import com.elrivia.yy.ui.PreferencesUtils;
import com.elrivia.yy.ui.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索会话：按名字查本地会话，点一项打开聊天（同消息列表）
 */
public class SessionSearchActivity extends BaseActivity implements View.OnClickListener {
	private EditText search_key;
	private SessionAdapter adapter;
	private SessionDao sessionDao;
	/**
	 * Swapped together with the adapter's data by setList, because item clicks read positions from
	 * this list.
	 */
	private List<Session> sessionList = new ArrayList<Session>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_session_search);
		sessionDao = new SessionDao(this);
		search_key = (EditText) findViewById(R.id.search_key);
		findViewById(R.id.img_back).setOnClickListener(this);
		findViewById(R.id.btn_search).setOnClickListener(this);
		ListView search_list = (ListView) findViewById(R.id.search_list);
		adapter = new SessionAdapter(this, (AppContext) getApplication());
		search_list.setAdapter(adapter);
		search_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Session session = sessionList.get(position);
				Intent intent = new Intent(SessionSearchActivity.this, ChatActivity.class);
				intent.putExtra("from", session.getFrom());
				intent.putExtra("fromName", session.getFromName());
				// hurl is added only when non-empty. NotReadCount is added only when the stored
				// count is not the string 0, which makes ChatActivity mark the conversation read.
				if (!TextUtils.isEmpty(session.gethUrl())) {
					intent.putExtra("hurl", session.gethUrl());
				}
				if (!"0".equals(session.getNotReadCount())) {
					intent.putExtra("NotReadCount", true);
				}
				startActivity(intent);
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.btn_search:
			String key = search_key.getText().toString().trim();
			// An empty key leaves the previous results on screen.
			if (TextUtils.isEmpty(key)) {
				return;
			}
			sessionList = sessionDao.searchSessions(PreferencesUtils.getSharePreStr(this, "username"), key);
			// The field and the adapter get the new results before the empty check, so a search
			// with no hits replaces the old rows and also shows a toast.
			adapter.setList(sessionList);
			if (sessionList.isEmpty()) {
				ToastUtil.showShortToast(this, "没有找到相关会话");
			}
			break;
		}
	}
}
