/*
 * Performs the first XMPP login for the saved user and then sets up everything that depends on it.
 * onStartCommand gathers the username, mac and code, and a worker thread then connects, logs in
 * and attaches a chat listener; a failure sends a broadcast with isLoginSuccess false. On success,
 * MedicineTask copies the medicine catalogue held by AppContext into the local MedicineDao store.
 * Its onPostExecute then publishes the connection, broadcasts success, attaches connection and
 * presence listeners, enables delivery receipts and finally starts LocalService, which repeats the
 * login from then on.
 */
package com.elrivia.yy.service;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.elrivia.yy.app.AppContext;
import com.elrivia.yy.db.MedicineDao;
import com.elrivia.yy.entity.MedicineInfoEntity;
import com.elrivia.yy.entity.MedicineListEntity;
import com.elrivia.yy.listener.CheckConnectionListener;
import com.elrivia.yy.listener.FriendsPacketListener;
import com.elrivia.yy.listener.MsgListener;
import com.elrivia.yy.ui.PreferencesUtils;
import com.elrivia.yy.ui.XmppConnectionManager;

import java.util.List;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.ChatManagerListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;

public class MsfService extends Service {
	/**
	 * Holds the last created instance; it is null until onCreate runs.
	 */
	private static MsfService mInstance = null;
	private NotificationManager mNotificationManager;
	private XmppConnectionManager mXmppConnectionManager;
	private FriendsPacketListener friendsPacketListener;
	private MedicineDao medicineDao;
	private CheckConnectionListener checkConnectionListener;
	private String mUserName;
	private MedicineTask medicineTask;
	AlarmManager mAlarmManager = null;
	PendingIntent mPendingIntent = null;
	private String mac;
	private String mCode;
	
	public MsfService() {}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onCreate(){
		mInstance = this;
		Log.e("test","调用了:"+"onCreate"+" ~~~~~~~~");
		super.onCreate();
		
	}
	
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		mInstance = this;
		mUserName = PreferencesUtils.getSharePreStr(this, "username");
		mac = PreferencesUtils.getSharePreStr(this,"mac");
		// The code comes from preferences first, and from the start intent's sure_code extra only
		// if the stored value is empty. A sticky restart delivers a null intent, which leaves
		// mCode as it was in this instance.
		if(intent != null){
			mCode = PreferencesUtils.getSharePreStr(this, "sure_code");
			if(TextUtils.isEmpty(mCode)){
				mCode = intent.getStringExtra("sure_code");
			}
		}
		Log.e("test","调用了:"+"onStartCommand"+" ~~~~~~~~");
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mXmppConnectionManager = XmppConnectionManager.getInstance();
		
		// Login runs on a plain thread because connect and login block on the network.
		initXMPPTask();
		return START_STICKY;
	}

	
	public static MsfService getInstance() {
		return mInstance;
	}
	
	
	public void initXMPPTask() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					initXMPP();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	
	void initXMPP(){
		mXMPPConnection = mXmppConnectionManager.init();
		// The chat listener below is added whether or not loginXMPP succeeded, and every call adds
		// another one without removing earlier ones.
		loginXMPP();
		ChatManager chatmanager = mXMPPConnection.getChatManager();
		chatmanager.addChatListener(new ChatManagerListener() {
			@Override
			public void chatCreated(Chat chat, boolean createdLocally) {
				chat.addMessageListener(new MsgListener(MsfService.this, 
						mNotificationManager));
			}
		});
	}
	
	
	void loginXMPP(){
		try {
			// connect must come before login; any failure from here on lands in the catch and is
			// reported as a failed login.
			mXMPPConnection.connect();
			try {
				// A listener left from an earlier run is detached now, and a new one is attached
				// only after MedicineTask finishes, so connection handling resumes once setup is
				// complete.
				if(checkConnectionListener != null){
					mXMPPConnection.removeConnectionListener(checkConnectionListener);
					checkConnectionListener = null;
				}
			} catch (Exception e) {}
			// This follows the same password rule as LocalService: "(" + code + ")" + mac, unless
			// the code equals "sure" ignoring case, in which case only the mac is sent. A null
			// code becomes the text null inside the parentheses.
			if(TextUtils.isEmpty(mCode) || !mCode.equalsIgnoreCase("sure")){
				mXMPPConnection.login(mUserName, "("+mCode+")"+mac);
			}else{
				mXMPPConnection.login(mUserName, mac);
			} 
			if(mXMPPConnection.isAuthenticated()){
				medicineDao = new MedicineDao(this);
				// Success is not broadcast here; it waits for MedicineTask.onPostExecute, so
				// receivers hear of it only after the catalogue sync attempt.
				medicineTask = new MedicineTask();
				medicineTask.execute();
			}else{
				sendLoginBroadcast(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
			sendLoginBroadcast(false);
		}
	}
	
	
	void sendLoginBroadcast(boolean isLoginSuccess){
		// Receivers match this fixed action and read the boolean extra isLoginSuccess.
		Intent intent = new Intent("com.android.qq.is_login_success");
		intent.putExtra("isLoginSuccess", isLoginSuccess);
		sendBroadcast(intent);
	}

	@Override
	public void onDestroy() {
		try {
			// Clears only the manager reference; the connection and its listeners stay attached.
			if(mXmppConnectionManager != null){
				mXmppConnectionManager = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	public XMPPConnection mXMPPConnection;
	private final IBinder binder = new MyBinder();
	public class MyBinder extends Binder {
		public MsfService getService() {
			return MsfService.this;
		}
	}
	
	
	/**
	 * Started only after authentication; doInBackground returns 0 on every path, so the result
	 * carries no information.
	 */
	private class MedicineTask extends AsyncTask<String, Void, Integer>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected Integer doInBackground(String... code) {
			try {
				AppContext appContext = (AppContext)getApplication();
				if(appContext != null){
					// 本地药品库已有数据则不再同步
					if(!medicineDao.searchAllMedicine("人参").isEmpty()){
						return 0;
					}
					// The catalogue comes from AppContext, not from this connection, and it is
					// stored only when its code equals "0000" and its list is non-empty.
					MedicineListEntity info = appContext.getMedicineInfo();
					if(info != null && "0000".equals(info.getCode())){
						if(!info.getList().isEmpty()){
							List<MedicineInfoEntity> list = info.getList();
							for(MedicineInfoEntity medicineinfo : list){
								// Each entry is copied into a new entity field by field; a
								// non-blank secondName is trimmed, and a blank or missing one
								// becomes an empty string.
								MedicineInfoEntity entity = new MedicineInfoEntity();
								entity.setDetailId(medicineinfo.getDetailId());
								entity.setDrugName(medicineinfo.getDrugName());
								if(!TextUtils.isEmpty(medicineinfo.getSecondName())){
									entity.setSecondName(medicineinfo.getSecondName().trim());
								}else{
									entity.setSecondName("");
								}
								entity.setFristLeter(medicineinfo.getFristLeter());
								entity.setSpell(medicineinfo.getSpell());
								entity.setDisableDrug(medicineinfo.getDisableDrug());
								entity.setPregnantDisable(medicineinfo.getPregnantDisable());
								entity.setIsHavePoison(medicineinfo.getIsHavePoison());
								entity.setDecoctMin(medicineinfo.getDecoctMin());
								entity.setDecoctMax(medicineinfo.getDecoctMax());
								entity.setDecoctMethod(medicineinfo.getDecoctMethod());
								entity.setPillsMin(medicineinfo.getPillsMin());
								entity.setPillsMax(medicineinfo.getPillsMax());
								entity.setPillsNum(medicineinfo.getPillsNum());
								entity.setPillsMethod(medicineinfo.getPillsMethod());
								// This is an upsert keyed by detailId: existing rows are updated
								// and new ones inserted, so a repeated sync does not duplicate
								// entries.
								if(!medicineDao.isContent(entity.getDetailId())){
									medicineDao.insertMedicine(entity);
								}else{
									medicineDao.updateMedicine(entity);
								}
							}
						}
					}
				}
			} catch (Exception e) {
				// An exception stops the remaining entries without undoing rows already written,
				// and onPostExecute still runs afterwards.
				e.printStackTrace();
			}
			return 0;
		}	
		@Override
		protected void onPostExecute(Integer result) {
			// These steps run whatever the sync outcome was, since this task is only started after
			// the login succeeded.
			AppContext.xmppConnection=MsfService.this.mXMPPConnection;
			//登录成功的消息
			sendLoginBroadcast(true);
			checkConnectionListener = new CheckConnectionListener(MsfService.this);
			mXMPPConnection.addConnectionListener(checkConnectionListener);
			friendsPacketListener = new FriendsPacketListener(MsfService.this);
			// The AndFilter wraps a single PacketTypeFilter, so only Presence packets reach
			// FriendsPacketListener.
			PacketFilter filter = new AndFilter(new PacketTypeFilter(Presence.class));	
			mXMPPConnection.addPacketListener(friendsPacketListener, filter);
			DeliveryReceiptManager dm = DeliveryReceiptManager.getInstanceFor(mXMPPConnection);
			dm.enableAutoReceipts();
			
			// LocalService is started last, after every listener is attached; its repeating alarm
			// then keeps retrying the login.
			Intent intent = new Intent(MsfService.this, LocalService.class);
			startService(intent);
			super.onPostExecute(result);
		}
	}
}
