/*
 * Lists the signed-in user's past mass messages from ChatMsgDao and opens AppendMessageActivity
 * for a new one. When that screen returns RESULT_OK, the list is queried again and handed to the
 * adapter.
 */
package com.elrivia.yy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.elrivia.yy.R;
import com.elrivia.yy.adapter.MassMessageAdapter;
import com.elrivia.yy.app.AppContext;
import com.elrivia.yy.db.ChatMsgDao;
import com.elrivia.yy.ui.PreferencesUtils;

/**
 * 群发消息：以往群发的列表，新建群发或“再发一条”
 */
public class MassMessageActivity extends BaseActivity implements View.OnClickListener {
	private MassMessageAdapter adapter;
	private ChatMsgDao msgDao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mass_message);
		findViewById(R.id.back_hzsqcx_button).setOnClickListener(this);
		findViewById(R.id.xinjianqunfa).setOnClickListener(this);
		msgDao = new ChatMsgDao(this);
		adapter = new MassMessageAdapter(this, (AppContext) getApplication(), msgDao.queryMassMsg(PreferencesUtils
				.getSharePreStr(this, "username")));
		((ListView) findViewById(R.id.liebiao)).setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_hzsqcx_button) {
			finish();
		} else {
			// Only two views have this listener, so any click other than back comes from the
			// new-message button.
			startActivityForResult(new Intent(this, AppendMessageActivity.class), 0);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 群发成功后刷新列表
		if (resultCode == RESULT_OK) {
			// Cancelled or failed results leave the list as it was.
			adapter.notifyData(msgDao.queryMassMsg(PreferencesUtils.getSharePreStr(this, "username")));
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
