/*
 * Sends a reply to a message passed in through the serializable "messagel" extra. The send button
 * trims the typed text and passes it, with the message's id, fromId and toId, to replyMes.
 * replyMes calls appContext.replyMes on a worker thread and posts the result to handler. On the
 * main thread, handler dismisses the loading dialog, closes the screen on code "0000" and shows a
 * toast otherwise.
 */
package com.elrivia.yy.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.elrivia.yy.R;
import com.elrivia.yy.app.AppContext;
import com.elrivia.yy.entity.MessageDetailEntity;
import com.elrivia.yy.entity.MessagesEntity;
import com.elrivia.yy.ui.LoadingDialog;

/**
 * 留言回复
 */
public class MessageReplyActivity extends BaseActivity {

	private LinearLayout message_reply_back;
	private Button message_reply_send;
	private EditText message_reply_content;
	private LoadingDialog loading;
	private AppContext appContext;
	private MessageDetailEntity detailEntity;

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// If appContext.replyMes throws, obj stays null, so the network toast below is shown.
			MessagesEntity me = (MessagesEntity) msg.obj;
			loading.dismiss();
			if (me != null) {
				switch (msg.what) {
				case 1:
					if ("0000".equals(me.getCode())) {
						Toast.makeText(MessageReplyActivity.this, "回复成功！", Toast.LENGTH_LONG).show();
						// The screen closes only when the reply succeeds; on any other outcome it
						// stays open with the typed text kept.
						finish();
					} else {
						Toast.makeText(MessageReplyActivity.this, me.getCode() + me.getErrorMsg(), Toast.LENGTH_LONG)
								.show();
					}
					break;
				case -1:
					Toast.makeText(MessageReplyActivity.this, me.getErrorMsg(), Toast.LENGTH_LONG).show();
					break;
				default:
					Toast.makeText(MessageReplyActivity.this, "系统异常！请稍候再试！", Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(MessageReplyActivity.this, "网络异常！", Toast.LENGTH_LONG).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_reply);
		init();
	}

	private void init() {
		appContext = (AppContext) getApplication();
		// The launching intent must carry extras; a missing "messagel" entry leaves detailEntity
		// null, which the send button reports as 系统出错.
		detailEntity = (MessageDetailEntity) getIntent().getExtras().getSerializable("messagel");
		loading = new LoadingDialog(this);
		loading.setLoadText("努力加载中...");
		loading.setCanceledOnTouchOutside(false);
		message_reply_back = (LinearLayout) findViewById(R.id.message_reply_back);
		message_reply_send = (Button) findViewById(R.id.message_reply_send);
		message_reply_content = (EditText) findViewById(R.id.message_reply_content);
		message_reply_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		message_reply_send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (detailEntity != null) {
					// The content is trimmed before sending; an empty or all-space reply is still
					// passed on as an empty string.
					replyMes(detailEntity.getId(), detailEntity.getFromId(), detailEntity.getToId(), message_reply_content.getText()
							.toString().trim());
				} else {
					Toast.makeText(MessageReplyActivity.this, "系统出错！", Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	/**
	 * The arguments are passed unchanged and in the same order to appContext.replyMes; the loading
	 * dialog stays up until handler receives the result.
	 */
	public void replyMes(final String id, final String formId, final String toId, final String content) {
		loading.show();
		new Thread() {
			@Override
			public void run() {
				Message message = new Message();
				try {
					message.obj = appContext.replyMes(MessageReplyActivity.this, id,formId,toId,content);
					message.what = 1;
				} catch (Exception e) {
					message.what = -1;
					e.printStackTrace();
				}
				handler.sendMessage(message);
			}
		}.start();
	}

}
