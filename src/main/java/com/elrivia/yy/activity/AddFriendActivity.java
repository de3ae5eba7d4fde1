/*
 * Looks up a patient by the typed phone number and, when one is found, adds that number's XMPP
 * address to the roster under the 我的患者 group. The click handler checks the input and the
 * connection on the main thread. A worker thread then does the lookup and the roster write and
 * reports back through mHandler. A what of 1 means success, which broadcasts constact_data_update
 * and closes the screen.
 */
package com.elrivia.yy.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.elrivia.yy.R;
import com.elrivia.yy.app.AppContext;
import com.elrivia.yy.entity.PatientDataEntity;
import com.elrivia.yy.ui.ToastUtil;
import com.elrivia.yy.ui.XmppUtil;

import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.XMPPConnection;

import java.util.List;

/**
 * 添加患者：按手机号查到患者后加入“我的患者”分组
 */
public class AddFriendActivity extends BaseActivity implements View.OnClickListener {
	private EditText search_key;
	private AppContext appContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_friend);
		appContext = (AppContext) getApplication();
		search_key = (EditText) findViewById(R.id.search_key);
		findViewById(R.id.back_hzsqcx_button).setOnClickListener(this);
		findViewById(R.id.tianjia).setOnClickListener(this);
	}

	/**
	 * Every message is shown as a toast, and only what == 1 also triggers the contacts refresh
	 * broadcast and finishes the screen.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			ToastUtil.showShortToast(AddFriendActivity.this, (String) msg.obj);
			if (msg.what == 1) {
				sendBroadcast(new Intent("constact_data_update"));
				finish();
			}
		}
	};

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_hzsqcx_button) {
			finish();
			return;
		}
		final String tel = search_key.getText().toString().trim();
		if (tel.equals("")) {
			ToastUtil.showShortToast(this, "请输入患者手机号");
			return;
		}
		final XMPPConnection conn = AppContext.xmppConnection;
		if (conn == null || !conn.isConnected()) {
			ToastUtil.showShortToast(this, "网络异常！");
			return;
		}
		new Thread() {
			public void run() {
				// Starts as the failure case (what 0, network error text), so an exception
				// anywhere below still delivers this default toast.
				Message message = mHandler.obtainMessage(0, "网络异常！");
				try {
					List<PatientDataEntity> p = appContext.getHandImgUrls(AddFriendActivity.this, tel);
					if (p.isEmpty()) {
						message.obj = "没有该患者";
					} else {
						// 名单中的名字形如 "姓名[,标签]"，各选择界面都要用到
						String jid = tel + "@" + conn.getServiceName();
						Roster roster = conn.getRoster();
						// The group is created if needed before createEntry, which gives 我的患者 as
						// the new entry's only group.
						XmppUtil.addGroup(roster, "我的患者");
						roster.createEntry(jid, p.get(0).getName(), new String[] { "我的患者" });
						message.what = 1;
						message.obj = "邀请已发送";
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				mHandler.sendMessage(message);
			}
		}.start();
	}
}
