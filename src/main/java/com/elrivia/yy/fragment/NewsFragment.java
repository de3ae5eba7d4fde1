/*
 * Shows the user's chat sessions, loaded from SessionDao for the stored username, and keeps them
 * current from broadcasts. A news broadcast that carries a message sends the sender's id to
 * AppContext on a single-thread queue. A group-send broadcast fetches details for a list of user
 * ids on its own thread. Both post their results to mHandler, which inserts or updates Session
 * rows and then calls initData. initData reloads every session on a background thread and posts
 * runnableChangeMsg, which refreshes the adapter and passes the summed unread count to
 * MainActivity; long-pressing a row deletes its session and tapping opens ChatActivity.
 */
package com.elrivia.yy.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elrivia.yy.R;
import com.elrivia.yy.activity.ChatActivity;
import com.elrivia.yy.activity.MainActivity;
import com.elrivia.yy.activity.MyQrCodeActivity;
import com.elrivia.yy.activity.PopShareDialogActivity;
import com.elrivia.yy.activity.SessionSearchActivity;
import com.elrivia.yy.adapter.SessionAdapter;
import com.elrivia.yy.app.AppContext;
import com.elrivia.yy.bean.Msg;
import com.elrivia.yy.bean.Session;
import com.elrivia.yy.db.SessionDao;
import com.elrivia.yy.entity.PatientDataEntity;
import com.elrivia.yy.entity.PatientInfoEntity;
import com.elrivia.yy.ui.LoadingDialog;
import com.elrivia.yy.ui.PreferencesUtils;
import com.elrivia.yy.view.CustomListView;
import com.elrivia.yy.view.TitleBarView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 消息界面管理
 *
 */
public class NewsFragment extends Fragment implements CustomListView.OnRefreshListener{
	private Context mContext;
	private View mBaseView;
	/**
	 * Username read from preferences; it is the owner key for queryAllSessions and the "to" side
	 * of sessions built from group-send replies.
	 */
	private String userid; 
	private SessionDao sessionDao;
	/** 标题栏 */
	private TitleBarView mTitleBarView;
	/** 广播监听 */
	private BroadcastReceiver receiver;
	/** 列表 */
	private CustomListView mCustomListView;
	/**搜索布局*/
	private RelativeLayout searchLayout;
	/** 列表数据适配器 */
	private SessionAdapter adapter;
	/** 消息实体 */
	private Msg msg;
	/**
	 * Shown at the start of findView and dismissed by runnableChangeMsg or by any error path in
	 * mHandler.
	 */
	private LoadingDialog loading;
	private AppContext appContext;
	/**
	 * Replaced as a whole by the background thread in initData and read on the main thread; click
	 * handlers index into it, so it must match what the adapter last received.
	 */
	private List<Session> sessionList=new ArrayList<Session>();
	/** 患者详情依次查询：回复按消息的先后回来，后到的消息最后写进会话 */
	private static final ExecutorService patientDataQueue = Executors.newSingleThreadExecutor();
	/** 头部下拉按钮 */
	private LinearLayout code_wdzs_button,xiala;
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,	Bundle savedInstanceState) {
		// Order matters here: findView creates the loading dialog and the adapter that
		// runnableChangeMsg uses after initData finishes, and the receiver registered by
		// initReceiver is removed in onDestroy.
		mContext = getActivity();
		mBaseView = inflater.inflate(R.layout.fragment_news_father, null);
		userid = PreferencesUtils.getSharePreStr(mContext, "username");
		sessionDao =  new SessionDao(mContext);
		// Requires the application object to be an AppContext, otherwise the cast throws.
		appContext = (AppContext)mContext.getApplicationContext();
		// 初始化View
		findView();
		// 初始化数据
		initData();
		// 初始化广播
		initReceiver();
		return mBaseView;
	}
	@Override
	public void onResume() {
		super.onResume();
	}
	/**
	 * 初始化view
	 */
	private void findView() {
		// The dialog stays up until the first session load completes or fails.
		loading = new LoadingDialog(getActivity());
		loading.setLoadText("努力处理中...");
		loading.setCanceledOnTouchOutside(false);
		loading.show();
		mTitleBarView = (TitleBarView) mBaseView.findViewById(R.id.title_bar);
		mTitleBarView.setCommonTitle(View.GONE, View.VISIBLE, View.GONE,View.VISIBLE, View.VISIBLE);
		mTitleBarView.setTitleText(R.string.msgs);
		searchLayout = (RelativeLayout)mBaseView.findViewById(R.id.sousuo);
		code_wdzs_button = (LinearLayout)mBaseView.findViewById(R.id.title_message_button);
		mCustomListView = (CustomListView) mBaseView.findViewById(R.id.lv_news);
		mCustomListView.setOnRefreshListener(this);
		// Pull-to-refresh and load-more are both off; onRefresh only ends the refresh state.
		mCustomListView.setCanRefresh(false);
		mCustomListView.setCanLoadMore(false);
		xiala = (LinearLayout)mBaseView.findViewById(R.id.xiala);
		xiala.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(),PopShareDialogActivity.class));
			}
		});
		code_wdzs_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,MyQrCodeActivity.class);
				startActivity(intent);
			}
		});
		searchLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mContext,SessionSearchActivity.class);
				startActivity(intent);
			}
		});
		//adapter绑定
		adapter = new SessionAdapter(mContext,appContext);
		mCustomListView.setAdapter(adapter);
		mCustomListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(mContext,R.style.alert_dialog_style));
				final AlertDialog dialog = builder.create();
				dialog.show();
				dialog.setCanceledOnTouchOutside(true);
				Window window = dialog.getWindow();
				WindowManager.LayoutParams lp = window.getAttributes();
				// Widens the dialog to the full screen width; the window must already be shown for
				// getWindow to return it.
				lp.width = mContext.getResources().getDisplayMetrics().widthPixels;
				window.setAttributes(lp);
				View view_delete = LayoutInflater.from(mContext).inflate(R.layout.alert_dialog_chat_relay, null);
				window.setContentView(view_delete);
				TextView text_copy = (TextView) view_delete.findViewById(R.id.text_copy);
				TextView text_relay = (TextView) view_delete.findViewById(R.id.text_relay);
				TextView text_add_bingli = (TextView) view_delete.findViewById(R.id.text_add_bingli);
				// Reuses the chat relay layout, showing only its first entry and relabelling it as
				// delete.
				text_copy.setVisibility(View.VISIBLE);
				text_copy.setText("删除");
				text_relay.setVisibility(View.GONE);
				text_add_bingli.setVisibility(View.GONE);
				text_copy.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (sessionList != null && !sessionList.isEmpty()) {
							// List position 1 maps to sessionList index 0, so the row positions
							// sit one past the session indexes.
							Session session = sessionList.get(position- 1);
							if (session != null) {
								sessionDao.deleteSession(session);
								// Reloads from the database so that the adapter and sessionList
								// both drop the deleted row.
								initData();
							}
						}
						dialog.dismiss();
					}
				});
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						dialog.dismiss();
					}
				});
				return true;
			}
		});
		mCustomListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (sessionList != null && !sessionList.isEmpty()) {
					Session session = sessionList.get(position - 1);
					if (session != null) {
						Intent intent = new Intent(mContext, ChatActivity.class);
						// ChatActivity opens only when the session has a non-empty fromName and a
						// non-empty from. Missing values end the click silently.
						if(!TextUtils.isEmpty(session.getFromName())){
							String[] str=session.getFromName().split(",");
							if(str!=null || str.length>0){
								intent.putExtra("fromName", session.getFromName());
								if(!TextUtils.isEmpty(session.gethUrl())){
									intent.putExtra("hurl", session.gethUrl());
								}
								// A count of "3" sets NotReadCount to true, while "0" or an empty
								// count leaves the extra out.
								if(!TextUtils.isEmpty(session.getNotReadCount()) && !session.getNotReadCount().equalsIgnoreCase("0")){
									intent.putExtra("NotReadCount",true);
								}
								if(!TextUtils.isEmpty(session.getFrom())) { 
									intent.putExtra("from", session.getFrom());
									startActivity(intent);
								}
							}
						}
					}
				}
			}
		});
	}
	/**
	 * 初始话数据
	 */
	private void initData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try{
					// Runs off the main thread. Success posts runnableChangeMsg to the main
					// thread, and any exception sends what -1, which dismisses the dialog and
					// shows a toast.
					sessionList = sessionDao.queryAllSessions(userid);
					mHandler.post(runnableChangeMsg);
				}catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(-1);
				}
			}
		}).start();
	}
	private Runnable runnableChangeMsg = new Runnable() {

		@Override
		public void run() {
			if(loading != null && loading.isShowing()){
				loading.dismiss();
			}
			adapter.setList(sessionList);
			// Sums every session's count parsed as an int; sessions holding "2", "0" and "5" give
			// 7. The method is called for the initial load and after every database change.
			int notReadTotal = 0;
			for(Session s : sessionList){
				notReadTotal += Integer.parseInt(s.getNotReadCount());
			}
			((MainActivity)mContext).setUnreadCount(notReadTotal);
			Log.e("notReadTotal 未读消息总数：", "" + notReadTotal);
		}
	};
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// what 1 carries one patient's details, 2 a group-send list and -1 a failure; any
			// other value, such as 0, is ignored.
			switch (msg.what) {
			case 1:
				try {
					PatientInfoEntity p = (PatientInfoEntity)msg.obj;
					// getPatientData puts the originating message in the bundle, so the reply and
					// its message travel together.
					NewsFragment.this.msg = (Msg) msg.getData().getSerializable("msg");
					if(p != null){
						// "0000" is the success code. Other codes and a null result both show the
						// request error toast.
						if("0000".equals(p.getCode())){
							Session session = new Session();
							if(NewsFragment.this.msg != null && p != null){
								session.setFromName(p.getName());
								session.setTo(NewsFragment.this.msg.getToUser());
								// The session built here gets the latest message's time, type and
								// content, and an unread count of "0".
								session.setNotReadCount("0");
								session.setTime(NewsFragment.this.msg.getDate());
								session.setType(NewsFragment.this.msg.getType());
								session.setContent(NewsFragment.this.msg.getContent());
								session.sethUrl(p.getHandImgUrl());
								session.setFrom(NewsFragment.this.msg.getFromUser());
								session.setAge(""+p.getAge());
								String s = p.getSex();
								// Sex "2" becomes 女 and "1" becomes 男; any other value leaves the
								// session's sex unset.
								if("2".equals(s)){
									session.setSex("女");
								}else if("1".equals(s)){
									session.setSex("男");
								}
								// Upsert keyed on the from/to pair, so each sender and recipient
								// pair keeps a single session row.
								if(sessionDao.isContent(session.getFrom(),session.getTo()))
									sessionDao.updateSession(session);
								else
									sessionDao.insertSession(session);
							}
							initData();
						}else{
							if(loading != null && loading.isShowing()){
								loading.dismiss();
							}
							Toast.makeText(getActivity(), getResources().getString(R.string.no_request_error), Toast.LENGTH_SHORT).show();
						}
					}else{
						if(loading != null && loading.isShowing()){
							loading.dismiss();
						}
						Toast.makeText(getActivity(), getResources().getString(R.string.no_request_error), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					if(loading != null && loading.isShowing()){
						loading.dismiss();
					}
					Toast.makeText(getActivity(), getResources().getString(R.string.no_request_error), Toast.LENGTH_SHORT).show();
				}
				break;
			case -1:
				if(loading != null && loading.isShowing()){
					loading.dismiss();
				}
				Toast.makeText(getActivity(), getResources().getString(R.string.no_request_error), Toast.LENGTH_SHORT).show();
				break;
			case 2:
				// Each entity becomes a session from that user to the current user with profile
				// fields only; time, type and content are not set.
				List<PatientDataEntity> p = (List<PatientDataEntity>)msg.obj;
				if(p != null && !p.isEmpty()){
					for(int i = 0; i < p.size(); i++){
						Session session = new Session();
						session.setFrom(p.get(i).getUserId());
						session.setTo(userid);
						session.setFromName(p.get(i).getName());
						session.sethUrl(p.get(i).getHandImgUrl());
						session.setAge(""+p.get(i).getAge());
						String s = p.get(i).getSex();
						if("2".equals(s)){
							session.setSex("女");
						}else if("1".equals(s)){
							session.setSex("男");
						}
						if(sessionDao.isContent(session.getFrom(),session.getTo()))
							sessionDao.updateSession(session);
						else
							sessionDao.insertSession(session);
					}
					// Reloads once, after all writes in the loop are done.
					initData();
				}else{
					if(loading != null && loading.isShowing()){
						loading.dismiss();
					}
					Toast.makeText(getActivity(), getResources().getString(R.string.no_request_error), Toast.LENGTH_SHORT).show();
				}
		        break;
			}
		}
	};
	@Override
	public void onRefresh() {
		// 刷新
		mCustomListView.onRefreshComplete();
	}
	/**
	 * 监听广播
	 */
	private void initReceiver() {
		receiver=new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Two actions arrive: one carries a single message under "msgstr", the other a
				// user-id string under "userIds".
				if(intent.getAction().equals("com.android.qq.news")){
					// Also stores the message in the msg field that case 1 later overwrites from
					// the bundle.
					msg=(Msg) intent.getSerializableExtra("msgstr");
					if(msg != null && !TextUtils.isEmpty(msg.getFromUser())){
						getPatientData(msg);
					}else{
						// A message with no sender, or none at all, only triggers a reload.
						initData();
					}
				}else if(intent.getAction().equals("com.android.qq.news_qunfa")){
					String userIds = (String)intent.getSerializableExtra("userIds");
					getPatientAllData(userIds);
				}
			};
		};
		IntentFilter mFilter=new IntentFilter();
		mFilter.addAction("com.android.qq.news");
		mFilter.addAction("com.android.qq.news_qunfa");
		mContext.registerReceiver(receiver, mFilter);
	}
	/*
	 * 获得通讯人患者详情
	 */
	public void getPatientData(final Msg msg) {
		patientDataQueue.execute(new Runnable() {
			public void run() {
				Message message = new Message();
				message.getData().putSerializable("msg", msg);
				try {
					// When appContext is null, what stays 0 and handleMessage ignores the message,
					// so the loading dialog is not dismissed by this path.
					if (appContext != null) {
						message.obj = appContext.getPatientPersionInfo(mContext,msg.getFromUser());
						message.what = 1;
					}
				} catch (Exception e) {
					// The exception is attached but the -1 case only reads what.
					message.obj = e;
					message.what = -1;
					e.printStackTrace();
				}
				mHandler.sendMessage(message);
			}
		});
	}
	/*
	 * 群发消息获得通讯人患者详情
	 */
	public void getPatientAllData(final String userIds) {
		// Starts a new thread per broadcast rather than using patientDataQueue, so its reply can
		// arrive before or after pending single-message lookups.
		new Thread() {
			public void run() {
				Message message = new Message();
				try {
					if (appContext != null) {
						List<PatientDataEntity> p = appContext.getHandImgUrls(mContext,userIds);
						message.obj = p;
						message.what = 2;
					}
				} catch (Exception e) {
					message.obj = e;
					message.what = -1;
					e.printStackTrace();
				}
				mHandler.sendMessage(message);
			}
		}.start();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removing the receiver stops new lookups. removeCallbacksAndMessages(null) then drops
		// every message and runnable still queued on mHandler at this point.
		mContext.unregisterReceiver(receiver);
		if (mHandler != null) {
			mHandler.removeMessages(1);
			mHandler.removeMessages(-1);
			mHandler.removeCallbacks(runnableChangeMsg);
			if(mHandler != null){
				mHandler.removeCallbacksAndMessages(null);
			}
		}
	}
}
