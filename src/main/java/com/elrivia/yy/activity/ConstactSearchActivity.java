/*
 * Lets the user search locally stored contacts by keyword and act on a tapped result. searchUser
 * queries ConstactDao on a background thread and stores the hits in listUser, which both the click
 * listener and mHandler read. mHandler then fills the adapter on the main thread. A tap either
 * forwards a relayed message to that contact or opens a chat or profile screen. In relay mode,
 * sendChatRelayMsg saves the message locally, sends it over XMPP on a worker thread, and
 * broadcasts it so other screens can show it.
 */
package com.elrivia.yy.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.elrivia.yy.R;
import com.elrivia.yy.adapter.ConstactSearchAdapter;
import com.elrivia.yy.app.AppContext;
import com.elrivia.yy.bean.Constact;
import com.elrivia.yy.bean.Msg;
import com.elrivia.yy.db.ChatMsgDao;
import com.elrivia.yy.db.ConstactDao;
import com.elrivia.yy.ui.LoadingDialog;
import com.elrivia.yy.ui.PreferencesUtils;
import com.elrivia.yy.ui.ToastUtil;
import com.elrivia.yy.ui.XmppUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.jivesoftware.smack.XMPPException;

public class ConstactSearchActivity extends BaseActivity implements View.OnClickListener {

	private ImageView go_back;
	private EditText search_key;	
	private ImageView btn_search;
	private ListView search_list;
	private String search_content;
	private ConstactDao constactDao;
	private AppContext appContext;
	private LoadingDialog loadingDialog;
	/**
	 * Written by the search thread and read on the main thread after mHandler receives its
	 * message; list positions index straight into it, so it must match what the adapter shows.
	 */
	List<Constact> listUser;	
	ConstactSearchAdapter adapter;
	private String msg_content;
	private String msg_type;
	/**
	 * Taken from the "from_relay" intent extra, which defaults to false; when true, a tap forwards
	 * msg_content instead of opening a conversation.
	 */
	private Boolean from_relay;
	private String currentUsername;
	private ChatMsgDao msgDao;
	/**
	 * Runs on the main thread. It receives the result codes posted by searchUser: 1 shows the
	 * hits, and -1 shows the empty list plus a "not found" toast.
	 */
	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Dismissed before the switch, so every message closes the dialog that searchUser
			// opened.
			if (loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			switch (msg.what) {
			case 1:
				adapter.setList(listUser);
				break;
			case 2:
				ToastUtil.showLongToast(ConstactSearchActivity.this, "邀请已发送");
				break;
			case -1:
				adapter.setList(listUser);
				ToastUtil.showLongToast(ConstactSearchActivity.this, "未查询到信息");
				break;
			default:
				break;
			}		

		};
	};
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_session_search);
		loadingDialog = new LoadingDialog(this);
		loadingDialog.setTitle("正在查询...");
		// The stored login name; getChatInfoTo uses it as the recipient of relayed messages.
		currentUsername = PreferencesUtils.getSharePreStr(this, "username");
		if(getIntent()!=null){
			// Relay extras: the message body and its type, which decides the XMPP prefix in
			// sendChatRelayMsg.
			msg_content = getIntent().getStringExtra("msg_content_relay");
			msg_type = getIntent().getStringExtra("msg_type_relay");
			from_relay = getIntent().getBooleanExtra("from_relay", false);
		}
		appContext = (AppContext) getApplication();
		initView();
	}
	
	@Override
	public void onResume() {
		if (appContext == null) {
			appContext = (AppContext) getApplication();
		}
		super.onResume();
	}
	

	private void initView() {
		go_back = (ImageView) findViewById(R.id.img_back);
		search_key = (EditText) findViewById(R.id.search_key);
		btn_search = (ImageView) findViewById(R.id.btn_search);
		search_list = (ListView) findViewById(R.id.search_list);
		search_list.setOverScrollMode(View.OVER_SCROLL_NEVER);
		search_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(
                    AdapterView<?> parent, final View view, final int position, long id
            ) {
                // Guards against taps before any search has filled listUser.
                if (listUser != null && !listUser.isEmpty()) {
                	if(from_relay){
    					sendChatRelayMsg(msg_content, listUser.get(position).getUid(), msg_type);
    					finish();
    				}else{
                    	Intent intent;
                    	// Contacts whose group is "黑名单" open the profile screen with inBlack true;
                    	// everyone else opens ChatActivity with inBlack false. Both intents carry
                    	// the contact's uid, name and avatar URL.
                    	if(listUser.get(position).getGroupName().equalsIgnoreCase("黑名单")){
                    		intent = new Intent(ConstactSearchActivity.this, MessagePersonDataActivity.class);
                        	intent.putExtra("id", listUser.get(position).getUid());
                        	intent.putExtra("inBlack", true);
                    	}else{
                    		intent = new Intent(ConstactSearchActivity.this, ChatActivity.class);
                    		intent.putExtra("inBlack", false);
                    	}
        				intent.putExtra("from", listUser.get(position).getUid());
        				intent.putExtra("fromName", listUser.get(position).getUsername());
        				intent.putExtra("hurl", listUser.get(position).getHandImgUrl());
        				startActivity(intent);
        				finish();
    				}
                }
            }
        });
		
		go_back.setOnClickListener(this);
		btn_search.setOnClickListener(this);
		
		constactDao = new ConstactDao(this);
		msgDao = new ChatMsgDao(this);
		// The adapter is created before any search, so mHandler always has an adapter to fill.
		adapter = new ConstactSearchAdapter(this, appContext);
		search_list.setAdapter(adapter);
	}
	
	private void showSoftInputView(final View v) {
        new Handler().postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        InputMethodManager imm = (InputMethodManager) v.getContext()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        // toggleSoftInput flips the keyboard's current state rather than forcing
                        // it open; the zero-delay post lets the call run after the current event
                        // finishes.
                        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }, 0);
    }
	
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
			case R.id.img_back:
				finish();
				break;
			case R.id.btn_search:
				search_content = search_key.getText().toString();
				// An empty keyword is ignored, so no dialog or query starts.
				if(!TextUtils.isEmpty( search_content)){
					searchUser();
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Shows the loading dialog, then queries the DAO off the main thread. It posts 1 when there is
	 * at least one hit and -1 otherwise; mHandler closes the dialog in both cases.
	 */
	private void searchUser() {
		loadingDialog.show();
		new Thread(new Runnable() {
			public void run() {
				listUser = constactDao.searchAllConstact(search_content);
				if (listUser.size() > 0) {
					mHandler.sendEmptyMessage(1);
				} else {
					mHandler.sendEmptyMessage(-1);
				}
			}
		}).start();
	}
	
	/**
	 * 发送转发消息
	 */
	void sendChatRelayMsg(final String content, String uid, String msg_type) {
		// The Msg is inserted into the local database on the calling thread, and the returned id
		// is stored on it before the network send starts.
		final String uuid = uid;
		Msg msg = getChatInfoTo(content, msg_type, uid);
		msg.setMsgId(msgDao.insert(msg));
		final Intent intent = new Intent("com.android.qq.news");
		final Msg msgstr = msg;
		new Thread(new Runnable() {			
			public void run() {
				try {
					// For "msg_type_text" with content "hi", the XMPP body is "[text]:hi"; images
					// get "[image]:". Any other type sends nothing over XMPP but is still
					// broadcast.
					switch (msgstr.getType()) {
					case "msg_type_text":
						XmppUtil.sendMessage(appContext.xmppConnection, "[text]:" + content, uuid);
						break;
					case "msg_type_img":
						XmppUtil.sendMessage(appContext.xmppConnection, "[image]:" + content, uuid);
						break;

					default:
						break;
					}
					// The broadcast only happens after a successful send; an XMPPException skips
					// it and shows a failure toast instead.
					Bundle bundle = new Bundle();
					bundle.putSerializable("msgstr", msgstr);
					intent.putExtras(bundle);
					sendBroadcast(intent);
				} catch (XMPPException e) {
					e.printStackTrace();
					// The worker thread has no Looper, so the Toast is shown on the UI thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ToastUtil.showShortToast(ConstactSearchActivity.this, "发送失败");
						}
					});
				}				
			}
		}).start();
			
	}
	
	/**
	 * Builds a Msg with fromUser set to the target uid, toUser set to the logged-in user, isComing
	 * set to 1, and a local timestamp to the minute.
	 */
	private Msg getChatInfoTo(String message, String msgtype, String uid) {
		
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm")
				.format(new Date());
		Msg msg = new Msg();
		msg.setFromUser(uid);
		msg.setToUser(currentUsername);
		msg.setType(msgtype);
		msg.setIsComing(1);
		msg.setContent(message);
		msg.setDate(time);
		return msg;
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		if(mHandler!=null){
			// Pending result messages are removed so the handler never touches the adapter or
			// dialog after the activity is gone; removeCallbacksAndMessages(null) clears
			// everything else queued on it.
			mHandler.removeMessages(1);
			mHandler.removeMessages(-1);;
			mHandler.removeMessages(2);
			if(mHandler != null){
				mHandler.removeCallbacksAndMessages(null);
			}
		}
	}

}
