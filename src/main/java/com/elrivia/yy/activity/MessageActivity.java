/*
 * Lists reminder messages with pull-to-refresh. remindMesList shows a loading dialog and fetches a
 * MsgList on a worker thread. The handler on the main thread stops both indicators and replaces
 * the list contents, or shows a toast. The adapter reports item clicks back through
 * MessageInterface, which opens MessageViewActivity. The list is reloaded when that screen returns
 * with request code 0.
 */
package com.elrivia.yy.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.elrivia.yy.R;
import com.elrivia.yy.adapter.MessageAdapter;
import com.elrivia.yy.app.AppContext;
import com.elrivia.yy.entity.MsgEntity;
import com.elrivia.yy.entity.MsgList;
import com.elrivia.yy.interfacecall.MessageInterface;
import com.elrivia.yy.ui.LoadingDialog;
import com.elrivia.yy.ui.MyListView;

import java.util.ArrayList;
import java.util.List;

public class MessageActivity extends BaseActivity implements MessageInterface{
	private MyListView message_listview;
	private LinearLayout back;
	private AppContext appContext;
	private MessageAdapter messageAdapter;
	private LoadingDialog loading;
	/**
	 * The same list instance is handed to the adapter. It is only changed in place (clear, then
	 * addAll) and never reassigned, so notifyDataSetChanged picks up the new rows.
	 */
	private List<MsgEntity> msgList=new ArrayList<MsgEntity>();
	private SwipeRefreshLayout mPullRefreshScrollView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
		init();
		// init must run first, because remindMesList uses loading and appContext, which init
		// creates.
		remindMesList();
    }
	@SuppressLint("InlinedApi")
	private void init(){
		appContext=(AppContext)getApplication();
		messageAdapter=new MessageAdapter(appContext, this, msgList);
		// Registering this activity lets an item click in the adapter call messageStartActivity.
		messageAdapter.setMessageInterface(this);
		message_listview=(MyListView)findViewById(R.id.message_listview_lv);
		back=(LinearLayout)findViewById(R.id.message_back);
		message_listview.setAdapter(messageAdapter);
		mPullRefreshScrollView=(SwipeRefreshLayout)findViewById(R.id.refresh_root);
		mPullRefreshScrollView.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
				android.R.color.holo_orange_light, android.R.color.holo_red_light);
		loading=new LoadingDialog(MessageActivity.this);
		loading.setLoadText("努力加载中...");
		loading.setCanceledOnTouchOutside(false);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MessageActivity.this.finish();
			}
		});
		// A swipe triggers a full reload. The handler turns the spinner off when the reply
		// arrives.
		mPullRefreshScrollView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				remindMesList();
			}
		});
	}
	
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// A failed fetch never sets obj, so it reaches the "网络异常" toast below rather than case
			// -1.
			MsgList me = (MsgList) msg.obj;
			// Both the spinner and the dialog are cleared on every reply, whatever its outcome.
			mPullRefreshScrollView.setRefreshing(false);
			loading.dismiss();
			if (me != null) {
				switch (msg.what) {
				case 1:
					String code = me.getCode();
					if ("0000".equals(code)) {
						loading.dismiss();
						msgList.clear();
						msgList.addAll(me.getList());
                        messageAdapter.notifyDataSetChanged();
					} else {
						// A non-success reply shows the code joined directly to the error text.
						// For example, code "1001" with errorMsg "x" shows "1001x".
						Toast.makeText(MessageActivity.this, me.getCode() + me.getErrorMsg(), Toast.LENGTH_LONG).show();
					}
					break;
				case -1:
					Toast.makeText(MessageActivity.this, me.getErrorMsg(), Toast.LENGTH_LONG).show();
					break;
				default:
					Toast.makeText(MessageActivity.this,"系统异常！请稍候再试！",Toast.LENGTH_LONG).show();
					break;
				}
			} else {
				Toast.makeText(MessageActivity.this, "网络异常！", Toast.LENGTH_LONG).show();
			}
		}
	};



	public void remindMesList() {
		// The dialog is shown before the thread starts, and the handler dismisses it.
		loading.show();
		new Thread() {
			public void run() {
				Message message = new Message();

				try {
					// what=1 is set even when the returned list object is null. That null case is
					// then handled as a network error.
					message.obj = appContext.remindMesList(MessageActivity.this);
					message.what = 1;
				} catch (Exception e) {
					message.what = -1;
					e.printStackTrace();
				}
				handler.sendMessage(message);
			}
		}.start();
	}

	@Override
	public void messageStartActivity(MsgEntity msgEntity) {
		Intent intent=new Intent(MessageActivity.this,MessageViewActivity.class);
		// The entity travels as an intent extra under the key "messagel", so the receiving screen
		// must read that exact key.
		intent.putExtra("messagel", msgEntity);
		// Request code 0 is the one matched in onActivityResult.
		startActivityForResult(intent, 0);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The list is reloaded for any result code, including when the viewing screen was
		// cancelled.
		if(requestCode==0){
			remindMesList();
		}
	}

}
