/*
 * Runs a one-to-one chat with the partner id in from. Stored messages for that partner and the
 * signed-in user are loaded from ChatMsgDao, and older pages are prepended when the list is
 * scrolled to the top. Images and held-to-record voice clips are uploaded on worker threads.
 * send() stores each message, shows it if it goes to the current partner, and posts the XMPP
 * message on another thread. On success, updateSession writes the session row and broadcasts
 * com.android.qq.news. A receiver appends incoming messages from this partner and opens the
 * long-press menu.
 */
package com.elrivia.yy.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elrivia.yy.R;
import com.elrivia.yy.adapter.ChatAdapter;
import com.elrivia.yy.app.AppContext;
import com.elrivia.yy.bean.Msg;
import com.elrivia.yy.bean.Session;
import com.elrivia.yy.db.ChatMsgDao;
import com.elrivia.yy.db.SessionDao;
import com.elrivia.yy.entity.ImagesUploadEntity;
import com.elrivia.yy.ui.PreferencesUtils;
import com.elrivia.yy.ui.ToastUtil;
import com.elrivia.yy.ui.XmppUtil;
import com.elrivia.yy.utils.ImageUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 单聊界面
 * 启动参数：from 对方 id，fromName 对方名字（"名字[,标签]"），hurl 对方头像，NotReadCount 有未读消息，inBlack 在黑名单
 */
@SuppressLint("SimpleDateFormat")
public class ChatActivity extends BaseActivity implements View.OnClickListener {
	/** 转发选人、选图片的请求码 */
	private static final int REQUEST_RELAY = 33;
	private static final int REQUEST_IMAGE = 22;

	private AppContext appContext;
	private ChatMsgDao msgDao;
	private SessionDao sessionDao;
	/**
	 * from keys every query, send and incoming-message filter. fromName may carry ",label" parts,
	 * and only its first part is shown as the title. username is the signed-in id taken from
	 * preferences.
	 */
	private String from, fromName, hurl, username;
	private ListView listView;
	private EditText input;
	private Button voiceButton;
	private ChatAdapter adapter;
	/**
	 * Replaced by the first query in onCreate before the adapter is built. After that it is only
	 * changed in place (add, addAll at index 0), each time followed by notifyDataSetChanged.
	 */
	private List<Msg> list = new ArrayList<Msg>();
	private BroadcastReceiver receiver;
	private Handler handler = new Handler();
	/**
	 * Sent messages are stamped at minute precision with this pattern; every call to it comes from
	 * main-thread code.
	 */
	private SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	/**
	 * recorder is non-null only between a successful startVoice and the next stopVoice. voicePath
	 * and voiceStart describe the clip being recorded.
	 */
	private MediaRecorder recorder;
	private String voicePath;
	private long voiceStart;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		appContext = (AppContext) getApplication();
		msgDao = new ChatMsgDao(this);
		sessionDao = new SessionDao(this);
		username = PreferencesUtils.getSharePreStr(this, "username");
		from = getIntent().getStringExtra("from");
		fromName = getIntent().getStringExtra("fromName");
		hurl = getIntent().getStringExtra("hurl");

		((LinearLayout) findViewById(R.id.back_hzsqcx_button)).setOnClickListener(this);
		((TextView) findViewById(R.id.chat_title)).setText(TextUtils.isEmpty(fromName) ? from : fromName.split(",")[0]);
		listView = (ListView) findViewById(R.id.chat_list);
		input = (EditText) findViewById(R.id.chat_input);
		findViewById(R.id.chat_send).setOnClickListener(this);
		findViewById(R.id.chat_image).setOnClickListener(this);
		voiceButton = (Button) findViewById(R.id.chat_voice);
		// Touch down starts recording, and up or cancel stops and sends. Returning true consumes
		// the whole gesture, so the button also receives the up event.
		voiceButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					startVoice();
				} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					stopVoice();
				}
				return true;
			}
		});

		// Offset 0 fetches the newest page, and selecting the last index brings the latest message
		// into view.
		list = msgDao.queryMsg(from, username, 0);
		adapter = new ChatAdapter(this, list, appContext, hurl);
		listView.setAdapter(adapter);
		listView.setSelection(list.size() - 1);
		// 滑到顶部时再取十五条更早的消息
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The offset is the number of messages already loaded, so with 15 loaded the next
				// query starts at 15. Selecting older.size() keeps the row that was previously
				// first in view after the prepend.
				if (scrollState == SCROLL_STATE_IDLE && view.getFirstVisiblePosition() == 0) {
					List<Msg> older = msgDao.queryMsg(from, username, list.size());
					if (!older.isEmpty()) {
						list.addAll(0, older);
						adapter.notifyDataSetChanged();
						listView.setSelection(older.size());
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});

		// Messages are marked read and the session's unread count cleared only when the caller
		// signals unread messages.
		if (getIntent().getBooleanExtra("NotReadCount", false)) {
			setRead();
		}
		initReceiver();
	}

	/** 这个会话的消息都已读，通知消息列表刷新未读数 */
	private void setRead() {
		// The database rows are cleared before the broadcast, so a receiver that re-queries sees
		// zero. setPackage limits delivery to this app.
		msgDao.updateMsgToRead(from, username);
		sessionDao.clearNotReadCount(from, username);
		Intent intent = new Intent("com.android.qq.news");
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
	}

	private void initReceiver() {
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// An incoming message is shown only when its fromUser is the current partner, and
				// each one shown marks the conversation read again.
				if ("com.android.qq.msgoper".equals(intent.getAction())) {
					Msg msg = (Msg) intent.getSerializableExtra("msgstr");
					if (msg != null && from != null && from.equals(msg.getFromUser())) {
						list.add(msg);
						adapter.notifyDataSetChanged();
						listView.setSelection(list.size() - 1);
						setRead();
					}
				} else if ("chat_adapter_on_long".equals(intent.getAction())) {
					int position = intent.getIntExtra("position", -1);
					// Only type 1 with a position inside the current list opens the menu; other
					// types and out-of-range positions are ignored.
					if (intent.getIntExtra("type", 0) == 1 && position >= 0 && position < list.size()) {
						showLongDialog(list.get(position), position);
					}
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.android.qq.msgoper");
		filter.addAction("chat_adapter_on_long");
		// Stays registered for the activity's whole life and is removed in onDestroy.
		registerReceiver(receiver, filter);
	}

	/** 长按一条消息：复制、转发、添加到病历 */
	private void showLongDialog(final Msg msg, final int position) {
		final AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.alert_dialog_style)).create();
		dialog.show();
		dialog.setCanceledOnTouchOutside(true);
		Window window = dialog.getWindow();
		View view = LayoutInflater.from(this).inflate(R.layout.alert_dialog_chat_relay, null);
		window.setContentView(view);
		TextView copy = (TextView) view.findViewById(R.id.text_copy);
		// Copy is offered only for text messages. Any other type takes the photo path when added
		// to the record, with its content passed as the image URL.
		final boolean isText = "msg_type_text".equals(msg.getType());
		copy.setVisibility(isText ? View.VISIBLE : View.GONE);
		copy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE)).setText(msg.getContent());
				ToastUtil.showShortToast(ChatActivity.this, "已复制");
				dialog.dismiss();
			}
		});
		view.findViewById(R.id.text_relay).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ChatActivity.this, ChatRelaySelectPacketActivity.class);
				// The position goes to the picker and back in chat_postion so onActivityResult can
				// find the same message again.
				intent.putExtra("chat_postion", position);
				intent.putExtra("msg_content", msg.getContent());
				intent.putExtra("msg_type", msg.getType());
				startActivityForResult(intent, REQUEST_RELAY);
				dialog.dismiss();
			}
		});
		view.findViewById(R.id.text_add_bingli).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent;
				if (isText) {
					intent = new Intent(ChatActivity.this, EditTextCaseActivity.class);
					intent.putExtra("msg_text", msg.getContent());
				} else {
					intent = new Intent(ChatActivity.this, EditPhotoCaseActivity.class);
					intent.putExtra("msg_url", msg.getContent());
				}
				intent.putExtra("id", from);
				startActivity(intent);
				dialog.dismiss();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_hzsqcx_button:
			finish();
			break;
		case R.id.chat_send:
			String content = input.getText().toString().trim();
			if (TextUtils.isEmpty(content)) {
				ToastUtil.showShortToast(this, "请输入发送内容!");
				return;
			}
			// The field is cleared at once, because send stores and shows the message before the
			// network send finishes.
			input.setText("");
			send(from, "msg_type_text", content, null);
			break;
		case R.id.chat_image:
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("image/*");
			startActivityForResult(Intent.createChooser(intent, "选择图片"), REQUEST_IMAGE);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// For both request codes, cancelled results and results without data are ignored.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		if (requestCode == REQUEST_RELAY) {
			// 转发给选中的每个人
			int position = data.getIntExtra("chat_postion", -1);
			String uid = data.getStringExtra("uid");
			// uid is a comma-separated id list, and empty parts are skipped: a,b,,c sends to a, b
			// and c. The stored type and content are reused, so a forwarded image resends the same
			// URL.
			if (position < 0 || position >= list.size() || TextUtils.isEmpty(uid)) {
				return;
			}
			Msg msg = list.get(position);
			for (String u : uid.split(",")) {
				if (!TextUtils.isEmpty(u)) {
					send(u, msg.getType(), msg.getContent(), null);
				}
			}
			ToastUtil.showShortToast(this, "已转发");
		} else if (requestCode == REQUEST_IMAGE) {
			// The picked content URI is turned into a file path here, and uploadImage does
			// everything after that off the main thread.
			uploadImage(ImageUtils.getPath(this, data.getData()));
		}
	}

	/** 先上传图片，再把地址发出去 */
	private void uploadImage(final String path) {
		new Thread() {
			public void run() {
				String url = null;
				try {
					// A compression or upload failure leaves url null. The result is posted to the
					// main thread, where null shows a toast and a URL is sent as an image message.
					Bitmap bitmap = ImageUtils.compressPath(path);
					if (bitmap != null) {
						List<Bitmap> files = new ArrayList<Bitmap>();
						files.add(bitmap);
						ImagesUploadEntity entity = appContext.uploadImage(ChatActivity.this, "image", files);
						// Only a response whose code equals 0000 yields a URL. A null entity or
						// any other code counts as failure.
						if (entity != null && "0000".equals(entity.getCode())) {
							url = entity.getUrl();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				final String imageUrl = url;
				handler.post(new Runnable() {
					public void run() {
						if (imageUrl == null) {
							ToastUtil.showShortToast(ChatActivity.this, "图片上传失败");
						} else {
							send(from, "msg_type_img", imageUrl, null);
						}
					}
				});
			}
		}.start();
	}

	/** 按住录音 */
	private void startVoice() {
		// Each clip gets a new file in the app's private voice folder, named by the current
		// millisecond time. Any setup failure resets recorder to null, which turns the following
		// stopVoice into a no-op.
		try {
			File dir = new File(getFilesDir(), "voice");
			dir.mkdirs();
			voicePath = new File(dir, System.currentTimeMillis() + ".amr").getAbsolutePath();
			recorder = new MediaRecorder();
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(voicePath);
			recorder.prepare();
			recorder.start();
			voiceStart = System.currentTimeMillis();
			voiceButton.setText("松开发送");
		} catch (Exception e) {
			e.printStackTrace();
			recorder = null;
		}
	}

	/** 松开：停止录音，上传后发出 [voice]:地址卍秒数 */
	private void stopVoice() {
		voiceButton.setText("按住说话");
		if (recorder == null) {
			return;
		}
		// The duration is rounded down to whole seconds with a minimum of 1, so 2.7 s gives 2 and
		// 0.4 s gives 1. Both values are captured before the recorder is released.
		final String seconds = String.valueOf(Math.max(1, (System.currentTimeMillis() - voiceStart) / 1000));
		final String path = voicePath;
		try {
			// MediaRecorder.stop throws when no valid audio was captured, for example after a very
			// short press. In that case the recorder is released and nothing is uploaded.
			recorder.stop();
		} catch (Exception e) {
			e.printStackTrace();
			recorder.release();
			recorder = null;
			return;
		}
		recorder.release();
		recorder = null;
		new Thread() {
			public void run() {
				String url = null;
				try {
					// On success, the voice URL is sent with the seconds and the local path, which
					// send stores in the message's spare fields.
					ImagesUploadEntity entity = appContext.uploadVoice(ChatActivity.this, new File(path));
					if (entity != null && "0000".equals(entity.getCode())) {
						url = entity.getUrl();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				final String voiceUrl = url;
				handler.post(new Runnable() {
					public void run() {
						if (voiceUrl == null) {
							ToastUtil.showShortToast(ChatActivity.this, "语音上传失败");
						} else {
							send(from, "msg_type_voice", voiceUrl, new String[] { seconds, path });
						}
					}
				});
			}
		}.start();
	}

	/**
	 * 存一条发出的消息（from 为对方，isComing 1），发给 uid，更新会话并通知消息列表。
	 * voice 为语音的秒数和本地文件。
	 */
	private void send(final String uid, final String type, final String content, String[] voice) {
		// The message is written and shown before the network call, so a failed send still leaves
		// it in the database and on screen. Only the session update waits for success.
		final Msg msg = new Msg();
		msg.setFromUser(uid);
		msg.setToUser(username);
		msg.setType(type);
		msg.setIsComing(1);
		msg.setIsReaded("1");
		msg.setContent(content);
		msg.setDate(sd.format(new Date()));
		if (voice != null) {
			msg.setBak1(voice[0]);
			msg.setBak2(voice[1]);
		}
		msg.setMsgId(msgDao.insert(msg));
		// Messages forwarded to other people are stored but not added to this chat's list.
		if (uid.equals(from)) {
			list.add(msg);
			adapter.notifyDataSetChanged();
			listView.setSelection(list.size() - 1);
		}
		final String body;
		// The wire body carries a type prefix. An image with URL u is sent as [image]:u, and a
		// 5-second clip as [voice]:u卍5.
		if ("msg_type_img".equals(type)) {
			body = "[image]:" + content;
		} else if ("msg_type_voice".equals(type)) {
			body = "[voice]:" + content + "卍" + voice[0];
		} else {
			body = "[text]:" + content;
		}
		new Thread() {
			public void run() {
				try {
					// The connection is read from the shared static when the thread runs, not when
					// the message was built.
					XmppUtil.sendMessage(AppContext.xmppConnection, body, uid);
				} catch (Exception e) {
					e.printStackTrace();
					handler.post(new Runnable() {
						public void run() {
							ToastUtil.showShortToast(ChatActivity.this, "发送失败");
						}
					});
					return;
				}
				handler.post(new Runnable() {
					public void run() {
						updateSession(msg);
					}
				});
			}
		}.start();
	}

	/**
	 * Builds a session row for the message's counterpart with zero unread and this message as the
	 * latest content. Name and avatar are set only when the counterpart is the current partner.
	 * The row is updated if one exists for the pair and inserted otherwise, then the message is
	 * broadcast in msgstr.
	 */
	private void updateSession(Msg msg) {
		Session session = new Session();
		session.setFrom(msg.getFromUser());
		session.setTo(username);
		session.setNotReadCount("0");
		session.setType(msg.getType());
		session.setContent(msg.getContent());
		session.setTime(msg.getDate());
		if (msg.getFromUser().equals(from)) {
			session.setFromName(fromName);
			session.sethUrl(hurl);
		}
		if (sessionDao.isContent(session.getFrom(), session.getTo())) {
			sessionDao.updateSession(session);
		} else {
			sessionDao.insertSession(session);
		}
		Intent intent = new Intent("com.android.qq.news");
		intent.setPackage(getPackageName());
		Bundle bundle = new Bundle();
		bundle.putSerializable("msgstr", msg);
		intent.putExtras(bundle);
		sendBroadcast(intent);
	}

	@Override
	protected void onDestroy() {
		// Removing pending posts keeps upload and send callbacks from running against this
		// activity after it is destroyed.
		unregisterReceiver(receiver);
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
